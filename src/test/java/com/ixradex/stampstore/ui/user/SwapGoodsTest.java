/*
 * Tests exchange (换货) from the account tab: which orders can be exchanged, paging of that list,
 * the application form with its item checkboxes, reason and photo slots, the record list and
 * detail screens through each status, and revoking. Orders and applications are set up directly on
 * the server (JY0033, Photos.orderAndPay, JY0046), and results are read back with JY0057, so the
 * UI is used only for the behaviour under test. The before and after methods set a system property
 * around every test and clear it again, so it does not reach other test classes in the same JVM.
 */
package com.ixradex.stampstore.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.img.FileUtils;
import com.ixradex.stampstore.spinner.CommonItem;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.gxh.Photos;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 换货：可换货的订单、带照片的换货申请、换货记录与详情、寄回的物流。 */
@RunWith(RobolectricTestRunner.class)
public class SwapGoodsTest {

	@Before
	public void phoneSpinners() {
		// 下拉框像在手机上那样：布局之后、带所选行的视图通知（换货详情 onCreate 里就按记录的快递公司 setSelection）
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void robolectricSpinners() {
		// Runs even when the test throws, because JUnit always calls @After methods.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** 登录的会员有一张已发货（可换货）的零售订单：《春节》特种邮票 2 枚、集邮活页册 1 件。 */
	private static String shippedOrder(String cstm) throws Exception {
		// Two cart lines with different quantities (2 and 1), so the form can be checked for
		// per-line counts. The number orderAndPay returns is the order the tests later look for in
		// lists and records.
		toCart(cstm, "M6701", "1", 2);
		toCart(cstm, "M6702", "7", 1);
		return Photos.orderAndPay(cstm, Photos.cart(cstm));
	}

	private static void toCart(String cstm, String merch, String norms, int num) throws Exception {
		// Spec and quantity each go as one-element arrays, with the quantity sent as a string.
		Phone.call("JY0033", cstm, new JSONObject().put("merchID", merch).put("normsType", new JSONArray().put(norms))
				.put("merchNum", new JSONArray().put(String.valueOf(num))));
	}

	/** "我的账户"里点"我的换货"。 */
	private static Activity exchangeList(MainActivity main) throws Exception {
		// Idles before the click and after the follow, so the account tab is settled and the
		// list's first load has run before the caller reads it.
		Phone.idle();
		main.findViewById(R.id.ll_my_exchange_goods).performClick();
		Activity list = Phone.follow();
		Phone.idle();
		return list;
	}

	/**
	 * Returns the order's exchange records. Tests read recordNum and index 0 of per-record arrays
	 * such as userDesc, dealStatus and merchPicID, so one application per order is assumed.
	 */
	private static JSONObject records(String cstm, String order) throws Exception {
		return Phone.call("JY0057", cstm, new JSONObject().put("cstmNo", cstm).put("orderNo", order));
	}

	@Test
	public void exchangeableOrderTakesAnApplicationWithPhotos() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		String cstm = StampApplication.appCstmMsg.cstmNo;
		String order = shippedOrder(cstm);

		Activity list = exchangeList(main);
		String row = Phone.texts(list);
		assertTrue(row, row.contains("邮票零售") && row.contains(order) && row.contains("¥57.40"));
		Phone.find(list.getWindow().getDecorView(), "申请换货").performClick();
		Activity apply = Phone.follow();
		Phone.idle();
		String form = Phone.texts(apply);
		assertTrue(form, form.contains(order) && form.contains("《春节》特种邮票") && form.contains("集邮活页册（16 页）"));
		// 每行是这件商品自己的数量（2 枚、1 件），不是订单的总数
		assertTrue(form, form.contains("《春节》特种邮票 | 2件") && form.contains("集邮活页册（16 页） | 1件"));

		// 第一格空着，照片放在第二到第四格：两张现拍，一张从相册选
		Photos.photo(apply, 1, Photos.RED);
		Photos.photo(apply, 2, Photos.GREEN);
		// The album picture is written as a 600 by 600 JPEG under DCIM/Camera, beside the parent
		// of FileUtils.SDPATH, and is then picked into slot 3.
		File camera = new File(new File(FileUtils.SDPATH).getParentFile(), "DCIM/Camera");
		Photos.album("Camera", Photos.jpeg(new File(camera, "b.jpg"), Photos.BLUE, 600, 600));
		Photos.fromAlbum(apply, 3);
		((EditText) apply.findViewById(R.id.et_applyforReason)).setText("邮票有折痕");
		apply.findViewById(R.id.btn_confirm).performClick();
		// A successful application finishes the form. After that the toast is checked, and the
		// screen opened next must be the exchange list.
		Photos.until(apply::isFinishing, "the application");
		assertEquals("换货申请成功", Phone.toast());
		assertTrue(Phone.follow() instanceof SwapGoodsActivity);
		// Records are read only after SwapGoodsApplyforActivity's upload thread has ended, so the
		// uploaded pictures are on the server.
		Phone.threadsEnd("the upload thread to end", SwapGoodsApplyforActivity.class);

		JSONObject rec = records(cstm, order);
		assertEquals(1, rec.getInt("recordNum"));
		assertEquals("邮票有折痕", rec.getJSONArray("userDesc").getString(0));
		// Both ticked items are recorded, in cart order.
		assertEquals("[\"《春节》特种邮票\",\"集邮活页册（16 页）\"]", rec.getJSONArray("merchName").toString());
		// 每个文件名下传的是它那一格的照片
		assertEquals("rgb", Photos.colours(rec.getJSONArray("interPicURL")));
	}

	@Test
	public void exchangeableOrdersComeTenAtATime() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		String cstm = StampApplication.appCstmMsg.cstmNo;
		// Eleven paid orders is one more than a page of ten, so exactly one load-more is needed.
		for (int i = 0; i < 11; i++) {
			toCart(cstm, "M6701", "1", 1);
			Photos.orderAndPay(cstm, Photos.cart(cstm));
		}
		// 未发货（还没付款）的订单不能换货
		toCart(cstm, "M6702", "7", 1);
		// The album order is made through JY0037 on the cart and JY0038 with the returned
		// prepNumber, but it is never paid. Its number must therefore stay out of the list.
		JSONObject unpaid = Phone.call("JY0037", cstm, new JSONObject().put("shoppingCartID",
				new JSONArray(Photos.cart(cstm))).put("mergeFlag", "1"));
		String waiting = Phone.call("JY0038", cstm, new JSONObject().put("prepNumber", unpaid.getJSONArray("prepNumber"))
				.put("shipMode", new JSONArray().put("99")).put("brchNo", new JSONArray().put("B110101001")))
				.getJSONArray("orderNo").getString(0);

		// The controller is kept so the test can later cover and uncover the list, as if another
		// screen went over it.
		ActivityController<? extends Activity> controller = MyTab.open(main, R.id.ll_my_exchange_goods);
		Activity list = controller.get();
		ListView rows = list.findViewById(R.id.xlistview);
		assertEquals(10, rows.getAdapter().getCount());
		MyTab.more(list);
		assertEquals(11, rows.getAdapter().getCount());
		// Once the eleventh row is in, the load-more footer text is gone.
		assertFalse(Phone.texts(list).contains("点击加载更多"));
		assertFalse(Phone.texts(list).contains(waiting));

		// 看过换货记录回来，列表从第 1 页重新加载，还能再翻页
		Phone.find(list.getWindow().getDecorView(), "换货记录").performClick();
		MyTab.follow();
		Phone.idle();
		// Covering and uncovering follow the records screen going over the list and closing. A
		// count back at 10 shows the second page was dropped by the reload.
		MyTab.cover(controller);
		MyTab.uncover(controller);
		assertEquals(10, rows.getAdapter().getCount());
		MyTab.more(list);
		assertEquals(11, rows.getAdapter().getCount());
	}

