/*
 * Checks the lists on the "my" tab against data seeded on the server: messages, reservation
 * rights, lottery orders, supplementary payments, and the about page. Orders used by the lists are
 * placed through MyTab.reservation so that only the list screens run through the UI. Payment goes
 * through AilPayUtils, whose answer a test sets with setAnswerPaid and the @After method resets.
 */
package com.ixradex.stampstore.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alipay.sdk.pay.AilPayUtils;
import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.ui.AboutActivity;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.order.OrderDetailsActivity;
import com.ixradex.stampstore.ui.order.OrderPayActivity;
import com.ixradex.stampstore.ui.order.Orders;

import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** “我的”标签页的列表：我的消息、预约资格、我的摇号、补款订单，以及“关于我们”。 */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	@After
	public void unpaid() {
		AilPayUtils.setAnswerPaid(null);
	}

	/** 我的消息：一页列出（含注册时的欢迎消息），点一行看标题、时间与正文；再加载一页已没有时提示 0041。 */
	@Test
	public void messagesOpenWithTitleDateAndText() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Activity list = MyTab.open(main, R.id.ll_my_message).get();
		String shown = Phone.texts(list);
		assertTrue(shown, shown.contains("春节期间发货安排") && shown.contains("2026-02-01 10:30:00")
				&& shown.contains("欢迎注册"));

		// All the messages fit on one page, so loading more gets the no-more-data toast and leaves
		// the rows as they were.
		MyTab.more(list);
		assertEquals("没有更多数据了", Phone.toast());
		assertTrue(Phone.texts(list).contains("春节期间发货安排"));

		MyTab.tapRow(list, "欢迎注册");
		Activity details = MyTab.follow().get();
		shown = Phone.texts(details);
		assertTrue(shown, shown.contains("欢迎注册") && shown.contains("欢迎您成为邮票商城会员。")
				&& !shown.contains("<p>") && Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}").matcher(shown).find());
	}

	/** 预约资格：JY0015 的每条资格，金额、上限（套）与 LOTTERYTYPE 字典里的预订方式。 */
	@Test
	public void reservationsShowTheLotteryTypeNames() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Activity list = MyTab.open(main, R.id.ll_my_prepare_qualification).get();
		String shown = Phone.texts(list);
		// Each right shows its product name with the booking-type name from the dictionary and its
		// limit in sets.
		assertTrue(shown, shown.contains("2026 年邮票年册（预订） | 摇号预订") && shown.contains("2套")
				&& shown.contains("2026 年邮票目录 | 直接预订") && shown.contains("5套"));
		// Amounts are drawn with a yuan sign and two decimals.
		assertTrue(shown, shown.contains("¥380.00") && shown.contains("¥50.00") && shown.contains("¥45.50"));
	}

	/** 我的摇号：只列出付清后待摇号（01）的新邮预订订单，未付款的不列；点一行打开订单详情。 */
	@Test
	public void lotteryOrdersListOnlyThoseAwaitingTheDraw() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		// Ten paid orders plus the one below make eleven awaiting the draw, one more than the page
		// size of 10.
		for (int i = 0; i < 10; i++) {
			MyTab.reservation(i < 5 ? "M6603" : "M6602", i < 5 ? "6" : "2", 1, true);
		}
		String waiting = MyTab.reservation("M6602", "1", 2, true);
		// An unpaid order must never appear, because only paid orders wait for the draw.
		String unpaid = MyTab.reservation("M6602", "1", 1, false);
		ActivityController<? extends Activity> controller = MyTab.open(main, R.id.ll_my_lottery);
		Activity list = controller.get();
		String shown = Phone.texts(list);
		assertTrue(shown, shown.contains(waiting) && !shown.contains(unpaid) && shown.contains("待摇号"));
		ListView rows = list.findViewById(R.id.xlistview);
		// The first page holds 10 rows; loading more brings in the eleventh.
		assertEquals(10, rows.getAdapter().getCount());
		MyTab.more(list);
		assertEquals(11, rows.getAdapter().getCount());

		MyTab.tapRow(list, waiting);
		Activity details = MyTab.follow().get();
		Phone.idle();
		assertTrue(details instanceof OrderDetailsActivity);
		shown = Phone.texts(details);
		assertTrue(shown, shown.contains(waiting) && shown.contains("《丙午年》生肖邮票（预订）"));

		// 从订单详情回来，列表从第 1 页重新加载，还能再翻页
		MyTab.cover(controller);
		MyTab.uncover(controller);
		assertEquals(10, rows.getAdapter().getCount());
		MyTab.more(list);
		assertEquals(11, rows.getAdapter().getCount());
	}

	/**
	 * 补款订单：年册按核定价多出的差额待补款，只有它有“去支付”（退款行没有）；支付发出 JY0039（订单数 1），
	 * 支付宝替身答未支付时按钮恢复、补款仍待处理；答已支付时打开支付成功页，补款完成。
	 */
	@Test
	public void supplementaryPaymentIsPaidFromTheList() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		String me = Orders.me();
		// Gives the member a name and certificate number before the yearbook is reserved.
		Phone.call("JY0007", me, new JSONObject().put("cstmNo", me).put("cstmName", "张三")
				.put("certNo", "11010119900307663X"));
		String yearbook = MyTab.reservation("M6601", "6", 1, true);
		String cancelled = MyTab.reservation("M6602", "1", 1, true);
		// Cancelling the second order gives the list a refund row beside the supplement row.
		Phone.call("JY0042", me, new JSONObject().put("cstmNo", me).put("orderNo", cancelled).put("cancelReason", "不想要了"));

		Activity list = MyTab.open(main, R.id.ll_my_back_filling_money).get();
		String shown = Phone.texts(list);
		assertTrue(shown, shown.contains(yearbook + " | 待处理") && shown.contains("补款金额 | ¥18.00")
				&& shown.contains(cancelled + " | 已完成") && shown.contains("退款金额 | ¥1.20"));
		// Null, because inRow found the refund row but no pay button in it.
		assertNull(MyTab.inRow(list, cancelled, "去支付"));

		MyTab.inRow(list, yearbook, "去支付").performClick();
		Phone.idle();
		// No answer is set yet, so payment ends with the cancelled tip.
		Phone.until(() -> Phone.dialog().contains("支付已取消"), "the unpaid answer");
		Phone.tapDialog("确认");
		// The button is enabled again after the failed payment and the supplement stays at 01.
		assertTrue(MyTab.inRow(list, yearbook, "去支付").isEnabled());
		assertEquals("01", Orders.details(yearbook).getString("changeStatus"));

		// The answer carries 18.00, the supplement amount shown in the list.
		AilPayUtils.setAnswerPaid("18.00");
		MyTab.inRow(list, yearbook, "去支付").performClick();
		Activity done = MyTab.follow().get();
		assertTrue(done instanceof OrderPayActivity);
		assertTrue(Phone.texts(done), Phone.texts(done).contains("支付成功，支付金额：¥18.00"));
		// A successful payment closes the list and opens the pay-success screen.
		assertTrue(list.isFinishing());
		JSONObject order = Orders.details(yearbook);
		assertEquals("02", order.getString("changeStatus"));
		// The 398.00 expected here is the earlier payment plus the 18.00 just paid, which leaves
		// 380.00 for the first payment.
		assertEquals("398.00", order.getString("hasPayMoney"));
	}

	/** 关于我们（宿主按类名打开，应用里没有入口）：版本号、更新日期与配置里的简介和版权。 */
	@Test
	public void aboutShowsVersionDateAndConfiguredTexts() throws Exception {
		Phone.start();
		// The about page has no entry in the app, so the test builds it directly after
		// Phone.start.
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String shown = Phone.texts(about);
		assertTrue(shown, shown.contains("关于我们") && shown.contains("版本号: | 1.0")
				&& Pattern.compile("更新日期: \\| \\d{4}-\\d{2}-\\d{2}").matcher(shown).find());
		assertTrue(shown, shown.contains("邮票商城是集邮爱好者选购新邮预订") && shown.contains("Copyright © 2026 邮票商城 版权所有"));
		// No text reads null, so every configured value was found.
		assertFalse(shown, shown.contains("null"));
	}
}
