package com.soldevex.newdodol.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.common.MyApp;
import com.soldevex.newdodol.common.SharedPreferencesHelper;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.ui.activity.TaskDetailActivity;
import com.soldevex.newdodol.widget.service.TaskWidgetService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows one waiting task at a time, the one at the position kept in the preferences. The ids
 * shown last live per process and are shared by every instance.
 */
public class TaskWidgetProvider extends AppWidgetProvider {

    private static int[] ids;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        initAppWidgetViews(context);
    }

    public static void nextTask() {
        // ids stays null until a non-empty list has been shown, so a tap before that is ignored.
        if (ids != null) {
            SharedPreferencesHelper helper = new SharedPreferencesHelper(MyApp.app());
            // The kept position steps on by one, and the modulo wraps it: with 3 tasks, 2 is
            // stored as 3, which is drawn as index 0.
            helper.putTaskWidgetPosition((helper.getTaskWidgetPosition() % ids.length) + 1);
        }
    }

    public static void initAppWidgetViews(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cmpName = new ComponentName(context, TaskWidgetProvider.class);
        // Every instance of this provider gets the same views.
        int[] appWidgetIds = mgr.getAppWidgetIds(cmpName);
        // Asked of AppWidgetManager each time, so the alarm is set again in a new process too.
        if (appWidgetIds.length > 0) {
            // Schedule a refresh at the start of the next day
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            // HOUR is the 12-hour field, so together with AM this gives 00:00:00 of the next
            // day; milliseconds are kept from now.
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.AM_PM, Calendar.AM);
            Intent refreshIntent = new Intent(context, TaskWidgetService.class);
            refreshIntent.putExtra("type", TaskWidgetService.TYPE_REFRESH);
            // Fixed request code 790 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
            // call replaces the pending alarm instead of adding another.
            PendingIntent refreshPendingIntent = PendingIntent.getService(context,
                    790, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), refreshPendingIntent);
        }

        PendingIntent pendingIntent;
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_task);

        List<TaskBean> list = TaskBean.queryTaskListWait();
        if (list == null || list.size() == 0) {
            remoteView.setViewVisibility(R.id.tvNoMore, View.VISIBLE);
            remoteView.setViewVisibility(R.id.llAll, View.GONE);
        } else {
            ids = new int[list.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = list.get(i).getId();
            }
            // The modulo keeps the index inside a list that shrank: position 7 with 3 tasks picks
            // index 1.
            TaskBean taskBean = TaskBean.getBean(context,
                    ids[new SharedPreferencesHelper(context).getTaskWidgetPosition() % ids.length]);

            remoteView.setViewVisibility(R.id.tvNoMore, View.GONE);
            remoteView.setViewVisibility(R.id.llAll, View.VISIBLE);
            remoteView.setTextViewText(R.id.tvTaskTitle, taskBean.getTitle());
            remoteView.setTextViewText(R.id.tvTaskText, taskBean.getText());
            try {
                // Percent of required days done, truncated: 3 of 10 gives "30". Any exception
                // shows "XD" instead.
                remoteView.setTextViewText(R.id.tvTaskProgress,
                        "" + (int) (DateBean.okTimes(taskBean.getId()) * 100.0 / taskBean.getDuring()));
            } catch (Exception e) {
                remoteView.setTextViewText(R.id.tvTaskProgress, "XD");
            }

            if (DateBean.isOkToday(taskBean.getId(), Tool.getDateString(new Date()))) {
                remoteView.setImageViewResource(R.id.ivCircleBg, R.drawable.ic_point_green);
            } else {
                remoteView.setImageViewResource(R.id.ivCircleBg, R.drawable.ic_point_yellow);
            }
            if (list.size() == 1) {
                remoteView.setViewVisibility(R.id.ivNext, View.GONE);
            } else {
                remoteView.setViewVisibility(R.id.ivNext, View.VISIBLE);
            }

            Intent intent = new Intent(context, TaskWidgetService.class);
            intent.putExtra("type", TaskWidgetService.TYPE_EN_OK_TASK);
            intent.putExtra("taskId", taskBean.getId());
            // Separate request codes 100 to 102 keep these PendingIntents apart, since extras do
            // not count in intent matching; FLAG_UPDATE_CURRENT swaps in the current task id.
            pendingIntent = PendingIntent.getService(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.ivCircleBg, pendingIntent);

            Intent nextIntent = new Intent(context, TaskWidgetService.class);
            nextIntent.putExtra("type", TaskWidgetService.TYPE_NEXT);
            pendingIntent = PendingIntent.getService(context, 101, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.ivNext, pendingIntent);

            Intent detailIntent = new Intent(context, TaskDetailActivity.class);
            detailIntent.putExtra("taskId", taskBean.getId());
            pendingIntent = PendingIntent.getActivity(context, 102, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.llAll, pendingIntent);
        }

        mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.lv);
        mgr.updateAppWidget(appWidgetIds, remoteView);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Draws an instance placed after the first, and every instance after a reboot.
        initAppWidgetViews(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }
}
