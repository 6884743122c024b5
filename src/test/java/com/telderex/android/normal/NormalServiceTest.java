/*
 * Checks that NormalService polls the server, stores new chats, and tells a bound handler about a
 * new notice. The service registers itself in GlobalVariables while alive and clears it on
 * destroy. The notice count stays after destroy. A chat waiting at start marks the end of the
 * first round, and the notice is added only after that.
 */
package com.telderex.android.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telderex.android.AppTest;
import com.telderex.android.TestUsers;
import com.telderex.android.db.MessageDBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class NormalServiceTest extends AppTest {

	@Test
	public void boundScreenHearsOfANewNoticeAfterTheChatInterval() throws Exception {
		TestUsers jiang = TestUsers.register("小蒋"), shen = TestUsers.register("小沈");
		// This chat is sent before jiang logs in, so the service's first round picks it up.
		shen.post("/chart/talk", "content=hi&type=text&fr_uid=" + jiang.uid);
		jiang.login();
		((NormalApplication) app()).setRequest_time(1);
		ServiceController<NormalService> service = Robolectric.buildService(NormalService.class).create();
		// Creating the service is enough to register it in GlobalVariables.
		assertSame(service.get(), GlobalVariables.getInstance().getService(app()));
		final List<Integer> told = new ArrayList<Integer>();
		service.get().bindHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		});
		// the first round fetched the chat
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new MessageDBHelper(app()).getAllUnReaderCount() == 1;
			}
		});
		// Messages from the first round are dropped, so only what the notice causes is counted.
		told.clear();
		synchronized (server.store()) {
			// The notice is added under the store's lock because server threads read the store.
			server.store().notice(Integer.parseInt(jiang.uid), 0, "4", "0", "0", 0, 0, "系统通知", "欢迎", "");
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GlobalVariables.getNoticeCount() == 1 && told.contains(GlobalVariables.NOTICE_HANDLER);
			}
		});
		service.destroy();
		assertNull(GlobalVariables.getInstance().getService(app()));
		// The notice count kept in GlobalVariables outlives the service.
		assertEquals(1, GlobalVariables.getNoticeCount());
	}
}
