package com.soldevex.newdodol.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.soldevex.newdodol.common.MyNotificationManager;
import com.soldevex.newdodol.common.SharedPreferencesHelper;
import com.soldevex.newdodol.data.TodoSharedPreferencesHelper;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.widget.TaskWidgetProvider;
import com.soldevex.newdodol.widget.TodoNewWidgetProvider;

/**
 * Started at boot: puts back the notifications and widgets that a reboot removes, then stops.
 */
public class OnStartService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (new SharedPreferencesHelper(this).willShowCreateNotification()) {
            new MyNotificationManager().createFromNotification();
        }
        // The icon chosen for a todo is not kept, so the first one is used again.
        for (Object id : new TodoSharedPreferencesHelper(this).getShowOnNotificationList()) {
            TodoBean todoBean = TodoBean.getTodo(Integer.parseInt((String) id));
            if (todoBean != null) {
                todoBean.showAsNotification(0);
            }
        }
        TodoNewWidgetProvider.initAppWidgetViews(this);
        TaskWidgetProvider.initAppWidgetViews(this);
        stopSelf();
        return START_NOT_STICKY;
    }
}
