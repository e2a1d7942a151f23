/*
 * Robolectric tests of personalised stamp customization: choosing options and photos for the
 * template goods and adding them to the cart; the checks that block adding; replacing saved photos
 * from the cart; the locked and audited state after the order is paid; and the album picker with
 * cropping. Screens are reached through the UI, while members, saved customizations, orders and
 * payments are set up on the server through Photos and Phone.call. Photos are solid-colour images,
 * so each slot is checked by sampling its centre pixel with cell and comparing it with near. The
 * saved fields are read back with a JY0052 call.
 */
package com.ixradex.stampstore.ui.gxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.img.FileUtils;
import com.ixradex.stampstore.img.ImageGridActivity;
import com.ixradex.stampstore.img.TestPicActivity;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.view.WheelView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** 个性化定制：定制并加入购物车、换照片、只看、审核状态，以及拍照、相册选图与裁剪。 */
@RunWith(RobolectricTestRunner.class)
public class GxhTest {

	@Before
	public void phoneSpinners() {
		// 下拉框像在手机上那样：布局之后、带所选行的视图通知（订单列表页 onCreate 里就 setSelection）
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void robolectricSpinners() {
		// Cleared after each test so the property set before it does not reach other test classes.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * Set by startCertified; tests that log in another way use local variables instead.
	 */
	private MainActivity main;
	/**
	 * Member number returned by Photos.login, used for every server call in the test.
	 */
	private String cstm;

	/** 启动应用，已实名认证的新会员登录。 */
	private void startCertified() throws Exception {
		main = Phone.start();
		String[] m = Photos.certifiedMember();
		Phone.login(main, m);
		cstm = Photos.login(m);
	}

	/** 首页 → 个性化邮票《福》 → 立即购买 → 定制页（模板图载入之后）。 */
	private static Activity customize(MainActivity main) throws Exception {
		// Idles first so pending start-up requests finish before the home tab is clicked.
		Phone.idle();
		main.findViewById(R.id.id_indicator_one).performClick();
		Photos.until(() -> Phone.texts(main).contains("个性化邮票《福》"), "the home page");
		Photos.tappableNear(main.getWindow().getDecorView(), "个性化邮票《福》").performClick();
		Activity details = Phone.follow();
		Photos.until(() -> details.findViewById(R.id.tv_now_buy).isShown(), "the goods details");
		// 详情页接着查“猜你喜欢”和购物车数量；请求在途时按钮不起作用，等它们做完
		Phone.idle();
		details.findViewById(R.id.tv_now_buy).performClick();
		Activity gxh = Phone.follow();
		// The add-to-cart button being enabled and root_view being shown together mark that the
		// template has loaded.
		Photos.until(() -> gxh.findViewById(R.id.tv_put_shoppingcart).isEnabled()
				&& gxh.findViewById(R.id.root_view).isShown(), "the template");
		return gxh;
	}

	/** 购物车标签页里点《福》这一行的图片，打开定制页（换照片），等保存的两张照片显示出来。 */
	private static Activity fromCart(MainActivity main, int first, int second) throws Exception {
		Phone.idle();
		main.findViewById(R.id.id_indicator_two).performClick();
		Photos.until(() -> main.mBaseViewPager.getCurrentItem() == 1, "the cart tab");
		View page = main.findViewById(R.id.tv_commint_order);
		// Climbs from the submit button to the view pager's direct child, which is the cart page,
		// so the search for the row stays within that page.
		while (page.getParent() != main.mBaseViewPager) {
			page = (View) page.getParent();
		}
		final View cart = page;
		Photos.until(() -> Phone.find(cart, "个性化邮票《福》") != null, "the cart row");
		View row = Phone.find(cart, "个性化邮票《福》");
		// Climbs from the title to the first ancestor that holds iv_content, the row's picture.
		while (row.findViewById(R.id.iv_content) == null) {
			row = (View) row.getParent();
		}
		// 购物车接着查“猜你喜欢”；请求在途时点图片不起作用，等它做完
		Phone.idle();
		row.findViewById(R.id.iv_content).performClick();
		Activity gxh = Phone.follow();
		// Waits until both slots show the expected colours, which means the saved photos have been
		// loaded into the grid.
		Photos.until(() -> gxh.findViewById(R.id.tv_modelName).isShown() && near(cell(gxh, 0), first)
				&& near(cell(gxh, 1), second), "the saved photos");
		return gxh;
	}

	/** 照片格子 slot 里显示的图片的中心颜色（没有图片时为 -1）。 */
	private static int cell(Activity gxh, int slot) {
		AdapterView<?> grid = gxh.findViewById(R.id.gv_pics);
		// Returns -1 when the grid has no child at that slot or the image is not a bitmap; callers
		// take this to mean nothing is shown yet.
		if (grid.getChildCount() <= slot) {
			return -1;
		}
		ImageView image = grid.getChildAt(slot).findViewById(R.id.item_grida_image);
		if (!(image.getDrawable() instanceof BitmapDrawable)) {
			return -1;
		}
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Masking with 0xFFFFFF drops the alpha channel; for example, opaque red 0xFFFF0000
		// becomes 0xFF0000.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
	}

	private static boolean near(int rgb, int expected) {
		// Checks the blue, green and red channels at shifts 0, 8 and 16, allowing each to differ
		// by up to 40. For example, 0xE81010 is near 0xFF0000 because the channel differences are
		// 23, 16 and 16.
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs(((rgb >> shift) & 0xff) - ((expected >> shift) & 0xff)) > 40) {
				return false;
			}
		}
		return true;
	}


