/*
 * Holds the steps the "my"-tab list tests share. Robolectric records started activities instead of
 * running them, so follow waits for the next recorded intent and builds that activity itself,
 * while cover and uncover stop and restart the screen left behind the same way a real return
 * would. deliver, tapRow and inRow work on the screens built this way, and the server helpers seed
 * addresses and reservation orders without going through the UI.
 */
package com.ixradex.stampstore.ui.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.order.Orders;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * “我的”标签页各列表测试共用的几步：从“我的”点进页面，跟着打开的页面走并保留其生命周期
 * （离开时停下、回来时 onRestart），把子页面的结果交回父页面，点列表行。
 */
final class MyTab {

	private MyTab() {
	}

	/** 在首页的“我的”标签页上点 entry，等打开的页面加载完。 */
	static ActivityController<? extends Activity> open(MainActivity main, int entry) throws Exception {
		tab(main, R.id.id_indicator_three);
		main.findViewById(entry).performClick();
		ActivityController<? extends Activity> c = follow();
		// The returned screen has already run its first requests.
		Phone.idle();
		return c;
	}

	/** 点首页底部的标签（首页在 200 毫秒后才切换过去），等它的请求结束。 */
	static void tab(MainActivity main, int indicator) throws InterruptedException {
		main.findViewById(indicator).performClick();
		// 300 ms of main-looper time passes the home screen's 200 ms delay, so the tab is showing
		// before Phone.idle waits for its requests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Phone.idle();
	}

	/** 等应用打开下一个页面，建起它（create、start、resume、显示），返回它的控制器。 */
	static ActivityController<? extends Activity> follow() throws Exception {
		// The one-slot array lets the polling lambda hand the found intent back out.
		final Intent[] next = new Intent[1];
		Phone.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				"a new screen");
		// The class comes from the intent's component name, so explicit intents built by class or
		// by name both work.
		Class<? extends Activity> c = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, next[0]).setup();
	}

	/** 页面被新页面盖住：暂停、停下。 */
	static void cover(ActivityController<? extends Activity> c) {
		// Stopping the screen is what makes the later restart call onRestart, where the lists
		// reset their page.
		c.pause().stop();
	}

	/** 盖住它的页面关了，回到这个页面：onRestart、onStart、onResume。 */
	static void uncover(ActivityController<? extends Activity> c) throws InterruptedException {
		c.restart().resume();
		Phone.idle();
	}

	/** 子页面关掉时把它 setResult 的结果交给父页面的 onActivityResult。 */
	static void deliver(Activity parent, Activity child) {
		// Takes the request the parent recorded with startActivityForResult, so the result carries
		// the parent's own intent and request.
		ShadowActivity.IntentForResult asked = shadowOf(parent).getNextStartedActivityForResult();
		shadowOf(parent).receiveResult(asked.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** 点列表底部的“点击加载更多”，等下一页到。 */
	static void more(Activity list) throws InterruptedException {
		// The footer is found by its text anywhere in the window.
		Phone.find(list.getWindow().getDecorView(), "点击加载更多").performClick();
		Phone.idle();
	}

	/** 列表里显示着 label 的那一行，像人点它一样点。 */
	static void tapRow(Activity a, String label) {
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (Phone.texts(row).contains(label)) {
				// Child index i counts from the first visible row, so the adapter position adds
				// getFirstVisiblePosition.
				list.performItemClick(row, list.getFirstVisiblePosition() + i, i);
				return;
			}
		}
		throw new AssertionError("no row with " + label + " in " + Phone.texts(list));
	}

	/** 显示着 label 的那一行里写着 button 的视图。 */
	static View inRow(Activity a, String label, String button) {
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (Phone.texts(row).contains(label)) {
				// Can be null: MyListsTest expects null for a row that has no such button.
				return Phone.find(row, button);
			}
		}
		throw new AssertionError("no row with " + label + " in " + Phone.texts(list));
	}

	/** 会员在服务器上的收货地址（JY0011 第一页）。 */
	static JSONObject addresses(String cstmNo) throws Exception {
		// Reads only page 1 with 10 rows per page, so at most ten addresses are returned.
		return Phone.call("JY0011", cstmNo, new JSONObject().put("cstmNo", cstmNo).put("isDefaultAddress", "0")
				.put("pageCode", "1").put("pageNum", "10"));
	}

	/** 经服务器给会员加一个收货地址（新增地址本身由 AddressTest 经界面走）。 */
	static void addAddress(String cstmNo, String name, String mobile, String detail, boolean isDefault)
			throws Exception {
		// Every seeded address gets the same province, city, county and postcode; isDefault true
		// is sent as "0" and false as "1".
		Phone.call("JY0012", cstmNo, new JSONObject().put("cstmNo", cstmNo).put("recvName", name)
				.put("provCode", "440000").put("cityCode", "440100").put("countCode", "440104")
				.put("detailAddress", detail).put("mobileNo", mobile).put("postCode", "510030")
				.put("isDefaultAddress", isDefault ? "0" : "1"));
	}

	/**
	 * 经服务器下一张新邮预订（66）订单：放进购物车、预订单（JY0037）、短信验证码、到 Orders.BRANCH 自提提交
	 * （JY0038）；paid 时再付清（Orders.pay：支付流水与到账通知）。确认订单与支付经界面的走法由订单的测试覆盖。
	 */
	static String reservation(String merchID, String normsType, int num, boolean paid) throws Exception {
		String me = Orders.me();
		String cart = Orders.toCart(merchID, normsType, num);
		// The pre-order returns the prepNumber that the submit below needs.
		JSONObject pre = Phone.call("JY0037", me, new JSONObject().put("cstmNo", me).put("busiNo", "66")
				.put("mergeFlag", "1").put("recordNum", "1").put("shoppingCartID", new JSONArray().put(cart)));
		String mobile = StampApplication.appCstmMsg.mobileNo;
		// A code is requested first so that Phone.sms can return it for the submit.
		Phone.call("JY0053", me, new JSONObject().put("mobileNo", mobile));
		JSONObject body = new JSONObject().put("orderBookNum", "1")
				.put("prepNumber", new JSONArray().put(pre.getJSONArray("prepNumber").getString(0)))
				.put("shipMode", new JSONArray().put(Orders.PICKUP)).put("brchNo", new JSONArray().put(Orders.BRANCH))
				.put("invoiceType", new JSONArray().put("0")).put("verificationCode", Phone.sms(mobile));
		// The submit returns an array of order numbers; with one pre-order only the first one is
		// used.
		String orderNo = Phone.call("JY0038", me, body).getJSONArray("orderNo").getString(0);
		if (paid) {
			Orders.pay(orderNo);
		}
		return orderNo;
	}
}
