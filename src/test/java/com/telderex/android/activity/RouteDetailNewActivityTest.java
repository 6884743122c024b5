/*
 * Tests the route detail screen against the test server. Routes, cars, applies and invites are
 * made through Riders' HTTP helpers, and a few records are put straight into the store. The screen
 * shows its bottom bar and its request and invite windows as popup windows, so most checks go
 * through popup(). waitForButton polls until the bar shows a given button text. barOf logs a
 * viewer in, opens the detail and waits for a new popup, and it leaves the activity in the shared
 * field opened so that later started intents can be read from it. The tests cover the detail's
 * fields and map, applying and withdrawing, the bar for each viewer's apply status, the owner's
 * menu actions, group chat titles, rating, invites and a full route.
 */
package com.telderex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.telderex.android.TestUsers;
import com.telderex.android.view.RequestRouteView;
import com.telderex.android.view.RouteInviteView;
import com.telderex.backend.Store;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RouteDetailNewActivityTest extends Riders {

	/**
	 * Only valid once popup() is non-null. The bar's content view holds the request button and the
	 * chat and carpool layouts.
	 */
	static View bar() {
		return popup().getContentView();
	}

	static String button(View bar) {
		return ((TextView) bar.findViewById(R.id.route_detail_request_button)).getText().toString();
	}

	static void waitForButton(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// popup() is checked for null and showing before its text is read, because the bar
				// appears only after the viewer's status has arrived.
				return popup() != null && popup().isShowing() && text.equals(button(bar()));
			}
		});
	}

	@Test
	public void showsDetailWithScoreAndRouteOnMap() throws Exception {
		JSONObject owner = TestUsers.register("老王").login;
		driver(owner);
		int id = route(owner, true);
		// The evaluation is added straight to the store under its lock. A single score of 8 makes
		// the screen show 8.0.
		Store.Eval e = new Store.Eval();
		e.routeId = id;
		e.to = owner.getInt("uid");
		e.score = 8;
		synchronized (server.store()) {
			server.store().evals.add(e);
		}
		TestUsers.login(TestUsers.register("小李").login);

		final RouteDetailNewActivity a = detail(id).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "8.0".equals(text(a, R.id.route_detail_score_textview));
			}
		});
		assertEquals("老王", text(a, R.id.route_detail_name_textview));
		// person_num 3 at creation gives 3 seats left. The price 1500 sent by route() shows as 15
		// per seat, so the API price is in hundredths. The plate 京A12345 is masked for a viewer
		// who is not on the route.
		assertEquals("还剩3个座位", text(a, R.id.route_detail_seat_num_textview));
		assertEquals("15元/位", text(a, R.id.route_detail_price_textview));
		assertEquals("京A1***5", text(a, R.id.route_detail_chepai_textview));
		waitForButton("申请拼车");
		// The map snapshot image is filled in after the text fields, so it gets its own wait.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) a.findViewById(R.id.route_detail_map_info_imageview)).getDrawable() != null;
			}
		});

		// Pressing the start address opens the route map, built here from the started intent. Its
		// two markers are the start, whose snippet is the start name, and the end, whose latitude
		// is the end_lat sent by route().
		click(a, R.id.start_addr_textview);
		Intent map = shadowOf(a).getNextStartedActivity();
		RouteMapActivity m = Robolectric.buildActivity(RouteMapActivity.class, map).setup().get();
		List<Marker> markers = ((MapView) m.findViewById(R.id.map)).getMap().getMapScreenMarkers();
		assertEquals(2, markers.size());
		assertEquals("国贸大厦", markers.get(0).getSnippet());
		assertEquals(39.8946, markers.get(1).getPosition().latitude, 1e-6);
	}

	static String applyStatus(int routeId, JSONObject u) throws Exception {
		synchronized (server.store()) {
			Store.Apply a = server.store().latestApply(routeId, u.getInt("uid"));
			// Returns null when the user never applied; otherwise the status of the latest apply,
			// such as apply or cancel.
			return a == null ? null : a.status;
		}
	}

	static void answer(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
	}

	@Test
	public void passengerAppliesForSeatThenWithdraws() throws Exception {
		JSONObject owner = TestUsers.register("老张").login;
		driver(owner);
		final int id = route(owner, true);
		final JSONObject me = TestUsers.register("小赵").login;
		TestUsers.login(me);
		ActivityController<RouteDetailNewActivity> c = detail(id);
		RouteDetailNewActivity a = c.get();
		// The bar's button shows the viewer's state: 申请拼车 before applying and 取消申请 while an apply
		// is pending.
		waitForButton("申请拼车");

		bar().findViewById(R.id.route_detail_request_button).performClick();
		View request = popup().getContentView();
		assertTrue(request instanceof RequestRouteView);
		request.findViewById(R.id.request_route_new_submit_button).performClick();
		// A successful apply starts the success screen with the owner's nick, and the store holds
		// an apply in status apply.
		Intent done = waitForStart(a);
		assertEquals(ApplyRouteSuccessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("老张", done.getStringExtra("username"));
		assertEquals("apply", applyStatus(id, me));

		// Feeding BROWSE_MY_LIST back makes the detail finish with that same result code, so a new
		// detail is opened below.
		shadowOf(a).receiveResult(done, RouteDetailNewActivity.BROWSE_MY_LIST, null);
		assertTrue(a.isFinishing());
		assertEquals(RouteDetailNewActivity.BROWSE_MY_LIST, shadowOf(a).getResultCode());
		c = detail(id);
		waitForButton("取消申请");
		bar().findViewById(R.id.route_detail_request_button).performClick();
		// The negative answer keeps the apply, and the store still says apply.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("apply", applyStatus(id, me));
		// Focus is given back after the dialog, and the bar is waited for again; it still offers
		// withdrawing.
		c.windowFocusChanged(true);
		waitForButton("取消申请");

		bar().findViewById(R.id.route_detail_request_button).performClick();
		// The positive answer sends the withdrawal. Once the store says cancel and focus returns,
		// the bar offers applying again.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "cancel".equals(applyStatus(id, me));
			}
		});
		c.windowFocusChanged(true);
		waitForButton("申请拼车");
	}

	/**
	 * Set by barOf to the last detail opened. groupTitle and the rating test read started intents
	 * from it, so they must run after barOf.
	 */
	static RouteDetailNewActivity opened;

	/** Opens the route's detail for the viewer; returns the bottom bar once the viewer's status has come. */
	static PopupWindow barOf(JSONObject viewer, int routeId) throws Exception {
		TestUsers.login(viewer);
		// The popup present before opening is kept so the wait can tell when the new screen's bar
		// has replaced it. Comparing by identity also works when the new bar is not showing, as
		// for an owner without riders.
		final PopupWindow before = popup();
		opened = detail(routeId).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return popup() != before;
			}
		});
		return popup();
	}

	/**
	 * Applies as a passenger over HTTP with empty info and returns the apply id that decide needs.
	 */
	static String applyFor(JSONObject u, int routeId) throws Exception {
		return post("/routeapply/apply", "access_token", u.getString("access_token"), "route_id",
				String.valueOf(routeId), "applyer_role", "passenger", "apply_info", "").getString("apply_id");
	}

	/**
	 * action is pass or reject here, and the reject reason is sent empty.
	 */
	static void decide(JSONObject owner, String applyId, String action) throws Exception {
		post("/routeapply/check", "access_token", owner.getString("access_token"), "apply_id", applyId, "action",
				action, "reject_reason", "");
	}

	/**
	 * True when the chat layout is visible and the carpool layout is not. isShown also requires
	 * every parent to be visible, so a bar that is not showing gives false.
	 */
	static boolean chat(PopupWindow bar) {
		return bar.isShowing() && bar.getContentView().findViewById(R.id.route_detail_bottom_chat_layout).isShown()
				&& !bar.getContentView().findViewById(R.id.route_detail_bottom_pinche_layout).isShown();
	}

	@Test
	public void bottomBarFollowsViewersApplyStatus() throws Exception {
		JSONObject owner = TestUsers.register("老钱").login;
		driver(owner);
		int id = route(owner, true);
		JSONObject pending = TestUsers.register("甲").login;
		JSONObject passed = TestUsers.register("乙").login;
		JSONObject refused = TestUsers.register("丙").login;
		// Three applicants end in three states: pending, passed and rejected. The first viewer
		// below never applied.
		applyFor(pending, id);
		decide(owner, applyFor(passed, id), "pass");
		decide(owner, applyFor(refused, id), "reject");

		PopupWindow bar = barOf(TestUsers.register("丁").login, id);
		assertTrue(bar.isShowing());
		assertEquals("申请拼车", button(bar.getContentView()));
		assertEquals("取消申请", button(barOf(pending, id).getContentView()));
		// A rejected apply shows the same apply button as no apply at all.
		assertEquals("申请拼车", button(barOf(refused, id).getContentView()));
		assertTrue(chat(barOf(passed, id)));
		// A passed rider sees the full plate, unlike the masked plate other viewers get.
		assertEquals("京A12345", text(opened, R.id.route_detail_chepai_textview));
		// The owner also gets the chat bar once the route has a passed rider.
		assertTrue(chat(barOf(owner, id)));

		JSONObject lonely = TestUsers.register("老孙").login;
		driver(lonely);
		// An owner whose route has no riders gets no visible bar.
		assertFalse(barOf(lonely, route(lonely, true)).isShowing());

		JSONObject rider = TestUsers.register("小周").login;
		int wanted = route(rider, false);
		JSONObject other = TestUsers.register("老吴").login;
		driver(other);
		JSONObject inviter = TestUsers.register("老郑").login;
		driver(inviter);
		post("/v2/routes/invite", "access_token", inviter.getString("access_token"), "route_id",
				String.valueOf(wanted), "driver_route_id", String.valueOf(route(inviter, true)), "invite_info", "");
		// On a passenger's route, another driver is offered the invite button, while the driver
		// who already invited gets no visible bar.
		assertEquals("邀请TA坐我的车", button(barOf(other, wanted).getContentView()));
		assertFalse(barOf(inviter, wanted).isShowing());
	}

	@Test
	public void ownerSharesComplainsAboutAndDeletesRoute() throws Exception {
		JSONObject owner = TestUsers.register("老何").login;
		driver(owner);
		final int id = route(owner, true);
		TestUsers.login(owner);
		final RouteDetailNewActivity a = detail(id).get();

		// The more menu shows the cancel entry to the owner. Share starts a chooser, so the shared
		// text sits in its EXTRA_INTENT.
		click(a, R.id.route_detail_more_button);
		assertTrue(a.findViewById(R.id.route_detail_more_layout_cancel_layout).isShown());
		click(a, R.id.route_detail_more_layout_share_layout);
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("我推荐拼车路线国贸大厦到北京西站"));
		assertTrue(text, text.contains("/setting/route-detail/" + id + "/"));

		click(a, R.id.route_detail_more_button);
		click(a, R.id.route_detail_more_layout_complain_layout);
		Intent complain = shadowOf(a).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), complain.getComponent().getClassName());
		String url = complain.getStringExtra("url");
		assertTrue(url, url.contains("/setting/route-complain/" + id + "/" + owner.getString("uid") + "/"));
		// The complaint URL is fetched from the test server directly, to check that the page it
		// serves names the route's start and end.
		String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page, page.contains("国贸大厦 → 北京西站"));

		click(a, R.id.route_detail_more_button);
		click(a, R.id.route_detail_more_layout_cancel_layout);
		// The negative answer leaves the route in place. The menu is still open afterwards, as the
		// next click on cancel without reopening it shows.
		answer(DialogInterface.BUTTON_NEGATIVE);
		synchronized (server.store()) {
			assertFalse(server.store().route(id).cancelled);
		}
		click(a, R.id.route_detail_more_layout_cancel_layout);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (server.store()) {
					return server.store().route(id).cancelled;
				}
			}
		});
		// After the route is cancelled, the screen finishes with BROWSE_MY_LIST as its result.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(RouteDetailNewActivity.BROWSE_MY_LIST, shadowOf(a).getResultCode());
	}

	/**
	 * Presses the bar's group button and returns the user_name extra of the intent started from
	 * opened. It is only meaningful right after barOf.
	 */
	static String groupTitle(PopupWindow bar) {
		bar.getContentView().findViewById(R.id.route_detail_group_button).performClick();
		return shadowOf(opened).getNextStartedActivity().getStringExtra("user_name");
	}

	@Test
	public void groupChatTitleNamesEveryoneOnce() throws Exception {
		JSONObject owner = TestUsers.register("老马").login;
		driver(owner);
		int id = route(owner, true);
		JSONObject rider = TestUsers.register("小牛").login;
		decide(owner, applyFor(rider, id), "pass");
		// The title lists the rider and then the owner, each once.
		assertEquals("小牛、老马", groupTitle(barOf(rider, id)));

		JSONObject walker = TestUsers.register("小羊").login;
		int wanted = route(walker, false);
		JSONObject driver = TestUsers.register("老朱").login;
		driver(driver);
		int mine = route(driver, true);
		post("/v2/routes/invite", "access_token", driver.getString("access_token"), "route_id",
				String.valueOf(wanted), "driver_route_id", String.valueOf(mine), "invite_info", "");
		// The passenger accepts the driver's invite with apply_status pass. The driver then sees a
		// group title listing himself and then the passenger.
		post("/routeapply/invite", "access_token", walker.getString("access_token"), "driver_id",
				driver.getString("uid"), "apply_status", "pass", "driver_route_id", String.valueOf(mine));
		assertEquals("老朱、小羊", groupTitle(barOf(driver, wanted)));
	}

	@Test
	public void ratingMarksRouteRatedOnlyAfterItIsSent() throws Exception {
		JSONObject owner = TestUsers.register("老杨").login;
		driver(owner);
		int id = route(owner, true);
		JSONObject rider = TestUsers.register("小许").login;
		decide(owner, applyFor(rider, id), "pass");
		final PopupWindow bar = barOf(rider, id);
		Button rate = (Button) bar.getContentView().findViewById(R.id.route_detail_pingjia_button);

		rate.performClick();
		Intent evaluate = shadowOf(opened).getNextStartedActivity();
		// The rating screen is started with type "2". A cancelled result leaves the button reading
		// 评价.
		assertEquals("2", evaluate.getStringExtra("type"));
		shadowOf(opened).receiveResult(evaluate, Activity.RESULT_CANCELED, null);
		assertEquals("评价", rate.getText().toString());

		rate.performClick();
		evaluate = shadowOf(opened).getNextStartedActivity();
		final EvaluateActivity e = Robolectric.buildActivity(EvaluateActivity.class, evaluate).setup().get();
		View row = ((ViewGroup) e.findViewById(R.id.evaluate_main_layout)).getChildAt(0);
		// Tapping the fourth star is stored as score 8, so each star counts two points.
		row.findViewById(R.id.evaluate_item_start_forth_imageview).performClick();
		((TextView) row.findViewById(R.id.evaluate_item_content_editext)).setText("准时，车很干净");
		click(e, R.id.evaluate_submit_button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return e.isFinishing();
			}
		});
		// The rating screen finishes with 100 after a send. Feeding that code and its result
		// intent back marks the button rated, which RESULT_CANCELED above did not.
		assertEquals(100, shadowOf(e).getResultCode());
		synchronized (server.store()) {
			for (Store.Eval sent : server.store().evals) {
				if (sent.to == owner.getInt("uid")) {
					assertEquals(8, sent.score);
					assertEquals("准时，车很干净", sent.content);
				}
			}
			assertEquals(1, (int) server.store().score(owner.getInt("uid"))[1]);
		}
		shadowOf(opened).receiveResult(evaluate, 100, shadowOf(e).getResultIntent());
		assertEquals("已评价", rate.getText().toString());
		// A second press after rating is refused with a toast.
		rate.performClick();
		assertEquals("不能重复评价", ShadowToast.getTextOfLatestToast());
	}

	/** A driver (user_is_driver 1) opens the passenger's route and presses 邀请TA坐我的车. */
	static View inviteWindow(JSONObject driver, int wanted) throws Exception {
		PopupWindow bar = barOf(driver, wanted);
		// The flag is written after barOf's login and before the press, so the press sees the
		// viewer as a driver and opens the invite window.
		config().updateProperty("user_is_driver", "1", app());
		assertEquals("邀请TA坐我的车", button(bar.getContentView()));
		bar.getContentView().findViewById(R.id.route_detail_request_button).performClick();
		return popup().getContentView();
	}

	@Test
	public void driverInvitesPassengerWithHisRoutes() throws Exception {
		final JSONObject walker = TestUsers.register("小刘").login;
		int wanted = route(walker, false);
		JSONObject driver = TestUsers.register("老高").login;
		driver(driver);
		route(driver, true);
		route(driver, true);
		View window = inviteWindow(driver, wanted);
		assertTrue(window instanceof RouteInviteView);
		final ListView list = (ListView) window.findViewById(R.id.route_invite_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The driver's two published routes reach the list asynchronously.
				return list.getAdapter().getCount() == 2;
			}
		});

		// Confirming with nothing selected is refused. Both rows are then picked, so one invite
		// per route is sent, which is why the count below expects two type-5 notices with this
		// remark.
		window.findViewById(R.id.route_invite_ok_button).performClick();
		assertEquals("请选择要邀请的路线", ShadowToast.getTextOfLatestToast());
		// A null view is enough here, since only the position reaches the list's click listener.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		((TextView) window.findViewById(R.id.route_invite_desc_edittext)).setText("顺路带你");
		window.findViewById(R.id.route_invite_ok_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "邀请已发送".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		synchronized (server.store()) {
			int invites = 0;
			for (Store.Notice n : server.store().notices) {
				if (n.to == walker.getInt("uid") && "5".equals(n.type) && "顺路带你".equals(n.remark)) {
					invites++;
				}
			}
			assertEquals(2, invites);
		}
	}

	@Test
	public void driverWithoutRoutePublishesOneToInvite() throws Exception {
		final JSONObject walker = TestUsers.register("小孟").login;
		final int wanted = route(walker, false);
		final JSONObject driver = TestUsers.register("老龙").login;
		driver(driver);
		inviteWindow(driver, wanted);
		// Having no route of his own, the driver gets a dialog popup instead of the route list,
		// and its OK button opens the add-route form.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return popup().getContentView().findViewById(R.id.normal_dialog_ok_button) != null;
			}
		});
		popup().getContentView().findViewById(R.id.normal_dialog_ok_button).performClick();
		Intent add = shadowOf(opened).getNextStartedActivity();
		assertEquals(AddRouteActivity.class.getName(), add.getComponent().getClassName());

		AddRouteActivity form = Robolectric.buildActivity(AddRouteActivity.class, add).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The form fills in the passenger's start name and lists the driver's one car
				// after setup, so both are waited for.
				return form.findViewById(R.id.find_passager_add_route_button) != null
						&& "国贸大厦".equals(text(form, R.id.find_passager_start_edittext))
						&& ((ListView) form.findViewById(R.id.find_passager_car_listview)).getChildCount() == 1;
			}
		});
		click(form, R.id.find_passager_add_route_button);
		// With no price typed the form refuses with a price error. The looper clock is moved on
		// two seconds before the retry with price 10.
		assertEquals("价格不合法", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		type(form, R.id.find_passage_price_eidttext, "10");
		click(form, R.id.find_passager_add_route_button);
		Intent success = waitForStart(form);
		// The success screen names the passenger and shows the user layout, since the new route
		// was made for this invite. The store then holds an invite pairing the passenger and the
		// driver.
		AddRouteSuccessActivity done = Robolectric.buildActivity(AddRouteSuccessActivity.class, success).setup().get();
		assertEquals("小孟", text(done, R.id.send_success_name_textview));
		assertTrue(done.findViewById(R.id.send_success_user_layout).isShown());
		synchronized (server.store()) {
			boolean invited = false;
			for (Store.Invite inv : server.store().invites.values()) {
				invited |= inv.passengerUid == walker.getInt("uid") && inv.driverUid == driver.getInt("uid");
			}
			assertTrue(invited);
		}
	}

	@Test
	public void applyingToFullRouteOpensFailureScreen() throws Exception {
		JSONObject owner = TestUsers.register("老康").login;
		driver(owner);
		// person_num 1 and price 0 give a single seat shown as free. start_time is a bare time
		// with no date.
		int id = post("/v2/routes/adddroute", "access_token", owner.getString("access_token"), "start_name", "国贸大厦",
				"start_lat", "39.9087", "start_lng", "116.4605", "end_name", "北京西站", "end_lat", "39.8946", "end_lng",
				"116.3220", "start_time", "23:30", "person_num", "1", "price", "0", "long_flag", "0", "desc", "")
				.getInt("route_id");
		JSONObject late = TestUsers.register("小史").login;
		TestUsers.login(late);
		ActivityController<RouteDetailNewActivity> c = detail(id);
		waitForButton("申请拼车");
		assertEquals("免费", text(c.get(), R.id.route_detail_price_textview));
		// Another passenger's apply is passed after the detail opened, filling the only seat. The
		// screen still offers applying, but the submit fails.
		decide(owner, applyFor(TestUsers.register("小洪").login, id), "pass");

		bar().findViewById(R.id.route_detail_request_button).performClick();
		popup().getContentView().findViewById(R.id.request_route_new_submit_button).performClick();
		assertEquals(ApplyRouteFailedActivity.class.getName(), waitForStart(c.get()).getComponent().getClassName());
		// The failure screen starts, and no apply is stored for the late user.
		assertEquals(null, applyStatus(id, late));
	}
}
