/*
 * Runs the sync screen against a local SyncServer, whose address the app reads from the sync.url
 * system property. Because the screen animates without end, Choreographer frames are paused, and
 * the helpers move the main looper's clock in 50 ms steps. Server replies arrive on other threads,
 * so pumpUntil keeps pumping and sleeping until a condition holds or ten seconds pass. The tests
 * fill the user dialog, tap buttons by their labels, and wait for the snackbar text that reports
 * each result.
 */
package com.soldevex.newdodol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.data.bean.User;
import com.soldevex.newdodol.ui.activity.MainActivity;
import com.soldevex.newdodol.ui.activity.SyncActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import syncserver.SyncServer;

/** Sign up, log in, upload and download against the stand-in of the sync server. */
public class SyncTest extends RoboTestBase {

    /**
     * A new server is started for each test, on the port it reports through port().
     */
    private SyncServer server;
    /**
     * The first test replaces this with a sync screen started from the main screen's menu; the
     * helpers always act on the current value.
     */
    private SyncActivity activity;

    @Before
    public void startServer() throws Exception {
        // The sync screen animates without end: frames run only when a test moves the clock.
        ShadowChoreographer.setPaused(true);
        server = new SyncServer(0);
        // The property is set before the activity is built, so it is in place from the screen's
        // first call.
        System.setProperty("sync.url", "http://127.0.0.1:" + server.port());
        activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Paused frames and the system property are global state, so both are undone here, or they
        // would carry into the next test.
        server.stop();
        System.clearProperty("sync.url");
        ShadowChoreographer.setPaused(false);
    }

    /** Fills the user dialog that the button opens and confirms it. */
    private void userDialog(String button, String name, String password) {
        // Id 0 with a label selects the button by its text.
        tap(activity, 0, button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(name);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        // The pump that follows lets the dialog's click handling and any posted work run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
    }

    /** With frames paused, the clock must move for a frame (and the views' layout) to run. */
    private static void pump() {
        // Each call advances the main looper by 50 ms, so frames and delayed posts due within that
        // window run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        // After ten seconds the loop stops without failing; callers assert afterwards, as
        // waitForSnackbar does.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            pump();
            // The sleep gives the server and network threads real time to answer between pumps.
            Thread.sleep(10);
        }
    }

    private static void tap(Activity on, int id, String text) {
        find(on.getWindow().getDecorView(), id, text).performClick();
        pump();
    }

    private void waitForSnackbar(String text) throws InterruptedException {
        pumpUntil(() -> text.equals(snackbarText(activity)));
        // The check is repeated after the wait so that a time-out fails showing both the expected
        // and the actual text.
        assertEquals(text, snackbarText(activity));
    }

