package com.soldevex.newdodol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldevex.newdodol.data.SQLiteHelper;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.data.bean.TodoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xutils.x;

import java.io.File;

/**
 * MyApp.onCreate runs before each test (Bugly included) and creates the sample todos in a fresh
 * database; tests that need an empty one call emptyDatabase().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SnackbarQueueShadow.class)
public abstract class RoboTestBase {

    @Before
    public void dropBuglyUncaughtExceptionHandler() {
        // Bugly's handler calls System.exit on any uncaught exception of any thread.
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        if (h != null && h.getClass().getName().startsWith("com.tencent.bugly")) {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @After
    public void closeDatabase() throws Exception {
        // xUtils caches the open database across tests; closing drops it from the cache.
        x.getDb(SQLiteHelper.getConfig()).close();
        new File(SQLiteHelper.dbPath, "dodol.db").delete();
    }

    protected static void emptyDatabase() {
        TodoBean.deleteAllTodo();
        ListBean.deleteAllList();
        TaskBean.deleteAllTask();
        DateBean.deleteAllDate();
    }

    protected static TodoBean todo(String text, int state) {
        TodoBean todo = new TodoBean();
        todo.setText(text);
        todo.setState(state);
        todo.saveInMainThread();
        return todo;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** The text of the snackbar on screen, or null. */
    protected static String snackbarText(Activity activity) {
        TextView text = (TextView) find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text, null);
        return text == null ? null : text.getText().toString();
    }

    /** Clicks the view of that id (or that text, for id 0) as a user would. */
    protected static void click(View root, int id, String text) {
        find(root, id, text).performClick();
        idle();
    }

    /** The last view in the tree with that id, or (id 0) that text. */
    protected static View find(View v, int id, String text) {
        View found = (id != 0 ? v.getId() == id : v instanceof TextView && ((TextView) v).getText().toString().equals(text)) ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = find(((ViewGroup) v).getChildAt(i), id, text);
                if (child != null) found = child;
            }
        }
        return found;
    }
}
