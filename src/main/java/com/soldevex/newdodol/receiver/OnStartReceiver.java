/*
 * Starts OnStartService on each broadcast it receives, using a new explicit intent that copies
 * nothing from the incoming one.
 */
package com.soldevex.newdodol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldevex.newdodol.service.OnStartService;

public class OnStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, OnStartService.class);
        context.startService(i);
    }

}
