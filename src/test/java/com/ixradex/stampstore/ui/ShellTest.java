/*
 * Exercises the frame around MainActivity's pages: the side menu, the tab bar's login checks, the
 * dialogs and broadcasts that restart or close the app when a login or a reply goes bad, and the
 * back key. Robolectric's main looper does not run posted work by itself, so after a click the
 * tests idle it, directly or through idleFor, before checking views, toasts or started intents.
 * Two tests point the stampstore.server system property at another server. The @After method puts
 * Phone.SERVER back so that a failing test cannot leave later tests on the wrong server.
 */
package com.ixradex.stampstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.SplashActivity;
import com.ixradex.stampstore.service.ExitAppReceiver;
import com.ixradex.stampstore.ui.user.LoginActivity;
import com.ixradex.stampstore.view.BPUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 应用的外壳：侧边菜单（版本检测、客服电话）、标签页要求登录、重新登录与自动重启的广播、返回键。 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@Before
	public void newPhone() {
		// 每个测试是一台新手机：自动重启每个进程只做一次
		ExitAppReceiver.isFun = true;
	}

	@After
	public void serverBack() {
		System.setProperty("stampstore.server", Phone.SERVER);
	}

	private static void idleFor(long ms) {
		// Moves the main looper's clock forward by ms and runs every task due by then, so delayed
		// work such as a tab switch gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Intent nextStarted() {
		// peekNextStartedActivity leaves the intent in the queue, unlike getNextStartedActivity,
		// so a later Phone.follow call can still see it.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	private static void toast(String text) throws InterruptedException {
		// The count check comes first, so the text is compared only once some toast exists. On
		// timeout the message shows whatever toast is current.
		Phone.until(() -> ShadowToast.shownToastCount() > 0 && Phone.toast().equals(text),
				"the toast " + text + " (now: " + Phone.toast() + ")");
	}

	/** 点侧边菜单的第 row 行。 */
	private static void tapMenuRow(MainActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.listv_slidingmenu);
		// getView with a null convertView builds a fresh row for the click, and the row number is
		// passed as both position and id. Idling then runs what the click posted.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sideMenuChecksTheVersionEvenWithoutNetworkSaysSo() throws Exception {
		MainActivity main = Phone.start();
		Phone.idle();
		View menu = main.findViewById(R.id.listv_slidingmenu);
		assertFalse(menu.isShown());
		main.findViewById(R.id.iv_left_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isShown());
		assertTrue(Phone.texts(menu), Phone.texts(menu).contains("版本检测 | 客服电话"));

		// The active network is saved so it can be put back after the offline check.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, the version check ends with the no-network toast.
		tapMenuRow(main, 0);
		toast("网络不可用，请检查网络连接");

		shadowOf(cm).setActiveNetworkInfo(network);
		tapMenuRow(main, 0);
		toast("已是最新版本.");
		// Checks that the thread started for the version check has ended before the test finishes.
		Phone.threadsEnd("the version check's thread to end", MainActivity.class);

		main.findViewById(R.id.iv_left_setting).performClick();
		assertFalse(menu.isShown());
	}

	@Test
	public void aNicknameHoldingTheWordNullLogsIn() throws Exception {
		MainActivity main = Phone.start();
		// tag is the nanoTime remainder below 10^8, padded to eight digits, so each run gets a new
		// 11-digit mobile. For example, a remainder of 12345 gives 13800012345. The user name is
		// the word null followed by the same tag.
		String tag = String.valueOf(System.nanoTime() % 100000000L);
		String mobile = "138" + String.format("%08d", Long.parseLong(tag));
		// This call must come before Phone.sms reads the code for that mobile, which the
		// registration call then needs.
		Phone.call("JY0053", "", new JSONObject().put("mobileNo", mobile));
		Phone.call("JY0003", "", new JSONObject().put("userName", "nullu" + tag).put("mobileNo", mobile)
				.put("passWord", "abc12345").put("verificationCode", Phone.sms(mobile)));
		Phone.login(main, new String[] { "nullu" + tag, mobile, "abc12345" });
	}

	@Test
	public void sideMenuPhoneDialogHandsTheNumberToTheDialler() throws Exception {
		MainActivity main = Phone.start();
		Phone.idle();
		main.findViewById(R.id.iv_left_setting).performClick();
		tapMenuRow(main, 1);
		PopupWindow phones = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(phones.isShowing());
		String shown = Phone.texts(phones.getContentView());
		assertTrue(shown, shown.contains("拨打客服电话 | 400-000-0001 | 400-000-0002 | 400-000-0003 | 取消"));
		// Tapping a number closes the popup and starts ACTION_DIAL with a tel: URI. That only
		// fills the number into the dialler and places no call.
		Phone.find(phones.getContentView(), "400-000-0002").performClick();
		assertFalse(phones.isShowing());
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0002", dial.getDataString());
	}

	@Test
	public void cartAndMyTabsAskALoggedOutPersonToLogIn() throws Exception {
		MainActivity main = Phone.start();
		Phone.idle();
		main.findViewById(R.id.id_indicator_one).performClick();
		// When logged out, the home tab starts nothing. The 250 ms let any delayed start run
		// before the queue is checked to be empty.
		idleFor(250);
		assertNull(nextStarted());

		main.findViewById(R.id.id_indicator_two).performClick();
		Intent asked = nextStarted();
		// The login intent carries the tapped tab's position: 1 for the cart tab and 2 for the
		// account tab.
		assertEquals(1, asked.getIntExtra("position", -1));
		Activity login = Phone.follow();
		assertTrue(login instanceof LoginActivity);
		// Leaving login by its back arrow returns the pager to item 0, not to the tab that asked.
		login.findViewById(R.id.iv_public_left).performClick();
		idleFor(1000);
		assertTrue(login.isFinishing());
		assertEquals(0, main.mBaseViewPager.getCurrentItem());

		main.findViewById(R.id.id_indicator_three).performClick();
		assertEquals(2, nextStarted().getIntExtra("position", -1));
		Phone.follow().finish();

		// 滑到"我的账户"页也一样
		main.mBaseViewPager.setCurrentItem(2);
		// Turning the pager to page 2 asks for a login just as tapping its tab does.
		assertEquals(2, nextStarted().getIntExtra("position", -1));
	}

	@Test
	public void tabsSwitchThePagesOnceLoggedIn() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		main.findViewById(R.id.id_indicator_three).performClick();
		idleFor(250);
		// Once logged in, tabs switch pages directly and no activity is started.
		assertEquals(2, main.mBaseViewPager.getCurrentItem());
		main.findViewById(R.id.id_indicator_one).performClick();
		idleFor(250);
		assertEquals(0, main.mBaseViewPager.getCurrentItem());
		assertNull(nextStarted());
	}

	@Test
	public void aLoginMadeInvalidElsewhereAsksToRestartOrExit() throws Exception {
		// newMember gives the user name, mobile and password in slots 0, 1 and 2, as they are used
		// below.
		String[] member = Phone.newMember();
		MainActivity main = Phone.start();
		Phone.login(main, member);
		// 另一台手机用短信重置了密码：这台手机的登录失效
		Phone.call("JY0053", "", new JSONObject().put("mobileNo", member[1]));
		// The reset needs a fresh code for member[1], which Phone.sms reads after the first call.
		Phone.call("JY0005", "", new JSONObject().put("mobileNo", member[1]).put("newPassWord", "other123")
				.put("verificationCode", Phone.sms(member[1])));

		// The login is found invalid only on the next request, which the cart tab click makes.
		main.findViewById(R.id.id_indicator_two).performClick();
		idleFor(250);
		String text = "登录状态已失效，请退出后重新登录。";
		Phone.until(() -> Phone.dialog().contains(text), "the restart dialog");
		assertTrue(Phone.dialog(), Phone.dialog().contains("退出") && Phone.dialog().contains("重启"));
		// 重启 finishes MainActivity and starts SplashActivity, which then starts a new
		// MainActivity; each follow starts the next queued one.
		Phone.tapDialog("重启");
		assertTrue(main.isFinishing());
		assertTrue(Phone.follow() instanceof SplashActivity);
		MainActivity again = (MainActivity) Phone.follow();
		Phone.idle();

		// The login is still invalid after the restart, so the dialog comes back. This time 退出
		// finishes the activity without starting anything.
		again.findViewById(R.id.id_indicator_two).performClick();
		idleFor(250);
		Phone.until(() -> Phone.dialog().contains(text), "the restart dialog again");
		Phone.tapDialog("退出");
		assertTrue(again.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void anUnreadableReplyRestartsTheApp() throws Exception {
		String[] member = Phone.newMember();
		MainActivity main = Phone.start();
		Phone.idle();
		main.findViewById(R.id.id_indicator_three).performClick();
		Activity login = Phone.follow();
		// 手机连上了要先登录网页的 Wi-Fi：每个请求都答一张网页
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", exchange -> {
			// Every request gets status 200 and an HTML page, so the app sees a success status
			// with a body it cannot parse as its reply.
			byte[] page = "<html><body>请先登录无线网络</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		portal.start();
		try {
			System.setProperty("stampstore.server", "http://127.0.0.1:" + portal.getAddress().getPort());
			((EditText) login.findViewById(R.id.et_username)).setText(member[0]);
			((EditText) login.findViewById(R.id.et_passwrod)).setText(member[2]);
			((EditText) login.findViewById(R.id.et_verity)).setText(BPUtil.getInstance().getCode());
			// The verification field holds whatever code BPUtil currently has, so only the
			// server's reply can stop this login.
			login.findViewById(R.id.btn_login).performClick();
			toast("数据丢失,应用自动重启.");
			Phone.idle();
		} finally {
			// Stopping the server and restoring the property in finally, before the assertions,
			// means a failure inside the try cannot leave the local server running or the property
			// pointed at it.
			portal.stop(0);
			System.setProperty("stampstore.server", Phone.SERVER);
		}
		// The unreadable reply closes both the login page and MainActivity, then starts
		// SplashActivity and a new MainActivity.
		assertTrue(main.isFinishing() && login.isFinishing());
		assertTrue(Phone.follow() instanceof SplashActivity);
		assertTrue(Phone.follow() instanceof MainActivity);
	}

	@Test
	public void backClosesTheMenuThenTwoPressesLeave() throws Exception {
		MainActivity main = Phone.start();
		Phone.idle();
		View menu = main.findViewById(R.id.listv_slidingmenu);
		main.findViewById(R.id.iv_left_setting).performClick();
		// The first back only closes the menu. The second shows the toast and keeps MainActivity
		// open. Only the third one exits.
		back(main);
		assertFalse(menu.isShown());
		assertFalse(main.isFinishing());
		back(main);
		toast("再按一次退出程序");
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	private static void back(Activity a) {
		// A full key press is a down event then an up event; idling afterwards runs what the key
		// posted.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
