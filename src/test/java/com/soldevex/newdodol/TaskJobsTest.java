/*
 * Drives the task features through the main screen's task page, the create sheet and the detail
 * screen. Most tasks are seeded by task(), which saves a TaskBean starting some days from today
 * and check-ins on offset days, so every date is relative to the day the test runs. The helpers
 * find views by id in an activity, dialog or view, and walk view trees to reach list cells,
 * snackbars and calendar day cells. After each action they run the main looper for 100 ms so that
 * posted work and layout finish. startDetail waits for the calendar pager's adapter before a
 * detail screen is used.
 */
package com.soldevex.newdodol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.soldevex.newdodol.adapter.TaskAdapter;
import com.soldevex.newdodol.adapter.TaskFinishAdapter;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.ui.activity.MainActivity;
import com.soldevex.newdodol.ui.activity.TaskDetailActivity;
import com.soldevex.newdodol.ui.fragment.TaskFragment;
import com.soldevex.newdodol.ui.view.CalendarView;
import com.soldevex.newdodol.ui.view.ProgressView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Create a task, the task pages, the task detail screen. */
public class TaskJobsTest extends RoboTestBase {

    @Test
    public void createTaskOnTheTaskPageOfTheSheet() {
        // With an empty database, the running list starts empty and shows its empty view.
        emptyDatabase();
        MainActivity main = startMain();
        ListView running = taskList(main, TaskAdapter.class);
        assertTrue(emptyShown(running));
        Dialog sheet = openCreateSheet(main);
        type(sheet, R.id.etTaskTitle, "Run");
        type(sheet, R.id.etTaskContent, "5 km");
        chooseDays(sheet, "10");
        click(sheet, R.id.btnChoosePercent);
        // Item 3 of the percent chooser gives a percent of 1.0, as the assertion below reads back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

        click(sheet, R.id.btnStartDay);
        AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker picker = (DatePicker) shadowOf(dateDialog).getView();
        // Yesterday is refused with a toast: the picker is reset to today and the dialog stays
        // open.
        pick(picker, -1);
        assertEquals(main.getString(R.string.date_cant_before_today), ShadowToast.getTextOfLatestToast());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
        assertTrue(dateDialog.isShowing());
        // A day three days ahead is accepted; the dialog closes and the button shows the date.
        pick(picker, 3);
        assertFalse(dateDialog.isShowing());
        assertEquals(day(3), text(sheet, R.id.btnStartDay));

        click(sheet, R.id.btnCreate);

        List<TaskBean> tasks = TaskBean.queryTaskList();
        assertEquals(1, tasks.size());
        TaskBean t = tasks.get(0);
        // The end day is the start plus the 10 days chosen, so day(3) gives day(13); a new task is
        // saved with a state of -1.
        assertEquals("Run 5 km 10 1.0 " + day(3) + " " + day(13) + " -1", t.getTitle() + " " + t.getText() + " "
                + t.getDuring() + " " + t.getPercent() + " " + t.getStartDay() + " " + t.getEndDay() + " " + t.getTaskState());
        assertEquals(1, count(running));
        assertFalse(emptyShown(running));
        View cell = cell(running, 0);
        assertEquals("Run", text(cell, R.id.tvTaskTitle));
        // A task that has not started shows the wait label instead of the check-in button.
        assertEquals(View.VISIBLE, shown(cell, R.id.tvWait));
        assertEquals(View.GONE, shown(cell, R.id.btnEnOk));
    }

    @Test
    public void createTaskRefusesAnEmptyTitleAndZeroDays() {
        emptyDatabase();
        MainActivity main = startMain();
        Dialog sheet = openCreateSheet(main);
        // An empty title is refused with input_err.
        click(sheet, R.id.btnCreate);
        assertTrue(snackTexts(main).contains(main.getString(R.string.input_err)));

        sheet = openCreateSheet(main);
        type(sheet, R.id.etTaskTitle, "Run");
        chooseDays(sheet, "0");
        click(sheet, R.id.btnCreate);
        // Zero days is refused with a message that names the title, and nothing is saved.
        assertTrue(snackTexts(main).contains("Run：天数不能为 0"));
        assertTrue(TaskBean.queryTaskList().isEmpty());
    }

