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
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.view.WheelView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** 启动应用，已实名认证的新会员登录，返回 {首页, 会员号}。 */
	private static Object[] startCertified() throws Exception {
		MainActivity main = Phone.start();
		String[] m = Photos.certifiedMember();
		Phone.login(main, m);
		return new Object[] { main, Photos.login(m) };
	}

	/** 首页 → 个性化邮票《福》 → 立即购买 → 定制页（模板图载入之后）。 */
	private static Activity customize(MainActivity main) throws Exception {
		Phone.idle();
		main.findViewById(R.id.id_indicator_one).performClick();
		Photos.until(() -> Phone.texts(main).contains("个性化邮票《福》"), "the home page");
		Photos.tappableNear(main.getWindow().getDecorView(), "个性化邮票《福》").performClick();
		Activity details = Phone.follow();
		Photos.until(() -> details.findViewById(R.id.tv_now_buy).isShown(), "the goods details");
		details.findViewById(R.id.tv_now_buy).performClick();
		Activity gxh = Phone.follow();
		Photos.until(() -> gxh.findViewById(R.id.tv_put_shoppingcart).isEnabled(), "the template");
		return gxh;
	}

	/** 照片格子 slot 里显示的图片的中心颜色。 */
	private static int cell(Activity gxh, int slot) {
		AdapterView<?> grid = gxh.findViewById(R.id.gv_pics);
		ImageView image = grid.getChildAt(slot).findViewById(R.id.item_grida_image);
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
	}

	private static boolean near(int rgb, int expected) {
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs(((rgb >> shift) & 0xff) - ((expected >> shift) & 0xff)) > 40) {
				return false;
			}
		}
		return true;
	}

	/** 滚轮转到第 index 项（手指拨过去再松开）。 */
	private static void wheel(WheelView wheel, int index) {
		View first = ((android.view.ViewGroup) wheel.getChildAt(0)).getChildAt(0);
		wheel.scrollTo(0, index * first.getHeight());
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Photos.pass(500);
	}

	@Test
	public void customizedStampGoesToTheCartWithItsOptionsAndPhotos() throws Exception {
		Object[] s = startCertified();
		MainActivity main = (MainActivity) s[0];
		String cstm = (String) s[1];
		Activity gxh = customize(main);
		String page = Phone.texts(gxh);
		assertTrue(page, page.contains("《福》个性化版张") && page.contains("¥53.00") && page.contains("定制邮票册")
				&& page.contains("不添加 ET"));

		// 款式：标配的定制邮票册锁定，另选收藏证书；加 ET，生肖龙、星座狮子座，预览（JY0063）
		gxh.findViewById(R.id.ll_goodsShape).performClick();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(gxh.getWindowManager())).getViews();
		View options = windows.get(windows.size() - 1);
		Photos.pass(200);
		String offered = Phone.texts(options);
		assertTrue(offered, offered.contains("定制邮票册(标配)") && offered.contains("收藏证书"));
		Phone.find(options, "收藏证书").performClick();
		options.findViewById(R.id.tv_need).performClick();
		Photos.pass(200);
		wheel(options.findViewById(R.id.sp_shengxiao), 4);
		wheel(options.findViewById(R.id.sp_xingzuo), 4);
		options.findViewById(R.id.tv_confirm).performClick();
		Phone.idle();
		Photos.until(() -> gxh.findViewById(R.id.tv_put_shoppingcart).isEnabled(), "the preview");
		page = Phone.texts(gxh);
		assertTrue(page, page.contains("¥58.00") && page.contains("添加 ET") && page.contains("龙")
				&& page.contains("狮子座") && page.contains("收藏证书"));

		// 每个照片位拍一张照片，裁成照片位的大小
		Activity clip = Photos.camera(gxh, 0, Photos.RED);
		assertTrue(Phone.texts(clip), Phone.texts(clip).contains("比例：200 * 240"));
		Photos.clip(gxh, clip);
		Photos.photo(gxh, 1, Photos.GREEN);
		assertTrue(Integer.toHexString(cell(gxh, 0)), near(cell(gxh, 0), Photos.RED));
		assertTrue(Integer.toHexString(cell(gxh, 1)), near(cell(gxh, 1), Photos.GREEN));

		gxh.findViewById(R.id.tv_put_shoppingcart).performClick();
		Photos.until(gxh::isFinishing, "the customization in the cart");
		assertEquals("模版定制成功.", Phone.toast());
		Photos.until(() -> main.mBaseViewPager.getCurrentItem() == 1 && Phone.texts(main).contains("个性化邮票《福》"),
				"the cart tab");
		assertTrue(Phone.texts(main), Phone.texts(main).contains("¥58.00"));

		JSONObject saved = Phone.call("JY0052", cstm, new JSONObject().put("cstmNo", cstm).put("merchID", "M7101"));
		assertEquals("0", saved.getString("isEt"));
		assertEquals("05", saved.getString("etSxNo"));
		assertEquals("05", saved.getString("etXzNo"));
		assertEquals("[\"M7101\",\"A7101\",\"A7102\"]", saved.getJSONArray("affMerchID").toString());
		assertEquals("rg", Photos.colours(saved.getJSONArray("original")));
	}
}
