/*
 * Robolectric tests of complaints: filing one from an order's details, including its field checks;
 * paging through the member's complaint list; opening and withdrawing one; and reloading the list
 * after a failed load. Orders and extra complaints are set up on the server through Orders and
 * complain, while the screens are driven through the UI. The before and after hooks switch spinner
 * behaviour for each test, and the after hook also restores the server address that the
 * failed-load test changes.
 */
package com.ixradex.stampstore.ui.complaint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.order.Orders;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 投诉：从订单详情投诉、我的投诉（分页）、投诉详情、撤销投诉。
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

	/**
	 * Switches Orders' spinner mode on before each test; the after hook turns it off again.
	 */
	@Before
	public void spinnersAsOnAPhone() {
		Orders.phoneSpinners(true);
	}

	@After
	public void serverBack() {
		Orders.phoneSpinners(false);
		// Restores the server address even when a test fails midway, so a changed address does not
		// carry into later tests.
		System.setProperty("stampstore.server", Phone.SERVER);
	}

	/** 在服务器上给订单 no 记一条投诉（投诉经界面由第一个测试走）。 */
	private static void complain(String no, String content) throws Exception {
		// The contact name is sent empty, and the phone is the logged-in member's mobile number.
		Phone.call("JY0059", Orders.me(), new JSONObject().put("cstmNo", Orders.me()).put("orderNo", no)
				.put("cstmName", "").put("cstmPhone", StampApplication.appCstmMsg.mobileNo)
				.put("complaintContent", content));
	}

	/** 在“我的账户”里点“投诉建议”，打开我的投诉（留着 controller，好让页面离开后再回来）。 */
	private static ActivityController<ComplaintListActivity> myComplaints(MainActivity main) throws Exception {
		Orders.myTab(main);
		main.findViewById(R.id.ll_my_complaint).performClick();
		// A one-element array lets the polling lambda store the started intent, because a lambda
		// cannot assign a local variable.
		Intent[] next = new Intent[1];
		Phone.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				"my complaints");
		// The list activity is built from that intent with Robolectric rather than followed, so
		// the test keeps a controller it can drive through pause, stop, restart and resume.
		return Robolectric.buildActivity(ComplaintListActivity.class, next[0]).setup();
	}

	/** 离开页面再回来（如看完投诉详情返回）：onRestart 清空列表，500 ms 后从第一页重新加载。 */
	private static void comeBack(ActivityController<ComplaintListActivity> list) throws Exception {
		// Runs the lifecycle steps in the order Android uses when a stopped activity returns.
		// Orders.later(600) lets the 500 ms delayed reload fire, and idle then handles its reply.
		list.pause().stop().restart().resume();
		Orders.later(600);
		Phone.idle();
	}

	@Test
	public void complaintFromOrderDetailsChecksItsFieldsThenListsIt() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		String no = Orders.order("M6701", "3", 1, Orders.MAIL, Orders.address());
		Orders.pay(no);
		Activity orders = Orders.myOrders(main, R.id.tv_my_all_order, R.id.ll_my_retail_order);
		Orders.tapRow(orders, R.id.xlistview, no);
		Activity details = Phone.follow();
		Phone.idle();
		Orders.tap(details.findViewById(R.id.tv_complaintOrder));
		Activity apply = Phone.follow();
		String mobile = StampApplication.appCstmMsg.mobileNo;
		EditText phone = (EditText) apply.findViewById(R.id.et_mobileno);
		// The apply screen must open with the order number shown and the phone field prefilled
		// with the member's mobile number.
		assertTrue(Phone.texts(apply), Phone.texts(apply).contains(no) && phone.getText().toString().equals(mobile));

		// Validation is checked in this order: empty phone, malformed phone, then empty content.
		// Each tip is dismissed before the next attempt.
		phone.setText("");
		Orders.tap(apply.findViewById(R.id.btn_save));
		Phone.until(() -> Phone.dialog().contains("手机号码不能为空"), "the empty phone tip");
		Phone.tapDialog("确认");
		phone.setText("12345");
		Orders.tap(apply.findViewById(R.id.btn_save));
		Phone.until(() -> Phone.dialog().contains("手机号码格式不正确"), "the malformed phone tip");
		Phone.tapDialog("确认");
		phone.setText(mobile);
		Orders.tap(apply.findViewById(R.id.btn_save));
		Phone.until(() -> Phone.dialog().contains("投诉内容不能为空"), "the empty content tip");
		Phone.tapDialog("确认");

		((EditText) apply.findViewById(R.id.et_people)).setText("王小明");
		((EditText) apply.findViewById(R.id.et_complaintContent)).setText("邮票边角有折痕");
		Orders.tap(apply.findViewById(R.id.btn_save));
		Phone.until(() -> Phone.dialog().contains("投诉已提交"), "the filed tip");
		Phone.tapDialog("确认");
		Activity complaints = Phone.follow();
		// After a successful filing, both the apply screen and the order details have finished,
		// leaving the complaint list on top.
		assertTrue(apply.isFinishing() && details.isFinishing());
		Phone.until(() -> Phone.texts(complaints).contains("邮票边角有折痕"), "the new complaint");
		// The new complaint shows its order number and the pending state.
		assertTrue(Phone.texts(complaints), Phone.texts(complaints).contains(no) && Phone.texts(complaints).contains("待处理"));
	}

	@Test
	public void myComplaintsPageOnOpenOneAndWithdrawIt() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		String no = Orders.order("M6801", "5", 1, Orders.PICKUP, null);
		Orders.pay(no);
		// Eleven complaints make one full page of ten plus one row on a second page.
		for (int i = 1; i <= 11; i++) {
			complain(no, "第 " + i + " 次投诉");
		}
		ActivityController<ComplaintListActivity> controller = myComplaints(main);
		Activity list = controller.get();
		ListView rows = (ListView) list.findViewById(R.id.xlistview);
		Phone.until(() -> rows.getChildCount() == 10, "the first page");
		// Newest first: row 0 holds the eleventh complaint, and the whole list's text begins with
		// that row's text.
		assertTrue(Phone.texts(rows), Phone.texts(rows).startsWith(Phone.texts(rows.getChildAt(0)))
				&& Phone.texts(rows.getChildAt(0)).contains("第 11 次投诉"));
		Orders.tap(list.findViewById(R.id.pull_to_load_text)); // 点击加载更多
		Phone.until(() -> rows.getChildCount() == 11, "the second page");
		assertTrue(Phone.texts(rows.getChildAt(10)), Phone.texts(rows.getChildAt(10)).contains("第 1 次投诉"));
		// Once all eleven rows are loaded, the load-more footer is hidden.
		assertFalse(list.findViewById(R.id.pull_to_load_text).isShown());

		Orders.tapRow(list, R.id.xlistview, "第 11 次投诉");
		Activity details = Phone.follow();
		// The list is paused and stopped as if covered by the details screen, so it can be
		// restarted later.
		controller.pause().stop();
		String shown = Phone.texts(details);
		for (String part : new String[] { no, "第 11 次投诉", StampApplication.appCstmMsg.mobileNo, "待处理", "撤销投诉" }) {
			assertTrue(part + " in " + shown, shown.contains(part));
		}
		Orders.tap(details.findViewById(R.id.tv_public_right));
		// Withdrawing must both show the toast and finish the details page.
		Phone.until(() -> Phone.toast().equals("取消成功.") && details.isFinishing(), "the withdrawal");

		// On restart the list clears and reloads page one after a delay; the withdrawn complaint
		// comes back first, showing the withdrawn state.
		controller.restart().resume();
		Orders.later(600);
		Phone.until(() -> rows.getChildCount() == 10 && Phone.texts(rows.getChildAt(0)).contains("已撤销"),
				"the list reloaded");
		Orders.tap(list.findViewById(R.id.pull_to_load_text)); // 回来后还能再翻页
		Phone.until(() -> rows.getChildCount() == 11, "the second page again");
		Orders.tapRow(list, R.id.xlistview, "第 11 次投诉");
		Activity again = Phone.follow();
		// Once withdrawn, the details page no longer offers the withdraw action.
		assertTrue(Phone.texts(again), Phone.texts(again).contains("已撤销") && !Phone.texts(again).contains("撤销投诉"));
	}

	@Test
	public void myComplaintsShowTheRowsAgainAfterAFailedLoad() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		complain(Orders.order("M6801", "5", 1, Orders.PICKUP, null), "包装破损");
		System.setProperty("stampstore.server", "http://127.0.0.1:9"); // 网络断了
		// The list is opened while the server address is unreachable, so its first load fails.
		ActivityController<ComplaintListActivity> controller = myComplaints(main);
		Activity list = controller.get();
		Phone.until(() -> Phone.dialog().contains("网络通讯失败"), "the network failure");
		Phone.tapDialog("确认");
		// After the failed load, the empty-list text is shown.
		assertTrue(Phone.texts(list), Phone.texts(list).contains("暂无投诉记录"));

		System.setProperty("stampstore.server", Phone.SERVER); // 网络又通了，离开再回来
		// With the address restored, coming back reloads page one. The empty-list text must
		// disappear once the row appears.
		comeBack(controller);
		Phone.until(() -> Phone.texts(list).contains("包装破损"), "the complaint in a visible list");
		assertFalse(Phone.texts(list), Phone.texts(list).contains("暂无投诉记录"));
	}
}
