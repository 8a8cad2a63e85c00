package com.soldevex.newdodol.activity;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.soldevex.newdodol.data.nativeBean.TodoBean;

public class EnOkTodoService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int id = intent.getIntExtra("todoId", 0);
		TodoBean todoBean = new TodoBean(getApplicationContext());
		todoBean.setId(id);
		// 1 marks the todo as done
		todoBean.setTodoState(1);
		todoBean.updateState();
		NotificationManager manager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
		stopService(intent);
		Intent rIntent = new Intent();
		rIntent.setAction(MainActivity.RECEIVER_NAME);
		sendBroadcast(rIntent);
		return super.onStartCommand(intent, flags, startId);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
