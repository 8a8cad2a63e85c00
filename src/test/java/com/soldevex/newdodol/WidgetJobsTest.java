package com.soldevex.newdodol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.soldevex.newdodol.common.SharedPreferencesHelper;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.service.EnOkTodoService;
import com.soldevex.newdodol.ui.activity.EmptyActivity;
import com.soldevex.newdodol.ui.activity.MainActivity;
import com.soldevex.newdodol.ui.activity.TaskDetailActivity;
import com.soldevex.newdodol.ui.activity.TodoNewWidgetConfigActivity;
import com.soldevex.newdodol.widget.TaskWidgetProvider;
import com.soldevex.newdodol.widget.TodoNewWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The todo widget, its configure screen and the task widget, placed as a launcher would. */
@Config(shadows = WidgetHostShadow.class)
public class WidgetJobsTest extends RoboTestBase {

    @Test
    public void todoWidgetRowTapCompletesTheTodoAndTheWidgetReloads() throws Exception {
        emptyDatabase();
        todo("one", TodoBean.WAIT);
        TodoBean two = todo("two", TodoBean.WAIT);
        // With this flag on, a row tap starts EnOkTodoService; a later test shows that without it,
        // a tap opens MainActivity.
        new SharedPreferencesHelper(app()).putBoolean(SharedPreferencesHelper.SP_ITEM_WIDGET_ITEM, true);
        int id = host().createWidget(TodoNewWidgetProvider.class, R.layout.widget_todo_new);

        ListView list = placedList(id);
        assertEquals(List.of("two", "one"), rowTexts(list));
        Intent tapped = tap(list, 0);
        assertEquals(EnOkTodoService.class.getName(), tapped.getComponent().getClassName());
        run(tapped);

        assertEquals(TodoBean.OK, TodoBean.getTodo(two.getId()).getState());
        // Completing through the service notifies the list; takeDataChanged consumes that record.
        assertTrue(host().takeDataChanged(id, R.id.lv));
        assertEquals(List.of("one"), rowTexts(placedList(id)));
    }

