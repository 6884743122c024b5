/*
 * Checks the PushService start that a connectivity broadcast causes, and the flag it carries, as
 * the active network goes from wifi to wifi, then to mobile, then to none. Every broadcast starts
 * the service. Only a change to a different network adds the reset flag.
 */
package com.telderex.android.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telderex.android.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class NetworkConnectivityReceiverTest extends AppTest {

	/**
	 * Sets the active network, then sends a connectivity broadcast and waits for the service start
	 * it causes. It returns that start's START_FLAG, or -1 when the intent has no flag.
	 */
	private static int flagOfNextStart(ConnectivityManager cm, NetworkInfo network) throws Exception {
		shadowOf(cm).setActiveNetworkInfo(network);
		shadowOf(app()).clearStartedServices();
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		return start.getIntExtra(PushService.START_FLAG, -1);
	}

	/** A network as the system describes it (its text names the type). */
	private static NetworkInfo network(int type, String name) {
		// The network is built as connected and available. Its type name is then written into the
		// mTypeName field by reflection.
		NetworkInfo n = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(n, "mTypeName", name);
		return n;
	}

	@Test
	public void restartsPushWhenTheNetworkChanges() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI");
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		// The first broadcast sets the network the receiver compares against, so its flag is
		// ignored.
		flagOfNextStart(cm, wifi);
		// The same wifi again is no change, so the service starts without a flag.
		assertEquals(-1, flagOfNextStart(cm, wifi));
		assertEquals(PushService.START_RESET, flagOfNextStart(cm, mobile));
		// With no active network, the service still starts and carries no flag.
		assertEquals(-1, flagOfNextStart(cm, null));
	}
}
