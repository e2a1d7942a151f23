/*
 * Checks the launch flow end to end. A normal start must reach the home screen with the server's
 * goods and leave no worker threads behind. A start with the server unreachable must end on a
 * retry dialog that, once the server is reachable again, leads to the home screen. The app gets
 * its server address from the stampstore.server system property, which the tests point at an
 * unreachable port and then restore.
 */
package com.ixradex.stampstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.ui.MainActivity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 启动：闪屏下载配置、签到、打开首页；服务器不通时闪屏给出重试。 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void serverBack() {
		// Restores the server property even when a test fails midway, so later tests reach the
		// running test server.
		System.setProperty("stampstore.server", Phone.SERVER);
	}

	@Test
	public void startOpensHomeWithTheServersGoods() throws Exception {
		MainActivity main = Phone.start();
		// The home sections arrive after start returns, so the test waits for one item's title
		// before reading the whole screen.
		Phone.until(() -> Phone.texts(main).contains("个性化邮票《福》"), "the home sections");
		String home = Phone.texts(main);
		assertTrue(home, home.contains("新邮预订") && home.contains("2026 年邮票年册（预订）") && home.contains("¥380.00"));
		// 闪屏的检查线程和首页各请求的线程做完就结束
		Phone.threadsEnd("the start's worker threads to end", SplashActivity.class, TranStampCall.class);
	}

	@Test
	public void withoutServerSplashOffersRetryThenStarts() throws Exception {
		// These are the same steps as Phone.start, done by hand so the property can point
		// elsewhere before the launcher screen opens.
		Phone.ensureServer();
		Phone.reset();
		// Nothing answers at this address, so every request the splash screen makes fails.
		System.setProperty("stampstore.server", "http://127.0.0.1:9");
		Application app = RuntimeEnvironment.getApplication();
		Phone.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Phone.until(() -> Phone.dialog().contains("重试"), "the retry dialog");
		assertTrue(Phone.dialog(), Phone.dialog().contains("退出"));
		// 只弹出一个重试框
		Phone.idle();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		System.setProperty("stampstore.server", Phone.SERVER);
		// With the property restored, retry launches again and must lead to the home screen.
		Phone.tapDialog("重试");
		assertTrue(Phone.follow() instanceof MainActivity);
	}

	@Test
	public void withServerDownOnALaterStartSplashShowsHint0048AndRetries() throws Exception {
		// A first successful start leaves the downloaded configuration in place; the failed second
		// start is expected to show that configuration's hint text.
		Phone.start();
		Phone.idle();
		System.setProperty("stampstore.server", "http://127.0.0.1:9");
		Application app = RuntimeEnvironment.getApplication();
		Phone.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Phone.until(() -> Phone.dialog().contains("暂时无法获取数据，请稍后重试"), "hint 0048 from the configuration");
		assertTrue(Phone.dialog(), Phone.dialog().contains("退出"));
		System.setProperty("stampstore.server", Phone.SERVER);
		Phone.tapDialog("重试");
		assertTrue(Phone.follow() instanceof MainActivity);
	}
}
