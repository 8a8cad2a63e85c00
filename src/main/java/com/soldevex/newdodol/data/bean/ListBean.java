package com.soldevex.newdodol.data.bean;

import android.database.Cursor;

import com.soldevex.newdodol.data.SQLiteHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

@Table(name = "list")
public class ListBean {

    /**
     * Both states are negative, and a new item starts as WAIT through the state field's initial
     * value.
     */
    public static int WAIT = -2;
    public static int OK = -1;

    @Column(autoGen = false, isId = true, name = "ooo")
    private int ooo;

    @Column(name = "todoId")
    private int todoId;
    @Column(name = "list")
    private String text;
    @Column(name = "state")
    private int state = WAIT;

    public ListBean() {

    }

    public ListBean(TodoBean todoBean) {
        this.todoId = todoBean.getId();
    }

    public void setText(String text) {
        // Newlines become two spaces and single quotes become double quotes; for example
        // "it's\nfine" is stored as it"s  fine. A null argument throws NullPointerException.
        this.text = text.replaceAll("\n", "  ").replace("\'", "\"");
    }

    public int getTodoId() {
        return todoId;
    }

    public String getText() {
        return text;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setOoo(int ooo) {
        this.ooo = ooo;
    }

    public int getOoo() {
        return ooo;
    }

    /**
     * The new key is one above the current largest; with an empty table max(ooo) is NULL, which
     * getInt reads as 0, so the first key is 1.
     */
    public void save() {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        int ooo;
        try {
            Cursor cursor = db.execQuery("select max(ooo) from list");
            if (cursor.moveToNext()) {
                ooo = cursor.getInt(0) + 1;
            } else {
                ooo = 0;
            }
            cursor.close();
        } catch (DbException e) {
            // If the lookup fails the key falls back to 0.
            ooo = 0;
            e.printStackTrace();
        }
        setOoo(ooo);
        try {
            db.saveBindingId(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the key already set, for example one carried over by copy(), instead of computing a
     * new one.
     */
    public void saveWithId() {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            db.save(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The row to change is found by the ooo key, so the key must match a stored row.
     */
    public void update() {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            db.update(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delete() {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            db.delete(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static List<ListBean> queryAllTodoListList() {
        List<ListBean> dataSet = new ArrayList<>();
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            dataSet = db.selector(ListBean.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (dataSet == null) {
            dataSet = new ArrayList<>();
        }
        Collections.reverse(dataSet);
        return dataSet;
    }

    public static List<ListBean> queryTodoListList(int todoId) {
        List<ListBean> dataSet = new ArrayList<>();
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            dataSet = db.selector(ListBean.class).where("todoId", "=", todoId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (dataSet == null) {
            dataSet = new ArrayList<>();
        }
        Collections.reverse(dataSet);
        return dataSet;
    }

    public static String getProgressString(TodoBean todoBean) {
        int all = 1;
        int ok = 1;
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            Cursor cursor = db.execQuery("select count(*) from list where todoId = " + todoBean.getId());
            if (cursor.moveToNext()) {
                all = cursor.getInt(0);
            }
            cursor.close();
            cursor = db.execQuery("select count(*) from list where todoId = " + todoBean.getId() + " and state = " + ListBean.OK);
            if (cursor.moveToNext()) {
                ok = cursor.getInt(0);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ok + "/" + all;
    }

    public static List<ListBean> queryWaitingTodoListList(int todoId) {
        List<ListBean> dataSet = new ArrayList<>();
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            dataSet = db.selector(ListBean.class).where(WhereBuilder.b("todoId", "=", todoId).and("state", "=", ListBean.WAIT)).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (dataSet == null) {
            dataSet = new ArrayList<>();
        }
        Collections.reverse(dataSet);
        return dataSet;
    }

    public static List<ListBean> queryOkTodoListList(int todoId) {
        List<ListBean> dataSet = new ArrayList<>();
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            dataSet = db.selector(ListBean.class).where(WhereBuilder.b("todoId", "=", todoId).and("state", "=", ListBean.OK)).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (dataSet == null) {
            dataSet = new ArrayList<>();
        }
        Collections.reverse(dataSet);
        return dataSet;
    }

    /**
     * Items are all deleted first, so that no delete can hit a row already saved under a new key,
     * then saved again from last to first. Each gets a fresh key above the current maximum, so
     * the first element ends with the highest key. For example [A, B, C] is keyed C < B < A.
     */
    public static void ReSave(List<ListBean> dataSet) {
        int len = dataSet.size();
        for (ListBean bean : dataSet) {
            bean.delete();
        }
        for (int i = len - 1; i >= 0; i--) {
            dataSet.get(i).save();
        }
    }

    /**
     * The copy carries the same key, so updating or deleting it acts on the same row as the
     * original.
     */
    public ListBean copy() {
        ListBean listBean = new ListBean();
        listBean.ooo = this.ooo;
        listBean.todoId = this.todoId;
        listBean.state = this.state;
        listBean.text = this.text;
        return listBean;
    }

    public static void deleteAllList() {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            db.delete(ListBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
