package com.soldevex.newdodol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldevex.newdodol.common.SharedPreferencesHelper;
import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.service.EnOkTodoService;
import com.soldevex.newdodol.service.OnStartService;
import com.soldevex.newdodol.ui.activity.EmptyActivity;
import com.soldevex.newdodol.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The todo page, its dialogs, EnOkTodoService and EmptyActivity. */
public class TodoJobsTest extends RoboTestBase {

    @Test
    public void fabCreatesTodoAndListTodoAndRefusesEmptyText() {
        emptyDatabase();
        MainActivity a = start();

        Dialog d = openCreate(a);
        // The create dialog opens on the page that matches the main pager. It is 0 here, and it is
        // 1 after the main pager moves to page 1.
        assertEquals(0, ((ViewPager) d.findViewById(R.id.vp)).getCurrentItem());
        type(d, R.id.etText, "buy milk");
        click(d.findViewById(R.id.btnCreate));
        d = openCreate(a);
        type(d, R.id.etText, "trip");
        ((CheckBox) d.findViewById(R.id.boxList)).setChecked(true);
        click(d.findViewById(R.id.btnCreate));

        assertEquals(Arrays.asList("-2 trip/all 0/0", "0 buy milk/all"), rows(a));

        // Empty text is refused with a snackbar, so the stored count stays at 2.
        click(openCreate(a).findViewById(R.id.btnCreate));
        assertEquals("输入有误", snackbarText(a));
        assertEquals(2, TodoBean.queryTodoList().size());
        ((ViewPager) a.findViewById(R.id.mainVp)).setCurrentItem(1);
        assertEquals(1, ((ViewPager) openCreate(a).findViewById(R.id.vp)).getCurrentItem());

        // re-created (a rotation): the list on screen still takes the new todo
        a = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        pump();
        d = openCreate(a);
        type(d, R.id.etText, "call");
        click(d.findViewById(R.id.btnCreate));
        assertEquals(Arrays.asList("-2 trip/all 0/0", "0 call/top", "0 buy milk/bot"), rows(a));
    }

    @Test
    public void tapMovesTodoBetweenWaitingAndDone() {
        emptyDatabase();
        todo("a", TodoBean.WAIT);
        todo("b", TodoBean.WAIT);
        todo("c", TodoBean.OK);
        MainActivity a = start();
        assertEquals(Arrays.asList("0 b/top", "0 a/bot", "1 c/all"), rows(a));

        // Row 1 is "a". The tap moves it to the top of the done group. Row 1 is then "a" again,
        // and the second tap moves it back on top of the waiting group.
        click(row(a, 1));
        assertEquals(Arrays.asList("0 b/all", "1 a/top", "1 c/bot"), rows(a));
        click(row(a, 1));
        assertEquals(Arrays.asList("0 a/top", "0 b/bot", "1 c/all"), rows(a));
    }

    @Test
    public void longPressEditsAndDeletesListTodoWithUndo() {
        emptyDatabase();
        TodoBean other = todo("shop", TodoBean.LIST);
        TodoBean list = todo("trip", TodoBean.LIST);
        item(list, "tent", ListBean.OK);
        item(other, "socks", ListBean.WAIT); // keeps its key between the two of trip
        item(list, "map", ListBean.WAIT);
        TodoBean t = todo("call mum", TodoBean.WAIT);
        MainActivity a = start();

        edit(a, 2, "call dad");
        edit(a, 2, "");
        assertEquals("call dad", TodoBean.getTodo(t.getId()).getText());

        menu(a, 0).clickOnItem(1);
        pump();
        assertEquals("已删除 trip", snackbarText(a));
        assertEquals(Arrays.asList("-2 shop/all 0/1", "0 call dad/all"), rows(a));
        assertTrue(ListBean.queryTodoListList(list.getId()).isEmpty());

        click(snack(a, SNACK_ACTION));
        assertEquals(Arrays.asList("-2 trip/top 1/2", "-2 shop/bot 0/1", "0 call dad/all"), rows(a));
        assertEquals(Arrays.asList("map", "tent+"), itemTexts(ListBean.queryTodoListList(list.getId())));
    }

