/*
 * Adds no members, so it behaves as RouteListActivity under another class name.
 */
package com.telderex.android.activity;

public class RouteActivity extends RouteListActivity{
}
