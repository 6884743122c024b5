/*
 * Starts PushService on every broadcast it receives, without checking the action. The service
 * itself ignores repeat starts.
 */
package com.telderex.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Utils.log("onReceive", this);

        Intent serviceIntent = new Intent(context, PushService.class);
        context.startService(serviceIntent);
    }

}