    @Test
    public void longPressShowsListTodoOnWidgetAndOffersShowAll() {
        emptyDatabase();
        TodoBean list = todo("trip", TodoBean.LIST);
        MainActivity a = start();

        ShadowAlertDialog m = menu(a, 0);
        assertEquals("在小部件中显示", m.getItems()[2].toString());
        m.clickOnItem(2);
        pump();
        assertEquals("trip", TodoBean.queryWidgetList().get(0).getText());
        // Adding to the widget offers a snackbar whose action sets the show-all preference.
        assertEquals("小部件只显示未完成的待办，要改为显示全部吗？", snackbarText(a));
        click(snack(a, SNACK_ACTION));
        assertTrue(new SharedPreferencesHelper(a).willShowAllOnWidget());

        m = menu(a, 0);
        assertEquals("不在小部件中显示", m.getItems()[2].toString());
        m.clickOnItem(2);
        pump();
        assertTrue(TodoBean.queryWidgetList().isEmpty());
    }

    @Test
    public void longPressTodoIconDeletesAllDoneWithUndo() {
        emptyDatabase();
        todo("a", TodoBean.OK);
        todo("b", TodoBean.WAIT);
        todo("c", TodoBean.OK);
        MainActivity a = start();
        View icon = a.findViewById(R.id.todo);

        longClick(icon);
        assertEquals("已删除 2 项已完成待办", snackbarText(a));
        assertEquals(Arrays.asList("0 b/all"), rows(a));
        click(snack(a, SNACK_ACTION));
        assertEquals(Arrays.asList("0 b/all", "1 c/top", "1 a/bot"), rows(a));

        longClick(icon);
        longClick(icon);
        assertEquals("没有已完成的待办", snackbarText(a));
        assertEquals(Arrays.asList("0 b/all"), rows(a));
    }

    @Test
    public void todoShownAsNotificationIsDoneFromItsButton() {
        emptyDatabase();
        TodoBean t = todo("water plants", TodoBean.WAIT);
        new SharedPreferencesHelper(RuntimeEnvironment.getApplication())
                .putBoolean(SharedPreferencesHelper.SP_ITEM_NOTIFICATION_THEME, true);
        MainActivity a = start();

        // The menu's fourth icon and the posted notification's small icon must use the same
        // drawable. With the notification theme preference set to true, the text is white and the
        // done button is the white icon.
        View fourth = menu(a, 0).getView().findViewById(R.id.ic_4);
        assertEquals(R.drawable.ic_notification_3, drawableRes(fourth));
        click(fourth);
        Notification n = notification(t.getId());
        assertEquals(R.drawable.ic_notification_3, n.getSmallIcon().getResId());
        View content = content(n);
        assertEquals("water plants", ((TextView) content.findViewById(R.id.tv)).getText().toString());
        assertEquals(0xffffffff, ((TextView) content.findViewById(R.id.tv)).getCurrentTextColor());
        assertEquals(R.drawable.ic_done_white, drawableRes(content.findViewById(R.id.btn)));

        click(content.findViewById(R.id.btn));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EnOkTodoService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(EnOkTodoService.class, service).create().startCommand(0, 1);
        pump();

        assertEquals(null, notification(t.getId()));
        assertEquals(Arrays.asList("1 water plants/all"), rows(a));

        // Done todos cleared, a new todo takes the freed id; the done button forgot the old
        // record, so a boot shows no notification for it.
        longClick(a.findViewById(R.id.todo));
        TodoBean next = todo("feed cat", TodoBean.WAIT);
        assertEquals(t.getId(), next.getId());
        Robolectric.buildService(OnStartService.class).create().startCommand(0, 0);
        assertEquals(null, notification(next.getId()));
    }

