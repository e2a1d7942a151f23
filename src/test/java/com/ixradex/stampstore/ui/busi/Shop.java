/*
 * Static helpers for the goods and cart tests. until and settle drive the Robolectric main
 * looper's simulated clock while polling against wall-clock time, and every helper that clicks
 * something waits through them, so callers get an activity whose request chain has finished. The
 * view finders start from a text and climb parents until a known child id appears, to reach a
 * home-page section, a goods cell, a cart row or a spec row. The cart helpers read and seed the
 * server cart through Phone.call using the logged-in member number from
 * StampApplication.appCstmMsg, so a login must come first.
 */
package com.ixradex.stampstore.ui.busi;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.ui.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 浏览商品与购物车测试共用的几步（在 Phone 之外）：让应用的延时步骤走完、在首页上点栏目和商品图片、往服务器的购物车里放东西。
 */
public final class Shop {

	/**
	 * Private constructor so the class holds only static helpers.
	 */
	private Shop() {
	}

	/**
	 * 同 Phone.until，但主线程的时钟也往前走，好让应用自己延时发出的步骤（切换标签页 200 ms、购物车默认全选 100 ms）执行。
	 */
	public static void until(BooleanSupplier condition, String what) throws InterruptedException {
		// The 20000 ms deadline is wall-clock time, separate from the looper's simulated clock.
		// Each pass moves the simulated clock 50 ms, so a 200 ms tab switch runs within about four
		// passes and a 100 ms select-all within two.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			// The real 20 ms sleep gives background request threads time to run between checks.
			Thread.sleep(20);
		}
		throw new AssertionError("waited in vain for " + what);
	}

	/** 等应用的请求链（一个应答引出下一个请求）全部走完。 */
	public static void settle() throws InterruptedException {
		// quiet counts consecutive passes with no live TranStampCall task thread. Five in a row
		// are needed because a reply handled on the main looper can start the next request, and a
		// single idle check could fall in the gap between two requests.
		int quiet = 0;
		long end = System.currentTimeMillis() + 20000;
		while (quiet < 5) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the requests never settled");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Any live thread resets the count. For example idle, idle, busy, idle leaves quiet at
			// 1, not 3.
			quiet = TranStampCall.taskThread == null || !TranStampCall.taskThread.isAlive() ? quiet + 1 : 0;
		}
	}

	/** 首页上标题为 title 的栏目那一行。 */
	public static View section(MainActivity main, String title) {
		View v = Phone.find(main.getWindow().getDecorView(), title);
		if (v == null) {
			throw new AssertionError("no section " + title + " in " + Phone.texts(main));
		}
		// Climbs from the title text to the first ancestor that contains rl_bg1. The title must
		// sit inside such a row.
		while (v.findViewById(R.id.rl_bg1) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** 点首页某栏目的“更多 >”，返回打开的商品列表。 */
	public static BusinessListActivity more(MainActivity main, String title) throws Exception {
		section(main, title).findViewById(R.id.tv_more).performClick();
		// Phone.follow returns the activity the click started; settle then waits for the list's
		// own requests.
		BusinessListActivity list = (BusinessListActivity) Phone.follow();
		settle();
		return list;
	}

	/** 点 root 里名为 name 的商品的图片（首页栏目、“您可能喜欢”），返回打开并加载好的商品详情。 */
	public static BusinessDetailsActivity tapPicture(View root, String name) throws Exception {
		View label = Phone.find(root, name);
		if (label == null) {
			throw new AssertionError("no goods " + name + " in " + Phone.texts(root));
		}
		ViewGroup cell = (ViewGroup) label.getParent();
		View picture = label;
		// Picks a clickable ImageView among the label's siblings; if several qualify, the last one
		// wins.
		for (int i = 0; i < cell.getChildCount(); i++) {
			if (cell.getChildAt(i) instanceof ImageView && cell.getChildAt(i).hasOnClickListeners()) {
				picture = cell.getChildAt(i);
			}
		}
		// When no clickable picture is found, the click goes to the cell itself, or else to its
		// parent, for layouts where the listener sits higher up.
		if (!picture.hasOnClickListeners()) {
			picture = cell.hasOnClickListeners() ? cell : (View) cell.getParent();
		}
		picture.performClick();
		return details();
	}

	/** 跟到应用刚打开的商品详情，等它加载完（详情、您可能喜欢、登录时的购物车数量）。 */
	public static BusinessDetailsActivity details() throws Exception {
		BusinessDetailsActivity details = (BusinessDetailsActivity) Phone.follow();
		// A non-empty you-may-like container shows that the details reply has been handled; settle
		// then covers the remaining requests, such as the cart count.
		until(() -> ((ViewGroup) details.findViewById(R.id.ll_you_like_layout)).getChildCount() > 0,
				"the goods details");
		settle();
		return details;
	}

	/** 等详情页的轮播图和描述里的图片都到了，再像屏幕那样把整页画一遍（画到回收了的图片时抛出异常）。 */
	public static void draw(BusinessDetailsActivity details) throws Exception {
		ViewGroup carousel = details.findViewById(R.id.index_product_images_container);
		TextView description = details.findViewById(R.id.tv_simple_details);
		// Waits until the first carousel image has a drawable and every ImageSpan in the
		// description has its bitmap, so that the draw below reaches every loaded image.
		until(() -> carousel.getChildCount() > 0 && ((ImageView) carousel.getChildAt(0)).getDrawable() != null
				&& description.getText() instanceof Spanned && pictures((Spanned) description.getText()),
				"the pictures of the goods");
		View page = details.getWindow().getDecorView();
		// Drawing the decor view into an off-screen ARGB_8888 bitmap of page size follows the
		// screen's draw path, so a recycled bitmap shows up here as an exception.
		page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * True only when the text has at least one ImageSpan and every span's URLDrawable has a
	 * bitmap. A description with no images gives false, so draw keeps waiting.
	 */
	private static boolean pictures(Spanned text) {
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		for (ImageSpan span : spans) {
			if (((BusinessDetailsActivity.URLDrawable) span.getDrawable()).bitmap == null) {
				return false;
			}
		}
		return spans.length > 0;
	}

	/** 经服务器把商品放进已登录会员的购物车（加入购物车本身由 ShoppingCartTest 经界面走）。 */
	public static void putInCart(String busiNo, String merchID, String normsType, int merchNum) throws Exception {
		// recordNum 1, with one-element normsType and merchNum arrays, describes a single cart
		// line.
		String cstmNo = StampApplication.appCstmMsg.cstmNo;
		Phone.call("JY0033", cstmNo, new JSONObject().put("cstmNo", cstmNo).put("busiNo", busiNo)
				.put("merchID", merchID).put("recordNum", 1).put("normsType", new JSONArray().put(normsType))
				.put("merchNum", new JSONArray().put(merchNum)));
	}

	/** 服务器上该会员购物车的内容（JY0032 的应答）。 */
	public static JSONObject cart() throws Exception {
		String cstmNo = StampApplication.appCstmMsg.cstmNo;
		// Sends the member number with busiNo as an empty string. held reads recordNum and the
		// merchID, normsType and buyNum arrays from this reply.
		return Phone.call("JY0032", cstmNo, new JSONObject().put("cstmNo", cstmNo).put("busiNo", ""));
	}

	/** 点主界面底部的标签（id_indicator_one/two/three），等切到第 page 页、请求走完。 */
	public static void tab(MainActivity main, int indicator, int page) throws InterruptedException {
		// Settling first means no earlier request is still in flight when the tab is clicked.
		// until then advances the looper clock until the app's delayed page switch has happened.
		settle();
		main.findViewById(indicator).performClick();
		until(() -> main.mBaseViewPager.getCurrentItem() == page, "tab " + page);
		settle();
	}

	/** 购物车标签页的视图（ShoppingCartFragment 的根视图）。 */
	public static View cart(MainActivity main) {
		// Starts from the submit-order button and climbs to the first ancestor that contains the
		// public title bar.
		View v = main.findViewById(R.id.tv_commint_order);
		while (v.findViewById(R.id.tv_public_title) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** 点“购物车”标签，等购物车显示出来（含默认全选后的合计）。 */
	public static View openCart(MainActivity main) throws InterruptedException {
		tab(main, R.id.id_indicator_two, 1);
		View cart = cart(main);
		// root_view is checked as shown before the cart is returned; the settle that follows
		// covers the delayed select-all and its total.
		until(() -> cart.findViewById(R.id.root_view).isShown(), "the cart");
		settle();
		return cart;
	}

	/** 购物车里商品名为 merchName 的那一行。 */
	public static View line(View cart, String merchName) {
		ViewGroup list = cart.findViewById(R.id.xlistview);
		// Only rows currently laid out as children of the list are searched, so a line scrolled
		// out of view is reported as missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
			// contentEquals compares the name with the CharSequence character by character, so
			// spans in the title do not matter.
			if (merchName.contentEquals(title.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no " + merchName + " in " + Phone.texts(cart));
	}

	/** 一行商品（详情页或购物车里）中规格名为 normsName 的规格行。 */
	public static View spec(View goods, String normsName) {
		ViewGroup specs = goods.findViewById(R.id.ll_parentNormsType);
		for (int i = 0; i < specs.getChildCount(); i++) {
			TextView name = specs.getChildAt(i).findViewById(R.id.tv_normsName);
			if (normsName.contentEquals(name.getText())) {
				return specs.getChildAt(i);
			}
		}
		throw new AssertionError("no spec " + normsName + " in " + Phone.texts(goods));
	}

	/** 规格行里的数量。 */
	public static String number(View spec) {
		return ((TextView) spec.findViewById(R.id.tv_number)).getText().toString();
	}

	/** 服务器购物车里 merchID、规格 normsType 那一行的数量（没有时为 0）。 */
	public static int held(String merchID, String normsType) throws Exception {
		JSONObject cart = cart();
		// The reply holds parallel arrays indexed by record. The first index where both merchID
		// and normsType match gives buyNum. For example, with merchID [A, A], normsType [1, 2] and
		// buyNum [3, 4], asking for (A, 2) returns 4.
		for (int i = 0; i < cart.getInt("recordNum"); i++) {
			if (cart.getJSONArray("merchID").getString(i).equals(merchID)
					&& cart.getJSONArray("normsType").getString(i).equals(normsType)) {
				return cart.getJSONArray("buyNum").getInt(i);
			}
		}
		return 0;
	}
}
