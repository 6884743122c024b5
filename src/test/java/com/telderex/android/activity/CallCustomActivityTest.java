/*
 * Follows the "no code received" link on the register screen to the customer-service screen. The
 * call button there starts a dial intent for the service number the first time only; a second
 * click starts nothing.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.calrilia.android.R;

import com.telderex.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CallCustomActivityTest extends AppTest {

	@Test
	public void noCodeLinkLeadsToServiceDialOnce() {
		Intent start = new Intent(app(), RegisterActivity.class).putExtra("login", 1);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();
		click(register, R.id.register_receive_code_failed_alert_textview);
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(CallCustomActivity.class.getName(), next.getComponent().getClassName());

		CallCustomActivity a = Robolectric.buildActivity(CallCustomActivity.class, next).setup().get();
		click(a, R.id.call_custom_call_button);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		click(a, R.id.call_custom_call_button);
		// The second click starts no activity, so the dial intent is sent only once.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