    @Test
    public void todoWidgetRowsAreWaitingTodosOrAllWithTheChosenListsAndAnEmptyText() throws Exception {
        emptyDatabase();
        int id = host().createWidget(TodoNewWidgetProvider.class, R.layout.widget_todo_new);
        ListView list = placedList(id);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.tvEmpty).getVisibility());

        todo("done", TodoBean.OK);
        todo("wait", TodoBean.WAIT);
        listTodo("chosen", true);
        listTodo("not chosen", false);
        TodoNewWidgetProvider.refresh(app());
        list = placedList(id);
        assertEquals(List.of("wait"), rowTexts(list));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ic_red).getVisibility());

        new SharedPreferencesHelper(app()).setShowAllOnWidget();
        TodoNewWidgetProvider.refresh(app());
        list = placedList(id);
        assertEquals(List.of("chosen", "wait", "done"), rowTexts(list));
        View listRow = list.getChildAt(0), doneRow = list.getChildAt(2);
        assertEquals(View.VISIBLE, listRow.findViewById(R.id.ic_yellow).getVisibility());
        // listTodo gives each list one done item out of two, hence 1/2.
        assertEquals("1/2", ((TextView) listRow.findViewById(R.id.progress)).getText().toString());
        assertEquals(View.VISIBLE, doneRow.findViewById(R.id.ic_blue).getVisibility());
        assertEquals(View.GONE, doneRow.findViewById(R.id.ic_red).getVisibility());
        assertEquals(ContextCompat.getColor(app(), R.color.textSubGray),
                ((TextView) doneRow.findViewById(R.id.tv)).getCurrentTextColor());
    }

    @Test
    public void todoWidgetTapOpensMainUnlessClickToComplete_thenFlipsDoneOrOpensTheChecklist() throws Exception {
        emptyDatabase();
        TodoBean list = listTodo("list", true);
        TodoBean done = todo("done", TodoBean.OK);
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(app());
        prefs.setShowAllOnWidget();
        int id = host().createWidget(TodoNewWidgetProvider.class, R.layout.widget_todo_new);

        Intent opened = tap(placedList(id), 1);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedService());

        prefs.putBoolean(SharedPreferencesHelper.SP_ITEM_WIDGET_ITEM, true);
        TodoNewWidgetProvider.refresh(app());
        run(tap(placedList(id), 1));
        assertEquals(TodoBean.WAIT, TodoBean.getTodo(done.getId()).getState());

        run(tap(placedList(id), 0));
        Intent checklist = shadowOf(app()).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), checklist.getComponent().getClassName());
        assertEquals(list.getId(), checklist.getIntExtra("todoId", -1));
        assertTrue(checklist.getBooleanExtra("isList", false));
        assertEquals(TodoBean.LIST, TodoBean.getTodo(list.getId()).getState());
    }

    @Test
    public void configScreenPreviewsTheRowsAndLeavingDrawsTheNewWidget() throws Exception {
        emptyDatabase();
        todo("done", TodoBean.OK);
        todo("wait", TodoBean.WAIT);
        host().createWidget(TodoNewWidgetProvider.class, R.layout.widget_todo_new);
        // A second widget gets no onEnabled: its onUpdate draws it before it is configured.
        int id = host().createWidget(TodoNewWidgetProvider.class, R.layout.widget_todo_new);
        assertEquals(List.of("wait"), rowTexts(placedList(id)));

        Intent start = new Intent(app(), TodoNewWidgetConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<TodoNewWidgetConfigActivity> screen =
                Robolectric.buildActivity(TodoNewWidgetConfigActivity.class, start).setup();
        // Lets the screen's posted work finish before the preview is read.
        idle();
        TodoNewWidgetConfigActivity activity = screen.get();
        ListView preview = (ListView) activity.findViewById(R.id.lv);
        assertEquals(1, preview.getAdapter().getCount());
        ListView switches = (ListView) activity.getFragmentManager()
                .findFragmentById(R.id.frameConfig).getView().findViewById(android.R.id.list);
        // Without a layout the switch list has no child views to click.
        layout(switches);
        // The first switch turns on show-all, so the preview grows from 1 row to 2 (wait and
        // done).
        switches.performItemClick(switches.getChildAt(0), 0, 0);
        assertEquals(2, preview.getAdapter().getCount());

        activity.onBackPressed();
        screen.pause().stop().destroy();
        // Leaving the screen sets RESULT_OK with the widget id, and the placed widget is redrawn
        // with the new setting.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(List.of("wait", "done"), rowTexts(placedList(id)));
    }

    @Test
    public void taskWidgetShowsARunningTaskChecksInGoesNextAndOpensIt() throws Exception {
        emptyDatabase();
        task("A");
        TaskBean b = task("B");
        // One check-in for B yesterday; B, the newer task, takes position 0 and is shown first.
        new DateBean(app(), b.getId(), daysAgo(1)).saveInMainThread(b);
        int id = host().createWidget(TaskWidgetProvider.class, R.layout.widget_task);
        // One check-in of a 10-day task is 10 percent; the yellow dot shows there has been no
        // check-in today.
        assertTaskShown(id, "B", "10", R.drawable.ic_point_yellow);
        // The next arrow shows because there are two running tasks.
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.ivNext).getVisibility());
        assertTaskShown(host().createWidget(TaskWidgetProvider.class, R.layout.widget_task), "B", "10", R.drawable.ic_point_yellow);

        // The refresh alarm is set for the start of tomorrow, compared down to the second.
        long midnight = alarms().getNextScheduledAlarm().triggerAtTime;
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 1);
        assertEquals(Tool.getDateString(next.getTime()) + " 00:00:00",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(midnight)));

        // Today's check-in raises B from 10 to 20 percent and turns the dot green.
        run(click(id, R.id.ivCircleBg));
        assertTaskShown(id, "B", "20", R.drawable.ic_point_green);

        run(click(id, R.id.ivNext));
        // A has no check-ins, so it reads 0.
        assertTaskShown(id, "A", "0", R.drawable.ic_point_yellow);

        // Tapping the widget body opens TaskDetailActivity for the task shown.
        widget(id).findViewById(R.id.llAll).performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        TaskDetailActivity screen = Robolectric.buildActivity(TaskDetailActivity.class, detail).setup().get();
        assertEquals("A", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // a check-in there, once its calendar is built, redraws the widget
        idleUntil(() -> ((ViewPager) screen.findViewById(R.id.vpCalendar)).getAdapter() != null);
        // Checks in A from the detail screen; the widget then shows 10 percent and green.
        screen.findViewById(R.id.btnEnOk).performClick();
        assertTaskShown(id, "A", "10", R.drawable.ic_point_green);
    }

    @Test
    public void taskWidgetKeepsItsPositionWrapsPastTheLastTaskAndTakesACheckInBack() throws Exception {
        emptyDatabase();
        TaskBean a = task("A");
        task("B");
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(app());
        // Rows run newest first (B at 0, A at 1), so position 1 shows A.
        prefs.putTaskWidgetPosition(1);
        int id = host().createWidget(TaskWidgetProvider.class, R.layout.widget_task);
        assertTaskShown(id, "A", "0", R.drawable.ic_point_yellow);

        run(click(id, R.id.ivNext));
        assertTaskShown(id, "B", "0", R.drawable.ic_point_yellow);
        assertEquals(0, prefs.getTaskWidgetPosition() % 2); // B's row, read back when placed anew

        // Past the last task the position wraps to A.
        run(click(id, R.id.ivNext));
        run(click(id, R.id.ivCircleBg));
        assertTaskShown(id, "A", "10", R.drawable.ic_point_green);
        // A second check-in tap on the same day takes the check-in back, leaving A with no
        // check-ins at all.
        run(click(id, R.id.ivCircleBg));
        assertTaskShown(id, "A", "0", R.drawable.ic_point_yellow);
        assertEquals(0, DateBean.okTimes(a.getId()));
    }

    @Test
    public void taskWidgetSaysNoMoreWithoutRunningTasksAndTheMidnightRefreshRedrawsIt() throws Exception {
        emptyDatabase();
        int id = host().createWidget(TaskWidgetProvider.class, R.layout.widget_task);
        // With no running task, "no more" shows and the task body is hidden.
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.tvNoMore).getVisibility());
        assertEquals(View.GONE, widget(id).findViewById(R.id.llAll).getVisibility());

        task("only");
        // The alarm starts a service; running it redraws the widget with the task added after
        // placing.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        run(shadowOf(app()).getNextStartedService());
        assertTaskShown(id, "only", "0", R.drawable.ic_point_yellow);
        assertEquals(View.GONE, widget(id).findViewById(R.id.tvNoMore).getVisibility());
        // With a single task there is nothing to step to, so the next arrow is hidden.
        assertEquals(View.GONE, widget(id).findViewById(R.id.ivNext).getVisibility());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static WidgetHostShadow host() {
        // Config installs WidgetHostShadow, so the manager's shadow can be used as one.
        return Shadow.extract(AppWidgetManager.getInstance(app()));
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static View widget(int id) {
        return host().getViewFor(id);
    }

    /** A list todo with one done and one waiting item, shown on the widget when chosen. */
    static TodoBean listTodo(String text, boolean chosen) {
        TodoBean todo = todo(text, TodoBean.LIST);
        for (int state : new int[]{ListBean.OK, ListBean.WAIT}) {
            ListBean item = new ListBean(todo);
            item.setText(text + state);
            item.setState(state);
            item.save();
        }
        todo.setWillShowOnWidget(chosen);
        return todo;
    }

    static Date daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return day.getTime();
    }

    /** A running task of 10 days that started two days ago. */
    static TaskBean task(String title) {
        TaskBean task = new TaskBean();
        task.setTitle(title);
        task.setText(title + " text");
        task.setTime(daysAgo(2), 10);
        task.saveInMainThread();
        return task;
    }

    static void assertTaskShown(int id, String title, String percent, int dot) {
        View w = widget(id);
        assertEquals(title, ((TextView) w.findViewById(R.id.tvTaskTitle)).getText().toString());
        assertEquals(title + " text", ((TextView) w.findViewById(R.id.tvTaskText)).getText().toString());
        assertEquals(percent, ((TextView) w.findViewById(R.id.tvTaskProgress)).getText().toString());
        // The dot is identified by the resource its drawable was created from.
        assertEquals(dot, shadowOf(((ImageView) w.findViewById(R.id.ivCircleBg)).getDrawable()).getCreatedFromResId());
    }

    /** Clicks a view of the placed widget; returns the service its PendingIntent started. */
    static Intent click(int id, int viewId) {
        widget(id).findViewById(viewId).performClick();
        // Returns null when the click started no service.
        return shadowOf(app()).getNextStartedService();
    }

    /** Runs a started service as the system would, from the intent it was started with. */
    static void run(Intent started) throws Exception {
        // The class comes from the intent's component, so any service this app starts can be run.
        Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
        Robolectric.buildService(cls, started).create().startCommand(0, 0);
        idle();
    }

    /**
     * The placed widget's list as a launcher fills it: rows from the RemoteViewsService its remote
     * adapter names, marked as collection items the way the system's factory adapter marks them
     * (ShadowRemoteViewsAdapter does not, so it would drop their fill-in intents).
     */
    static ListView placedList(int id) throws Exception {
        ListView list = (ListView) widget(id).findViewById(R.id.lv);
        // The placed list holds a remote adapter that only names its service; the factory is built
        // from that intent.
        Intent intent = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        Class<? extends RemoteViewsService> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(RemoteViewsService.class);
        final RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(cls, intent).create().get().onGetViewFactory(intent);
        // The factory must be created before getCount or getViewAt is called.
        factory.onCreate();
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(parent.getContext(), parent);
            }
        });
        // Rows exist as child views only after layout, and rowTexts and tap read those children.
        layout(list);
        return list;
    }

    static void layout(View view) {
        // A fixed 480x800 area; only rows that fit in it are laid out and so seen by rowTexts.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row layout carries its text in R.id.tv.
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        return texts;
    }

    /** Taps a row; returns what its template PendingIntent started (a service, else an activity). */
    static Intent tap(ListView list, int position) {
        // The item click fires the list's template PendingIntent, filled in with the row's intent.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Intent service = shadowOf(app()).getNextStartedService();
        // A started service is checked first, so a tap that starts both returns the service.
        return service != null ? service : shadowOf(app()).getNextStartedActivity();
    }
}