    @Test
    public void taskPagesUpdateStatesCheckInAndDeleteWithUndo() {
        emptyDatabase();
        // Run started two days ago with one check-in yesterday, so it is still running.
        TaskBean run = task("Run", -2, 10, 0.8f, 0, -1);
        // Read ran from day -11 to day -1 with 9 check-ins, and 9 of 10 meets its 80% target, so
        // it counts as achieved.
        task("Read", -11, 10, 0.8f, 0, -11, -10, -9, -8, -7, -6, -5, -4, -3);
        // 9 of 10 days against a 100 % target: failed, though 9 >= 0.8 * 10
        task("Swim", -12, 10, 1.0f, 0, -12, -11, -10, -9, -8, -7, -6, -5, -4);

        MainActivity main = startMain();
        // Starting the main screen settles both ended tasks and shows the snackbar asserted here.
        assertTrue(snackTexts(main).contains("有 2 个习惯已结束"));
        ListView running = taskList(main, TaskAdapter.class);
        ListView finished = taskList(main, TaskFinishAdapter.class);
        assertEquals(2, count(finished));
        assertFalse(emptyShown(finished));
        View readCell = cell(finished, 0), swimCell = cell(finished, 1);
        assertEquals("Read", text(readCell, R.id.tvTaskTitle));
        assertEquals(View.VISIBLE, shown(readCell, R.id.imgSuc));
        assertEquals(View.GONE, shown(readCell, R.id.imgFail));
        assertEquals("Swim", text(swimCell, R.id.tvTaskTitle));
        assertEquals(View.GONE, shown(swimCell, R.id.imgSuc));
        assertEquals(View.VISIBLE, shown(swimCell, R.id.imgFail));

        // One check-in out of 10 days gives 10.
        assertEquals(10, progress(cell(running, 0)));
        click(cell(running, 0), R.id.btnEnOk);
        assertTrue(DateBean.isOkToday(run.getId(), day(0)));
        View cell = cell(running, 0);
        assertEquals(View.GONE, shown(cell, R.id.btnEnOk));
        assertEquals(View.VISIBLE, shown(cell, R.id.imgDone));
        // A check-in today makes 2 of 10, so the bar and its label read 20.
        assertEquals(20, progress(cell));
        assertEquals("20%", text(cell, R.id.tvProgressIndicator));
        // The snackbar's cancel action removes today's check-in and puts the bar back at 10.
        clickSnackAction(main, main.getString(R.string.cancel));
        assertFalse(DateBean.isOkToday(run.getId(), day(0)));
        assertEquals(10, progress(cell(running, 0)));

        cell(running, 0).performLongClick();
        // Confirming the delete removes the task together with its check-ins.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(TaskBean.getBean(main, run.getId()));
        assertEquals(0, DateBean.okTimes(run.getId()));
        assertTrue(emptyShown(running));
        // Undo restores both the task and its one check-in, and the row returns.
        clickSnackAction(main, main.getString(R.string.undo));
        assertEquals("Run", TaskBean.getBean(main, run.getId()).getTitle());
        assertEquals(1, DateBean.okTimes(run.getId()));
        assertEquals(1, count(running));
        assertFalse(emptyShown(running));
    }

