package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.telderex.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadingActivityTest extends AppTest {

	@Test
	public void firstRunShowsGuideThenLoginWithoutToken() throws Exception {
		LoadingActivity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = waitForStart(first);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

		config().updateProperty("first_install", "1", app());
		LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), waitForStart(second).getComponent().getClassName());
	}
}
