/*
 * Shows the message_list layout on top of NormalActivity's setup, with no data loading or click
 * handling.
 */
package com.telderex.android.activity;

import android.os.Bundle;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;

public class MessageListActivity extends NormalActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
	}
}
