package com.soldevex.newdodol.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.data.nativeBean.TodoBean;
import com.soldevex.newdodol.ui.MainActivity;

import java.util.List;

public class TodoWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The first placed instance is drawn here; onUpdate does not redraw.
        refresh(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    public static void refresh(Context context){
        List<TodoBean> todos = TodoBean.queryWaitingTodoList(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_todo);
        //row,tv+frame
        int[][] layout = new int[3][2];
        layout[0][0] = R.id.tvTodo1;
        layout[0][1] = R.id.frame1;
        layout[1][0] = R.id.tvTodo2;
        layout[1][1] = R.id.frame2;
        layout[2][0] = R.id.tvTodo3;
        layout[2][1] = R.id.frame3;
        int count = todos.size()>=3?3:todos.size();
        remoteViews.setViewVisibility(R.id.main, count==0?View.GONE:View.VISIBLE);
        remoteViews.setOnClickPendingIntent(R.id.main,PendingIntent.getActivity(context,0,new Intent(context, MainActivity.class),0));

        for (int i = 0 ; i < 3 ; i++){
            remoteViews.setViewVisibility(layout[i][1],View.GONE);
        }
        for (int i = 0 ; i < count; i++){
            remoteViews.setViewVisibility(layout[i][1],View.VISIBLE);
            remoteViews.setTextViewText(layout[i][0],todos.get(i).getText());
            remoteViews.setOnClickPendingIntent(layout[i][1],PendingIntent.getActivity(context,0,new Intent(context, MainActivity.class),0));
        }
        ComponentName componentName = new ComponentName(context,TodoWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // This pushes the same views to every placed instance of this widget.
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }
}