    /** Download asks first, naming the cloud data's time: the latest dialog with a message. */
    private static void waitForCloudQuestion() throws InterruptedException {
        // The user dialog has no message, so a non-empty message marks the question dialog as the
        // newest one.
        pumpUntil(() -> !TextUtils.isEmpty(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void signUpThenUploadFromTheMainScreenThenDownload() throws Exception {
        // the sync screen, from the main screen's menu
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen needs one pump before its menu button can be tapped.
        pump();
        tap(main, R.id.btnMore, null);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_sync));
        Intent sync = shadowOf(main).getNextStartedActivity();
        // Building from the captured intent opens the sync screen the way the menu does.
        activity = Robolectric.buildActivity(SyncActivity.class, sync).setup().get();

        userDialog(string(R.string.sign_in), "amy", "pw");
        waitForSnackbar(string(R.string.sign_in_success));
        // After a sign-up, the user button shows the name in place of its no-user label.
        assertEquals("amy", ((Button) activity.findViewById(R.id.btnUser)).getText().toString());

        TaskBean task = new TaskBean();
        task.setTitle("run");
        task.setText("");
        task.setTime(new Date(), 10);
        task.saveInMainThread();
        // One check-in is saved with the task so the download can be checked for both the task and
        // its check-in count.
        new DateBean(task.getId()).save();

        // upload: long press on the main screen's FAB, then the snackbar's confirm
        main.findViewById(R.id.btnAdd).performLongClick();
        // The long press only shows a confirming snackbar, so the test waits for its action view
        // before tapping it.
        pumpUntil(() -> find(main.getWindow().getDecorView(), android.support.design.R.id.snackbar_action, null) != null);
        tap(main, android.support.design.R.id.snackbar_action, null);
        pumpUntil(() -> main.getString(R.string.backup_success).equals(snackbarText(main)));
        assertEquals(main.getString(R.string.backup_success), snackbarText(main));

        // Local data is cleared so that whatever the download restores must have come from the
        // server.
        emptyDatabase();
        tap(activity, 0, string(R.string.sync_download));
        waitForCloudQuestion();
        // the question names the time of the upload
        String question = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The question names the upload's day, here checked as today in yyyy-MM-dd.
        assertTrue(question, question.contains(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSnackbar(string(R.string.download_success));

        assertEquals(6, TodoBean.queryTodoList().size());
        assertEquals(4, com.soldevex.newdodol.data.bean.ListBean.queryAllTodoListList().size());
        assertEquals("run", TaskBean.queryTaskList().get(0).getTitle());
        assertEquals(1, DateBean.okTimes(TaskBean.queryTaskList().get(0).getId()));

        // back on the main screen the pages show what was downloaded
        emptyDatabase();
        TodoBean kept = new TodoBean();
        kept.setText("kept");
        kept.saveInMainThread();
        // Delivering the sync screen's result makes the main screen rebuild its pages from the
        // database.
        shadowOf(main).receiveResult(sync, 0, null);
        ListView todos = (ListView) main.findViewById(R.id.todoLv);
        assertEquals(1, todos.getAdapter().getCount() - todos.getFooterViewsCount());
    }

    @Test
    public void logInKeepsTheUserWithoutCallingTheServer() {
        // The server is stopped first, so the log-in can only succeed if it sends no request.
        server.stop();
        // With nobody logged in, the user button carries the no_current_user label.
        userDialog(activity.getString(R.string.no_current_user), "bob", "secret");
        pump();

        User user = new User(RuntimeEnvironment.getApplication());
        assertEquals("bob", user.getName());
        assertEquals("secret", user.getPassword());
        assertEquals("bob", ((Button) activity.findViewById(R.id.btnUser)).getText().toString());
        // A newly started sync screen reads the stored user back.
        assertEquals("bob", ((Button) Robolectric.buildActivity(SyncActivity.class).setup().get()
                .findViewById(R.id.btnUser)).getText().toString());
    }

    @Test
    public void refusedSignUpAndBadInputShowTheirErrors() throws Exception {
        userDialog(string(R.string.sign_in), "amy", "pw");
        waitForSnackbar(string(R.string.sign_in_success));
        // The name is already taken, so this second sign-up is refused.
        userDialog(string(R.string.sign_in), "amy", "other");
        waitForSnackbar(string(R.string.sign_failed));
        // The refusal snackbar's action shows the server's reason.
        tap(activity, android.support.design.R.id.snackbar_action, null);
        waitForSnackbar("name already taken: amy");

        // An empty password and a name containing a newline are both refused with input_err before
        // any request.
        userDialog(string(R.string.sign_in), "carl", "");
        waitForSnackbar(string(R.string.input_err));
        userDialog(string(R.string.sign_in), "a\nb", "pw");
        waitForSnackbar(string(R.string.input_err));
        // refused before anything is kept or sent
        assertEquals("amy", new User(activity).getName());
        assertEquals("other", new User(activity).getPassword());
    }

    @Test
    public void uploadAndDownloadErrorsShowTheServersReason() throws Exception {
        userDialog(string(R.string.sign_in), "amy", "pw");
        waitForSnackbar(string(R.string.sign_in_success));

        tap(activity, 0, string(R.string.sync_download));
        // A download before any upload fails with the server's reason.
        waitForSnackbar("nothing uploaded yet");

        // The user button now shows amy, so it is found by that label; logging in stores the wrong
        // password without a server call, and the upload then reveals it.
        userDialog("amy", "amy", "wrong");
        tap(activity, 0, string(R.string.sync_upload));
        waitForSnackbar("wrong password");

        userDialog("amy", "nobody", "pw");
        tap(activity, 0, string(R.string.sync_upload));
        waitForSnackbar("unknown user: nobody");
    }

    @Test
    public void downloadThatFailsNeverSaysSuccess() throws Exception {
        userDialog(string(R.string.sign_in), "amy", "pw");
        waitForSnackbar(string(R.string.sign_in_success));
        tap(activity, 0, string(R.string.sync_upload));
        // Waiting for the upload's own snackbar ensures there is cloud data to ask about.
        pumpUntil(() -> snackbarText(activity).startsWith("uploaded at"));

        tap(activity, 0, string(R.string.sync_download));
        waitForCloudQuestion();
        // The server is stopped after the question appears, so the confirmed download is the
        // request that fails.
        server.stop();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSnackbar(string(R.string.download_failed));
        // One more pump checks that no late success snackbar replaces the failure.
        pump();
        assertNotEquals(string(R.string.download_success), snackbarText(activity));
        assertEquals(6, TodoBean.queryTodoList().size());
    }

    @Test
    public void leavingTheScreenEndsItsEndlessAnimation() {
        ActivityController<SyncActivity> screen = Robolectric.buildActivity(SyncActivity.class).setup();
        View image = screen.get().findViewById(R.id.img1);
        screen.pause().stop().destroy();
        // 200 pumps of 50 ms move the clock 10 s after the screen is destroyed.
        for (int i = 0; i < 200; i++) pump(); // 10 s
        float y = image.getTranslationY();
        // 40 more pumps move it 2 s further; an unchanged translation shows that the animation has
        // stopped.
        for (int i = 0; i < 40; i++) pump();
        assertEquals(y, image.getTranslationY(), 0f);
    }

    @Test
    public void menuInfoItemShowsItsDialog() {
        shadowOf(activity).clickMenuItem(R.id.menu_noti);
        assertEquals(string(R.string.sync_dialog_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