	/** 滚轮转到第 index 项（手指拨过去再松开）。 */
	private static void wheel(WheelView wheel, int index) {
		// Item height is taken from the first child of the wheel's first child, so scrolling by
		// index times that height moves the wheel by index items.
		View first = ((android.view.ViewGroup) wheel.getChildAt(0)).getChildAt(0);
		wheel.scrollTo(0, index * first.getHeight());
		// A bare ACTION_UP ends the simulated drag; pass(500) then lets the wheel's following
		// steps run.
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Photos.pass(500);
	}

	@Test
	public void customizedStampGoesToTheCartWithItsOptionsAndPhotos() throws Exception {
		startCertified();
		Activity gxh = customize(main);
		String page = Phone.texts(gxh);
		assertTrue(page, page.contains("《福》个性化版张") && page.contains("¥53.00") && page.contains("定制邮票册")
				&& page.contains("不添加 ET"));

		// 款式：标配的定制邮票册锁定，另选收藏证书；加 ET，生肖龙、星座狮子座，预览（JY0063）
		gxh.findViewById(R.id.ll_goodsShape).performClick();
		// The options popup is the last view added to the window manager, so it is taken from the
		// end of the list.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(gxh.getWindowManager())).getViews();
		View options = windows.get(windows.size() - 1);
		Photos.pass(200);
		String offered = Phone.texts(options);
		assertTrue(offered, offered.contains("定制邮票册(标配)") && offered.contains("收藏证书"));
		Phone.find(options, "收藏证书").performClick();
		options.findViewById(R.id.tv_need).performClick();
		Photos.pass(200);
		// Index 4 is the fifth item in each wheel. The page is then checked for 龙 and 狮子座, and the
		// server for the codes 05.
		wheel(options.findViewById(R.id.sp_shengxiao), 4);
		wheel(options.findViewById(R.id.sp_xingzuo), 4);
		options.findViewById(R.id.tv_confirm).performClick();
		Phone.idle();
		// The add button being enabled again is taken to mean the preview request has returned.
		Photos.until(() -> gxh.findViewById(R.id.tv_put_shoppingcart).isEnabled(), "the preview");
		page = Phone.texts(gxh);
		// Adding ET raises the price shown from ¥53.00 to ¥58.00.
		assertTrue(page, page.contains("¥58.00") && page.contains("添加 ET") && page.contains("龙")
				&& page.contains("狮子座") && page.contains("收藏证书"));

		// 每个照片位拍一张照片，裁成照片位的大小
		Activity clip = Photos.camera(gxh, 0, Photos.RED);
		Photos.until(() -> Phone.texts(clip).contains("比例：200 * 240"), "the crop ratio of slot 0");
		Photos.clip(gxh, clip);
		Photos.photo(gxh, 1, Photos.GREEN);
		assertTrue(Integer.toHexString(cell(gxh, 0)), near(cell(gxh, 0), Photos.RED));
		assertTrue(Integer.toHexString(cell(gxh, 1)), near(cell(gxh, 1), Photos.GREEN));
		// The crop screens' threads must have ended before the test goes on.
		Phone.threadsEnd("the crop screens' threads ended", GxhClipActivity.class);

		gxh.findViewById(R.id.tv_put_shoppingcart).performClick();
		// Adding finishes the customization page, and main switches to the cart tab at pager index
		// 1.
		Photos.until(gxh::isFinishing, "the customization in the cart");
		assertEquals("模版定制成功.", Phone.toast());
		Photos.until(() -> main.mBaseViewPager.getCurrentItem() == 1 && Phone.texts(main).contains("个性化邮票《福》"),
				"the cart tab");
		assertTrue(Phone.texts(main), Phone.texts(main).contains("¥58.00"));
		Phone.threadsEnd("the upload thread ended", GxhCustomizationActivity.class);

		JSONObject saved = Phone.call("JY0052", cstm, new JSONObject().put("cstmNo", cstm).put("merchID", "M7101"));
		assertEquals("0", saved.getString("isEt"));
		assertEquals("05", saved.getString("etSxNo"));
		assertEquals("05", saved.getString("etXzNo"));
		// The affiliated goods list holds the stamp itself plus the two options. colours returns
		// one letter per saved photo in slot order, here red then green.
		assertEquals("[\"M7101\",\"A7101\",\"A7102\"]", saved.getJSONArray("affMerchID").toString());
		assertEquals("rg", Photos.colours(saved.getJSONArray("original")));
	}

