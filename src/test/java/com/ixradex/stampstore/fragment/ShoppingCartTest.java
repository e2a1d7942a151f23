/*
 * Drives the shopping cart through the running app under Robolectric. Each test starts
 * MainActivity, usually logged in, and fills the cart one of two ways: by tapping through a goods
 * details page, or directly with Shop.putInCart. It then checks three things together: what the
 * cart page shows, the badge on MainActivity, and the stored cart as read through Shop.held and
 * Shop.cart. Clicks start work that ends later, so each step waits with Phone.until or Shop.until
 * and calls Shop.settle before stored counts are read. The class runs on an h2000dp screen.
 */
package com.ixradex.stampstore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.busi.BusinessDetailsActivity;
import com.ixradex.stampstore.ui.busi.Shop;
import com.ixradex.stampstore.ui.order.OrderConfirmActivity;
import com.ixradex.stampstore.ui.user.LoginActivity;
import com.ixradex.stampstore.ui.user.ReceiptAddressListActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** 购物车：加入购物车、立即购买、查看、改数量、删除、勾选、去结算。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ShoppingCartTest {

	/** 登录后回到首页。 */
	private static MainActivity shopper() throws Exception {
		// Logs in, taps the first tab and waits for the home sections, because Shop.tapPicture can
		// only find a goods picture once that home content is there.
		MainActivity main = Phone.startLoggedIn();
		Shop.tab(main, R.id.id_indicator_one, 0);
		Phone.until(() -> Phone.texts(main).contains("个性化邮票《福》"), "the home sections");
		return main;
	}

	/**
	 * Reads the sum shown at the foot of the cart page. It counts only ticked specs, so it changes
	 * with every tick, untick and quantity change in the tests below.
	 */
	private static String total(View cart) {
		return ((TextView) cart.findViewById(R.id.tv_sum_price)).getText().toString();
	}

	/**
	 * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the next
	 * start. An empty string stands for no start, so assertEquals fails with a readable message
	 * instead of a NullPointerException.
	 */
	private static String started() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? "" : next.getComponent().getClassName();
	}

	@Test
	public void addToCartAsksWhereNextAndCountsTheLines() throws Exception {
		MainActivity main = shopper();
		BusinessDetailsActivity details = Shop.tapPicture(main.getWindow().getDecorView(), "《长城》纪念邮票");
		View page = details.getWindow().getDecorView();
		// One tap on plus takes 单枚 from its starting 1 to 2 before adding, so the add stores
		// quantity 2 of spec "1".
		Shop.spec(page, "单枚").findViewById(R.id.iv_add_count).performClick();
		assertEquals("2", Shop.number(Shop.spec(page, "单枚")));
		details.findViewById(R.id.tv_put_shoppingcart).performClick();
		Shop.until(() -> Phone.dialog().contains("商品已加入购物车"), "the added dialog");
		assertTrue(Phone.dialog(), Phone.dialog().contains("去结算") && Phone.dialog().contains("继续购物"));
		// Both badges read "2" while the stored quantities are 2 and 1. The badge counts stored
		// spec entries, two here, not pieces, which come to three.
		assertEquals("2", ((TextView) details.findViewById(R.id.tv_shopping_number)).getText().toString());
		assertEquals("2", main.tv_shopping_number.getText().toString());
		assertEquals(2, Shop.held("M6803", "1"));
		assertEquals(1, Shop.held("M6803", "2"));

		// After 继续购物 the details page must stay open. Settling first lets any posted work run
		// before isFinishing is read.
		Phone.tapDialog("继续购物");
		Shop.settle();
		assertFalse(details.isFinishing());
	}

	@Test
	public void loggedOutTheCartTabAndAddingAskToLogIn() throws Exception {
		// Unlike Phone.startLoggedIn, Phone.start leaves no one logged in.
		MainActivity main = Phone.start();
		Phone.until(() -> Phone.texts(main).contains("个性化邮票《福》"), "the home sections");
		main.findViewById(R.id.id_indicator_two).performClick();
		// When logged out, the cart tab does not switch pages; it starts LoginActivity instead.
		assertEquals(LoginActivity.class.getName(), started());

		BusinessDetailsActivity details = Shop.tapPicture(main.getWindow().getDecorView(), "《长城》纪念邮票");
		details.findViewById(R.id.tv_put_shoppingcart).performClick();
		Phone.until(() -> Phone.dialog().contains("请先登录"), "the login prompt");
		Phone.tapDialog("确认");
		// The prompt's 确认 starts LoginActivity for a result from the details page itself, and its
		// request code is checked below.
		ShadowActivity.IntentForResult login = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(12288, login.requestCode);
	}

	@Test
	public void addingRefusesNoSpecOverTheLimitAndGoodsNeedingRealName() throws Exception {
		MainActivity main = shopper();
		BusinessDetailsActivity details = Shop.tapPicture(main.getWindow().getDecorView(), "2025 年邮票年册");
		View set = Shop.spec(details.getWindow().getDecorView(), "套");
		View add = details.findViewById(R.id.tv_put_shoppingcart);
		// Tapping the box of the only spec unticks it, so the first add has nothing ticked. The
		// second tap ticks it again.
		set.findViewById(R.id.iv_selectBox).performClick();
		add.performClick();
		Shop.until(() -> Phone.dialog().contains("请勾选要购买的商品规格"), "the spec hint");
		Phone.tapDialog("确认");

		set.findViewById(R.id.iv_selectBox).performClick();
		add.performClick();
		Shop.until(() -> Phone.dialog().contains("商品已加入购物车"), "the added dialog");
		Phone.tapDialog("继续购物");
		// A second add of the same set goes over its limit. The stored quantity stays 1, showing
		// that the refused add changed nothing.
		add.performClick();
		Shop.until(() -> Phone.dialog().contains("套超过限购数量"), "the limit");
		assertEquals(1, Shop.held("M6802", "6"));
		Phone.tapDialog("确认");
		details.findViewById(R.id.rl_backpage).performClick();

		// Goods that need real-name checks are refused before anything is stored, so held stays 0
		// for M6601.
		BusinessDetailsActivity realName = Shop.tapPicture(main.getWindow().getDecorView(), "2026 年邮票年册（预订）");
		realName.findViewById(R.id.tv_put_shoppingcart).performClick();
		Shop.until(() -> Phone.dialog().contains("购买该商品需要先完成实名认证"), "the real-name hint");
		assertEquals(0, Shop.held("M6601", "6"));
	}

	@Test
	public void buyNowPutsTheGoodsInTheCartAndShowsIt() throws Exception {
		MainActivity main = shopper();
		BusinessDetailsActivity details = Shop.tapPicture(main.getWindow().getDecorView(), "《丝绸之路》小型张");
		// 立即购买 adds the goods, finishes the details page and turns MainActivity's pager to item 1,
		// the cart. The wait covers both because neither happens within the click itself.
		details.findViewById(R.id.tv_now_buy).performClick();
		Shop.until(() -> details.isFinishing() && main.mBaseViewPager.getCurrentItem() == 1, "the cart tab");
		View cart = Shop.cart(main);
		Shop.until(() -> cart.findViewById(R.id.root_view).isShown() && Phone.texts(cart).contains("《丝绸之路》小型张"),
				"the cart");
		Shop.settle();
		// One piece of 小型张 at ¥8.00 gives a total of ¥8.00 and a badge of 1.
		assertEquals("1", Shop.number(Shop.spec(Shop.line(cart, "《丝绸之路》小型张"), "小型张")));
		assertEquals("¥8.00", total(cart));
		assertEquals("1", main.tv_shopping_number.getText().toString());
	}

	@Test
	public void theCartTabListsTheLinesByBusinessWithTheTotalAndBadge() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		// Shop.putInCart takes a two-digit code matching the goods' prefix, the goods, the spec
		// and the quantity, so the page opened afterwards only has to show what is stored.
		Shop.putInCart("68", "M6803", "1", 2);
		Shop.putInCart("66", "M6602", "2", 1);
		Shop.putInCart("67", "M6701", "3", 1);
		Shop.putInCart("68", "M6803", "2", 1);
		View cart = Shop.openCart(main);
		// 其他业务在前，然后邮票零售、集邮商品，各有标题；同一商品的规格在一行里；默认全选
		assertEquals("购物车 | 新邮预订 | 《丙午年》生肖邮票（预订） | 四方连价格 | ¥4.80 | 四方连 | 1 | (限购5件)"
				+ " | 邮票零售 | 《春节》特种邮票 | 整版价格 | ¥19.20 | 整版 | 1 | (限购2件)"
				+ " | 集邮商品 | 《长城》纪念邮票 | 单枚价格 | ¥1.20 | 四方连价格 | ¥4.80 | 单枚 | 2 | (限购10件) | 四方连 | 1 | (限购5件)"
				+ " | 全选 | 合计： | ¥31.20 | 去结算", Phone.texts(cart));
		// Four stored entries hold five pieces, and the badge shows 4. With every spec ticked by
		// default, the total is 4.80 + 19.20 + 2 × 1.20 + 4.80 = ¥31.20.
		assertEquals("4", main.tv_shopping_number.getText().toString());

		// 点商品图片看详情
		Shop.line(cart, "《春节》特种邮票").findViewById(R.id.iv_content).performClick();
		// Tapping a line's picture opens that goods' details; its description text proves it is
		// the 《春节》 goods.
		assertTrue(Phone.texts(Shop.details()).contains("喜庆的春节主题邮票"));
	}

	@Test
	public void anEmptyCartSaysSoAndOffersGoodsYouMayLike() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		View cart = Shop.openCart(main);
		// With nothing stored, tv_refresh carries the empty message and the settle button is
		// hidden.
		assertEquals("购物车还是空的，去逛逛吧", ((TextView) cart.findViewById(R.id.tv_refresh)).getText().toString());
		assertFalse(cart.findViewById(R.id.tv_commint_order).isShown());
		// The goods-you-may-like list loads later, so the test waits for its first item instead of
		// reading it at once.
		Shop.until(() -> Phone.texts(cart.findViewById(R.id.ll_you_like_layout)).startsWith("猜你喜欢 | 2026 年邮票年册（预订）"),
				"goods you may like");
		// An empty cart hides the badge rather than showing 0.
		assertFalse(main.tv_shopping_number.isShown());
	}

	@Test
	public void plusAndMinusChangeALinesQuantity() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Shop.putInCart("68", "M6803", "1", 1);
		View cart = Shop.openCart(main);
		// Each plus or minus tap is written to the stored cart, so held follows the shown number.
		// Going from 1 to 2 gives 2 × ¥1.20 = ¥2.40, and minus brings it back to 1 and ¥1.20.
		Shop.spec(Shop.line(cart, "《长城》纪念邮票"), "单枚").findViewById(R.id.iv_add_count).performClick();
		Shop.until(() -> Shop.number(Shop.spec(Shop.line(cart, "《长城》纪念邮票"), "单枚")).equals("2"), "two");
		Shop.settle();
		assertEquals(2, Shop.held("M6803", "1"));
		assertEquals("¥2.40", total(cart));

		Shop.spec(Shop.line(cart, "《长城》纪念邮票"), "单枚").findViewById(R.id.iv_sub_count).performClick();
		Shop.until(() -> Shop.number(Shop.spec(Shop.line(cart, "《长城》纪念邮票"), "单枚")).equals("1"), "one");
		Shop.settle();
		assertEquals(1, Shop.held("M6803", "1"));
		assertEquals("¥1.20", total(cart));
	}

	@Test
	public void aTypedQuantityIsHeldToTheLimitAndSentWhenTheKeyboardCloses() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Shop.putInCart("68", "M6803", "2", 1);
		View cart = Shop.openCart(main);
		View spec = Shop.spec(Shop.line(cart, "《长城》纪念邮票"), "四方连");
		// Minus is disabled at quantity 1, the lowest allowed.
		assertFalse(spec.findViewById(R.id.iv_sub_count).isEnabled());
		EditText number = spec.findViewById(R.id.tv_number);
		number.requestFocus();
		// Typing 9 is cut at once to 5, the 四方连 limit shown as (限购5件). Plus is then disabled
		// because the limit is reached.
		number.setText("9");
		assertEquals("5", number.getText().toString());
		assertFalse(spec.findViewById(R.id.iv_add_count).isEnabled());
		number.clearFocus();
		// 软键盘收起：购物车页先被键盘挤矮，再恢复原高
		int bottom = cart.getBottom();
		// The number is written only after the page gets back its height, so the shrink must come
		// before the restore. Afterwards 5 is stored and the total becomes 5 × ¥4.80 = ¥24.00.
		cart.layout(cart.getLeft(), cart.getTop(), cart.getRight(), bottom / 4);
		cart.layout(cart.getLeft(), cart.getTop(), cart.getRight(), bottom);
		Shop.settle();
		assertEquals(5, Shop.held("M6803", "2"));
		Shop.until(() -> total(cart).equals("¥24.00"), "the new total");
	}

	@Test
	public void aQuantityTypedIsSentWhenTheKeyboardClosesWithTheFieldStillFocused() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Shop.putInCart("68", "M6803", "2", 1);
		View cart = Shop.openCart(main);
		EditText number = Shop.spec(Shop.line(cart, "《长城》纪念邮票"), "四方连").findViewById(R.id.tv_number);
		number.requestFocus();
		// Unlike the test above, focus is never cleared, so only the height change can send the 3.
		number.setText("3");
		// 焦点还在输入框里，软键盘收起
		int bottom = cart.getBottom();
		cart.layout(cart.getLeft(), cart.getTop(), cart.getRight(), bottom / 4);
		cart.layout(cart.getLeft(), cart.getTop(), cart.getRight(), bottom);
		Shop.settle();
		assertEquals(3, Shop.held("M6803", "2"));
	}

	@Test
	public void deletingAsksFirstThenRemovesTheWholeLine() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Shop.putInCart("68", "M6803", "1", 1);
		Shop.putInCart("68", "M6803", "2", 1);
		Shop.putInCart("68", "M6801", "5", 1);
		View cart = Shop.openCart(main);
		// iv_del on a line asks first. 取消 keeps all three stored entries, which recordNum
		// confirms.
		Shop.line(cart, "《长城》纪念邮票").findViewById(R.id.iv_del).performClick();
		Shop.until(() -> Phone.dialog().contains("确定要删除吗？"), "the question");
		Phone.tapDialog("取消");
		Shop.settle();
		assertEquals(3, Shop.cart().getInt("recordNum"));

		Shop.line(cart, "《长城》纪念邮票").findViewById(R.id.iv_del).performClick();
		Shop.until(() -> Phone.dialog().contains("确定要删除吗？"), "the question");
		// 确认 removes both 《长城》 specs together, since the delete button belongs to the whole line.
		// One entry, M6801, is left and the badge drops to 1.
		Phone.tapDialog("确认");
		Shop.until(() -> !Phone.texts(cart).contains("《长城》纪念邮票"), "the line to go");
		Shop.settle();
		assertTrue(Phone.texts(cart).contains("《丝绸之路》小型张"));
		assertEquals("1", main.tv_shopping_number.getText().toString());
		JSONObject left = Shop.cart();
		assertEquals(1, left.getInt("recordNum"));
		assertEquals("M6801", left.getJSONArray("merchID").getString(0));
	}

	@Test
	public void tickingLinesAndSelectAllChangeTheTotal() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Shop.putInCart("68", "M6803", "1", 2);
		Shop.putInCart("68", "M6803", "2", 1);
		Shop.putInCart("68", "M6801", "5", 1);
		View cart = Shop.openCart(main);
		// With everything ticked the total is 2 × 1.20 + 4.80 + 8.00 = ¥15.20. Unticking 四方连 takes
		// off 4.80, leaving ¥10.40. The line box iv_box then ticks every spec of that line again,
		// back to ¥15.20.
		assertEquals("¥15.20", total(cart));
		Shop.spec(Shop.line(cart, "《长城》纪念邮票"), "四方连").findViewById(R.id.iv_selectBox).performClick();
		assertEquals("¥10.40", total(cart));
		Shop.line(cart, "《长城》纪念邮票").findViewById(R.id.iv_box).performClick();
		assertEquals("¥15.20", total(cart));
		// tv_all_busi toggles. From all ticked, one tap unticks everything (¥0.00), and a second
		// tap ticks everything again.
		cart.findViewById(R.id.tv_all_busi).performClick();
		assertEquals("¥0.00", total(cart));
		cart.findViewById(R.id.tv_all_busi).performClick();
		assertEquals("¥15.20", total(cart));
	}

	@Test
	public void settlingGoodsOfTwoBusinessesAsksMergeOrSplitThenOrdersToTheDefaultAddress() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		String cstmNo = StampApplication.appCstmMsg.cstmNo;
		// The address is saved for the logged-in customer through Phone.call before the cart is
		// opened, so settling finds it already there.
		Phone.call("JY0012", cstmNo, new JSONObject().put("cstmNo", cstmNo).put("recvName", "张三")
				.put("provCode", "110000").put("cityCode", "110100").put("countCode", "110101")
				.put("detailAddress", "建国门内大街 1 号").put("mobileNo", "13900000000").put("postCode", "100005")
				.put("isDefaultAddress", "0"));
		// The two goods go in under two different codes, 67 and 68. That split is what makes
		// settling ask whether to merge or split.
		Shop.putInCart("67", "M6701", "1", 1);
		Shop.putInCart("68", "M6801", "5", 1);
		View cart = Shop.openCart(main);
		cart.findViewById(R.id.tv_commint_order).performClick();
		Shop.until(() -> Phone.dialog().contains("可以合单结算，也可以拆单结算"), "the merge question");
		Phone.tapDialog("合单结算");
		OrderConfirmActivity order = (OrderConfirmActivity) Phone.follow();
		// 合单结算 hands OrderConfirmActivity a mergeFlag of "1" and the ticked goods' merchID list in
		// cart order.
		assertEquals("1", order.getIntent().getStringExtra("mergeFlag"));
		assertEquals(Arrays.asList("M6701", "M6801"), order.getIntent().getStringArrayListExtra("merchID"));
		Shop.settle();
		String seen = Phone.texts(order);
		// The confirm page shows the saved recipient and an address made of the province, city and
		// county names followed by detailAddress.
		assertTrue(seen, seen.contains("张三") && seen.contains("北京市北京市东城区建国门内大街 1 号"));
		assertTrue(seen, seen.contains("《春节》特种邮票") && seen.contains("《丝绸之路》小型张"));
	}

	@Test
	public void settlingAsksForASelectionThenForAnAddressWhenThereIsNoDefault() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Shop.putInCart("68", "M6803", "1", 1);
		Shop.putInCart("68", "M6801", "5", 1);
		View cart = Shop.openCart(main);
		// Unticking everything first leaves settling with nothing ticked.
		cart.findViewById(R.id.tv_all_busi).performClick();
		cart.findViewById(R.id.tv_commint_order).performClick();
		Shop.until(() -> Phone.dialog().contains("请先勾选要结算的商品"), "the selection hint");
		Phone.tapDialog("确认");

		// 两件属于同一业务：不问合单，合单结算；没有默认地址，先去选地址
		cart.findViewById(R.id.tv_all_busi).performClick();
		cart.findViewById(R.id.tv_commint_order).performClick();
		Shop.until(() -> Phone.dialog().contains("您还没有默认收货地址"), "the address question");
		Phone.tapDialog("确认");
		// 确认 on the no-default-address question opens ReceiptAddressListActivity. It carries the
		// same mergeFlag and merchID extras that the confirm page would get.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReceiptAddressListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("mergeFlag"));
		assertEquals(Arrays.asList("M6803", "M6801"), next.getStringArrayListExtra("merchID"));
	}
}
