/*
 * Builds the home-screen to-do widget's list view and keeps it current. initAppWidgetViews
 * assembles RemoteViews with a remote adapter, an empty view and a tap template picked from a
 * preference, then pushes them to every placed instance through the provider's ComponentName.
 * onEnabled and onUpdate both call it. refresh calls it and then tells each instance to reload its
 * rows. The preference is read only while the views are built, so changing it takes effect on the
 * next build.
 */
package com.soldevex.newdodol.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.common.SharedPreferencesHelper;
import com.soldevex.newdodol.service.EnOkTodoService;
import com.soldevex.newdodol.ui.activity.MainActivity;
import com.soldevex.newdodol.widget.service.NewWidgetService;

public class TodoNewWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The first placed instance is drawn here; onUpdate draws each later one and redraws
        // them all after a reboot.
        initAppWidgetViews(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The passed appWidgetIds are ignored; the update reaches all instances at once.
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

    /**
     * The rows come from NewWidgetService; a tap fills in the row's extras and goes to
     * EnOkTodoService when "click to complete" is on, else to MainActivity.
     */
    public static void initAppWidgetViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_todo_new);
        remoteViews.setRemoteAdapter(R.id.lv, new Intent(context, NewWidgetService.class));
        // tvEmpty is shown in place of the list whenever the adapter reports no rows.
        remoteViews.setEmptyView(R.id.lv, R.id.tvEmpty);
        PendingIntent template;
        if (new SharedPreferencesHelper(context).willClickToEnOk()) {
            // Request code 0 gives one shared PendingIntent per target, and FLAG_UPDATE_CURRENT
            // reuses it across rebuilds; each row's fill-in intent supplies its own extras.
            template = PendingIntent.getService(context, 0, new Intent(context, EnOkTodoService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            template = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        remoteViews.setPendingIntentTemplate(R.id.lv, template);
        ComponentName componentName = new ComponentName(context,TodoNewWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Updating by ComponentName replaces the views of every placed instance of this provider.
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * Redraws the placed widgets and makes them reload their rows.
     */
    public static void refresh(Context context){
        initAppWidgetViews(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Rebuilding the views alone does not make the list re-query its data, so this triggers
        // onDataSetChanged in each instance's factory.
        appWidgetManager.notifyAppWidgetViewDataChanged(
                appWidgetManager.getAppWidgetIds(new ComponentName(context, TodoNewWidgetProvider.class)), R.id.lv);
    }
}
