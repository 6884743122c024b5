/*
 * Tests the web page screen. It shows the title extra, loads the URL extra, and closes when the
 * page script calls shutdown on the object bound as htmlObj. With no active network it shows a
 * toast and closes.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;
import com.telderex.android.api.RootApi;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HtmlActivityTest extends AppTest {

	/** Calls htmlObj.shutdown() as the page's script would: the WebView binds only annotated methods. */
	static void pageCallsShutdown(final Activity a, WebView web) throws Exception {
		// Robolectric keeps each JavaScript interface added to the WebView under its name, so the
		// bridge object can be fetched the way the page reaches it.
		Object htmlObj = shadowOf(web).getJavascriptInterface("htmlObj");
		Method shutdown = htmlObj.getClass().getMethod("shutdown");
		assertTrue("shutdown() is not bound to the page", shutdown.isAnnotationPresent(JavascriptInterface.class));
		// setAccessible lets reflection call the method even when the bridge class itself is not
		// public.
		shutdown.setAccessible(true);
		shutdown.invoke(htmlObj);
		// The finish may not happen within the call, so the helper waits for it.
		waitFor(() -> a.isFinishing());
	}

	@Test
	public void showsTermsPageAndClosesOnPageCall() throws Exception {
		String url = RootApi.getInstance(app()).getModuleApi(RootApi.MAIN_API) + "/setting/service-term";
		Intent start = new Intent(app(), HtmlActivity.class).putExtra("title", "服务条款").putExtra("url", url);
		HtmlActivity a = Robolectric.buildActivity(HtmlActivity.class, start).setup().get();
		assertEquals("服务条款", text(a, R.id.html_title_textview));
		WebView web = (WebView) a.findViewById(R.id.html_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		pageCallsShutdown(a, web);
	}

	@Test
	public void closesWithoutNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen's connectivity check fail.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent start = new Intent(app(), HtmlActivity.class).putExtra("url", "http://127.0.0.1/");
		HtmlActivity a = Robolectric.buildActivity(HtmlActivity.class, start).setup().get();
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		// The screen finishes during setup, so it is finishing as soon as it is built.
		assertTrue(a.isFinishing());
	}
}