    @Test
    public void taskDetailShowsTheTaskChecksInTodayAndRefreshesTheList() throws Exception {
        emptyDatabase();
        // Two check-ins over 20 days give 10%, and the end is day(-3) plus 20, that is day(17).
        TaskBean run = task("Run", -3, 20, 0.8f, 0, -3, -2);
        MainActivity main = startMain();
        ListView running = taskList(main, TaskAdapter.class);
        cell(running, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        TaskDetailActivity detail = startDetail(open);

        assertEquals("Run", text(detail, R.id.title));
        assertEquals("text", text(detail, R.id.text));
        assertEquals(day(-3) + " to " + day(17), text(detail, R.id.time));
        assertEquals("80%", text(detail, R.id.tvPercent));
        ProgressView bar = (ProgressView) detail.findViewById(R.id.progress);
        assertEquals(10, bar.getProgress());
        assertEquals("10%", text(detail, R.id.tvProgressIndicator));
        assertTrue(bar.getWidth() > 0);
        // The indicator is pushed right by the progress share of the bar's width: 10% of it, or
        // width / 10.
        assertEquals(bar.getWidth() / 10, ((ViewGroup.MarginLayoutParams)
                detail.findViewById(R.id.tvProgressIndicator).getLayoutParams()).leftMargin);
        assertEquals(detail.getString(R.string.undone_today), text(detail, R.id.tvTaskState));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vpCalendar);
        assertEquals(run.getOverMonth(), pager.getAdapter().getCount());
        // The pager opens on the current month: page 1 when the start fell in the previous month,
        // otherwise page 0.
        assertEquals(Tool.getMonthByString(day(-3)) == Tool.getMonthByString(day(0)) ? 0 : 1, pager.getCurrentItem());
        assertTrue(marked(pager, day(-2)));
        assertFalse(marked(pager, day(-1)));

        click(detail, R.id.btnEnOk);
        assertTrue(DateBean.isOkToday(run.getId(), day(0)));
        assertEquals(detail.getString(R.string.done_today), text(detail, R.id.tvTaskState));
        assertEquals(View.GONE, shown(detail, R.id.btnEnOk));
        assertTrue(marked(pager, day(0)));
        // Today's check-in makes 3 of 20, which is 15.
        assertEquals(15, bar.getProgress());
        clickSnackAction(detail, detail.getString(R.string.cancel));
        assertFalse(DateBean.isOkToday(run.getId(), day(0)));
        assertEquals(detail.getString(R.string.undone_today), text(detail, R.id.tvTaskState));
        assertFalse(marked(pager, day(0)));
        assertEquals(10, bar.getProgress());
        click(detail, R.id.btnEnOk);

        // After a check-in the detail screen sets RESULT_OK, which is forwarded to the main screen
        // by hand so its row refreshes.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), null);
        settle();
        assertEquals(View.VISIBLE, shown(cell(running, 0), R.id.imgDone));

        // a check-in before the month pages are built is kept, and the pages show it once built
        TaskBean swim = task("Swim", -3, 20, 0.8f, 0);
        List<Runnable> building = new ArrayList<>();
        // Async tasks are queued in this list instead of running, so the month pages are not yet
        // built when the check-in happens.
        ShadowPausedAsyncTask.overrideExecutor(building::add);
        TaskDetailActivity early = Robolectric.buildActivity(TaskDetailActivity.class, detailIntent(swim.getId())).setup().get();
        click(early, R.id.btnEnOk);
        assertTrue(DateBean.isOkToday(swim.getId(), day(0)));
        // Running the queued work builds the pages after the check-in, and they must still show
        // it.
        building.forEach(Runnable::run);
        settle();
        assertTrue(marked((ViewPager) early.findViewById(R.id.vpCalendar), day(0)));
    }

    @Test
    public void detailStateTextFollowsTheTaskState() throws Exception {
        emptyDatabase();
        int[] states = {TaskBean.WAITING, TaskBean.OK, TaskBean.FAILED};
        int[] texts = {R.string.wait_for_starting, R.string.task_achieved, R.string.task_failed};
        for (int i = 0; i < states.length; i++) {
            // A waiting task starts two days ahead; achieved and failed tasks started twelve days
            // ago.
            TaskBean t = task("Run", states[i] == TaskBean.WAITING ? 2 : -12, 10, 0.8f, states[i]);
            TaskDetailActivity detail = startDetail(detailIntent(t.getId()));
            assertEquals(detail.getString(texts[i]), text(detail, R.id.tvTaskState));
            // The check-in button stays hidden in all three states.
            assertEquals(View.GONE, shown(detail, R.id.btnEnOk));
        }
    }