    @Test
    public void checklistAddsTicksReordersAndSwipesItems() throws Exception {
        emptyDatabase();
        todo("trip", TodoBean.LIST);
        MainActivity a = start();

        click(row(a, 0));
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = (RecyclerView) d.findViewById(R.id.lv);
        click(d.findViewById(R.id.btnAdd));
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) add.findViewById(R.id.cb)).setChecked(true);
        assertEquals("下一项", add.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        for (String s : new String[]{"tent", "map", "map", ""}) addItem(add, s);
        assertTrue(add.isShowing());
        assertEquals("", ((EditText) add.findViewById(R.id.etText)).getText().toString());
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
        ((CheckBox) add.findViewById(R.id.cb)).setChecked(false);
        addItem(add, "food");
        assertFalse(add.isShowing());
        // Items show newest first, so food, added last, is on top.
        assertEquals(Arrays.asList("food", "map", "tent"), items(rv));

        // Tapping position 1 ticks "map".
        click(rv.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(Arrays.asList("food", "map+", "tent"), items(rv));

        // Dragging food past map, then past tent, gives map, tent, food. clearView ends the drag.
        // Swiping position 1 then removes tent.
        ItemTouchHelper.Callback drag = dragCallback(rv);
        drag.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        drag.onMove(rv, rv.findViewHolderForAdapterPosition(1), rv.findViewHolderForAdapterPosition(2));
        drag.clearView(rv, rv.findViewHolderForAdapterPosition(2));
        pump();
        drag.onSwiped(rv.findViewHolderForAdapterPosition(1), ItemTouchHelper.END);
        pump();
        assertEquals(Arrays.asList("map+", "food"), items(rv));

        d.dismiss();
        pump();
        // The list row now reads 1 done of 2. Reopening the dialog shows the same order, so the
        // drag order was stored.
        assertEquals(Arrays.asList("-2 trip/all 1/2"), rows(a));
        click(row(a, 0));
        assertEquals(Arrays.asList("map+", "food"), items((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.lv)));
    }

    @Test
    public void checklistEditsFiltersAndResetsWithUndo() {
        emptyDatabase();
        TodoBean list = todo("trip", TodoBean.LIST);
        item(list, "a", ListBean.OK);
        item(list, "b", ListBean.WAIT);
        item(list, "c", ListBean.OK);
        MainActivity a = start();
        click(row(a, 0));
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = (RecyclerView) d.findViewById(R.id.lv);

        // The rows start as c+, b and a+, and the tap on position 0 unticks c. The long press on
        // b's checkbox opens the edit dialog, which renames b to bb.
        click(rv.findViewHolderForAdapterPosition(0).itemView);
        longClick(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.etText)).setText("bb");
        click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("c", "bb", "a+"), itemTexts(ListBean.queryTodoListList(list.getId())));

        View fab = d.findViewById(R.id.btnAdd);
        // Each long press on the add button shows the filter buttons. They pick waiting, done or
        // all items.
        longClick(fab);
        click(d.findViewById(R.id.btnShowWaiting));
        assertEquals(Arrays.asList("c", "bb"), items(rv));
        longClick(fab);
        click(d.findViewById(R.id.btnShowDone));
        assertEquals(Arrays.asList("a+"), items(rv));
        longClick(fab);
        click(d.findViewById(R.id.btnShowAll));
        assertEquals(Arrays.asList("c", "bb", "a+"), items(rv));

        // Tapping the title shows the refresh button. The first press unticks every item, and the
        // second restores the earlier ticks.
        click(d.findViewById(R.id.tvTitle));
        click(d.findViewById(R.id.btnRefresh));
        assertEquals(Arrays.asList("c", "bb", "a"), items(rv));
        click(d.findViewById(R.id.btnRefresh));
        assertEquals(Arrays.asList("c", "bb", "a+"), items(rv));
    }

    @Test
    public void quickCreateNotificationOpensEmptyActivityThatSavesAndShowsTodo() throws Exception {
        emptyDatabase();
        new SharedPreferencesHelper(RuntimeEnvironment.getApplication())
                .putBoolean(SharedPreferencesHelper.SP_ITEM_CREATE_FROM_NOTIFICATION, true);
        MainActivity a = start();

        // With the quick-create preference set, a notification with id 100000 is posted. Its
        // content intent opens EmptyActivity, which the test then builds from the captured intent.
        notification(100000).contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), open.getComponent().getClassName());
        EmptyActivity e = Robolectric.buildActivity(EmptyActivity.class, open).setup().get();
        pump();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.etText, "pay rent");
        click(d.findViewById(R.id.btnAdd));

        assertTrue(e.isFinishing());
        assertEquals(Arrays.asList("0 pay rent/all"), rows(a));
        View content = content(notification(TodoBean.queryTodoList().get(0).getId()));
        assertEquals("pay rent", ((TextView) content.findViewById(R.id.tv)).getText().toString());
        assertEquals(R.drawable.ic_done_dark, drawableRes(content.findViewById(R.id.btn)));
    }

    static ListBean item(TodoBean todo, String text, int state) {
        ListBean b = new ListBean(todo);
        b.setText(text);
        b.setState(state);
        b.save();
        return b;
    }

    /** Items as "text", "text+" when done. */
    static List<String> itemTexts(List<ListBean> beans) {
        List<String> out = new ArrayList<>();
        for (ListBean b : beans) out.add(b.getText() + (b.getState() == ListBean.OK ? "+" : ""));
        return out;
    }

    /**
     * Only rows the RecyclerView has bound have view holders, so this needs every item to be laid
     * out at once.
     */
    static List<String> items(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            out.add(((TextView) v.findViewById(R.id.tvListText)).getText()
                    + (((CheckBox) v.findViewById(R.id.cb)).isChecked() ? "+" : ""));
        }
        return out;
    }

    static void addItem(AlertDialog add, String text) {
        ((EditText) add.findViewById(R.id.etText)).setText(text);
        click(add.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The callback of the ItemTouchHelper attached to the list (its only item decoration). */
    static ItemTouchHelper.Callback dragCallback(RecyclerView rv) throws Exception {
        // Reads private fields by reflection. This depends on the ItemTouchHelper being the first
        // item decoration.
        Object helper = ((List<?>) field(RecyclerView.class, "mItemDecorations", rv)).get(0);
        return (ItemTouchHelper.Callback) field(ItemTouchHelper.class, "mCallback", helper);
    }

    static Object field(Class<?> c, String name, Object o) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Long press on a row: its menu. */
    static ShadowAlertDialog menu(MainActivity a, int row) {
        longClick(row(a, row));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    static void edit(MainActivity a, int row, String text) {
        menu(a, row).clickOnItem(0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.etText)).setText(text);
        click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    static View content(Notification n) {
        Context c = RuntimeEnvironment.getApplication();
        return n.contentView.apply(c, new FrameLayout(c));
    }

    static int drawableRes(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        pump();
        return a;
    }

    static Dialog openCreate(MainActivity a) {
        click(a.findViewById(R.id.btnAdd));
        return ShadowDialog.getLatestDialog();
    }

    static void pump() {
        // Runs main looper work due within 600 ms, so posted and delayed updates land before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static void click(View v) {
        // Fails the test if the view has no click listener to take the click.
        assertTrue(v.performClick());
        pump();
    }

    static void longClick(View v) {
        assertTrue(v.performLongClick());
        pump();
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    static ListView list(MainActivity a) {
        return (ListView) a.findViewById(R.id.todoLv);
    }

    static View row(MainActivity a, int i) {
        return list(a).getChildAt(i);
    }

    /** Each row as the list's adapter draws it: "state text/shape" (top, mid, bot, all), " done/all" on a list todo. */
    static List<String> rows(MainActivity a) {
        ListView l = list(a);
        List<String> out = new ArrayList<>();
        // Footer views are left out. getView with a null convertView inflates a fresh row for each
        // position.
        for (int i = 0; i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            TextView progress = (TextView) row.findViewById(R.id.progress);
            out.add(((TodoBean) l.getAdapter().getItem(i)).getState() + " "
                    + ((TextView) row.findViewById(R.id.tvTodoText)).getText() + "/" + shape(row)
                    + (progress.getVisibility() == View.VISIBLE ? " " + progress.getText() : ""));
        }
        return out;
    }

    static String shape(View row) {
        boolean titled = row.findViewById(R.id.tvTitle) != null;
        boolean closed = ((ViewGroup) row).getChildAt(0).getPaddingBottom() > 0;
        return titled ? (closed ? "all" : "top") : (closed ? "bot" : "mid");
    }

    /**
     * The id of the action button inside the design library's snackbar, used with snack to tap
     * undo or the offered action.
     */
    static final int SNACK_ACTION = android.support.design.R.id.snackbar_action;

    /** The view with this id in the newest snackbar on the activity's window. */
    static View snack(Activity a, int id) {
        return find(a.getWindow().getDecorView(), id, null);
    }

}
