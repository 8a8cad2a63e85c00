package com.soldevex.newdodol.data.bean;

import android.database.Cursor;

import com.soldevex.newdodol.common.MyApp;
import com.soldevex.newdodol.common.MyNotificationManager;
import com.soldevex.newdodol.data.SQLiteHelper;
import com.soldevex.newdodol.data.TodoListSharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

@Table(name = "todo")
public class TodoBean {
    /**
     * These are the values of the state column; queryTodoListWithOutList keeps only WAIT and OK
     * rows, so a row in state LIST is left out of it.
     */
    public static final int LIST = -2;
    public static final int WAIT = 0;
    public static final int OK = 1;

    /**
     * Because autoGen is false, the id must be set before an insert, which saveInMainThread does
     * and saveWithId expects the caller to have done.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "text")
    private String text = null;
    @Column(name = "state")
    private int state = WAIT;

    private transient MyNotificationManager myNotificationManager = new MyNotificationManager();

    /**
     * The widget flag is read from shared preferences through a helper built on the application
     * context, not from this table.
     */
    public boolean willShowOnWidget(){
        TodoListSharedPreferencesHelper helper = new TodoListSharedPreferencesHelper(MyApp.app());
        return helper.willShowOnWidget(this);
    }

    public void setWillShowOnWidget(boolean willShow){
        TodoListSharedPreferencesHelper helper = new TodoListSharedPreferencesHelper(MyApp.app());
        helper.setWillShowOnWidget(this,willShow);
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Newlines become spaces and single quotes become double quotes, so "a\nit's" is stored as
        // "a it"s"; a null argument throws here.
        this.text = text.replaceAll("\n", " ").replace("'", "\"");
    }

    public void saveInMainThread() {


        DbManager db = x.getDb(SQLiteHelper.getConfig());
        // next id is one above the current maximum
        int newId = 0;
        try {
            Cursor c = db.execQuery("select max(id) from todo");
            if (c.moveToNext()) newId = c.getInt(0) + 1;
            c.close();
        } catch (DbException e) {
            e.printStackTrace();
        }

        this.setId(newId);
        try {
            db.saveBindingId(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveWithId() {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            // Inserts using whatever id the object already holds, so the caller must have set a
            // unique one.
            db.save(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void enChange() {
        synchronized (this) {
            setState(getState() == OK ? WAIT : OK);
            this.delete();
            this.saveInMainThread();
            cancelNotification();
        }
    }

    public void update() {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            db.update(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateState() {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            // Writes only the state column, so unsaved text changes are not stored by this call.
            db.update(this,"state");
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
        // Runs even when the delete threw, so the notification goes away regardless.
        cancelNotification();
    }

    public void showAsNotification(int num) {
        myNotificationManager.showTodo(this, num);
    }

    public void cancelNotification() {
        myNotificationManager.cancelTodo(this);
    }


    public static int deleteAllDoneTodo() {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        int reInt = 0;
        try {
            // Returns the number of OK rows removed, or 0 if the delete failed.
            reInt = db.delete(TodoBean.class, WhereBuilder.b("state", "=", OK));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return reInt;
    }

    public static TodoBean getTodo(int id) {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        TodoBean todoBean = null;
        try {
            todoBean = db.selector(TodoBean.class).where("id", "=", id).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return todoBean;

    }

    public static List<TodoBean> queryTodoList() {
        List<TodoBean> dataSet = new ArrayList<>();
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            // Sorts by state ascending, so WAIT (0) rows come before OK (1), and by id descending
            // within each state.
            dataSet = db.selector(TodoBean.class).orderBy("state").orderBy("id", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (dataSet == null) dataSet = new ArrayList<>();
        return dataSet;
    }

    public static List<TodoBean> queryWidgetList(){
        List<TodoBean> dataSet = queryTodoListShowOnWidgetList();
        dataSet.addAll(queryTodoListWithOutList());
        return dataSet;
    }

    public static List<TodoBean> queryTodoListWithOutList() {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        List<TodoBean> dataSet = new ArrayList<>();
        try {
            dataSet = db.selector(TodoBean.class).where(WhereBuilder.b("state", "in", new int[]{WAIT,OK})).orderBy("state").orderBy("id", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (dataSet == null) dataSet = new ArrayList<>();
        return dataSet;
    }
    public static List<TodoBean> queryTodoListShowOnWidgetList() {

        TodoListSharedPreferencesHelper helper = new TodoListSharedPreferencesHelper(MyApp.app());
        // The stored ids feed an "in" clause, so ids with no matching row are simply not returned.
        Object[] list = helper.getShowOnWidgetList();
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        List<TodoBean> dataSet = new ArrayList<>();
        try {
            dataSet = db.selector(TodoBean.class).where(WhereBuilder.b("id", "in", list)).orderBy("state").orderBy("id", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (dataSet == null) dataSet = new ArrayList<>();
        return dataSet;
    }


    public static List<TodoBean> queryTodoList(int[] ids) {
        List<TodoBean> dataSet = null;
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            dataSet = db.selector(TodoBean.class).where("id", "in", ids).findAll();
            System.out.println("-->" + dataSet.size());
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (dataSet == null) dataSet = new ArrayList<>();
        return dataSet;
    }

    public static List<TodoBean> queryWaitingTodoList() {
        List<TodoBean> dataSet = new ArrayList<>();
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            // Only WAIT rows, newest id first.
            dataSet = db.selector(TodoBean.class).where("state", "=", WAIT).orderBy("id", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (dataSet == null) dataSet = new ArrayList<>();
        return dataSet;
    }

    public static List<TodoBean> queryDoneTodoList() {
        List<TodoBean> dataSet = new ArrayList<>();
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            // Only OK rows, newest id first.
            dataSet = db.selector(TodoBean.class).where("state", "=", OK).orderBy("id", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (dataSet == null) dataSet = new ArrayList<>();
        return dataSet;
    }



    public static Object[] getIdList(){
        List<Integer> dataSet = new ArrayList<>();
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            // The query has no ORDER BY, so ids come back in whatever order SQLite returns them;
            // if the query throws, the returned array is empty.
            Cursor c = db.execQuery("select id from todo");
            while(c.moveToNext()) dataSet.add(c.getInt(0));
            c.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dataSet.toArray();
    }

    public static void  deleteAllTodo(){
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            // Removes every row but leaves notifications and the widget preferences untouched.
            db.delete(TodoBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