	@Test
	public void applicationNeedsAnItemAReasonAndThreePhotos() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		String cstm = StampApplication.appCstmMsg.cstmNo;
		String order = shippedOrder(cstm);
		Activity list = exchangeList(main);
		Phone.find(list.getWindow().getDecorView(), "申请换货").performClick();
		Activity apply = Phone.follow();
		Phone.idle();
		ViewGroup items = apply.findViewById(R.id.ll_busi_norms);
		View confirm = apply.findViewById(R.id.btn_confirm);

		// Items start ticked, so clicking each once leaves none ticked, as the first tip confirms.
		// Ticking the first one again gets past that check.
		for (int i = 0; i < items.getChildCount(); i++) {
			items.getChildAt(i).findViewById(R.id.iv_selectBox).performClick();
		}
		confirm.performClick();
		Photos.tip("换货商品不能为空");
		items.getChildAt(0).findViewById(R.id.iv_selectBox).performClick();
		confirm.performClick();
		Photos.tip("换货原因不能为空");
		((EditText) apply.findViewById(R.id.et_applyforReason)).setText("邮票有折痕");
		// Two photos are one short of the three required.
		Photos.photo(apply, 0, Photos.RED);
		Photos.photo(apply, 1, Photos.GREEN);
		confirm.performClick();
		Photos.tip("请上传 3 到 5 张商品照片");
		assertFalse(apply.isFinishing());
		// No refused attempt created a record on the server.
		assertEquals(0, records(cstm, order).getInt("recordNum"));
	}

	/** 换货记录与详情：待审核只能看，审核通过后填寄回的快递（此时有撤销按钮），已寄回只能看。 */
	@Test
	public void recordsShowTheStateAndTakeTheReturnCourier() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		String cstm = StampApplication.appCstmMsg.cstmNo;
		String order = shippedOrder(cstm);
		JSONArray pics = new JSONArray().put(Photos.upload(Photos.RED)).put(Photos.upload(Photos.GREEN))
				.put(Photos.upload(Photos.BLUE));
		// The application is made directly with three uploaded pictures. Its exchangMerchNo is the
		// text the records screen must show.
		String no = Phone.call("JY0046", cstm, new JSONObject().put("cstmNo", cstm).put("linkOrderNo", order)
				.put("applyReason", "邮票有折痕").put("applyMerchNum", "1").put("linkMerchID", new JSONArray().put("M6701"))
				.put("merchNum", new JSONArray().put("2")).put("applyPicNum", "3").put("merchPicID", pics))
				.getString("exchangMerchNo");

		// 待审核：只能看
		Activity details = record(exchangeList(main), no, "待审核");
		String shown = Phone.texts(details);
		assertTrue(shown, shown.contains(order) && shown.contains("邮票有折痕") && shown.contains("《春节》特种邮票")
				&& shown.contains("2件"));
		// The grid shows all three pictures sent as applyPicNum.
		assertEquals(3, ((ViewGroup) details.findViewById(R.id.gv_pics)).getChildCount());
		// While pending, there is neither a courier section nor a revoke action.
		assertFalse(details.findViewById(R.id.ll_logistics).isShown());
		assertFalse(details.findViewById(R.id.tv_public_right).isShown());
		Photos.close(details);

		// 审核通过：填寄回的快递公司与单号（只在这个状态有撤销按钮）
		details = record(exchangeList(main), no, "审核通过，请寄回商品");
		assertTrue(details.findViewById(R.id.ll_logistics).isShown());
		assertTrue(details.findViewById(R.id.tv_public_right).isShown());
		details.findViewById(R.id.btn_confirm).performClick();
		// Submitting without a tracking number is refused first.
		Photos.tip("物流单号不能为空");
		Spinner courier = details.findViewById(R.id.sp_order_distribution_way_name);
		// Picks the courier by CommonItem name. Every row is cast to CommonItem, and the loop does
		// not stop, so the last match wins.
		for (int i = 0; i < courier.getCount(); i++) {
			if (((CommonItem) courier.getItemAtPosition(i)).getName().equals("顺丰速运")) {
				courier.setSelection(i, false);
			}
		}
		((EditText) details.findViewById(R.id.tv_order_to_the_point_address)).setText("SF1234567890");
		Phone.idle();
		details.findViewById(R.id.btn_confirm).performClick();
		Phone.idle();
		// The failure message carries whatever dialog text was seen, to help when the wait times
		// out.
		Phone.until(() -> Phone.dialog().contains("换货物流信息已提交"), "the courier saved: " + Phone.dialog());

		JSONObject rec = records(cstm, order);
		// After the courier is submitted, the record is at "04" with the company and number
		// stored, and the picture ids are unchanged from the application.
		assertEquals("04", rec.getJSONArray("dealStatus").getString(0));
		assertEquals("顺丰速运", rec.getJSONArray("logistCompany").getString(0));
		assertEquals("SF1234567890", rec.getJSONArray("logistNum").getString(0));
		assertEquals(pics.toString(), rec.getJSONArray("merchPicID").toString());
		Photos.close(details);

		// 已寄回：只能看
		details = record(exchangeList(main), no, "商品已寄回");
		// Once returned, the number is shown but there is no submit or revoke action.
		assertTrue(Phone.texts(details), Phone.texts(details).contains("SF1234567890"));
		assertFalse(details.findViewById(R.id.btn_confirm).isShown());
		assertFalse(details.findViewById(R.id.tv_public_right).isShown());
	}

	/** 撤销换货：审核通过的申请在详情页点“撤销”，先问 0056，“确认”发出 JY0048，申请成为已撤销（05）。 */
	@Test
	public void approvedExchangeIsRevokedFromItsDetails() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		String cstm = StampApplication.appCstmMsg.cstmNo;
		String order = shippedOrder(cstm);
		JSONArray pics = new JSONArray().put(Photos.upload(Photos.RED)).put(Photos.upload(Photos.GREEN))
				.put(Photos.upload(Photos.BLUE));
		Phone.call("JY0046", cstm, new JSONObject().put("cstmNo", cstm).put("linkOrderNo", order)
				.put("applyReason", "邮票有折痕").put("applyMerchNum", "1").put("linkMerchID", new JSONArray().put("M6701"))
				.put("merchNum", new JSONArray().put("2")).put("applyPicNum", "3").put("merchPicID", pics));
		// The records are read once here and the result is ignored. The details opened next are
		// expected to be already approved.
		records(cstm, order);

		// An empty number matches any text, so record checks only the status here.
		Activity details = record(exchangeList(main), "", "审核通过，请寄回商品");
		View revoke = details.findViewById(R.id.tv_public_right);
		assertTrue(revoke.isShown());
		revoke.performClick();
		// The first argument is only the failure message. The check is that the confirmation
		// dialog also offers 取消.
		assertTrue(MemberSteps.dialog("确定要撤销换货申请吗？"), Phone.dialog().contains("取消"));
		Phone.tapDialog("确认");
		Phone.idle();
		assertEquals("05", records(cstm, order).getJSONArray("dealStatus").getString(0));
	}

	/** 在换货列表里点"换货记录"，看到这条记录的状态，点开它。 */
	private static Activity record(Activity list, String no, String state) throws Exception {
		// Opens the records screen from the exchange list and checks the number and status in its
		// text.
		Phone.find(list.getWindow().getDecorView(), "换货记录").performClick();
		Activity records = Phone.follow();
		Phone.idle();
		String shown = Phone.texts(records);
		assertTrue(shown, shown.contains(no) && shown.contains(state));
		ListView rows = records.findViewById(R.id.xlistview);
		// Clicks the first drawn row only, so callers must have a single record for this member.
		rows.getChildAt(0).performClick();
		Activity details = Phone.follow();
		Phone.idle();
		assertTrue(Phone.texts(details).contains(state));
		// The list and records screens are closed before returning, so the next call starts from a
		// freshly opened exchange list.
		Photos.close(list);
		Photos.close(records);
		return details;
	}
}
