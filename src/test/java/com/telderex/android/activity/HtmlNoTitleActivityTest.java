/*
 * Checks that the untitled web screen loads a banner page URL and closes through the same htmlObj
 * shutdown call as the titled screen.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telderex.android.AppTest;
import com.telderex.android.api.RootApi;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HtmlNoTitleActivityTest extends AppTest {

	@Test
	public void showsBannerPageAndClosesOnPageCall() throws Exception {
		String url = RootApi.getInstance(app()).getModuleApi(RootApi.MAIN_API) + "/setting/banner/1";
		Intent start = new Intent(app(), HtmlNoTitleActivity.class).putExtra("url", url);
		HtmlNoTitleActivity a = Robolectric.buildActivity(HtmlNoTitleActivity.class, start).setup().get();
		// The WebView is taken as the first child of the content root instead of being found by
		// id.
		WebView web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		HtmlActivityTest.pageCallsShutdown(a, web);
	}
}
