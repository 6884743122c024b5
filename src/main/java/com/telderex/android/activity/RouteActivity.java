package com.telderex.android.activity;

import com.telderex.android.normal.NormalActivity;

public class RouteActivity extends NormalActivity{
}
