/*
 * Starts the push service through PushService.actionStart on every broadcast it receives, without
 * checking the intent's action.
 */
package cn.garrazo.parkingsearch.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.garrazo.parkingsearch.service.PushService;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushService.actionStart(context);
    }

}
