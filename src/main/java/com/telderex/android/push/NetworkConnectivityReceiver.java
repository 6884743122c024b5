/*
 * Handles connectivity broadcasts and starts PushService in every branch. A start carries a reset
 * request only when a previously seen active network's description differs from the current one.
 */
package com.telderex.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectivityReceiver extends BroadcastReceiver
{
    /**
     * Static, so it survives across receiver instances within the process. It stays null until an
     * active network is first seen, which makes that first network a plain start.
     */
    private static String lastNetworkInfo = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 监测网络改变时启动
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null)
        {

            // The reset makes PushService abort its in-flight request so the loop reconnects. The
            // value logged here is the previous description.
            if (lastNetworkInfo != null && lastNetworkInfo.equals(networkInfo.toString()) == false)
            {
                Utils.log("Netowrk changed: " + lastNetworkInfo, this);
                lastNetworkInfo = networkInfo.toString();

                Intent serviceIntent = new Intent(context, PushService.class);
                serviceIntent.putExtra(PushService.START_FLAG, PushService.START_RESET);
                context.startService(serviceIntent);
            }
            else
            {
                lastNetworkInfo = networkInfo.toString();
                Intent serviceIntent = new Intent(context, PushService.class);
                context.startService(serviceIntent);
            }
        }
        else
        {
            Intent serviceIntent = new Intent(context, PushService.class);
            context.startService(serviceIntent);
        }
    }

}
