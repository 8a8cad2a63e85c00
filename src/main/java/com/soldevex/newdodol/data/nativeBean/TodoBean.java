package com.soldevex.newdodol.data.nativeBean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.data.SQLiteHelper;
import com.soldevex.newdodol.service.EnOkTodoService;
import com.soldevex.newdodol.tool.SharedPreferencesHelper;
import com.soldevex.newdodol.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通Todo.<br>
 */
public class TodoBean {
    /**
     * queryTodoList sorts by state ascending, so these values list LIST_WAIT (-2), LIST_OK (-1),
     * WAIT (0), then OK (1).
     */
    public static final int LIST_WAIT = -2;//含待办事项清单的标志,即代办事项列表的父
    public static final int LIST_OK = -1;//含已完成事项清单的标志,即代办事项列表的父
    public static final int OK = 1;//已完成的标志
    public static final int WAIT = 0;//待办的标志

    private Context context;
    /**
     * saveInMainThread does not write id, so the database assigns it; only setId, as called by the
     * queries, fills this field.
     */
    private int id;
    private int todoState = WAIT; //状态
    private String text = null;//事项的文本

    public TodoBean(Context context) {
        this.context = context;
    }

    public int getTodoState() {
        return todoState;
    }

    public void setTodoState(int state) {
        todoState = state;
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

    /**
     * 一定要保证没有换行符.<br>
     * 一定要保证没有换行符.<br>
     * 一定要保证没有换行符.<br>
     */
    public void setText(String text) {
        // One space here, unlike the two used by ListBean; a null argument throws
        // NullPointerException.
        this.text = text.replaceAll("\n", " ");//数据库中不能有换行符.
    }

    /**
     * 保存.<br>
     **/
    public void saveInMainThread() {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("state", todoState);
        values.put("text", text);
        // Only state and text are written; the id column is left for the database to fill.
        db.insert("todo", null, values);

        db.close();
        sqLiteHelper.close();
    }

    /**
     * 对代办事项的状态进行转变.<br>
     * 转变为数据库中存储的现象.
     */
    public void enChange() {
        // Any state other than OK becomes OK, e.g. WAIT 0 gives 1 and LIST_WAIT -2 gives 1, while
        // OK gives WAIT. The old row is removed by id and a new row is inserted with whatever id
        // the database assigns, while this object keeps its old id.
        synchronized (this) {
            setTodoState(getTodoState() == OK ? WAIT : OK);
            delete();
            saveInMainThread();
            cancelNotification();
        }
    }

    /**
     * 更新数据.<br>
     * 更新状态和文本.
     */
    public void update() {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", todoState);
        values.put("text", text);
        // Matches by id; if no row has this id, nothing changes.
        db.update("todo", values,
                "id = ?", new String[]{String.valueOf(id)});
        db.close();
        sqLiteHelper.close();
    }

    /**
     * 只更新数据的状态.
     */
    public void updateState() {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", todoState);
        // Leaves the text column as it is in the database.
        db.update("todo", values,
                "id = ?", new String[]{String.valueOf(id)});
        db.close();
        sqLiteHelper.close();
    }

    /**
     * 删除.<br>
     * 先删除里面的清单.
     */
    public void delete() {
        // Checklist rows are removed first only for LIST_WAIT items, each through ListBean.delete.
        if (todoState == LIST_WAIT) {
            List<ListBean> datas = ListBean.queryTodoListList(context, getId());
            for (ListBean data : datas) {
                data.delete();
            }
        }
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        db.delete("todo", "id = ?", new String[]{String.valueOf(id)});
        db.close();
        sqLiteHelper.close();
        cancelNotification();
    }

    /**
     * 显示通知
     */
    public void showAsNotification() {
        // Only WAIT items get a notification; in any other state the method does nothing.
        if (todoState == WAIT) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
            //点击后不自动取消
            builder.setContentTitle(getText())
                    .setContentText(getText()).setAutoCancel(false);

            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            // Tapping the notification body opens MainActivity.
            PendingIntent mainActivityPi = PendingIntent.getActivity(context, 0, mainActivityIntent, 0);
            builder.setContentIntent(mainActivityPi);
            builder.setSmallIcon(R.drawable.ic_notification);

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_todo);

            SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context);
            // When the preference is on, the notification is ongoing and cannot be swiped away.
            if (sharedPreferencesHelper.willKeepNotification()) {
                builder.setOngoing(true);
            }
            boolean whiteTheme = sharedPreferencesHelper.willWhiteNotificationTheme();
            // Text colour follows the theme preference: white or the main black text colour.
            remoteView.setTextColor(R.id.tv, whiteTheme ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.textMainBlack));
            remoteView.setTextViewText(R.id.tv, getText());

            Intent enOkIntent = new Intent(context, EnOkTodoService.class);
            enOkIntent.putExtra("todoId", getId());
            PendingIntent enOkPendingIntent = PendingIntent.getService(context, getId(), enOkIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.btn, enOkPendingIntent);
            builder.setContent(remoteView);

            Notification notification = builder.build();
            notificationManager.notify(getId(), notification);

        }
    }

    /**
     * 取消相应的通知
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by this id; nothing happens if no such notification is shown.
        notificationManager.cancel(id);
    }

    /**
     * 删除所有已完成的todo
     *
     * @param context context
     * @return 删除行数。
     */
    public static int deleteAllDoneTodo(Context context) {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();

        // Deletes only rows whose state is OK (1) and returns how many were removed; LIST_OK rows
        // stay.
        int deleteLines = db.delete(
                "todo",
                "state = ?", new String[]{String.valueOf(OK)});

        db.close();
        sqLiteHelper.close();

        return deleteLines;
    }

    /**
     * 查询出所有todo List.<br>
     * 将新产生的事项,显示在表的0位置.<br>
     * 该list中todo的事项按待办->已完成的顺序排列,并根据id进行逆顺序排列.
     *
     * @return 事项列表
     */
    public static List<TodoBean> queryTodoList(Context context) {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
        Cursor cursor = db.query("todo",
                null, null, null, null, null, "state,id desc ");
        List<TodoBean> dataSet = new ArrayList<>();
        while (cursor.moveToNext()) {
            TodoBean todoBean = new TodoBean(context);
            todoBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
            todoBean.setTodoState(cursor.getInt(cursor.getColumnIndex("state")));
            todoBean.setText(cursor.getString(cursor.getColumnIndex("text")));
            dataSet.add(todoBean);
        }
        cursor.close();
        db.close();
        sqLiteHelper.close();
        return dataSet;
    }

    /**
     * 查询未完成的todo List
     * @return 事项列表
     */
    public static List<TodoBean> queryWaitingTodoList(Context context) {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
        Cursor cursor = db.query("todo",
                null, "state = ?", new String[]{String.valueOf(TodoBean.WAIT)}, null, null, "id desc ");
        List<TodoBean> dataSet = new ArrayList<>();
        while (cursor.moveToNext()) {
            TodoBean todoBean = new TodoBean(context);
            todoBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
            todoBean.setTodoState(cursor.getInt(cursor.getColumnIndex("state")));
            todoBean.setText(cursor.getString(cursor.getColumnIndex("text")));
            dataSet.add(todoBean);
        }
        cursor.close();
        db.close();
        sqLiteHelper.close();
        return dataSet;
    }
}
