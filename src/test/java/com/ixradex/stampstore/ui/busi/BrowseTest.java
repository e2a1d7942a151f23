/*
 * Drives the goods screens starting from the home page: the sections, the More list with its type
 * filter, price sort and load-more, keyword search, and the goods details page. Most tests start
 * logged out from home(), which waits for the home content, then move from page to page with Shop
 * helpers. They read each page through Phone.texts, which gives its texts as one string separated
 * by " | ". Loads finish later than the clicks that start them, so each step waits or settles
 * before asserting. The @After method restores the stampstore.server property that one test points
 * at an address where loading fails.
 */
package com.ixradex.stampstore.ui.busi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.fragment.HomepageFragment;
import com.ixradex.stampstore.ui.MainActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** 浏览商品：首页栏目、“更多”的商品列表（分类、价格排序、分页）、关键字搜索、商品详情。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BrowseTest {

	@After
	public void serverBack() {
		System.setProperty("stampstore.server", Phone.SERVER);
	}

	private static MainActivity home() throws Exception {
		// Phone.start leaves the user logged out. The wait ends once the 《福》 goods appears in a
		// home section.
		MainActivity main = Phone.start();
		Phone.until(() -> Phone.texts(main).contains("个性化邮票《福》"), "the home sections");
		return main;
	}

	@Test
	public void homeShowsTheCarouselAndEachBusinessWithUpToThreeGoods() throws Exception {
		MainActivity main = home();
		// Three carousel pictures give three indicator dots.
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.index_product_images_indicator)).getChildCount());
		String home = Phone.texts(main);
		// The four section titles must appear in this order. Each index must be found and be
		// greater than the one before.
		int[] at = { home.indexOf("新邮预订"), home.indexOf("邮票零售"), home.indexOf("集邮商品"), home.indexOf("个性化定制") };
		assertTrue(home, at[0] >= 0 && at[0] < at[1] && at[1] < at[2] && at[2] < at[3]);
		// 集邮商品有 11 件，首页只放前三件在售的
		assertEquals("集邮商品 | 更多 > | 《丝绸之路》小型张 | ¥8.00 | 2025 年邮票年册 | ¥360.00 | 《长城》纪念邮票 | ¥1.20",
				Phone.texts(Shop.section(main, "集邮商品")));
		// 售完的首日封不上首页
		assertEquals("邮票零售 | 更多 > | 《春节》特种邮票 | ¥1.20 | 集邮活页册（16 页） | ¥35.00",
				Phone.texts(Shop.section(main, "邮票零售")));
	}

	@Test
	public void theCarouselStopsWhenTheHomePagesViewGoes() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Shop.tab(main, R.id.id_indicator_one, 0);
		HomepageFragment page = (HomepageFragment) main.callBackHomePage;
		// callBackHomePage is cast to the home fragment, and its private mHandler is read through
		// reflection because the test needs the handler itself.
		Field field = HomepageFragment.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler carousel = (Handler) field.get(page);
		// A message with what 1 is queued on that handler while the home view exists. Once the
		// pager has torn the view down, none is left.
		assertTrue(carousel.hasMessages(1));
		// 切到“我的账户”，首页的视图被翻页器拆掉
		Shop.tab(main, R.id.id_indicator_three, 2);
		assertNull(page.getView());
		assertFalse(carousel.hasMessages(1));
	}

	@Test
	public void moreListsTheBusinessGoodsPageByPage() throws Exception {
		BusinessListActivity list = Shop.more(home(), "集邮商品");
		GridView grid = list.findViewById(R.id.gridview);
		assertEquals("集邮商品", ((TextView) list.findViewById(R.id.tv_public_title)).getText().toString());
		// The first page holds ten goods. The eleventh, 集邮放大镜, arrives only after load-more is
		// tapped, and load-more then hides because nothing is left.
		assertEquals(10, grid.getChildCount());
		assertFalse(Phone.texts(grid).contains("集邮放大镜"));
		View more = list.findViewById(R.id.pull_to_load_text);
		assertTrue(more.isShown());

		more.performClick();
		Shop.settle();
		assertEquals(11, grid.getChildCount());
		assertTrue(Phone.texts(grid).endsWith("集邮放大镜 | ¥25.00"));
		assertFalse(more.isShown());

		// Grid position 1 is 2025 年邮票年册 in the default order, so its details open.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		BusinessDetailsActivity details = Shop.details();
		assertTrue(Phone.texts(details).contains("2025 年邮票年册"));
	}

	@Test
	public void typeFilterAndPriceSortReloadTheList() throws Exception {
		BusinessListActivity list = Shop.more(home(), "集邮商品");
		GridView grid = list.findViewById(R.id.gridview);
		GridView types = list.findViewById(R.id.gridview_type);

		list.findViewById(R.id.ll_option3).performClick();
		// The type row loads seven entries with 全部 first. Position 4 is 小型张, which leaves two
		// goods.
		Shop.until(() -> types.getChildCount() == 7, "the types");
		assertEquals("全部 | 纪念邮票 | 特种邮票 | 年册 | 小型张 | 首日封 | 集邮用品", Phone.texts(types));
		types.performItemClick(types.getChildAt(4), 4, 4);
		Shop.settle();
		assertEquals("《丝绸之路》小型张 | ¥8.00 | 《西游记》小型张 | ¥10.00", Phone.texts(grid));

		// 价格从高到低，仍在所选分类里
		list.findViewById(R.id.ll_option2).performClick();
		// ll_option2 opens the price choices. ll_price2 sorts high to low and ll_price1 low to
		// high, as the order of the two 小型张 goods shows.
		list.findViewById(R.id.ll_price2).performClick();
		Shop.settle();
		assertEquals("《西游记》小型张 | ¥10.00 | 《丝绸之路》小型张 | ¥8.00", Phone.texts(grid));

		// “综合”回到全部商品的默认次序，再按价格从低到高
		list.findViewById(R.id.tv_option1).performClick();
		Shop.settle();
		// 综合 drops both the type and the sort, so the list starts again with the default first
		// goods.
		assertTrue(Phone.texts(grid), Phone.texts(grid).startsWith("《丝绸之路》小型张 | ¥8.00 | 2025 年邮票年册"));
		list.findViewById(R.id.ll_option2).performClick();
		list.findViewById(R.id.ll_price1).performClick();
		Shop.settle();
		String cheapFirst = Phone.texts(grid);
		// Three goods tied at ¥1.20 all come before the ¥6.00 one.
		assertTrue(cheapFirst, cheapFirst.startsWith("《长城》纪念邮票 | ¥1.20 | 《中国航天》纪念邮票 | ¥1.20 | 《熊猫》纪念邮票 | ¥1.20 | "
				+ "《二十四节气》首日封 | ¥6.00"));
	}

	@Test
	public void afterAFailedLoadTappingNoDataLoadsAgain() throws Exception {
		MainActivity main = home();
		// The property is set to a failing local address before More is tapped. It is put back
		// before the dialog is closed, so the retry reaches the real server.
		System.setProperty("stampstore.server", "http://127.0.0.1:9");
		BusinessListActivity list = Shop.more(main, "邮票零售");
		Phone.until(() -> Phone.dialog().contains("网络通讯失败"), "the network error");
		System.setProperty("stampstore.server", Phone.SERVER);
		Phone.tapDialog("确认");
		TextView noData = list.findViewById(R.id.tv_refresh);
		// After the failure, tv_refresh shows 暂无数据 and works as the retry button.
		assertTrue(noData.isShown());
		assertEquals("暂无数据", noData.getText().toString());

		noData.performClick();
		Shop.settle();
		assertFalse(noData.isShown());
		// The retry brings three goods, including 《春节》首日封, which the home section does not show.
		assertEquals("《春节》特种邮票 | ¥1.20 | 集邮活页册（16 页） | ¥35.00 | 《春节》首日封 | ¥5.00",
				Phone.texts(list.findViewById(R.id.gridview)));
	}

	@Test
	public void searchFindsGoodsByNameAndPagesOn() throws Exception {
		MainActivity main = home();
		EditText keyword = main.findViewById(R.id.et_search);
		keyword.setText("邮票");
		// onEditorAction with IME_ACTION_SEARCH does what the keyboard's search key would, opening
		// BusinessSearchListActivity.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		BusinessSearchListActivity search = (BusinessSearchListActivity) Phone.follow();
		Shop.settle();
		GridView grid = search.findViewById(R.id.gridview);
		assertEquals(10, grid.getChildCount());
		View more = search.findViewById(R.id.pull_to_load_text);
		more.performClick();
		Shop.settle();
		assertEquals(11, grid.getChildCount());
		assertFalse(more.isShown());
		// Every result for 邮票, on both pages, has 邮票 in its tv_item_describe1 name.
		for (int i = 0; i < grid.getChildCount(); i++) {
			String name = ((TextView) grid.getChildAt(i).findViewById(R.id.tv_item_describe1)).getText().toString();
			assertTrue(name, name.contains("邮票"));
		}

		// The last of the eleven, at position 10, is 个性化邮票《生日快乐》.
		grid.performItemClick(grid.getChildAt(10), 10, 10);
		assertTrue(Phone.texts(Shop.details()).contains("个性化邮票《生日快乐》"));
	}

	@Test
	public void searchFiltersByCategoryAndSortsByPrice() throws Exception {
		MainActivity main = home();
		EditText keyword = main.findViewById(R.id.et_search);
		keyword.setText("邮票");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		BusinessSearchListActivity search = (BusinessSearchListActivity) Phone.follow();
		Shop.settle();
		GridView grid = search.findViewById(R.id.gridview);
		GridView types = search.findViewById(R.id.gridview_type);

		// 分类取自打开搜索时带来的业务（新邮预订）
		search.findViewById(R.id.ll_option3).performClick();
		// Only three types come back here, so position 2 is 年册, which holds the two year books.
		// ll_price1 then puts the cheaper ¥360.00 book first.
		Shop.until(() -> types.getChildCount() == 3, "the types");
		assertEquals("纪念邮票 | 特种邮票 | 年册", Phone.texts(types));
		types.performItemClick(types.getChildAt(2), 2, 2);
		Shop.settle();
		assertEquals("2026 年邮票年册（预订） | ¥380.00 | 2025 年邮票年册 | ¥360.00", Phone.texts(grid));

		search.findViewById(R.id.ll_option2).performClick();
		search.findViewById(R.id.ll_price1).performClick();
		Shop.settle();
		assertEquals("2025 年邮票年册 | ¥360.00 | 2026 年邮票年册（预订） | ¥380.00", Phone.texts(grid));
	}

	@Test
	public void blankSearchOnlyHintsAndNothingFoundOffersGoodsYouMayLike() throws Exception {
		MainActivity main = home();
		EditText keyword = main.findViewById(R.id.et_search);
		// A keyword of only spaces counts as blank: the hint shows and nothing starts.
		keyword.setText("  ");
		main.findViewById(R.id.iv_serach).performClick();
		Phone.until(() -> Phone.dialog().contains("搜索内容不能为空"), "the hint");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Phone.tapDialog("确认");

		keyword.setText("火星");
		main.findViewById(R.id.iv_serach).performClick();
		BusinessSearchListActivity search = (BusinessSearchListActivity) Phone.follow();
		Shop.settle();
		// A keyword with no results is repeated after the not-found message, and goods you may
		// like are offered instead.
		assertEquals("没有找到相关商品：火星", ((TextView) search.findViewById(R.id.tv_refresh)).getText().toString());
		View youLike = search.findViewById(R.id.ll_you_like_layout);
		// 打开搜索时带来的是首页第一栏的第一件商品（新邮预订），同一业务的在前
		assertEquals("猜你喜欢 | 《丙午年》生肖邮票（预订） | ¥1.20 | 《中国古代名楼》特种邮票（预订） | ¥4.80 | 《春节》特种邮票 | ¥1.20"
				+ " | 集邮活页册（16 页） | ¥35.00 | 《丝绸之路》小型张 | ¥8.00 | 2025 年邮票年册 | ¥360.00", Phone.texts(youLike));

		BusinessDetailsActivity details = Shop.tapPicture(youLike, "集邮活页册（16 页）");
		assertTrue(Phone.texts(details).contains("PVC 护页"));
		// 详情页建了它自己的“猜你喜欢”；回到搜索页，每格仍打开它显示的商品
		details.findViewById(R.id.rl_backpage).performClick();
		// After going back, the search page's cell still opens the goods it shows, M6602, and not
		// one from the details page's own list.
		assertEquals("M6602", Shop.tapPicture(youLike, "《丙午年》生肖邮票（预订）").getIntent().getStringExtra("merchID"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailsShowPicturesPricesSpecsLimitsAndTheCartCount() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		// One stored entry makes the details page's cart badge read 1.
		Shop.putInCart("68", "M6801", "5", 1);
		Shop.tab(main, R.id.id_indicator_one, 0);
		BusinessDetailsActivity details = Shop.tapPicture(main.getWindow().getDecorView(), "《春节》特种邮票");
		String page = Phone.texts(details);
		for (String seen : new String[] { "【邮票零售】", "《春节》特种邮票", "【正常销售】", "单枚价格 | ¥1.20", "整版价格 | ¥19.20",
				"单枚 | 1 | (限购20件)", "整版 | 1 | (限购2件)", "归属网点：\t北京东城邮局自提点", "喜庆的春节主题邮票，单枚与整版均有售。" }) {
			assertTrue(seen + " in " + page, page.contains(seen));
		}
		// Two product pictures give two indicator dots.
		assertEquals(2, ((ViewGroup) details.findViewById(R.id.index_product_images_indicator)).getChildCount());
		// 您可能喜欢：同一业务的在前
		assertTrue(page, page.contains("集邮活页册（16 页） | ¥35.00 | 2026 年邮票年册（预订）"));
		TextView count = details.findViewById(R.id.tv_shopping_number);
		assertTrue(count.isShown());
		assertEquals("1", count.getText().toString());
		// 图片到了以后整页画得出来，回到首页再看同一件商品也是
		Shop.draw(details);
		details.findViewById(R.id.rl_backpage).performClick();
		Shop.draw(Shop.tapPicture(main.getWindow().getDecorView(), "《春节》特种邮票"));
	}

	@Test
	public void theCartCheckOfAddingEndsItsThread() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Shop.tab(main, R.id.id_indicator_one, 0);
		BusinessDetailsActivity details = Shop.tapPicture(main.getWindow().getDecorView(), "《长城》纪念邮票");
		details.findViewById(R.id.tv_put_shoppingcart).performClick();
		Shop.until(() -> Phone.dialog().contains("商品已加入购物车"), "the added dialog");
		// Adding from details starts a cart check on another thread, and the test waits for that
		// thread to end.
		Phone.threadsEnd("the end of the cart check's thread", BusinessDetailsActivity.class);
	}

	@Test
	public void goodsNotOnSaleOfferNoBuyButtons() throws Exception {
		BusinessListActivity list = Shop.more(home(), "集邮商品");
		GridView grid = list.findViewById(R.id.gridview);
		// Position 3 in the default order is goods that are not for sale: both buy buttons are
		// hidden and 暂不销售 is shown.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		BusinessDetailsActivity exhibit = Shop.details();
		assertFalse(exhibit.findViewById(R.id.tv_put_shoppingcart).isShown());
		assertFalse(exhibit.findViewById(R.id.tv_now_buy).isShown());
		assertTrue(Phone.texts(exhibit).contains("暂不销售"));

		exhibit.findViewById(R.id.rl_backpage).performClick();
		// Position 4, 《中国航天》, cannot be bought yet: the add button is hidden and 暂不能购买 is shown.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		BusinessDetailsActivity notYet = Shop.details();
		assertTrue(Phone.texts(notYet).contains("《中国航天》纪念邮票"));
		assertFalse(notYet.findViewById(R.id.tv_put_shoppingcart).isShown());
		assertTrue(Phone.texts(notYet).contains("暂不能购买"));
	}
}
