package com.soldevex.newdodol;

import static com.soldevex.newdodol.TodoJobsTest.item;
import static com.soldevex.newdodol.TodoJobsTest.itemTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldevex.newdodol.common.UndoManager;
import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TodoBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The rules under the todo jobs: undo records, list item keys and order, bean texts, row shapes. */
public class TodoRulesTest extends RoboTestBase {

    @Test
    public void undoBringsBackOnlyTheLastRecordAndOnlyOnce() {
        emptyDatabase();
        TodoBean a = todo("a", TodoBean.WAIT);
        TodoBean b = todo("b", TodoBean.OK);
        UndoManager undo = UndoManager.undoManager();
        undo.deleteTodo(a);
        undo.deleteTodo(b);

        // Only b's deletion, the last record, comes back; a stays deleted.
        undo.undo();
        assertNull(TodoBean.getTodo(a.getId()));
        assertEquals(TodoBean.OK, TodoBean.getTodo(b.getId()).getState());
        undo.undo();
        assertEquals("没有可以撤销的操作", ShadowToast.getTextOfLatestToast());
        assertEquals(1, TodoBean.queryTodoList().size());
    }

    @Test
    public void listItemsAreKeyedAboveTheMaxAndListedNewestFirst() {
        emptyDatabase();
        TodoBean t = todo("t", TodoBean.LIST);
        TodoBean u = todo("u", TodoBean.LIST);
        ListBean a = item(t, "a", ListBean.WAIT);
        ListBean x = item(u, "x", ListBean.OK);
        ListBean b = item(t, "b", ListBean.OK);
        // Each new item's key is one above the largest key across every list, so x (on u) sits
        // between a and b: a=k, x=k+1, b=k+2.
        assertEquals(a.getOoo() + 2, b.getOoo());
        assertEquals(a.getOoo() + 1, x.getOoo());

        // Highest key first, and the done item b reads "b+". x belongs to u and appears in none of
        // t's lists.
        assertEquals(Arrays.asList("b+", "a"), itemTexts(ListBean.queryTodoListList(t.getId())));
        assertEquals(Arrays.asList("a"), itemTexts(ListBean.queryWaitingTodoListList(t.getId())));
        assertEquals(Arrays.asList("b+"), itemTexts(ListBean.queryOkTodoListList(t.getId())));
        // One done item out of t's two; x is not counted.
        assertEquals("1/2", ListBean.getProgressString(t));

        List<ListBean> order = Arrays.asList(a, b);
        ListBean.ReSave(order);
        assertEquals(Arrays.asList("a", "b+"), itemTexts(ListBean.queryTodoListList(t.getId())));
        // Trace: b ends at k+2 (x+1) and a at k+3 (b+1), so a now lists first.
        assertEquals(b.getOoo() + 1, a.getOoo());
        assertEquals(x.getOoo() + 1, b.getOoo());
    }

    @Test
    public void beanTextsHoldNoNewlineOrSingleQuote() {
        TodoBean t = new TodoBean();
        t.setText("a\nb 'c'");
        assertEquals("a b \"c\"", t.getText());
        ListBean l = new ListBean();
        l.setText("a\nb 'c'");
        assertEquals("a  b \"c\"", l.getText());
    }

    @Test
    public void rowShapesJoinEachRunOfOneState() {
        emptyDatabase();
        todo("d1", TodoBean.OK);
        todo("d2", TodoBean.OK);
        todo("w1", TodoBean.WAIT);
        todo("w2", TodoBean.WAIT);
        todo("w3", TodoBean.WAIT);
        todo("l", TodoBean.LIST);
        assertEquals(Arrays.asList("-2 l/all 0/0", "0 w3/top", "0 w2/mid", "0 w1/bot", "1 d2/top", "1 d1/bot"),
                TodoJobsTest.rows(TodoJobsTest.start()));
    }
}
