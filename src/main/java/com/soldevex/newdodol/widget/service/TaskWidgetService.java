/*
 * Handles the widget's button intents by reading the "type" extra. It moves to the next task, does
 * nothing for refresh, or switches today's completion of a task. After any type it redraws through
 * TaskWidgetProvider.initAppWidgetViews and stops itself.
 */
package com.soldevex.newdodol.widget.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.widget.TaskWidgetProvider;

import java.util.Date;

public class TaskWidgetService extends Service {

    /**
     * This default is used when the extra is missing; it falls through to the default case but
     * still redraws.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_NEXT = 11;
    public static final int TYPE_REFRESH = 12;
    public static final int TYPE_EN_OK_TASK = 13;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can arrive when the system restarts the service; nothing is redrawn then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        switch (intent.getIntExtra("type", TYPE_NONE)) {
            case TYPE_NEXT:
                next();
                break;
            case TYPE_REFRESH:
                refresh();
                break;
            case TYPE_EN_OK_TASK:
                enOkTask(intent);
                break;
            default:
                break;
        }
        // This runs for every type, so the widget and its next-day alarm are rebuilt after each
        // action.
        TaskWidgetProvider.initAppWidgetViews(getApplicationContext());
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    private void refresh() {

    }

    // Toggles today's completion record of the task
    private void enOkTask(Intent intent) {
        int id = intent.getIntExtra("taskId", -1);
        // -1 means the intent had no task id, so nothing is changed.
        if (id != -1) {
            if (!DateBean.isOkToday(id, Tool.getDateString(new Date()))) {
                DateBean dateBean = new DateBean(id);
                dateBean.save();
            } else {
                DateBean dateBean = new DateBean(id);
                dateBean.delete();
            }
        }
    }

    private void next() {
        TaskWidgetProvider.nextTask();
    }
}
