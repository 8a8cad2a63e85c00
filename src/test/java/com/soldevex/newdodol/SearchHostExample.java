/*
 * Acts as the search box host does. It queries the app's search content provider with a keyword,
 * "清单" unless -Dkeyword is given, and hands the cursor to SearchLayoutProvider to build item
 * views. It prints each item's text, state, whether it has an icon, and its action, then fires the
 * first item's action. The started intent is run in EmptyActivity, and after a short idle the
 * title of the dialog it opens is printed.
 */
package com.soldevex.newdodol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.soldevex.newdodol.ui.activity.EmptyActivity;
import com.soldevex.search.cool.extended.LayoutInfo;
import com.soldevex.search.cool.extended.LayoutItemInfo;
import com.soldevex.search.cool.extended.SearchLayoutProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The search box app's part, not part of the test suite: `mvn -q test -Psearch [-Dkeyword=...]`.
 * It queries the app's provider, turns the rows into items, prints them and starts the first.
 */
public class SearchHostExample extends RoboTestBase {

    @Test
    public void search() {
        Application host = RuntimeEnvironment.getApplication();
        String keyword = System.getProperty("keyword", "清单");
        // The keyword is passed as the only selection argument; projection, selection and sort
        // order are null.
        Cursor cursor = host.getContentResolver().query(Uri.parse("content://com.soldevex.newdodol.search"),
                null, null, new String[]{keyword}, null);
        LayoutInfo info = new SearchLayoutProvider().getView(host.getResources(), cursor, LayoutInflater.from(host));
        System.out.println("[search] " + info.getItems().size() + " items for \"" + keyword + "\"");
        for (LayoutItemInfo item : info.getItems()) {
            System.out.println("[search] item: " + ((TextView) item.getItemView().findViewById(R.id.tv_text)).getText()
                    + " state=" + item.getType() + " icon=" + (item.getIcon() != null) + " action=" + item.getAction());
        }
        // With no items there is nothing to start, so the run ends after printing the count.
        if (info.getItems().isEmpty()) return;

        LayoutItemInfo first = info.getItems().get(0);
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the Application
        // context, not on an activity.
        host.startActivity(new Intent(first.getAction()).putExtras(first.getBundle()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Robolectric only records the start, so the intent is read back here and the activity is
        // built by hand below.
        Intent started = shadowOf(host).getNextStartedActivity();
        System.out.println("[search] started " + host.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        Robolectric.buildActivity(EmptyActivity.class, started).setup();
        // idleFor moves the looper clock on by 200 ms, so delayed posts that show the dialog get
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // getLatestDialog is null if no dialog was shown, and then the next line fails with a
        // NullPointerException.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle);
        System.out.println("[search] opened the checklist of: " + title.getText());
    }
}
