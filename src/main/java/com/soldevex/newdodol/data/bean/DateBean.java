/*
 * Maps the "date" table, where each row records that a task was done on one day. The key ooo is
 * the task id followed by the date text, so one task and day map to one key. The static queries
 * feed the other classes: okTimes gives TaskManager its count of done days, and isOkToday tells
 * whether a given day is done. save and delete also redraw the task widget after writing.
 */
package com.soldevex.newdodol.data.bean;

import android.content.Context;

import com.soldevex.newdodol.common.MyApp;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.data.SQLiteHelper;
import com.soldevex.newdodol.widget.TaskWidgetProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

@Table(name = "date")
public class DateBean {


    /**
     * The key is set by the constructors and resetOOO, not by the database; for example task 12 on
     * day text d gets the key "12" followed by d.
     */
    @Column(autoGen = false, isId = true, name = "ooo")
    private String ooo;

    @Column(name = "taskId")
    private int taskId;
    @Column(name = "date")
    private String date;
    /**
     * This field has no Column annotation, so it is not stored; it only gives new rows their state
     * value of 1.
     */
    private final int ACTION_OK = 1;
    @Column(name = "state")
    private int state;

    public DateBean() {
    }

    /**
     * Marks the task as done today, taking the day text from the current time.
     */
    public DateBean(int taskId) {
        this.taskId = taskId;
        state = ACTION_OK;
        date = Tool.getDateString(new Date());
        ooo = taskId + date;
    }

    /**
     * Same as the task-id constructor but for the given day; the Context argument is not read.
     */
    public DateBean(Context context, int taskId, Date date) {
        this.taskId = taskId;
        state = ACTION_OK;
        this.date = Tool.getDateString(date);
        ooo = taskId + this.date;
    }

    /**
     * Called by the version 2 upgrade to rebuild the key from the stored task id and date.
     */
    public void resetOOO() {
        ooo = taskId + date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Nothing is saved when the day lies outside the task's start and end days; both ends count as
     * inside, since only a < 0 or b > 0 returns.
     */
    public void saveInMainThread(TaskBean task) {
        int a = task.getEndDay().compareTo(date);
        int b = task.getStartDay().compareTo(date);
        if (a < 0 || b > 0) {
            return;
        }
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            // This inserts a new row; if the key already exists the exception is only printed. No
            // widget refresh follows, unlike save().
            db.saveBindingId(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            db.saveBindingId(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The widget is redrawn even when the insert failed.
        TaskWidgetProvider.initAppWidgetViews(MyApp.app());
    }

    public void delete() {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            db.delete(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
        TaskWidgetProvider.initAppWidgetViews(MyApp.app());
    }

    /**
     * All rows share the same taskId, so the second orderBy never changes the order set by state.
     */
    public static List<DateBean> queryDateBeanByTask(int id) {
        List<DateBean> dataSet = new ArrayList<>();
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            dataSet = db.selector(DateBean.class).where("taskId", "=", id).orderBy("state").orderBy("taskId", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // findAll can give null when no rows match, so callers always get a list, possibly empty.
        if (dataSet == null) {
            dataSet = new ArrayList<>();
        }
        return dataSet;
    }

    public static List<DateBean> queryAllDateBean() {
        List<DateBean> dataSet = new ArrayList<>();
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            dataSet = db.selector(DateBean.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (dataSet == null) {
            dataSet = new ArrayList<>();
        }
        return dataSet;
    }

    /**
     * True when any row exists for this task and day; the orderBy does not affect the answer.
     */
    public static boolean isOkToday(int id, String day) {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        DateBean date = null;
        try {
            date = db.selector(DateBean.class).where(WhereBuilder.b("taskId", "=", id).and("date", "=", day)).orderBy("state").findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return date != null;
    }

    /**
     * Counts all date rows for the task, whatever their state; gives 0 when there are none or the
     * query fails.
     */
    public static int okTimes(int id) {
        int i = 0;
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            List<DateBean> dates = db.selector(DateBean.class).where("taskId", "=", id).findAll();
            if (dates != null) {
                i = dates.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Empties the whole table without redrawing the widget.
     */
    public static void deleteAllDate() {
        DbManager db = x.getDb(SQLiteHelper.getConfig());
        try {
            db.delete(DateBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
