package com.soldevex.newdodol.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.soldevex.newdodol.data.TodoSharedPreferencesHelper;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.ui.activity.EmptyActivity;
import com.soldevex.newdodol.ui.activity.MainActivity;
import com.soldevex.newdodol.widget.TodoNewWidgetProvider;

public class EnOkTodoService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; all work arrives through onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            // 判断是否需要打开 TodoListDialog
            boolean isList = intent.getBooleanExtra("isList", false);

            int id = intent.getIntExtra("todoId", 0);
            int state = intent.getIntExtra("todoState", 0);

            if (isList) {

                Intent listIntent = new Intent(this, EmptyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("todoId", id);
                bundle.putBoolean("isList", true);
                listIntent.putExtras(bundle);
                // NEW_TASK is required because a Service has no activity task to start the
                // activity in.
                listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(listIntent);

            } else {

                // 数据库中反选 任务 状态
                TodoBean todoBean = new TodoBean();
                todoBean.setId(id);
                todoBean.setState(state == TodoBean.WAIT ? TodoBean.OK : TodoBean.WAIT);
                todoBean.updateState();

                // 取消通知
                NotificationManager manager = (NotificationManager) getApplication()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(id);
                // 并忘掉它的记录，开机时 OnStartService 不再恢复它
                new TodoSharedPreferencesHelper(this).setWillShowOnNotification(todoBean, false);

                // 停止本服务
                this.stopService(intent);

                // 通知刷新数据
                Intent rIntent = new Intent();
                rIntent.setAction(MainActivity.RECEIVER_NAME);
                sendBroadcast(rIntent);

                TodoNewWidgetProvider.refresh(getApplicationContext());
            }
        }

        // A null intent skips all work and goes straight to the default return value.
        return super.onStartCommand(intent, flags, startId);
    }



}
