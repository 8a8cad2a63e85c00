package com.soldevex.newdodol.data.nativeBean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldevex.newdodol.data.SQLiteHelper;

import java.util.ArrayList;
import java.util.Collections;

public class ListBean {
    private Context context;
    private int todoId;
    private String text;
    private int state = TodoBean.LIST_WAIT;

    ListBean(Context context) {
        this.context = context;
    }

    /**
     * 构造器.
     *
     * @param todoBean 父Todo,取其ID
     */
    public ListBean(TodoBean todoBean, Context context) {
        // Copies the parent's id once, so the parent's id must be set before this call.
        this.todoId = todoBean.getId();
        this.context = context;
    }


    public void setText(String text) {
        // Newlines become two spaces; a null argument throws NullPointerException.
        this.text = text.replaceAll("\n", "  ");//数据库中不能有换行符.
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

    /**
     * 保存进数据库.必须先设置id.
     */
    public void save() {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();

        db.execSQL("insert into list values(?,?,?)", new Object[]{todoId, text, state});

        db.close();
        sqLiteHelper.close();
    }

    /**
     * 更新数据.<br>
     * 更新数据只更新状态
     */
    public void update() {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        db.execSQL("update list set state = ? where todoId = ? and list = ?", new Object[]{state, todoId, text});
        db.close();
        sqLiteHelper.close();
    }

    public void delete() {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        db.execSQL("delete from list where todoId = ? and list = ?", new Object[]{todoId, text});
        db.close();
        sqLiteHelper.close();
    }

    /**
     * 根据todoId查询todolist.<br>
     * 必须根据id查询.
     *
     * @param todoId 存放于List list中Todo的id.
     */
    public static ArrayList<ListBean> queryTodoListList(Context context, int todoId) {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();

        Cursor cursor = db.query("list",
                null, "todoId = ?", new String[]{String.valueOf(todoId)},
                null, null, null);
        ArrayList<ListBean> dataSet = new ArrayList<>();
        while (cursor.moveToNext()) {
            ListBean listBean = new ListBean(context);
            listBean.todoId = cursor.getInt(cursor.getColumnIndex("todoId"));
            listBean.state = cursor.getInt(cursor.getColumnIndex("state"));
            listBean.setText(cursor.getString(cursor.getColumnIndex("list")));
            // Inserting at 0 reverses cursor order; rows read as A, B, C give [C, B, A].
            dataSet.add(0, listBean);//在0位插入.
        }
        cursor.close();
        db.close();
        sqLiteHelper.close();
        return dataSet;
    }

    /**
     * 将清单中的子项重新排序:倒排.<br>
     * 注意:必须先设置id.
     *
     * @param data 待保存的list
     */
    public static void ReSave(final ArrayList<ListBean> data) {
        // Reverses the caller's own list in place before the thread starts, so the caller sees the
        // new order at once.
        Collections.reverse(data);
        // Runs off the calling thread; ReSave returns before any row is rewritten.
        new Thread() {
            @Override
            public void run() {
                for (ListBean temp : data) {
                    temp.delete();
                    temp.save();
                }
            }
        }.start();
    }
}
