package com.soldevex.newdodol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.soldevex.newdodol.data.SQLiteHelper;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.util.List;

/** The start, and a database of version 2 upgraded when it opens. */
public class StartTest extends RoboTestBase {

    @Test
    public void startShowsTheBarAndTheSampleTodos() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertEquals("待办", ((TextView) activity.findViewById(R.id.barText)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.todoLv);
        assertEquals(6, list.getAdapter().getCount() - list.getFooterViewsCount());
        // list todos first, then waiting, then done, newest first in each group
        assertEquals("这是一个清单示例", ((TodoBean) list.getAdapter().getItem(0)).getText());
        assertEquals(TodoBean.OK, ((TodoBean) list.getAdapter().getItem(5)).getState());
        assertEquals(4, ListBean.queryTodoListList(((TodoBean) list.getAdapter().getItem(0)).getId()).size());
    }

    @Test
    public void versionTwoDatabaseIsUpgradedWhenItOpens() throws Exception {
        // The open database is closed before its file is deleted, so the next getDb opens the
        // replacement file instead of reusing the old connection.
        x.getDb(SQLiteHelper.getConfig()).close();
        File file = new File(SQLiteHelper.dbPath, "dodol.db");
        file.delete();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE date (ooo INTEGER PRIMARY KEY AUTOINCREMENT, taskId INTEGER, date TEXT, state INTEGER)");
        old.execSQL("CREATE TABLE list (ooo INTEGER PRIMARY KEY AUTOINCREMENT, todoId INTEGER, list TEXT, state INTEGER)");
        // Task 3 has two identical rows for 2017-03-02, so after the upgrade only two dates remain
        // for it.
        old.execSQL("INSERT INTO date (taskId, date, state) VALUES (3, '2017-03-01', 1), (3, '2017-03-02', 1), (3, '2017-03-02', 1)");
        // The two list items have different states; both survive the upgrade.
        old.execSQL("INSERT INTO list (todoId, list, state) VALUES (5, 'a', -2), (5, 'b', -1)");
        old.setVersion(2);
        old.close();

        DbManager db = x.getDb(SQLiteHelper.getConfig());

        // The stored version reaching SQLiteHelper.VER shows the upgrade ran from version 2.
        assertEquals(SQLiteHelper.VER, db.getDatabase().getVersion());
        List<DateBean> dates = DateBean.queryDateBeanByTask(3);
        assertEquals(2, dates.size());
        // After the upgrade a date row's key ooo is the task id followed by the date: 3 and
        // 2017-03-01 give 32017-03-01.
        assertTrue(db.selector(DateBean.class).where("ooo", "=", "32017-03-01").findFirst() != null);
        assertEquals(2, ListBean.queryTodoListList(5).size());
    }
}
