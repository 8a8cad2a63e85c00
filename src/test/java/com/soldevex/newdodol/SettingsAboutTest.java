/*
 * Drives the main screen's overflow menu into the settings and about screens under Robolectric,
 * and checks what each screen saves, shows and starts. The helpers start the main activity, open
 * its popup menu, fire an item and capture the intent that item starts. That intent then builds
 * the target activity, so each screen is reached the way the menu reaches it. The settings test
 * taps each preference switch through the list view and reads the default shared preferences and
 * the snackbar. It then hands the main activity a cancelled result so the main activity reapplies
 * the settings. The about tests register activities for the link schemes so that the started
 * intents resolve.
 */
package com.soldevex.newdodol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.soldevex.newdodol.common.SharedPreferencesHelper;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.ui.activity.AboutActivity;
import com.soldevex.newdodol.ui.activity.MainActivity;
import com.soldevex.newdodol.ui.activity.SettingsActivity;
import com.soldevex.newdodol.widget.TodoNewWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The settings and about screens, from the main screen's menu. */
public class SettingsAboutTest extends RoboTestBase {

    /**
     * An instance field, so only the non-static helper notification and the tests use it; the
     * static helpers reach the app through the activity they are given.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Picks the item of the main screen's menu and returns the intent it starts. */
    private static Intent fromMenu(MainActivity main, int item) {
        // The click shows the popup, and ShadowPopupMenu records it as the latest one, which is
        // why the next line can fetch it without holding a reference.
        click(main.getWindow().getDecorView(), R.id.btnMore, null);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly rather than through a shown menu row; findItem returns
        // null for an id that is not in the menu, and the listener then receives null.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        // This takes the intent off the shadow's queue of started activities, so it is returned
        // once and is null if the item started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the switch of that key as a user would, in the preference list. */
    private static void tapSwitch(Activity settings, String key) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // Every row whose key matches is clicked; if no row has the key, nothing is tapped and the
        // caller's preference assertion fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.preference.Preference p = (android.preference.Preference) list.getAdapter().getItem(i);
            if (key.equals(p.getKey())) {
                // The click goes through the row's own view and position, so the preference
                // toggles and persists itself as it would on a real tap.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
    }

    private Notification notification(int id) {
        // Returns null when no notification with that id has been posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    @Config(shadows = WidgetHostShadow.class)
    public void switchesAreSavedWithTheirSnackbarsAndTheMainScreenApplies() throws Exception {
        // The widget is placed before anything changes, so the later row tap runs with the
        // widgetItemClick switch on.
        int widget = WidgetJobsTest.host().createWidget(TodoNewWidgetProvider.class, R.layout.widget_todo_new);
        MainActivity main = startMain();
        // This intent is kept because the same one is handed back through receiveResult, so the
        // main activity sees a result for the request it made.
        Intent intent = fromMenu(main, R.id.menu_setting);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(app);

        // Each row holds a preference key and the snackbar text expected after its tap; null skips
        // the snackbar check for that switch.
        String[][] switches = {
                {"notificationKeep", app.getString(R.string.new_notification_will_make_effect)},
                {"notificationTheme", app.getString(R.string.new_notification_will_make_effect)},
                {"mainPagePadding", app.getString(R.string.restart_to_make_effect)},
                {"createFromNotification", app.getString(R.string.return_to_main_activity_will_make_effect)},
                {"bottomSheetNotTranslucent", null},
                {"widgetItemClick", null}};
        for (String[] s : switches) {
            tapSwitch(settings, s[0]);
            // The default of false makes this pass only if the tap wrote true, so each switch must
            // start off.
            assertTrue(s[0], saved.getBoolean(s[0], false));
            if (s[1] != null) assertEquals(s[1], snackbarText(settings));
        }

        // back on the main screen, the quick-create notification follows the switch
        assertNull(notification(100000));
        // A cancelled result is enough: the main activity reapplies the settings on return, so the
        // quick-create notification now exists.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.create_todo), notification(100000).extras.getString(Notification.EXTRA_TEXT));
        // and a tap on a row of the placed todo widget completes that todo at once
        int waiting = TodoBean.queryWaitingTodoList().size();
        WidgetJobsTest.run(WidgetJobsTest.tap(WidgetJobsTest.placedList(widget), 0));
        assertEquals(waiting - 1, TodoBean.queryWaitingTodoList().size());
        // A second tap turns createFromNotification off, and the next result makes the main
        // activity remove the notification again.
        tapSwitch(settings, "createFromNotification");
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertNull(notification(100000));
    }

    @Test
    public void eachSwitchTakesEffectWhereItsSnackbarSays() {
        // These preferences are written directly, without the settings screen, to check where each
        // one takes effect.
        SharedPreferencesHelper helper = new SharedPreferencesHelper(app);
        TodoBean todo = TodoBean.queryWaitingTodoList().get(0);
        todo.showAsNotification(0);
        assertEquals(0, notification(todo.getId()).flags & Notification.FLAG_ONGOING_EVENT);
        helper.putBoolean(SharedPreferencesHelper.SP_ITEM_NOTIFICATION_KEEP, true);
        todo.showAsNotification(0);
        // Reposting under the same id after the keep switch is set replaces the notification with
        // an ongoing one.
        assertTrue((notification(todo.getId()).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        MainActivity main = startMain();
        // The defaults give no top padding on the pager and a sheet with a translucent status bar.
        assertEquals(0, main.findViewById(R.id.mainVp).getPaddingTop());
        click(main.getWindow().getDecorView(), R.id.btnAdd, null);
        assertTrue(translucent(ShadowDialog.getLatestDialog().getWindow().getAttributes()));

        helper.putBoolean(SharedPreferencesHelper.SP_ITEM_MAIN_PAGE_PADDING, true);
        helper.putBoolean(SharedPreferencesHelper.SP_ITEM_BOTTOM_SHEET_NOT_TRANSLUCENT, true);
        // A fresh main activity is started because these two switches are only read when the
        // screen starts.
        main = startMain();
        // The padding is the 5 dp value converted through Tool.Dp2Px for this device's density.
        assertEquals(Tool.Dp2Px(main, 5), main.findViewById(R.id.mainVp).getPaddingTop());
        click(main.getWindow().getDecorView(), R.id.btnAdd, null);
        assertTrue(!translucent(ShadowDialog.getLatestDialog().getWindow().getAttributes()));
    }

    private static boolean translucent(WindowManager.LayoutParams params) {
        // Only the translucent-status bit of the window flags is tested.
        return (params.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    @Test
    public void aboutShowsTheVersionAndStartsItsLinks() {
        Intent intent = fromMenu(startMain(), R.id.menu_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        View root = about.getWindow().getDecorView();
        assertEquals("版本 1.0", ((Button) about.findViewById(R.id.btnVer)).getText().toString());

        // With this check on, startActivity throws when no activity matches the intent, so the
        // filters below must be registered first.
        shadowOf(app).checkActivities(true);
        for (String scheme : new String[]{"market", "mailto", "http"}) {
            // Mail goes out as SENDTO and the other two schemes as VIEW; CATEGORY_DEFAULT is added
            // because resolving an implicit start requires it.
            IntentFilter filter = new IntentFilter(scheme.equals("mailto") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            // Each scheme gets its own component so that every link resolves to exactly one
            // activity.
            ComponentName other = new ComponentName("some.app", "some.app." + scheme);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
        }
        click(root, 0, app.getString(R.string.about_market));
        // The market link carries the app's own package id.
        assertEquals("market://details?id=com.soldevex.newdodol", shadowOf(about).getNextStartedActivity().getDataString());
        click(root, 0, app.getString(R.string.about_mail));
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:author@site.example", mail.getDataString());
        // Tapping the version button opens the web link rather than showing more text.
        click(root, R.id.btnVer, null);
        assertEquals("http://site.example", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutWithoutAnAppForTheLinksShowsTheMailSnackbar() {
        // No filters are registered here, so with checking on every link start fails to resolve.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(app).checkActivities(true);
        for (int button : new int[]{R.string.about_market, R.string.about_mail}) {
            click(about.getWindow().getDecorView(), 0, app.getString(button));
            // The failed start is not recorded; the screen reports it by showing the mail
            // snackbar.
            assertNull(shadowOf(about).getNextStartedActivity());
            assertEquals(app.getString(R.string.mail), snackbarText(about));
        }
    }
}