	@Test
	public void customizationNeedsEveryPhotoAndTheAgreement() throws Exception {
		startCertified();
		Activity gxh = customize(main);
		View add = gxh.findViewById(R.id.tv_put_shoppingcart);

		// 定制协议
		gxh.findViewById(R.id.tv_Protocol).performClick();
		// The agreement dialog must be dismissed with its read button before the rest of the test
		// can go on.
		assertTrue(Phone.dialog(), Phone.dialog().contains("个性化定制服务协议"));
		Phone.tapDialog("我已阅读");

		// 一个照片位空着；裁剪时点"取消"，照片位仍空着
		Photos.photo(gxh, 0, Photos.RED);
		Activity clip = Photos.camera(gxh, 1, Photos.GREEN);
		Photos.until(() -> clip.findViewById(R.id.tv_back).isEnabled(), "the crop screen");
		clip.findViewById(R.id.tv_back).performClick();
		// Photos.deliver hands the cancelled crop screen's result back to the customization page,
		// leaving slot 1 empty.
		Photos.deliver(gxh, clip.getIntent(), clip);
		add.performClick();
		Photos.tip("请为每个照片位选择照片");

		// 不勾选协议或授权人：不能加入购物车，也不能选照片
		gxh.findViewById(R.id.iv_isCustomizationProtocol).performClick();
		assertFalse(add.isEnabled());
		gxh.findViewById(R.id.iv_isCustomizationProtocol).performClick();
		assertTrue(add.isEnabled());
		gxh.findViewById(R.id.ll_isAuthorizer).performClick();
		assertFalse(add.isEnabled());
		// The latest popup must be the same object before and after the slot click, showing that
		// no photo-source popup opened.
		Object before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AdapterView<?> grid = gxh.findViewById(R.id.gv_pics);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(before == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// Nothing reached the server cart: recordNum is 0.
		assertEquals(0, Phone.call("JY0032", cstm, new JSONObject().put("cstmNo", cstm)).getInt("recordNum"));
	}

	@Test
	public void replacingTwoPhotosFromTheCartSendsBoth() throws Exception {
		MainActivity main = Phone.start();
		String[] m = Photos.certifiedMember();
		String cstm = Photos.login(m);
		// A saved customization with red then green is seeded before the screen login, so the cart
		// already holds it.
		Photos.customFu(cstm, Photos.RED, Photos.GREEN);
		Phone.login(main, m);
		JSONObject ask = new JSONObject().put("cstmNo", cstm).put("merchID", "M7101");

		// 不换照片点"修改"：页面关闭，什么也不发
		Activity gxh = fromCart(main, Photos.RED, Photos.GREEN);
		// Opened from the cart, the page hides add-to-cart and offers modify instead.
		assertFalse(gxh.findViewById(R.id.tv_put_shoppingcart).isShown());
		gxh.findViewById(R.id.tv_modifyModel).performClick();
		Photos.until(gxh::isFinishing, "the page closed");
		// Modifying without changing anything keeps the saved photos as red, green.
		assertEquals("rg", Photos.colours(Phone.call("JY0052", cstm, ask).getJSONArray("original")));

		Activity again = fromCart(main, Photos.RED, Photos.GREEN);
		// 先换第二格，再换第一格
		Photos.photo(again, 1, Photos.RED);
		Photos.photo(again, 0, Photos.BLUE);
		assertTrue(near(cell(again, 0), Photos.BLUE) && near(cell(again, 1), Photos.RED));
		again.findViewById(R.id.tv_modifyModel).performClick();
		Photos.until(again::isFinishing, "the photos changed");
		assertEquals("模版修改成功.", Phone.toast());
		assertEquals("br", Photos.colours(Phone.call("JY0052", cstm, ask).getJSONArray("original")));
	}

	@Test
	public void orderedCustomizationLocksOncePaidAndShowsItsAudit() throws Exception {
		MainActivity main = Phone.start();
		String[] m = Photos.certifiedMember();
		String cstm = Photos.login(m);
		Photos.customFu(cstm, Photos.RED, Photos.GREEN);
		// The order is placed on the server from the cart contents before the member logs in on
		// the screen.
		String order = Photos.order(cstm, Photos.cart(cstm));
		Phone.login(main, m);

		// 待缴费：订单详情里的定制还能改
		Activity details = orderDetails(main, order);
		details.findViewById(R.id.tv_gxhmodel).performClick();
		Activity open = Phone.follow();
		Photos.until(() -> open.findViewById(R.id.tv_modelName).isShown() && cell(open, 1) != -1, "the customization");
		// While the order is unpaid, the modify button is shown.
		assertTrue(open.findViewById(R.id.tv_modifyModel).isShown());
		Photos.close(open);
		Photos.close(details);

		// 付款之后：审核状态先是待审核，替身审核员看过之后审核通过；定制只能看
		Photos.pay(cstm, order);
		details = orderDetails(main, order);
		// The first visit to the audit page shows pending; the second shows passed with its note,
		// so the result changes between the two visits.
		details.findViewById(R.id.tv_gxhaudit).performClick();
		Activity audit = Phone.follow();
		Photos.until(() -> Phone.texts(audit).contains("待审核"), "the audit state");
		assertTrue(Phone.texts(audit), Phone.texts(audit).contains(order) && Phone.texts(audit).contains("打包"));
		Photos.close(audit);
		details.findViewById(R.id.tv_gxhaudit).performClick();
		Activity audited = Phone.follow();
		Photos.until(() -> Phone.texts(audited).contains("审核通过"), "the audit passed");
		assertTrue(Phone.texts(audited), Phone.texts(audited).contains("照片清晰，内容符合印制要求"));
		Photos.close(audited);

		details.findViewById(R.id.tv_gxhmodel).performClick();
		Activity gxh = Phone.follow();
		Photos.until(() -> gxh.findViewById(R.id.tv_modelName).isShown() && near(cell(gxh, 0), Photos.RED)
				&& near(cell(gxh, 1), Photos.GREEN), "the saved customization");
		assertTrue(Phone.texts(gxh), Phone.texts(gxh).contains("《福》个性化版张"));
		// After payment, both add-to-cart and modify are hidden, so the customization can only be
		// viewed.
		assertFalse(gxh.findViewById(R.id.tv_put_shoppingcart).isShown());
		assertFalse(gxh.findViewById(R.id.tv_modifyModel).isShown());
	}

	/** "我的账户" → 个性化订单 → 这张订单的详情（列表与详情页在返回时关闭）。 */
	private static Activity orderDetails(MainActivity main, String order) throws Exception {
		Phone.idle();
		main.findViewById(R.id.ll_my_individuality_order).performClick();
		Activity list = Phone.follow();
		Photos.until(() -> Phone.texts(list).contains(order), "the order in the list");
		AdapterView<?> rows = list.findViewById(R.id.xlistview);
		// Opens the list's first row once the order number has appeared in the list.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity details = Phone.follow();
		Photos.until(() -> details.findViewById(R.id.tv_gxhmodel).isShown(), "the order details");
		// Closing the list here leaves only the details screen above main.
		Photos.close(list);
		return details;
	}

	@Test
	public void albumPhotoGoesThroughThePickerAndTheCrop() throws Exception {
		startCertified();
		Activity gxh = customize(main);
		// The camera folder is DCIM/Camera, under the parent of FileUtils.SDPATH.
		File camera = new File(new File(FileUtils.SDPATH).getParentFile(), "DCIM/Camera");
		Photos.album("Camera", Photos.jpeg(new File(camera, "a.jpg"), Photos.RED, 600, 600),
				Photos.jpeg(new File(camera, "b.jpg"), Photos.GREEN, 600, 600),
				Photos.jpeg(new File(camera, "small.jpg"), Photos.BLUE, 100, 100));

		Activity albums = Phone.open(Photos.pick(gxh, 0, "从相册中选择"));
		Photos.until(() -> Phone.texts(albums).contains("Camera"), "the albums");
		// The folder shows a count of two for three files; the 100×100 picture is not counted.
		assertTrue(Phone.texts(albums), Phone.texts(albums).contains("(2)"));
		AdapterView<?> buckets = albums.findViewById(R.id.gridview);
		buckets.performItemClick(buckets.getChildAt(0), 0, 0);
		Activity pictures = Phone.open(Photos.next());
		AdapterView<?> grid = pictures.findViewById(R.id.gridview);
		Photos.until(() -> grid.getChildCount() == 2, "the pictures");
		TextView done = pictures.findViewById(R.id.bt);
		done.performClick();
		// Pressing done with nothing picked shows a tip instead of moving on.
		Photos.until(() -> "请选择图片".equals(Phone.toast()), "the tip to pick a picture");

		// 先点第一张，再点第二张：只有第二张是选中的
		grid.getChildAt(0).findViewById(R.id.image).performClick();
		grid.getChildAt(1).findViewById(R.id.image).performClick();
		// Both the image click and the item click are performed; only the second picture ends up
		// selected, and the counter shows 1 of 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Photos.pass(100);
		assertEquals(null, ((ImageView) grid.getChildAt(0).findViewById(R.id.isselected)).getDrawable());
		assertTrue(((ImageView) grid.getChildAt(1).findViewById(R.id.isselected)).getDrawable() != null);
		assertEquals("完成(1/1)", done.getText().toString());

		done.performClick();
		Activity clip = Phone.open(Photos.next());
		// Results travel back one screen at a time: crop to pictures, pictures to albums, then
		// albums to the customization page.
		Photos.clip(pictures, clip);
		Photos.deliver(albums, pictures.getIntent(), pictures);
		Photos.deliver(gxh, albums.getIntent(), albums);
		Photos.until(() -> near(cell(gxh, 0), Photos.GREEN), "the picked photo in its slot");
	}

	@Test
	public void thePickerScreensLoaderThreadsEnd() throws Exception {
		startCertified();
		Activity gxh = customize(main);
		File camera = new File(new File(FileUtils.SDPATH).getParentFile(), "DCIM/Camera");
		Photos.album("Camera", Photos.jpeg(new File(camera, "a.jpg"), Photos.RED, 600, 600));
		Activity albums = Phone.open(Photos.pick(gxh, 0, "从相册中选择"));
		Photos.until(() -> Phone.texts(albums).contains("Camera"), "the albums");
		AdapterView<?> buckets = albums.findViewById(R.id.gridview);
		buckets.performItemClick(buckets.getChildAt(0), 0, 0);
		Activity pictures = Phone.open(Photos.next());
		Photos.until(() -> ((AdapterView<?>) pictures.findViewById(R.id.gridview)).getChildCount() == 1, "the pictures");
		// The album and picture screens' loader threads must end.
		Phone.threadsEnd("the pickers' loader threads to end", TestPicActivity.class, ImageGridActivity.class);
	}
}