    @Test
    public void detailMarksAPastDayOnItsOwnMonthPageAndRefusesAFutureDay() throws Exception {
        emptyDatabase();
        // starts on the 2nd of last month and ends in the month after this one
        Calendar start = Calendar.getInstance();
        // The 2nd of last month plus 70 days ends in the month after this one, which gives three
        // month pages.
        start.add(Calendar.MONTH, -1);
        start.set(Calendar.DAY_OF_MONTH, 2);
        TaskBean t = new TaskBean();
        t.setTitle("Run");
        t.setText("");
        t.setTime(Tool.getDateString(start.getTime()), 70);
        t.saveInMainThread();
        start.set(Calendar.DAY_OF_MONTH, 3);
        String past = Tool.getDateString(start.getTime());
        TaskDetailActivity detail = startDetail(detailIntent(t.getId()));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vpCalendar);
        assertEquals(t.getOverMonth(), pager.getAdapter().getCount());
        // Page 1 is the current month, the middle one of the three.
        assertEquals(1, pager.getCurrentItem());
        CalendarView first = page(pager, past);
        // Day 1 lies before the start and is grayed; day 2, the start, is not.
        assertTrue(gray(first, 1));
        assertFalse(gray(first, 2));
        assertTrue(gray(page(pager, t.getEndDay()), Tool.getDayByString(t.getEndDay())));

        // Long press on a past day offers a check-in first; choosing it records one of 70 days,
        // about 1.4%, shown as 1%.
        longPressAndChoose(dayCell(page(pager, past), 3), detail.getString(R.string.en_ok));
        assertEquals(1, DateBean.okTimes(t.getId()));
        assertTrue(marked(pager, past));
        assertEquals("1%", text(detail, R.id.tvProgressIndicator));
        // Once the day is checked, the same menu's first item undoes the check-in.
        longPressAndChoose(dayCell(page(pager, past), 3), detail.getString(R.string.notok));
        assertEquals(0, DateBean.okTimes(t.getId()));
        assertFalse(marked(pager, past));
        assertEquals("0%", text(detail, R.id.tvProgressIndicator));

        // Day 1 of the end month is in the future, so the long press is refused with a snackbar.
        dayCell(page(pager, t.getEndDay()), 1).performLongClick();
        settle();
        assertTrue(snackTexts(detail).contains(detail.getString(R.string.not_support_future_settings)));
        assertEquals(0, DateBean.okTimes(t.getId()));

