/*
 * Drives the member's address screens end to end under Robolectric: a signed-in member comes from
 * Phone, each screen the app starts is built by MyTab.follow, and checks read both the drawn texts
 * and the server records returned by MyTab.addresses. Seed addresses are posted straight to the
 * server with MyTab.addAddress, so only the step under test goes through the UI. Started
 * activities are not launched automatically, so the tests stop and restart the parent controller
 * with cover and uncover, and hand child results back with deliver. The tests that check spinner
 * names pin a screen size and native graphics because MemberSteps.readable compares the measured
 * text width with the view's real width.
 */
package com.ixradex.stampstore.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.order.Orders;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 收货地址：列出、新增（含编辑器的检查）、删除、为订单选择地址；自提网点的选择。 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * Replaces the whole field text in one call, with no key events, the same way MemberSteps.type
	 * does.
	 */
	private static void type(Activity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
	}

	/** 新增地址：编辑器关掉后列表从第 1 页重新加载，新地址以默认地址列出（onRestart 重置 pageCode）。 */
	@Test
	@Config(qualifiers = "w411dp-h891dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addedAddressIsListedAsDefault() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		ActivityController<? extends Activity> list = MyTab.open(main, R.id.ll_my_address);
		// A member who has just signed in has no addresses yet, so the empty tip must show; the
		// texts are passed as the message so a failure prints the whole screen.
		assertTrue(Phone.texts(list.get()), Phone.texts(list.get()).contains("暂无收货地址"));

		// The header's right-hand action opens the editor; cover then stops the list, so that
		// uncover later goes through onRestart.
		list.get().findViewById(R.id.tv_public_right).performClick();
		MyTab.cover(list);
		Activity editor = MyTab.follow().get();
		type(editor, R.id.et_username, "张三");
		type(editor, R.id.et_mobileno, "13912345678");
		type(editor, R.id.et_address, "建国门内大街 8 号");
		type(editor, R.id.et_postcode, "100005");
		// With nothing chosen, the editor shows the first province, city and county, and readable
		// also fails if any of these names is cut off.
		assertEquals("北京市 北京市 东城区", MemberSteps.readable(editor, R.id.sp_province) + " "
				+ MemberSteps.readable(editor, R.id.sp_city) + " " + MemberSteps.readable(editor, R.id.sp_area));
		// Saving is asynchronous: idle lets the request go out, and until waits for the reply's
		// tip before it is confirmed.
		editor.findViewById(R.id.btn_save).performClick();
		Phone.idle();
		Phone.until(() -> Phone.dialog().contains("收货地址已保存"), "the saved tip");
		Phone.tapDialog("确认");
		// Confirming the saved tip is what closes the editor, so the list can only be uncovered
		// after this.
		assertTrue(editor.isFinishing());

		MyTab.uncover(list);
		String shown = Phone.texts(list.get());
		// The list joins province, city and county with no spaces and puts the detail after them,
		// so the defaults above give 北京市北京市东城区建国门内大街 8 号.
		assertTrue(shown, shown.contains("张三") && shown.contains("北京市北京市东城区建国门内大街 8 号")
				&& shown.contains("默认"));
		JSONObject server = MyTab.addresses(StampApplication.appCstmMsg.cstmNo);
		// The county saved on the server is the code of the county the spinner showed, read from
		// the first entry of the countCode array.
		assertEquals("110101", server.getJSONArray("countCode").getString(0));
	}

	/** 查看一个已存的地址（宿主按类名带着地址打开编辑器）：市、区县是这个地址的，不是会员自己的或列表第一个。 */
	@Test
	@Config(qualifiers = "w411dp-h891dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savedAddressShowsItsOwnCityAndCounty() throws Exception {
		Phone.startLoggedIn();
		// The extras carry codes from a province, city and county that differ from the defaults
		// above, so a screen that ignored them would show 北京市 instead.
		Intent show = new Intent(RuntimeEnvironment.getApplication(), AddressEditorActivity.class)
				.putExtra("name", "孙八").putExtra("mobileNo", "13800000008").putExtra("provCode", "440000")
				.putExtra("cityCode", "440300").putExtra("countCode", "440304").putExtra("detailAddressSimple", "深南大道 1 号")
				.putExtra("postCode", "518000").putExtra("isDefaultAddress", "1");
		// setup runs create, start and resume directly, with no list screen in front.
		Activity editor = Robolectric.buildActivity(AddressEditorActivity.class, show).setup().get();
		Phone.idle();
		assertEquals("广东省 深圳市 福田区", MemberSteps.readable(editor, R.id.sp_province) + " "
				+ MemberSteps.readable(editor, R.id.sp_city) + " " + MemberSteps.readable(editor, R.id.sp_area));
	}

	/** 从购物车结算：没有默认地址时提示 0064，选一个地址打开确认订单；在确认订单页再换一个地址。 */
	@Test
	public void pickedAddressesReachTheOrderScreen() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		String me = StampApplication.appCstmMsg.cstmNo;
		// Every seeded address uses the same fixed province, city and county codes from
		// addAddress, so only the name and detail tell the rows apart.
		MyTab.addAddress(me, "李四", "13800000001", "中山五路 219 号", true);
		MyTab.addAddress(me, "王五", "13800000002", "北京路 1 号", false);
		MyTab.addAddress(me, "赵六", "13800000003", "东风中路 3 号", false);
		// 删掉默认地址后，剩下的都不是默认地址
		Phone.call("JY0013", me, new JSONObject().put("cstmNo", me)
				.put("addressID", MyTab.addresses(me).getJSONArray("addressID").getString(0)));
		// Two items of one product go into the cart, so the cart has something to submit.
		Orders.toCart("M6701", "1", 2);

		MyTab.tab(main, R.id.id_indicator_two);
		// The cart is ready only once its purchase-limit text is drawn; clicking submit before
		// that would find no items.
		Phone.until(() -> Phone.texts(main).contains("(限购20件)"), "the cart");
		Phone.idle();
		main.findViewById(R.id.tv_commint_order).performClick();
		// With no default address left, submitting asks for one, and confirming the tip opens the
		// address list in picking mode.
		Phone.until(() -> Phone.dialog().contains("您还没有默认收货地址"), "tip 0064");
		Phone.tapDialog("确认");
		ActivityController<? extends Activity> list = MyTab.follow();
		Phone.idle();
		MyTab.tapRow(list.get(), "王五");
		// A tap in picking mode closes the list and opens the confirm-order screen with the chosen
		// address.
		assertTrue(list.get().isFinishing());
		Activity confirm = MyTab.follow().get();
		Phone.idle();
		String shown = Phone.texts(confirm);
		assertTrue(shown, shown.contains("王五") && shown.contains("广东省广州市越秀区北京路 1 号"));

		// The confirm screen opens the list again for a result, so the second pick comes back
		// through deliver instead of a new screen.
		confirm.findViewById(R.id.ll_order_distribution_address).performClick();
		Activity again = MyTab.follow().get();
		Phone.idle();
		MyTab.tapRow(again, "赵六");
		MyTab.deliver(confirm, again);
		Phone.idle();
		shown = Phone.texts(confirm);
		// The old name must be gone, which shows that the chosen address replaced the first one
		// and was not added beside it.
		assertTrue(shown, shown.contains("赵六") && shown.contains("东风中路 3 号") && !shown.contains("王五"));
	}

	/** 编辑器的检查（空收件人、错的手机号码不发出请求），以及列表满 MAXADDRESSNUM（5）个后不再打开编辑器。 */
	@Test
	public void editorChecksFieldsAndListStopsAtTheLimit() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		String me = StampApplication.appCstmMsg.cstmNo;
		// Four addresses go in with mobiles 13800000001 to 13800000004, and only the first is
		// default; the one saved through the editor makes five.
		for (int i = 1; i <= 4; i++) {
			MyTab.addAddress(me, "收件人" + i, "1380000000" + i, "北京路 " + i + " 号", i == 1);
		}
		ActivityController<? extends Activity> list = MyTab.open(main, R.id.ll_my_address);
		list.get().findViewById(R.id.tv_public_right).performClick();
		MyTab.cover(list);
		Activity editor = MyTab.follow().get();
		editor.findViewById(R.id.btn_save).performClick();
		Phone.idle();
		// An empty editor fails on the recipient first, before any other field is checked.
		assertEquals("提示 | 收货人不能为空 | 确认", Phone.dialog());
		Phone.tapDialog("确认");
		type(editor, R.id.et_username, "钱七");
		// A seven-digit number fails the mobile check, even with the recipient filled in.
		type(editor, R.id.et_mobileno, "1391234");
		editor.findViewById(R.id.btn_save).performClick();
		Phone.idle();
		assertEquals("提示 | 手机号码格式不正确 | 确认", Phone.dialog());
		Phone.tapDialog("确认");
		// Still four on the server, so neither failed check sent a save request.
		assertEquals(4, MyTab.addresses(me).getInt("recordNum"));

		type(editor, R.id.et_mobileno, "13912345678");
		type(editor, R.id.et_address, "人民路 5 号");
		type(editor, R.id.et_postcode, "100005");
		editor.findViewById(R.id.btn_save).performClick();
		Phone.until(() -> Phone.dialog().contains("收货地址已保存"), "the saved tip");
		Phone.tapDialog("确认");
		MyTab.uncover(list);
		// uncover reloads the list, which then shows the fifth address.
		assertTrue(Phone.texts(list.get()), Phone.texts(list.get()).contains("钱七"));

		list.get().findViewById(R.id.tv_public_right).performClick();
		Phone.idle();
		assertEquals("提示 | 收货地址数量已达上限 | 确认", Phone.dialog());
		// After the limit tip, no activity was started, so the editor never opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** 列表把默认地址排在最前并标出；删除先问 0045，“取消”什么也不发，“确认”删掉这一行和服务器上的地址。 */
	@Test
	public void listShowsDefaultFirstAndDeleteAsksFirst() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		String me = StampApplication.appCstmMsg.cstmNo;
		// The non-default address is added first, so listing it second proves the list sorts by
		// the default flag, not by insertion order.
		MyTab.addAddress(me, "李四", "13800000001", "中山五路 219 号", false);
		MyTab.addAddress(me, "王五", "13800000002", "北京路 1 号", true);
		ActivityController<? extends Activity> list = MyTab.open(main, R.id.ll_my_address);
		String shown = Phone.texts(list.get());
		// The default row shows name, mobile and the default mark together, and it comes before
		// the other row.
		assertTrue(shown, shown.indexOf("王五 | 13800000002 | 默认") >= 0 && shown.indexOf("王五") < shown.indexOf("李四"));

		MyTab.inRow(list.get(), "李四", "删除").performClick();
		Phone.idle();
		assertTrue(Phone.dialog(), Phone.dialog().contains("确定要删除吗？"));
		Phone.tapDialog("取消");
		// Cancel leaves both addresses on the server, so no delete request was sent.
		assertEquals(2, MyTab.addresses(me).getInt("recordNum"));

		MyTab.inRow(list.get(), "李四", "删除").performClick();
		Phone.idle();
		Phone.tapDialog("确认");
		Phone.idle();
		shown = Phone.texts(list.get());
		assertTrue(shown, shown.contains("王五") && !shown.contains("李四"));
		JSONObject left = MyTab.addresses(me);
		assertEquals(1, left.getInt("recordNum"));
		// The one left is the default address, read from the first entry of the JY0011 page.
		assertEquals("王五", left.getJSONArray("recvName").getString(0));
	}

	/** 自提：确认订单页点“自提网点”，按省、市查出网点（JY0029），点中的网点回到确认订单页。 */
	@Test
	@Config(qualifiers = "w411dp-h891dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickupBranchIsChosenByProvinceAndCity() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		// One item is enough to reach the confirm screen; the pickup branches do not depend on the
		// cart.
		Orders.toCart("M6602", "1", 1);
		MyTab.tab(main, R.id.id_indicator_two);
		Phone.until(() -> Phone.texts(main).contains("(限购10件)"), "the cart");
		main.findViewById(R.id.tv_commint_order).performClick();
		Activity confirm = MyTab.follow().get();
		Phone.idle();
		View point = confirm.findViewById(R.id.rl_order_to_the_point);
		// The pickup row appears only after the confirm screen's data has loaded, so the test
		// waits for it before clicking.
		Phone.until(point::isShown, "the pickup row");
		point.performClick();
		Activity pick = MyTab.follow().get();
		Phone.idle();
		String shown = Phone.texts(pick);
		// At first the picker lists the branches of the first province and none from another
		// province.
		assertTrue(shown, shown.contains("北京东城邮局自提点") && shown.contains("北京朝阳集邮门市部") && !shown.contains("广州"));

		((Spinner) pick.findViewById(R.id.sp_province)).setSelection(2);
		Phone.until(() -> Phone.texts(pick).contains("广州越秀邮局自提点"), "the branches of 广东省");
		Phone.idle();
		((Spinner) pick.findViewById(R.id.sp_city)).setSelection(1);
		Phone.until(() -> Phone.texts(pick).contains("深圳福田邮局自提点"), "the branches of 深圳市");
		Phone.idle();
		// The branches of the earlier city are gone, so the list is replaced on each query, not
		// appended.
		assertFalse(Phone.texts(pick).contains("广州越秀邮局自提点"));
		assertEquals("广东省 深圳市", MemberSteps.readable(pick, R.id.sp_province) + " " + MemberSteps.readable(pick, R.id.sp_city));

		MyTab.tapRow(pick, "深圳福田邮局自提点");
		// The picker returns the branch as an activity result, which deliver hands back to the
		// confirm screen.
		MyTab.deliver(confirm, pick);
		assertTrue(Phone.texts(confirm), Phone.texts(confirm).contains("深圳福田邮局自提点"));
	}
}
