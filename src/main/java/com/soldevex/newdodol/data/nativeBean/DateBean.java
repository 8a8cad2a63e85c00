/*
 * Records per-day entries for a task in the "date" table of the SQLite database. Each instance
 * holds a task id, a date string and a state. saveInMainThread inserts a row only when the date
 * lies within the task's start and end day, and delete removes rows that match the task id and
 * date. Static helpers read a task's rows, test whether a row exists for a task and date, and
 * count rows whose state is 1. Every operation opens its own helper and database and closes them
 * before it returns.
 */
package com.soldevex.newdodol.data.nativeBean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.soldevex.newdodol.data.SQLiteHelper;
import com.soldevex.newdodol.tool.Tool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateBean {
    /**
     * Default state of new instances; it equals the value 1 that okTimes counts.
     */
    private final int ACTION_OK = 1;//保存结果标志

    private Context context;
    private int taskId;
    private String date;
    private int state;

    /**
     * Stamps the entry with today's date, formatted by Tool.getDateString.
     */
    public DateBean(Context context, int taskId) {
        this.context = context;
        this.taskId = taskId;
        state = ACTION_OK;
        date = Tool.getDateString(new Date());
    }

    public DateBean(Context context, int taskId, Date date) {
        this.context = context;
        this.taskId = taskId;
        state = ACTION_OK;
        this.date = Tool.getDateString(date);
    }

    public String getDate() {
        return date;
    }

    /**
     * Stored as given; delete and isOkToday match on exact string equality, so the text must use
     * the same format as stored rows.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void saveInMainThread(TaskBean taskBean) {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Inclusive range test by String compareTo, which compares characters, not parsed dates;
        // if the date equals the start day, compareTo returns 0 and the row is inserted. Outside
        // the range nothing is written and no error is raised.
        if (taskBean.getEndDay().compareTo(date) >= 0 && taskBean.getStartDay().compareTo(date) <= 0) {
            values.put("taskId", taskId);
            values.put("state", state);
            values.put("date", date);
            db.insert("date", null, values);

            Message message = new Message();
            message.arg1 = ACTION_OK;
        }
        db.close();
        sqLiteHelper.close();
    }

    /**
     * Removes every row with this task id and date, whatever its state.
     */
    public void delete() {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        db.delete("date", String.format("%s = ? and %s = ?", "taskId", "date"),
                new String[]{String.valueOf(taskId), date});
        db.close();
        sqLiteHelper.close();
    }


    public static List<DateBean> queryDateBeanByTask(Context context, int taskId) {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
        // Ordered by state ascending, then taskId descending; all rows share one taskId, so only
        // state decides the order.
        Cursor cursor = db.query("date", null, String.format("%s = ?", "taskId"), new String[]{String.valueOf(taskId)},
                null, null, String.format("%s,%s desc", "state", "taskId"));
        List<DateBean> dataSet = new ArrayList<>();
        while (cursor.moveToNext()) {
            // This constructor stamps today's date, which the setDate call below replaces with the
            // stored value.
            DateBean todoBean = new DateBean(context, cursor.getInt(cursor.getColumnIndex("taskId")));
            todoBean.setState(cursor.getInt(cursor.getColumnIndex("state")));
            todoBean.setDate(cursor.getString(cursor.getColumnIndex("date")));
            dataSet.add(todoBean);
        }
        cursor.close();
        db.close();
        sqLiteHelper.close();
        return dataSet;
    }

    /**
     * True when at least one row exists for the id and date, whatever its state; the order clause
     * has no effect on the count.
     */
    public static boolean isOkToday(Context context, int id, String date) {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
        Cursor cursor = db.query("date", null, String.format("%s = ? and %s = ?", "taskId", "date"), new String[]{String.valueOf(id), date},
                null, null, "state");
        boolean result;
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            sqLiteHelper.close();
            result = false;
        } else {
            cursor.close();
            db.close();
            sqLiteHelper.close();
            result = true;
        }

        return result;
    }

    /**
     * Reads all of the task's rows and counts in Java those with state 1; e.g. states 1, 0, 1 give
     * 2.
     */
    public static int okTimes(Context context, int id) {
        int times = 0;
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
        Cursor cursor = db.query("date", null, String.format("%s = ?", "taskId"),
                new String[]{String.valueOf(id)}, null, null, "state");
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("state")) == 1) {
                times++;
            }
        }
        cursor.close();
        db.close();
        sqLiteHelper.close();
        return times;
    }
}
