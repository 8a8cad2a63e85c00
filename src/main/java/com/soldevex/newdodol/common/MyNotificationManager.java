package com.soldevex.newdodol.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.data.TodoSharedPreferencesHelper;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.service.EnOkTodoService;
import com.soldevex.newdodol.ui.activity.EmptyActivity;
import com.soldevex.newdodol.ui.activity.MainActivity;

/**
 * 通知消息，提供有关Notification Bar的操作
 */
public class MyNotificationManager {

    /**
     * Indexed directly by showTodo's icon argument, so callers must pass a value from 0 to 3.
     */
    public final int[] icons = {
            R.drawable.ic_notification_0,
            R.drawable.ic_notification_1,
            R.drawable.ic_notification_2,
            R.drawable.ic_notification_3
    };

    private Context context;
    private NotificationManager notificationManager;

    /**
     * Fixed id shared by createFromNotification and notCreateFromNotification, so posting the
     * shortcut again replaces it instead of adding a second one.
     */
    private static final int ID = 100000;

    /**
     * Takes the context from MyApp, so it must be constructed after the Application's onCreate.
     */
    public MyNotificationManager() {
        context = MyApp.app();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showTodo(TodoBean todoBean, int icon) {
        if (todoBean.getState() == TodoBean.WAIT) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setContentTitle(todoBean.getText())
                    .setContentText(todoBean.getText())
                    .setAutoCancel(false);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0, new Intent(context, MainActivity.class),
                    0);

            builder.setContentIntent(pendingIntent);

            builder.setSmallIcon(icons[icon]);

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_todo);

            SharedPreferencesHelper helper = new SharedPreferencesHelper(context);

            // With the keep setting on, the notification is ongoing and cannot be swiped away;
            // otherwise it can be dismissed, though auto-cancel is off so tapping it does not
            // remove it.
            if (helper.willKeepNotification()) {
                builder.setOngoing(true);
            }

            boolean willWhiteNotificationTheme = helper.willWhiteNotificationTheme();
            if (willWhiteNotificationTheme) {
                remoteView.setTextColor(R.id.tv, ContextCompat.getColor(context, R.color.white));
                remoteView.setImageViewResource(R.id.btn, R.drawable.ic_done_white);
            } else {
                remoteView.setTextColor(R.id.tv, ContextCompat.getColor(context, R.color.textMainBlack));
                remoteView.setImageViewResource(R.id.btn, R.drawable.ic_done_dark);
            }

            remoteView.setTextViewText(R.id.tv, todoBean.getText());

            Intent intent = new Intent(context, EnOkTodoService.class);
            intent.putExtra("todoId", todoBean.getId());

            remoteView.setOnClickPendingIntent(R.id.btn, PendingIntent.getService(
                    context,
                    todoBean.getId(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT));

            builder.setContent(remoteView);

            Notification notification = builder.build();

            notificationManager.notify(todoBean.getId(), notification);
            new TodoSharedPreferencesHelper(context).setWillShowOnNotification(todoBean, true);
        }
    }

    public void cancelTodo(TodoBean todoBean) {
        notificationManager.cancel(todoBean.getId());
        new TodoSharedPreferencesHelper(context).setWillShowOnNotification(todoBean, false);
    }

    /**
     * 在Notification中显示一个常驻的创建按钮
     */
    public void createFromNotification() {

        Intent intent = new Intent(context, EmptyActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromNotification", true);
        intent.putExtras(bundle);

        // Request code 233 keeps this PendingIntent apart from the one showTodo makes with code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                233, intent,
                0);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle(context.getString(R.string.dodol))
                .setContentText(context.getString(R.string.create_todo))
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification_0)
                .setColor(ContextCompat.getColor(context, R.color.red))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_dodol));

        Notification notification = builder.build();

        notificationManager.notify(ID, notification);
    }

    /**
     * 取消创建表现
     */
    public void notCreateFromNotification() {
        notificationManager.cancel(ID);
    }
}
