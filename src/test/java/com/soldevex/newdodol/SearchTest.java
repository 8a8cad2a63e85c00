package com.soldevex.newdodol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.ui.activity.EmptyActivity;
import com.soldevex.search.cool.extended.LayoutInfo;
import com.soldevex.search.cool.extended.LayoutItemInfo;
import com.soldevex.search.cool.extended.SearchLayoutProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The search box app's provider and item layouts, as that app (the host) calls them. */
public class SearchTest extends RoboTestBase {

    private final Application host = RuntimeEnvironment.getApplication();

    /**
     * This is the same query the host makes: the keyword is the single selection argument and
     * every other argument is null.
     */
    private List<LayoutItemInfo> search(String keyword) {
        Cursor cursor = host.getContentResolver().query(Uri.parse("content://com.soldevex.newdodol.search"),
                null, null, new String[]{keyword}, null);
        LayoutInfo info = new SearchLayoutProvider().getView(host.getResources(), cursor, LayoutInflater.from(host));
        return info.getItems();
    }

    private static String text(LayoutItemInfo item) {
        return ((TextView) item.getItemView().findViewById(R.id.tv_text)).getText().toString();
    }

    private static int icon(LayoutItemInfo item) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so icons can be
        // compared as resource ids.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void keywordFindsTodosByStateAndAnItemOpensItsChecklist() {
        emptyDatabase();
        todo("buy milk", TodoBean.OK);
        todo("bread", TodoBean.WAIT);
        TodoBean list = todo("milk run", TodoBean.LIST);
        todo("milk tea", TodoBean.WAIT);

        List<LayoutItemInfo> items = search("milk");
        // Three of the four contain "milk"; they come back LIST first, then WAIT, then OK, which
        // is neither insertion nor alphabetical order.
        assertEquals(3, items.size());
        assertEquals("milk run", text(items.get(0)));
        assertEquals(R.drawable.ic_list_search, icon(items.get(0)));
        assertEquals("milk tea", text(items.get(1)));
        assertEquals(R.drawable.ic_wait_search, icon(items.get(1)));
        assertEquals("buy milk", text(items.get(2)));
        assertEquals(R.drawable.ic_done_search, icon(items.get(2)));
        assertEquals(list.getId(), items.get(0).getBundle().getInt("todoId"));

        LayoutItemInfo first = items.get(0);
        host.startActivity(new Intent(first.getAction()).putExtras(first.getBundle()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), host.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        Robolectric.buildActivity(EmptyActivity.class, started).setup();
        // The 200 ms idle lets delayed work run until the dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("milk run", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void aQuoteNoMatchAndAnUnknownStateAreAnsweredQuietly() {
        emptyDatabase();
        // Double quotes in the text check that a keyword containing a quote still matches.
        todo("say \"hi\"", TodoBean.WAIT);
        todo("odd", 5);

        // A keyword with an apostrophe that matches nothing gives an empty result, not an error.
        assertEquals(0, search("it's").size());
        assertEquals(1, search("\"hi").size());
        assertEquals(0, search("nothing").size());
        List<LayoutItemInfo> odd = search("odd");
        // State 5 has no matching layout, so the item keeps 5 as its type and gets no icon.
        assertEquals(5, odd.get(0).getType());
        assertNull(odd.get(0).getIcon());
    }
}
