/*
 * Logs application creation, then installs the app-wide exception handler before any activity
 * starts.
 */
package com.telderex.android.push;

import android.app.Application;

public class BaseApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        Utils.log("onCreate", this);

        com.telderex.android.normal.ApplicationExceptionHandler.getInstance().init(this);
    }
}
