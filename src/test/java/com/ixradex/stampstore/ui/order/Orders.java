/*
 * Server-side setup for the order tests. Each helper calls the same transactions the screens use,
 * for the member logged in through StampApplication. A test can thus add cart lines, addresses,
 * orders and payments without going through those screens. Small UI helpers are also shared here:
 * advancing the looper clock, opening my orders from the account tab, tapping only views a user
 * could tap, and clicking list rows by their text. Every helper that calls me() needs a logged-in
 * member first.
 */
package com.ixradex.stampstore.ui.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.ui.MainActivity;

import java.io.InputStream;
import java.time.Duration;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单测试的准备：经交易直接把服务器上的会员状态摆好（购物车、收货地址、订单、付款）。
 * 这些步骤经界面的走法由各自的测试覆盖（加入购物车、地址、确认订单、支付）。
 */
public final class Orders {

	/** 邮寄：EMS */
	public static final String MAIL = "01";
	/** 网点自提 */
	public static final String PICKUP = "99";
	/**
	 * Every pickup order made by order() goes to this branch.
	 */
	public static final String BRANCH = "B110101001";

	private Orders() {
	}

	/**
	 * 下拉框像在手机上那样工作：Robolectric 默认在 setSelection(int) 时立刻、且不带所选行的视图通知
	 * OnItemSelectedListener（订单列表页 onCreate 里的 setSelection 因此空指针）；手机上是布局之后带视图通知。
	 * 测试类的 @Before 调 phoneSpinners(true)，@After 调 phoneSpinners(false)。
	 */
	public static void phoneSpinners(boolean on) {
		// This is a JVM-wide system property. Clearing it in @After keeps it from reaching other
		// test classes.
		if (on) {
			System.setProperty("robolectric.useRealSpinnerSelection", "true");
		} else {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	/** 让时间走过 ms 毫秒（应用里延后执行的步骤，如切换标签页的 200 ms、页面稍后关闭）。 */
	public static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** 已登录会员的客户号 */
	public static String me() {
		// This is only valid after a login has filled StampApplication.appCstmMsg.
		return StampApplication.appCstmMsg.cstmNo;
	}

	/** 把 num 件商品（某规格）放进购物车，返回购物车行号。 */
	public static String toCart(String merchID, String normsType, int num) throws Exception {
		// busiNo is characters 1–2 of merchID, so M6701 gives "67". One record is sent with the
		// given spec and count.
		Phone.call("JY0033", me(), new JSONObject().put("cstmNo", me()).put("busiNo", merchID.substring(1, 3))
				.put("merchID", merchID).put("recordNum", 1).put("normsType", new JSONArray().put(normsType))
				.put("merchNum", new JSONArray().put(num)));
		// The add reply is not used. The cart is read back, and the first line matching both
		// merchID and spec is returned.
		JSONObject cart = Phone.call("JY0032", me(), new JSONObject().put("cstmNo", me()));
		JSONArray ids = cart.getJSONArray("shoppingCartID");
		for (int i = 0; i < ids.length(); i++) {
			if (cart.getJSONArray("merchID").getString(i).equals(merchID)
					&& cart.getJSONArray("normsType").getString(i).equals(normsType)) {
				return ids.getString(i);
			}
		}
		throw new AssertionError("not in the cart: " + cart);
	}

	/** 新增一个默认收货地址（北京市北京市东城区），返回地址号。 */
	public static String address() throws Exception {
		// Each call adds another address. The returned id is what order() needs for MAIL.
		return Phone.call("JY0012", me(), new JSONObject().put("cstmNo", me()).put("recvName", "王小明")
				.put("provCode", "110000").put("cityCode", "110100").put("countCode", "110101")
				.put("detailAddress", "东四北大街 1 号").put("mobileNo", "13900001111").put("postCode", "100007")
				.put("isDefaultAddress", "0")).getString("addressID");
	}

	/**
	 * 下一张订单（同确认订单页：JY0037 预订单，JY0038 提交），shipMode 为 MAIL 时寄往 addressID，
	 * 为 PICKUP 时到 BRANCH 自提。商品须不要短信验证码（67、68 业务）。返回订单号。
	 */
	public static String order(String merchID, String normsType, int num, String shipMode, String addressID)
			throws Exception {
		String cart = toCart(merchID, normsType, num);
		// An empty addressID is sent for pickup. One cart line makes one pre-order, so
		// prepNumber[0] is the only one.
		JSONObject pre = Phone.call("JY0037", me(), new JSONObject().put("cstmNo", me())
				.put("busiNo", merchID.substring(1, 3)).put("addressID", addressID == null ? "" : addressID)
				.put("mergeFlag", "1").put("recordNum", "1").put("shoppingCartID", new JSONArray().put(cart)));
		String prep = pre.getJSONArray("prepNumber").getString(0);
		// Only MAIL fills the recipient fields. Any other mode gets BRANCH and empty recipient
		// fields, so PICKUP and unknown modes are sent alike.
		boolean mail = shipMode.equals(MAIL);
		JSONObject body = new JSONObject().put("orderBookNum", "1").put("prepNumber", new JSONArray().put(prep))
				.put("shipMode", new JSONArray().put(shipMode)).put("brchNo", new JSONArray().put(mail ? "" : BRANCH))
				.put("recvName", new JSONArray().put(mail ? "王小明" : ""))
				.put("detailAddress", new JSONArray().put(mail ? "东四北大街 1 号" : ""))
				.put("mobileNo", new JSONArray().put(mail ? "13900001111" : ""))
				.put("invoiceType", new JSONArray().put("0"));
		return Phone.call("JY0038", me(), body).getJSONArray("orderNo").getString(0);
	}

	/**
	 * 付清订单：JY0039 发出支付流水，再像支付网关那样发到账通知（/paid），此后服务器按已付款处理
	 * （邮寄的订单随即发货、写物流）。经界面的支付由支付页的测试覆盖。
	 */
	public static void pay(String orderNo) throws Exception {
		String seq = Phone.call("JY0039", me(), new JSONObject().put("cstmNo", me()).put("orderNoNum", "1")
				.put("recordNum", 1).put("orderNo", new JSONArray().put(orderNo)).put("payType", "61")
				.put("payMode", "01")).getString("paySeq");
		try (InputStream in = new URL(Phone.SERVER + "/paid?paySeq=" + seq).openStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// A reply without "0000" fails here, rather than later on an order that is still
			// unpaid.
			if (!reply.contains("0000")) {
				throw new AssertionError("/paid refused: " + reply);
			}
		}
	}

	/** 服务器上这张订单的详情（JY0041） */
	public static JSONObject details(String orderNo) throws Exception {
		return Phone.call("JY0041", me(), new JSONObject().put("cstmNo", me()).put("orderNo", orderNo));
	}

	/** 服务器上最新的一张订单的详情 */
	public static JSONObject lastOrder() throws Exception {
		// The first orderNo on page 1 is taken as the newest order, which the tests rely on right
		// after each submit.
		JSONObject list = Phone.call("JY0040", me(), new JSONObject().put("cstmNo", me()).put("pageCode", "1"));
		return details(list.getJSONArray("orderNo").getString(0));
	}

	/** 点“我的账户”标签页（切换在 200 ms 后），等它的请求结束。 */
	public static void myTab(MainActivity main) throws Exception {
		// Pending work is drained so the click lands on settled views. The 250 ms covers the
		// delayed switch, and the final idle lets the tab's requests finish.
		Phone.idle();
		main.findViewById(R.id.id_indicator_three).performClick();
		later(250);
		Phone.idle();
	}

	/** 在“我的账户”里点订单状态 filter（待缴费/待领取/全部订单），再点业务订单 tile，打开订单列表。 */
	public static Activity myOrders(MainActivity main, int filter, int tile) throws Exception {
		myTab(main);
		// The filter is clicked before the tile, so the list opens with that filter applied.
		main.findViewById(filter).performClick();
		main.findViewById(tile).performClick();
		Activity list = Phone.follow();
		Phone.idle();
		return list;
	}

	/** 点一个看得见、可点的视图（不可点的按钮人点不动，performClick 却照样执行，故先查）。 */
	public static void tap(View v) {
		// isShown also requires every ancestor to be visible, so a view inside a hidden panel is
		// refused.
		if (!v.isShown() || !v.isEnabled()) {
			throw new AssertionError("cannot tap " + Phone.texts(v) + " (hidden or disabled)");
		}
		v.performClick();
	}

	/** 点列表 listId 里写着 text 的那一行。 */
	public static void tapRow(Activity screen, int listId, String text) throws Exception {
		tapRow(screen.getWindow().getDecorView(), listId, text);
	}

	/** 点 root 下列表 listId 里写着 text 的那一行（对话框里的列表也可）。 */
	public static void tapRow(View root, int listId, String text) throws Exception {
		AbsListView list = (AbsListView) root.findViewById(listId);
		// The list may fill late, so the row is waited for.
		Phone.until(() -> row(list, text) != null, "a row with " + text);
		// The row is looked up again because the lambda's result is not kept. The position comes
		// from the view and the id from the adapter.
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static View row(AbsListView list, String text) {
		// Only children currently laid out are searched, so a row scrolled out of view is not
		// found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Phone.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
