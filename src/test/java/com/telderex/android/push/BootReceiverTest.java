/*
 * Checks that the boot-completed broadcast starts PushService.
 */
package com.telderex.android.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telderex.android.AppTest;

import org.junit.Test;

public class BootReceiverTest extends AppTest {

	@Test
	public void bootStartsPushService() throws Exception {
		// Earlier starts are cleared, so the only start the test sees is the one the broadcast
		// caused.
		shadowOf(app()).clearStartedServices();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		assertEquals(PushService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}
}
