package com.soldevex.newdodol;

import static com.soldevex.newdodol.WidgetJobsTest.app;
import static com.soldevex.newdodol.WidgetJobsTest.host;
import static com.soldevex.newdodol.WidgetJobsTest.placedList;
import static com.soldevex.newdodol.WidgetJobsTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.soldevex.newdodol.common.SharedPreferencesHelper;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.service.OnStartService;
import com.soldevex.newdodol.widget.TaskWidgetProvider;
import com.soldevex.newdodol.widget.TodoNewWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/** After a reboot, OnStartReceiver -> OnStartService puts back notifications and widgets. */
@Config(shadows = WidgetHostShadow.class)
public class BootTest extends RoboTestBase {

    /** MyNotificationManager's id of the quick-create notification. */
    private static final int QUICK_CREATE = 100000;

    @Test
    public void bootPutsBackTheNotificationsShownAndRedrawsBothWidgets() throws Exception {
        emptyDatabase();
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(app());
        prefs.putBoolean(SharedPreferencesHelper.SP_ITEM_CREATE_FROM_NOTIFICATION, true);
        TodoBean shown = todo("shown", TodoBean.WAIT);
        TodoBean cancelled = todo("cancelled", TodoBean.WAIT);
        shown.showAsNotification(2);
        cancelled.showAsNotification(0);
        cancelled.cancelNotification();
        WidgetJobsTest.task("run");
        WidgetJobsTest.task("swim");
        prefs.putTaskWidgetPosition(1); // the task widget is on "run", the second row
        // Both widgets are placed before the reboot, so the boot has to redraw instances that
        // already exist; createWidget returns each one's id.
        int todoWidget = host().createWidget(TodoNewWidgetProvider.class, R.layout.widget_todo_new);
        int taskWidget = host().createWidget(TaskWidgetProvider.class, R.layout.widget_task);

        // The reboot: no notifications, the placed widgets back to their initial layouts.
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(nm);
        nm.cancelAll();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        widgets.updateAppWidget(todoWidget, new RemoteViews(app().getPackageName(), R.layout.widget_todo_new));
        widgets.updateAppWidget(taskWidget, new RemoteViews(app().getPackageName(), R.layout.widget_task));
        // No midnight alarm either, and the task widget's statics as a new process has them.
        WidgetJobsTest.alarms().getNextScheduledAlarm();
        // Every static non-final field of TaskWidgetProvider is reset to 0 for int, false for
        // boolean and null for any other type, so the boot path can't rely on a row position or
        // other values kept in memory.
        for (Field f : TaskWidgetProvider.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
            }
        }

        // The broadcast reaches the app's boot receiver when the main looper idles. Robolectric
        // records the service start instead of running the service, which is why the service is
        // built by hand below.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(OnStartService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 0) runs onStartCommand synchronously with flags and startId 0, so every
        // check below sees its effects.
        ServiceController<OnStartService> boot =
                Robolectric.buildService(OnStartService.class, started).create().startCommand(0, 0);

        assertEquals(2, notifications.size());
        assertNotNull(notifications.getNotification(QUICK_CREATE));
        assertNotNull(notifications.getNotification(shown.getId()));
        assertEquals(List.of("cancelled", "shown"), rowTexts(placedList(todoWidget)));
        // The statics that held the position were cleared above, so this title comes from the
        // position saved in preferences.
        assertEquals("run", ((TextView) host().getViewFor(taskWidget).findViewById(R.id.tvTaskTitle)).getText().toString());
        // The getNextScheduledAlarm call above took the pre-reboot alarm off the queue, so an
        // alarm found here was scheduled during the boot.
        assertNotNull(WidgetJobsTest.alarms().getNextScheduledAlarm());
        assertTrue(shadowOf(boot.get()).isStoppedBySelf());
        WidgetJobsTest.run(WidgetJobsTest.click(taskWidget, R.id.ivNext)); // goes on from "run"
        assertEquals("swim", ((TextView) host().getViewFor(taskWidget).findViewById(R.id.tvTaskTitle)).getText().toString());

        // With the quick-create setting off, only the todo comes back.
        prefs.putBoolean(SharedPreferencesHelper.SP_ITEM_CREATE_FROM_NOTIFICATION, false);
        nm.cancelAll();
        Robolectric.buildService(OnStartService.class, started).create().startCommand(0, 0);
        assertEquals(1, notifications.size());
        assertNull(notifications.getNotification(QUICK_CREATE));
        assertNotNull(notifications.getNotification(shown.getId()));
    }
}
