/*
 * Checks the date rules that task and check-in data depend on. TaskManager.EnEndTask sets each
 * stored task's state from today's date and reports a count through its callback. TaskBean.setTime
 * derives the end day, the state and the month span from a start day and a length. DateBean counts
 * only the check-ins inside a task's span, and Tool formats and parses "yyyy-MM-dd" strings. Tests
 * that touch the database clear it first, so every count comes only from the tasks the test
 * builds.
 */
package com.soldevex.newdodol;

import static com.soldevex.newdodol.TaskJobsTest.day;
import static com.soldevex.newdodol.TaskJobsTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.data.TaskManager;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.TaskBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/** The rules under the task jobs: task states, task span, check-ins inside it, date strings. */
public class TaskRulesTest extends RoboTestBase {

    @Test
    public void taskManagerSetsEachStateFromToday() {
        emptyDatabase();
        TaskBean future = task("future", 2, 10, 0.8f, TaskBean.ONGOING);
        TaskBean startsToday = task("today", 0, 10, 0.8f, TaskBean.WAITING);
        TaskBean started = task("started", -3, 10, 0.8f, TaskBean.WAITING);
        // 8 of 10 days reach 80 %; the end day itself counts as ended
        TaskBean reached = task("reached", -10, 10, 0.8f, TaskBean.ONGOING, -10, -9, -8, -7, -6, -5, -4, -3);
        // Nine check-ins, from -11 to -3, over a 10 day span give 90 %, which is under the
        // required 100 %, so this task must end as FAILED.
        TaskBean shortOf = task("short", -11, 10, 1.0f, TaskBean.ONGOING, -11, -10, -9, -8, -7, -6, -5, -4, -3);
        // ended before this run: its state is set again but it is not counted again
        TaskBean old = task("old", -30, 10, 0.8f, TaskBean.OK);
        // A one-element array lets the lambda write the reported count. If the callback never
        // runs, the -1 fails the assertion below.
        final int[] ended = {-1};

        TaskManager.EnEndTask(RuntimeEnvironment.getApplication(), n -> ended[0] = n);
        idle();

        // Only reached and shortOf end during this run, so the count is 2. future, startsToday and
        // started have not ended, and old had already ended.
        assertEquals(2, ended[0]);
        assertEquals(TaskBean.WAITING, state(future));
        assertEquals(TaskBean.ONGOING, state(startsToday));
        assertEquals(TaskBean.ONGOING, state(started));
        assertEquals(TaskBean.OK, state(reached));
        assertEquals(TaskBean.FAILED, state(shortOf));
        assertEquals(TaskBean.FAILED, state(old));
    }

    @Test
    public void setTimeEndsDuringDaysAfterTheStartAndWaitsForAFutureStart() {
        TaskBean t = new TaskBean();
        // 75 days from 2016-11-20 is 10 days to Nov 30, then 31 to Dec 31, 31 to Jan 31 and 3
        // more, which gives 2017-02-03. The span touches Nov, Dec, Jan and Feb, so getOverMonth is
        // 4.
        t.setTime("2016-11-20", 75);
        assertEquals("2016-11-20", t.getStartDay());
        assertEquals("2017-02-03", t.getEndDay());
        assertEquals(TaskBean.ONGOING, t.getTaskState());
        assertEquals(4, t.getOverMonth());
        t.setTime("2017-03-01", 30);
        assertEquals("2017-03-31", t.getEndDay());
        assertEquals(1, t.getOverMonth());

        // A start tomorrow gives WAITING. The Date overload of setTime must produce the same day
        // strings as the String one.
        t.setTime(day(1), 7);
        assertEquals(TaskBean.WAITING, t.getTaskState());
        TaskBean d = new TaskBean();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        d.setTime(c.getTime(), 7);
        assertEquals(day(1), d.getStartDay());
        assertEquals(day(8), d.getEndDay());
        assertEquals(TaskBean.WAITING, d.getTaskState());
    }

    @Test
    public void checkInsAreKeptOnlyInsideTheTaskSpan() {
        emptyDatabase();
        // The span starts at -5 and lasts 3 days, so it ends at -2, and the end day counts. Of the
        // check-ins, -6 falls before the span and -1 after it, which leaves 2.
        TaskBean t = task("Run", -5, 3, 0.8f, TaskBean.ONGOING, -6, -5, -2, -1);
        assertEquals(2, DateBean.okTimes(t.getId()));
        assertTrue(DateBean.isOkToday(t.getId(), day(-5)));
        assertTrue(DateBean.isOkToday(t.getId(), day(-2)));
    }

    @Test
    public void dateStringsAreZeroPaddedSoTheySortAsDates() {
        Date march9 = Tool.getDateByString("2017-3-09");
        assertEquals("2017-03-09", Tool.getDateString(march9));
        // Zero padding is what makes string order match date order. Unpadded, "2017-3-09" would
        // sort after "2017-10-01", because '3' is greater than '1'.
        assertTrue(Tool.getDateString(march9).compareTo(Tool.getDateString(Tool.getDateByString("2017-10-01"))) < 0);
        assertEquals(2017, Tool.getYearByString("2017-12-31"));
        assertEquals(12, Tool.getMonthByString("2017-12-31"));
        assertEquals(31, Tool.getDayByString("2017-12-31"));
    }

    /**
     * Reads the bean back from the database by id, so the test sees the state that was saved, not
     * the in-memory object built by task().
     */
    private static int state(TaskBean t) {
        return TaskBean.getBean(RuntimeEnvironment.getApplication(), t.getId()).getTaskState();
    }
}
