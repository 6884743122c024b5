/*
 * Base activity that logs each lifecycle callback, plus state saving and new intents, through
 * Utils.log. Each log call comes after the superclass call, so subclasses leave a trace of
 * callback order.
 */
package com.telderex.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Utils.log("onCreate", this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        Utils.log("onStart", this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Utils.log("onResume", this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        Utils.log("onPause", this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        Utils.log("onStop", this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Utils.log("onDestroy", this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Utils.log("onSaveInstanceState", this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Runs when an existing instance receives an intent instead of a new instance being
        // created.
        Utils.log("onNewIntent", this);
    }
}
