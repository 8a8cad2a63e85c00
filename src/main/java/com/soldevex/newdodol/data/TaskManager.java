/*
 * Recomputes the state of every task from today's date and writes each one back. A task whose end
 * day has come is marked OK or FAILED by comparing its count of date rows with getPercent() times
 * getDuring(); start-day checks then override this with WAITING or ONGOING. The number of tasks
 * that were ONGOING and have now ended is passed to the listener through a posted Runnable.
 */
package com.soldevex.newdodol.data;

import android.content.Context;
import android.os.Handler;

import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.TaskBean;

import java.util.Date;
import java.util.List;

public class TaskManager {
    public static void EnEndTask(final Context context, final EnEndedListener enEndedListener) {
        List<TaskBean> list = TaskBean.queryTaskList();
        int len = list.size();
        int num = 0;
        // Days are compared as strings with compareTo, so their order is the order of the text
        // Tool.getDateString produces.
        String now = Tool.getDateString(new Date());
        for (int i = 0; i < len; i++) {
            TaskBean taskBean = list.get(i);
            // num counts only tasks that were ONGOING before this pass, so tasks already marked OK
            // or FAILED are not counted again.
            if (taskBean.getEndDay().compareTo(now) <= 0) {
                if (taskBean.getTaskState() == TaskBean.ONGOING) {
                    num++;
                }
                if (DateBean.okTimes(taskBean.getId()) >= (taskBean.getPercent() * taskBean.getDuring())) {
                    taskBean.setTaskState(TaskBean.OK);
                } else {
                    taskBean.setTaskState(TaskBean.FAILED);
                }
            } else {
                taskBean.setTaskState(TaskBean.ONGOING);
            }
            // A start day after today wins over the end-day result, so such a task is WAITING even
            // if its end day has passed.
            if (taskBean.getStartDay().compareTo(now) > 0) {
                taskBean.setTaskState(TaskBean.WAITING);
            }
            // A start day equal to today is left alone here, so the task keeps whatever the
            // end-day check gave it.
            if (taskBean.getStartDay().compareTo(now) < 0) {
                if (taskBean.getTaskState() == TaskBean.WAITING) {
                    taskBean.setTaskState(TaskBean.ONGOING);
                }
            }
            taskBean.update();
        }
        final int finalNum = num;
        // The listener runs later, when the handler processes the post, not before EnEndTask
        // returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                enEndedListener.AfterEnd(finalNum);
            }
        });
    }

    public interface EnEndedListener {
        void AfterEnd(int endedCount);
    }
}
