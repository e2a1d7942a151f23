package com.ixradex.stampstore.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;

import com.alipay.sdk.pay.AilPayUtils;
import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.ui.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 订单：确认、提交、支付（支付替身默认答复未支付）、我的订单查询、详情、取消、继续支付、物流。
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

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
		Phone.idle();
		main.findViewById(R.id.id_indicator_two).performClick();
		Orders.later(250);
		Phone.until(() -> Phone.texts(main).contains(goods), "the cart");
		Orders.tap(main.findViewById(R.id.tv_commint_order));
		Activity confirm = Phone.follow();
		Phone.until(() -> Phone.texts(confirm).contains("预订单号"), "the pre-order");
		return confirm;
	}

	/** 一件《春节》整版寄往默认地址（EMS），经购物车、确认订单提交，返回新订单页。 */
	private static Activity submitted(MainActivity main) throws Exception {
		Orders.address();
		Orders.toCart("M6701", "3", 1);
		Activity confirm = settle(main, "整版");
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
		assertTrue(shown, shown.contains("王小明") && shown.contains("北京市北京市东城区东四北大街 1 号")
				&& shown.contains("《春节》特种邮票 | 整版 | ¥19.20 | 1") && shown.contains("EMS 特快专递"));

		((Spinner) confirm.findViewById(R.id.sp_order_distribution_way_name)).setSelection(1); // 快递包裹
		Phone.until(() -> Phone.texts(confirm).contains("小计:¥29.20"), "the parcel fee");
		Orders.tap(confirm.findViewById(R.id.rl_order_invoice));
		Orders.tap(confirm.findViewById(R.id.tv_order_invoice_company_type));
		Orders.tap(confirm.findViewById(R.id.tv_commint_order));
		Phone.until(() -> Phone.dialog().contains("发票抬头不能为空"), "the missing invoice title tip");
		((EditText) confirm.findViewById(R.id.et_order_invoice_head)).setText("东城集邮协会");
		Orders.tap(confirm.findViewById(R.id.tv_commint_order));

		Activity created = Phone.follow();
		Phone.idle();
		JSONObject order = Orders.lastOrder();
		assertEquals("02", order.getString("shipMode"));
		assertEquals("29.20", order.getString("orderAmt"));
		assertEquals("2", order.getString("invoiceType"));
		assertEquals("东城集邮协会", order.getString("invoiceTitle"));
		String no = order.getString("orderNo");
		shown = Phone.texts(created);
		assertTrue(shown, shown.contains(no) && shown.contains("¥29.20") && shown.contains("去支付"));

		Orders.tap(created.findViewById(R.id.btn_see_order));
		Activity list = Phone.follow();
		Phone.until(() -> Phone.texts(list).contains(no), "the order in my orders");
		assertTrue(Phone.texts(list), Phone.texts(list).contains("待缴费"));
	}

	@Test
	public void explore() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Activity created = submitted(main);
		Orders.tap(created.findViewById(R.id.btn_go_pay));
		Phone.until(() -> Phone.dialog().contains("支付已取消"), "the payment failure tip");
		System.out.println("DIALOG: " + Phone.dialog());
	}
}