        // shortened to end last month: one page left, and a check-in today is refused
        shadowOf(detail).clickMenuItem(R.id.menu_longer_task);
        AlertDialog shorter = ShadowAlertDialog.getLatestAlertDialog();
        // The lengthen dialog takes -60, cutting 70 days to 10, so the task ends on the 12th of
        // last month and today falls outside it.
        type(shorter, R.id.etText, "-60");
        shorter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pages are rebuilt asynchronously, so the test waits for the page count to drop to
        // one.
        idleUntil(() -> pager.getAdapter().getCount() == 1);
        click(detail, R.id.btnEnOk);
        assertEquals(0, DateBean.okTimes(t.getId()));
    }

    @Test
    public void detailEditsTheTaskAndLengthensIt() throws Exception {
        emptyDatabase();
        // Five days from day -2, with one check-in yesterday.
        TaskBean run = task("Run", -2, 5, 0.8f, 0, -1);
        TaskDetailActivity detail = startDetail(detailIntent(run.getId()));

        shadowOf(detail).clickMenuItem(R.id.menu_edit_task);
        Dialog sheet = ShadowDialog.getLatestDialog();
        type(sheet, R.id.etTaskTitle, "");
        click(sheet, R.id.btnAdd);
        // An emptied title is refused and the stored title is left unchanged.
        assertTrue(snackTexts(detail).contains(detail.getString(R.string.input_err)));
        assertEquals("Run", TaskBean.getBean(detail, run.getId()).getTitle());

        shadowOf(detail).clickMenuItem(R.id.menu_edit_task);
        sheet = ShadowDialog.getLatestDialog();
        type(sheet, R.id.etTaskTitle, "Swim");
        type(sheet, R.id.etTaskContent, "1 km");
        click(sheet, R.id.btnChoosePercent);
        // Item 2 of the percent chooser gives 0.9, shown as 90%.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(sheet, R.id.btnAdd);
        assertFalse(sheet.isShowing());
        assertEquals("Swim", text(detail, R.id.title));
        assertEquals("1 km", text(detail, R.id.text));
        assertEquals("90%", text(detail, R.id.tvPercent));
        assertEquals(0.9f, TaskBean.getBean(detail, run.getId()).getPercent(), 0.001f);

        final ViewPager pager = (ViewPager) detail.findViewById(R.id.vpCalendar);
        final int pages = pager.getAdapter().getCount();
        // an empty field is refused and changes nothing
        shadowOf(detail).clickMenuItem(R.id.menu_longer_task);
        // Confirming with the field left empty is refused, and the duration stays at 5.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(5, TaskBean.getBean(detail, run.getId()).getDuring());
        shadowOf(detail).clickMenuItem(R.id.menu_longer_task);
        AlertDialog longer = ShadowAlertDialog.getLatestAlertDialog();
        // Adding 40 days makes 45, so the end moves from day(3) to day(43) while the start stays
        // at day(-2).
        type(longer, R.id.etText, "40");
        longer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pages are rebuilt asynchronously, so the test waits until their count changes.
        idleUntil(() -> pager.getAdapter().getCount() != pages);
        TaskBean t = TaskBean.getBean(detail, run.getId());
        assertEquals(45, t.getDuring());
        assertEquals(day(-2), t.getStartDay());
        assertEquals(day(43), t.getEndDay());
        assertEquals(t.getOverMonth(), pager.getAdapter().getCount());
        assertTrue(gray(page(pager, day(43)), Tool.getDayByString(day(43))));
        assertEquals(day(-2) + " to " + day(43), text(detail, R.id.time));
        // One check-in of 45 days is about 2.2%, which reads as 2.
        assertEquals(2, ((ProgressView) detail.findViewById(R.id.progress)).getProgress());
    }

    // ---- helpers ----

    private static void settle() {
        // Advances the main looper 100 ms so that posted and delayed work, layout included, runs
        // after each action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static Calendar dayCalendar(int offset) {
        // Keeps the current time of day and moves the date by offset days, so negative values land
        // in the past.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return c;
    }

    static String day(int offset) {
        return Tool.getDateString(dayCalendar(offset).getTime());
    }

    /** A task starting offset days from today, with check-ins on the given days. */
    static TaskBean task(String title, int start, int during, float percent, int state, int... checkIns) {
        // The state is set from the argument rather than computed, so a test can seed a task
        // already achieved or failed.
        TaskBean t = new TaskBean();
        t.setTitle(title);
        t.setText("text");
        t.setTime(day(start), during);
        t.setPercent(percent);
        t.setTaskState(state);
        t.saveInMainThread();
        // Each check-in is dated offset days from today and saved against the task t.
        for (int d : checkIns) new DateBean(null, t.getId(), dayCalendar(d).getTime()).saveInMainThread(t);
        return t;
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.mainVp)).setCurrentItem(1, false);
        settle();
        return main;
    }

    private static Dialog openCreateSheet(MainActivity main) {
        click(main, R.id.btnAdd);
        return ShadowDialog.getLatestDialog();
    }

    private static void chooseDays(Dialog sheet, String days) {
        click(sheet, R.id.btnChooseDay);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 of the day chooser is the entry whose typed number in etText sets the days.
        shadowOf(chooser).clickOnItem(3);
        type(chooser, R.id.etText, days);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void pick(DatePicker picker, int offset) {
        Calendar c = dayCalendar(offset);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private static Intent detailIntent(int taskId) {
        return new Intent().putExtra("taskId", taskId);
    }

    private static TaskDetailActivity startDetail(Intent intent) throws InterruptedException {
        final TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        // The calendar pages are built asynchronously, so the detail screen is returned only once
        // the pager has an adapter.
        idleUntil(() -> ((ViewPager) detail.findViewById(R.id.vpCalendar)).getAdapter() != null);
        settle();
        return detail;
    }

    private static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    private static void type(Object root, int id, String s) {
        ((EditText) find(root, id)).setText(s);
    }

    private static int shown(Object root, int id) {
        return find(root, id).getVisibility();
    }

    private static void click(Object root, int id) {
        find(root, id).performClick();
        settle();
    }

    private static View find(Object root, int id) {
        // Anything that is neither an activity nor a dialog is cast to View, so a parent that is
        // not a view would throw here.
        return root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
    }

    private static ListView taskList(MainActivity main, Class<?> adapter) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskFragment) {
                for (View v : all(f.getView())) {
                    // Lists are matched by the adapter class wrapped inside their
                    // HeaderViewListAdapter, which the footer views add; a list without that
                    // wrapper would fail the cast.
                    if (v instanceof ListView && ((ListView) v).getAdapter() != null
                            && adapter.isInstance(((HeaderViewListAdapter) ((ListView) v).getAdapter()).getWrappedAdapter())) {
                        return (ListView) v;
                    }
                }
            }
        }
        throw new AssertionError("no task list");
    }

    private static boolean emptyShown(ListView list) {
        return shown(list.getParent(), R.id.emptyView) == View.VISIBLE;
    }

    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static View cell(ListView list, int position) {
        settle();
        // Children exist only for visible rows, so the position is made relative to the first
        // visible one; a row off-screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int progress(View cell) {
        return ((ProgressView) find(cell, R.id.progress)).getProgress();
    }

    private static List<View> all(View root) {
        // Walks the tree breadth-first: the list grows while it is read, and the index loop picks
        // up each added child.
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) views.get(i);
                for (int j = 0; j < g.getChildCount(); j++) views.add(g.getChildAt(j));
            }
        }
        return views;
    }

    private static List<String> snackTexts(Activity a) {
        List<String> texts = new ArrayList<>();
        // Collects the text of every snackbar still in the window, older ones included, so callers
        // test by containment.
        for (View v : all(a.getWindow().getDecorView())) {
            if (v.getId() == android.support.design.R.id.snackbar_text) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    private static void clickSnackAction(Activity a, String action) {
        View found = null;
        // If several visible actions carry the label, the last one in tree order is clicked.
        for (View v : all(a.getWindow().getDecorView())) {
            if (v.getId() == android.support.design.R.id.snackbar_action && v.getVisibility() == View.VISIBLE
                    && action.equals(((TextView) v).getText().toString())) found = v;
        }
        assertNotNull("no snackbar action " + action, found);
        found.performClick();
        settle();
    }

    /** The calendar page of the day's month, brought into the pager. */
    private static CalendarView page(ViewPager pager, String day) {
        // Each page is selected in turn, because the pager keeps only the selected page and its
        // neighbours as children; the pager is left on the page that is found.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            settle();
            for (int j = 0; j < pager.getChildCount(); j++) {
                View v = pager.getChildAt(j);
                if (v instanceof CalendarView && ((CalendarView) v).getMonth() == Tool.getMonthByString(day)
                        && ((CalendarView) v).getYear() == Tool.getYearByString(day)) return (CalendarView) v;
            }
        }
        throw new AssertionError("no page for " + day);
    }

    private static View dayCell(CalendarView page, int dayOfMonth) {
        for (View v : all(page)) {
            // Day cells are recognised by their Date tag, and the first cell with that day of the
            // month is returned.
            if (v.getTag() instanceof Date && Tool.getDayByString(Tool.getDateString((Date) v.getTag())) == dayOfMonth) return v;
        }
        throw new AssertionError("no day " + dayOfMonth);
    }

    private static boolean gray(CalendarView page, int dayOfMonth) {
        return "gray".equals(find(dayCell(page, dayOfMonth), R.id.dayText).getTag());
    }

    private static boolean marked(ViewPager pager, String day) {
        // A day counts as checked when its backGround view is visible.
        return shown(dayCell(page(pager, day), Tool.getDayByString(day)), R.id.backGround) == View.VISIBLE;
    }

    private static void longPressAndChoose(View dayCell, String item) {
        dayCell.performLongClick();
        settle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Asserts that the expected choice is the menu's first item before performing it.
        assertEquals(item, popup.getMenu().getItem(0).getTitle().toString());
        popup.getMenu().performIdentifierAction(popup.getMenu().getItem(0).getItemId(), 0);
        settle();
    }
}
