/*
 * Robolectric tests of the order screens: confirming and submitting from the cart, pickup with a
 * branch and SMS code, the branch picker, paying, my-orders search and paging, details,
 * cancelling, continued payment and logistics. Most setup goes straight to the server through
 * Orders, so each test drives only the screen it checks. Each test asserts on both the screen text
 * and the server's order record. Payment answers unpaid unless AilPayUtils.setAnswerPaid gives an
 * amount. The hooks reset that answer and the spinner mode after each test, so neither leaks into
 * the next.
 */
package com.ixradex.stampstore.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alipay.sdk.pay.AilPayUtils;
import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * 订单：确认、提交、支付（支付替身默认答复未支付）、我的订单查询、详情、取消、继续支付、物流。
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * This must run before any screen is created, since the order list's onCreate calls
	 * setSelection.
	 */
	@Before
	public void spinnersAsOnAPhone() {
		Orders.phoneSpinners(true);
	}

	@After
	public void paymentAnswersUnpaidAgain() {
		AilPayUtils.setAnswerPaid(null);
		Orders.phoneSpinners(false);
	}

	/** 点购物车标签页，等它列出 goods，点“去结算”，等确认订单页的预订单。 */
	private static Activity settle(MainActivity main, String goods) throws Exception {
		// The main screen's startup work is drained first. The tab switch is delayed, so 250 ms of
		// looper time passes before waiting for the cart to list the goods.
		Phone.idle();
		main.findViewById(R.id.id_indicator_two).performClick();
		Orders.later(250);
		Phone.until(() -> Phone.texts(main).contains(goods), "the cart");
		Orders.tap(main.findViewById(R.id.tv_commint_order));
		Activity confirm = Phone.follow();
		// The pre-order number on screen shows that the confirm screen received its reply.
		Phone.until(() -> Phone.texts(confirm).contains("预订单号"), "the pre-order");
		return confirm;
	}

	/** 一件《春节》整版寄往默认地址（EMS），经购物车、确认订单提交，返回新订单页。 */
	private static Activity submitted(MainActivity main) throws Exception {
		Orders.address();
		Orders.toCart("M6701", "3", 1);
		Activity confirm = settle(main, "整版");
		// 39.20 is the 19.20 item plus 20.00 EMS freight. Waiting for it makes sure the fee reply
		// arrived before submitting.
		Phone.until(() -> Phone.texts(confirm).contains("小计:¥39.20"), "the EMS fee");
		Orders.tap(confirm.findViewById(R.id.tv_commint_order));
		Activity created = Phone.follow();
		Phone.idle();
		return created;
	}

	@Test
	public void confirmSubmitsTheChosenShipModeAndInvoiceThenSeeOrderListsIt() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Orders.address();
		Orders.toCart("M6701", "3", 1);
		Activity confirm = settle(main, "整版");
		Phone.until(() -> Phone.texts(confirm).contains("小计:¥39.20"), "the EMS fee");
		String shown = Phone.texts(confirm);
		// Checks the default address, the item row and EMS as the preselected mode.
		assertTrue(shown, shown.contains("王小明") && shown.contains("北京市北京市东城区东四北大街 1 号")
				&& shown.contains("《春节》特种邮票 | 整版 | ¥19.20 | 1") && shown.contains("EMS 特快专递"));

		((Spinner) confirm.findViewById(R.id.sp_order_distribution_way_name)).setSelection(1); // 快递包裹
		// Spinner index 1 is parcel post. The subtotal drops from 39.20 to 29.20, so freight on
		// the 19.20 item falls from 20.00 to 10.00.
		Phone.until(() -> Phone.texts(confirm).contains("小计:¥29.20"), "the parcel fee");
		// The company invoice type is chosen with an empty title, and submission must be blocked
		// with a tip.
		Orders.tap(confirm.findViewById(R.id.rl_order_invoice));
		Orders.tap(confirm.findViewById(R.id.tv_order_invoice_company_type));
		Orders.tap(confirm.findViewById(R.id.tv_commint_order));
		Phone.until(() -> Phone.dialog().contains("发票抬头不能为空"), "the missing invoice title tip");
		Phone.tapDialog("确认");
		((EditText) confirm.findViewById(R.id.et_order_invoice_head)).setText("东城集邮协会");
		// The title is filled in only after the empty-title check, and the order is then accepted.
		Orders.tap(confirm.findViewById(R.id.tv_commint_order));

		Activity created = Phone.follow();
		Phone.idle();
		JSONObject order = Orders.lastOrder();
		// On the server, the parcel choice is shipMode "02" and the company type chosen above is
		// invoiceType "2".
		assertEquals("02", order.getString("shipMode"));
		assertEquals("29.20", order.getString("orderAmt"));
		assertEquals("2", order.getString("invoiceType"));
		assertEquals("东城集邮协会", order.getString("invoiceTitle"));
		String no = order.getString("orderNo");
		shown = Phone.texts(created);
		assertTrue(shown, shown.contains(no) && shown.contains("¥29.20") && shown.contains("去支付"));

		// See-order opens my orders, where the new unpaid order is listed as awaiting payment.
		Orders.tap(created.findViewById(R.id.btn_see_order));
		Activity list = Phone.follow();
		Phone.until(() -> Phone.texts(list).contains(no), "the order in my orders");
		assertTrue(Phone.texts(list), Phone.texts(list).contains("待缴费"));
	}

	@Test
	public void pickupOrderNeedsABranchAndTheSmsCode() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Orders.toCart("M6602", "1", 2);
		Activity confirm = settle(main, "单枚");
		// This item comes up with pickup as its mode, so submitting with no branch chosen gives a
		// tip.
		Phone.until(() -> Phone.texts(confirm).contains("网点自提"), "the pickup mode");
		Orders.tap(confirm.findViewById(R.id.tv_commint_order));
		Phone.until(() -> Phone.dialog().contains("自提网点不能为空"), "the missing branch tip");
		Phone.tapDialog("确认");

		Orders.tap(confirm.findViewById(R.id.rl_order_to_the_point));
		Activity points = Phone.follow();
		Orders.tapRow(points, R.id.xlistview, "北京西城邮局自提点");
		// The branch picker was started for a result. Its result Intent is handed back by hand,
		// matched by the Intent the confirm screen started.
		shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(points).getResultIntent());
		assertTrue(Phone.texts(confirm), Phone.texts(confirm).contains("北京西城邮局自提点"));

		Orders.tap(confirm.findViewById(R.id.tv_commint_order));
		Phone.until(() -> Phone.dialog().contains("请先获取短信验证码"), "the get-code-first tip");
		Phone.tapDialog("确认");
		// The member's own mobile is typed and a code requested. The wrong code "000000" is then
		// refused by the server, and the screen stays open.
		String mobile = StampApplication.appCstmMsg.mobileNo;
		((EditText) confirm.findViewById(R.id.et_order_authenticationNumber)).setText(mobile);
		Orders.tap(confirm.findViewById(R.id.tv_get_mobileverity));
		Phone.idle();
		((EditText) confirm.findViewById(R.id.et_mobileverity)).setText("000000");
		Orders.tap(confirm.findViewById(R.id.tv_commint_order));
		Phone.until(() -> Phone.dialog().contains("短信验证码不正确"), "the server's refusal");
		Phone.tapDialog("确认");
		assertFalse(confirm.isFinishing());

		((EditText) confirm.findViewById(R.id.et_mobileverity)).setText(Phone.sms(mobile));
		// With the code from Phone.sms for that mobile, the order goes through.
		Orders.tap(confirm.findViewById(R.id.tv_commint_order));
		Activity created = Phone.follow();
		Phone.idle();
		JSONObject order = Orders.lastOrder();
		// Pickup is stored as shipMode "99" with the branch chosen above, and 2.40 is the amount
		// for the two items.
		assertEquals("99", order.getString("shipMode"));
		assertEquals("B110102001", order.getString("brchNo"));
		assertEquals("2.40", order.getString("orderAmt"));
		assertTrue(Phone.texts(created), Phone.texts(created).contains(order.getString("orderNo")));
	}

	@Test
	public void pickupBranchesListOnceAndReopenOnTheChosenCity() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Orders.toCart("M6602", "1", 1);
		Activity confirm = settle(main, "单枚");
		Orders.tap(confirm.findViewById(R.id.rl_order_to_the_point));
		Activity points = Phone.follow();
		// After a row is tapped, the picker lists three branches for the default province.
		Orders.tapRow(points, R.id.xlistview, "北京朝阳集邮门市部");
		Phone.idle();
		assertEquals(Phone.texts(points), 3, ((ListView) points.findViewById(R.id.xlistview)).getAdapter().getCount());
		((Spinner) points.findViewById(R.id.sp_province)).setSelection(2); // 广东省
		// Choosing province index 2 reloads the rows for that province.
		Orders.tapRow(points, R.id.xlistview, "广州越秀邮局自提点");
		((Spinner) points.findViewById(R.id.sp_city)).setSelection(1); // 深圳市
		Orders.tapRow(points, R.id.xlistview, "深圳福田邮局自提点");
		// The last chosen branch is handed back to the confirm screen, so the picker can reopen on
		// it.
		shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(points).getResultIntent());

		Orders.tap(confirm.findViewById(R.id.rl_order_to_the_point));
		Activity again = Phone.follow();
		Orders.tapRow(again, R.id.xlistview, "深圳福田邮局自提点");
		Phone.idle();
		// On reopening, the list is narrowed to the city chosen last, which has one branch.
		assertEquals(Phone.texts(again), 1, ((ListView) again.findViewById(R.id.xlistview)).getAdapter().getCount());
	}

	@Test
	public void payingTheNewOrderFailsUnpaidAndContinueShoppingOpensHome() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Activity created = submitted(main);
		// With the default unpaid answer, paying shows the cancelled tip.
		Orders.tap(created.findViewById(R.id.btn_go_pay));
		Phone.until(() -> Phone.dialog().contains("支付已取消"), "the payment failure tip");
		Phone.tapDialog("确认");
		// The button stays enabled for another try, and the order stays unpaid with payStatus "01"
		// and dealStatus "02".
		assertTrue(created.findViewById(R.id.btn_go_pay).isEnabled());
		JSONObject order = Orders.lastOrder();
		assertEquals("01", order.getString("payStatus"));
		assertEquals("02", order.getString("dealStatus"));

		// settle() left the main screen on tab 1, the cart. Continue shopping finishes the created
		// screen and switches the main screen to tab 0.
		ViewPager tabs = (ViewPager) main.findViewById(R.id.id_viewpager);
		assertEquals(1, tabs.getCurrentItem());
		Orders.tap(created.findViewById(R.id.btn_back_home_goshopping));
		Phone.idle();
		assertTrue(created.isFinishing());
		assertEquals(0, tabs.getCurrentItem());
	}

	@Test
	public void paidOrderShowsTheSuccessPageWithTheAmountAndLikes() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Activity created = submitted(main);
		// The paid answer has to be set before tapping pay, and 39.20 matches the EMS order's
		// amount.
		AilPayUtils.setAnswerPaid("39.20");
		Orders.tap(created.findViewById(R.id.btn_go_pay));
		Activity paid = Phone.follow();
		Phone.until(() -> Phone.texts(paid).contains("集邮活页册"), "you may like");
		String shown = Phone.texts(paid);
		assertTrue(shown, shown.contains("支付成功，支付金额：¥39.20"));
		// 猜你喜欢按所买商品的业务与商品来：同业务的在前，不含所买的这件
		assertFalse(shown, shown.contains("《春节》特种邮票"));
		JSONObject order = Orders.lastOrder();
		// A paid mailed order has payStatus "02" and dealStatus "04".
		assertEquals("02", order.getString("payStatus"));
		assertEquals("04", order.getString("dealStatus"));
	}

	@Test
	public void myOrdersSearchByBusinessNumberStatusAndPeriodWithPaging() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		List<String> retail = new ArrayList<>();
		// Eleven retail orders of M6701 (business "67") are created, newest last.
		for (int i = 0; i < 11; i++) {
			retail.add(Orders.order("M6701", "1", 1, Orders.PICKUP, null));
		}
		// One stamp order of M6803 (business "68") is added. The oldest retail order is then
		// cancelled straight on the server.
		String stamp = Orders.order("M6803", "1", 1, Orders.PICKUP, null);
		// 一张已取消的（取消经界面由取消的测试走）
		Phone.call("JY0042", Orders.me(), new JSONObject().put("cstmNo", Orders.me()).put("orderNo", retail.get(0))
				.put("cancelReason", "不想买了"));

		Activity list = Orders.myOrders(main, R.id.tv_my_all_order, R.id.ll_my_retail_order);
		ListView rows = (ListView) list.findViewById(R.id.xlistview);
		// Pages hold ten rows, newest first, so page one has retail[10] but not retail[0]. The
		// stamp order is absent because the list shows only the retail business.
		Phone.until(() -> rows.getChildCount() == 10, "the first page");
		String shown = Phone.texts(list);
		assertTrue(shown, shown.contains(retail.get(10)) && !shown.contains(retail.get(0)) && !shown.contains(stamp));
		// Load-more brings in the eleventh row, the cancelled one. The footer then hides because
		// nothing is left to load.
		Orders.tap(list.findViewById(R.id.pull_to_load_text)); // 点击加载更多
		Phone.until(() -> rows.getChildCount() == 11, "the second page");
		assertTrue(Phone.texts(list), Phone.texts(list).contains(retail.get(0) + " | 已取消"));
		assertFalse(Phone.texts(list), list.findViewById(R.id.pull_to_load_text).isShown());

		EditText number = (EditText) list.findViewById(R.id.et_orderNo);
		// A number search narrows the list to one row.
		number.setText(retail.get(5));
		Orders.tap(list.findViewById(R.id.btn_confirm));
		Phone.until(() -> rows.getChildCount() == 1 && Phone.texts(rows).contains(retail.get(5)), "the one order");
		// The field is cleared again, so it does not restrict the later searches.
		number.setText("");

		// The status filter alone, set to cancelled, finds the one cancelled order.
		Orders.tap(list.findViewById(R.id.tv_orderstatus));
		Orders.tapRow(list, R.id.gridview_type, "已取消");
		Orders.tap(list.findViewById(R.id.btn_confirm));
		Phone.until(() -> rows.getChildCount() == 1 && Phone.texts(rows).contains(retail.get(0) + " | 已取消"),
				"the cancelled order");

		Orders.tap(list.findViewById(R.id.tv_orderstatus));
		Orders.tapRow(list, R.id.gridview_type, "全部");
		((Spinner) list.findViewById(R.id.sp_title)).setSelection(2); // 集邮商品
		// With status back at all, business index 2 leaves only the M6803 order.
		Phone.until(() -> rows.getChildCount() == 1 && Phone.texts(rows).contains(stamp), "the stamp order");
		Orders.tap(list.findViewById(R.id.tv_month));
		// The month filter still shows today's order. Its row ends with today's date in
		// yyyy-MM-dd.
		Phone.until(() -> rows.getChildCount() == 1 && Phone.texts(rows).contains(stamp + " | 待缴费 | 下单日期： | "
				+ new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())), "this month's order");
	}

	@Test
	public void myOrdersRowsGoAsSoonAsAnotherBusinessIsChosen() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Orders.order("M6701", "1", 1, Orders.PICKUP, null);
		Activity list = Orders.myOrders(main, R.id.tv_my_all_order, R.id.ll_my_retail_order);
		ListView rows = (ListView) list.findViewById(R.id.xlistview);
		// The single retail order must be listed before the business is switched.
		Phone.until(() -> rows.getChildCount() == 1, "the order");
		((Spinner) list.findViewById(R.id.sp_title)).setSelection(2); // 集邮商品：没有订单
		Orders.later(50); // 应答到来之前画的几帧里，旧行不再可点
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void orderDetailsShowTheShippedOrderAndItsLogistics() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		// A mailed order of M6701 spec 3 goes to a freshly added address.
		String no = Orders.order("M6701", "3", 1, Orders.MAIL, Orders.address());
		Orders.pay(no); // 付清后替身立即寄出，写下物流
		Activity list = Orders.myOrders(main, R.id.tv_my_all_order, R.id.ll_my_retail_order);
		Orders.tapRow(list, R.id.xlistview, no);
		Activity details = Phone.follow();
		Phone.idle();
		String shown = Phone.texts(details);
		// Every fragment must appear. The item's 19.20 plus 20.00 freight gives the 39.20 paid.
		for (String part : new String[] { no, "邮票零售", "已发货", "已支付", "¥39.20", "EMS 特快专递", "收件人：王小明",
				"收货地址：东四北大街 1 号", "《春节》特种邮票 | 整版 | ¥19.20 | 1件", "运费:¥20.00", "小计:¥19.20", "申请投诉", "查看物流",
				"申请换货" }) {
			assertTrue(part + " in " + shown, shown.contains(part));
		}
		// A paid, shipped order offers neither continue-pay nor cancel.
		assertFalse(shown, shown.contains("继续支付") || shown.contains("取消订单"));

		Orders.tap(details.findViewById(R.id.tv_seesLogistics));
		Activity logistics = Phone.follow();
		String track = Phone.texts(logistics);
		// Track entries are listed newest first, so the dispatch line comes before the accepted
		// line.
		assertTrue(track, track.contains(no) && track.indexOf("已发出，正在运往收件地") < track.indexOf("已收寄")
				&& track.contains("北京邮政速递物流中心：已收寄"));
	}

	@Test
	public void cancelOrderNeedsAReasonThenDetailsShowItCancelled() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		// A pickup order of M6801 spec 5 is found under awaiting-payment in the stamp business.
		String no = Orders.order("M6801", "5", 1, Orders.PICKUP, null);
		Activity list = Orders.myOrders(main, R.id.tv_my_prepare_pay, R.id.ll_my_stamp_order);
		Orders.tapRow(list, R.id.xlistview, no);
		Activity details = Phone.follow();
		Phone.idle();
		String shown = Phone.texts(details);
		assertTrue(shown, shown.contains("待缴费") && shown.contains("继续支付") && shown.contains("取消订单")
				&& shown.contains("自提网点：北京东城邮局自提点"));

		Orders.tap(details.findViewById(R.id.tv_cancelOrder));
		// The decor view is taken right after the tap, from the latest dialog, which is the
		// reasons dialog.
		View reasons = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Phone.until(() -> Phone.dialog().contains("其他原因"), "the cancel reasons");
		// Confirming with no reason must give the reason toast.
		Orders.tap(reasons.findViewById(R.id.tv_confirm));
		Phone.until(() -> Phone.toast().equals("请输入取消原因"), "the reason tip");
		Orders.tapRow(reasons, R.id.xlistview, "其他原因");
		((EditText) reasons.findViewById(R.id.et_cancelReason)).setText("买重了");
		// With "other reason" chosen and a reason typed, the cancel goes through.
		Orders.tap(reasons.findViewById(R.id.tv_confirm));
		// The details reload after cancelling. Both the toast and the new status are waited for.
		Phone.until(() -> Phone.toast().equals("订单成功取消.") && Phone.texts(details).contains("已取消"), "the reload");
		shown = Phone.texts(details);
		assertFalse(shown, shown.contains("继续支付") || shown.contains("取消订单"));
		// The server records the cancelled order as dealStatus "10".
		assertEquals("10", Orders.details(no).getString("dealStatus"));
	}

	@Test
	public void continuePayingFromDetailsFailsUnpaidThenPaidShowsTheSuccessPage() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		// Two of M6801 spec 5 come to the 16.00 that the paid answer gives later.
		String no = Orders.order("M6801", "5", 2, Orders.PICKUP, null);
		Activity list = Orders.myOrders(main, R.id.tv_my_prepare_pay, R.id.ll_my_stamp_order);
		Orders.tapRow(list, R.id.xlistview, no);
		Activity details = Phone.follow();
		Phone.idle();
		View pay = details.findViewById(R.id.tv_payOrder);
		Orders.tap(pay);
		Phone.until(() -> Phone.dialog().contains("支付已取消"), "the payment failure tip");
		// This is checked while the tip is still up: a failed payment leaves payStatus "01".
		assertEquals("01", Orders.details(no).getString("payStatus"));
		Phone.tapDialog("确认");
		assertTrue(pay.isEnabled());

		// The paid amount 16.00 matches the order's amount, which the success page then shows.
		AilPayUtils.setAnswerPaid("16.00");
		Orders.tap(pay);
		Activity paid = Phone.follow();
		Phone.until(() -> Phone.texts(paid).contains("2025 年邮票年册"), "you may like");
		String shown = Phone.texts(paid);
		assertTrue(shown, shown.contains("支付成功，支付金额：¥16.00"));
		// 猜你喜欢先列这张订单所属业务（集邮商品）的商品，而不是商品目录最前面的新邮预订
		assertTrue(shown, shown.contains("猜你喜欢 | 《丝绸之路》小型张"));
		JSONObject order = Orders.details(no);
		assertEquals("02", order.getString("payStatus"));
		// A paid pickup order ends at dealStatus "09", unlike "04" for the mailed order above.
		assertEquals("09", order.getString("dealStatus"));
	}
}
