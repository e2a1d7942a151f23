/*
 * Drives the app in Robolectric tests the way a user would, against a local test server that it
 * starts when nothing answers. Server-side helpers (call, sms, newMember) send the same JSON
 * envelope the app uses over HTTP and unwrap the reply. The UI helpers chain together: start
 * clears leftover static state and opens the launcher screen, follow waits for the next started
 * Activity and builds it, and until lets the main looper run while waiting, since replies arrive
 * on worker threads. texts, find, dialog and toast read what is visible on screen for assertions.
 */
package com.ixradex.stampstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixradex.stampstore.db.CommonDao;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.view.BPUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 测试用的"手机"：启动替身服务器，像人一样驱动应用（点、输入、等服务器应答、跟着打开的页面走）。
 */
public final class Phone {

	/**
	 * Read once when the class loads, so tests that later change the property for the app still
	 * reach the server through this value.
	 */
	public static final String SERVER = System.getProperty("stampstore.server", "http://127.0.0.1:8700");
	private static Process server;

	private Phone() {
	}

	/** 替身服务器没有在应答时，启动 stubs/server/server.py。 */
	public static synchronized void ensureServer() throws Exception {
		URL url = new URL(SERVER);
		// A server that already answers is reused, so only the first caller starts a process;
		// synchronized keeps two callers from starting two.
		if (answers(url)) {
			return;
		}
		File log = new File("target/server.log");
		server = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(url.getPort()))
				.redirectErrorStream(true).redirectOutput(log).start();
		// The hook ends the server process when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Waits up to 200 × 50 ms, about 10 seconds; if the server still does not answer, the
		// method returns anyway and the next request fails.
		for (int i = 0; i < 200 && !answers(url); i++) {
			Thread.sleep(50);
		}
	}

	private static boolean answers(URL url) {
		// Only checks that a TCP connection opens; the socket closes right away.
		try (Socket s = new Socket(url.getHost(), url.getPort())) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 服务器"发"给这个手机号的最近一条短信验证码。 */
	public static String sms(String mobile) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/sms?mobile=" + mobile).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** 向服务器发一笔交易（报文同 TranMsgHanlde.sendMsgComp），返回应答的 returnBody；失败时抛出。 */
	public static JSONObject call(String tranNo, String memberNo, JSONObject body) throws Exception {
		JSONObject head = new JSONObject().put("tranNo", tranNo).put("memberNo", memberNo);
		String message = new JSONObject().put("sendData", new JSONObject().put("tranhead", head).put("tranBody", body))
				.toString();
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/call").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
		String reply;
		try (InputStream in = c.getInputStream()) {
			reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The reply carries its payload as a JSON string under data, which is parsed a second time
		// before returnData is read. Any respCode other than "0000" fails the test and shows the
		// whole returnData.
		JSONObject data = new JSONObject(new JSONObject(reply).getString("data")).getJSONObject("returnData");
		String code = data.getJSONObject("returnHead").getString("respCode");
		if (!code.equals("0000")) {
			throw new AssertionError(tranNo + " refused: " + data);
		}
		return data.getJSONObject("returnBody");
	}

	private static int members;

	/**
	 * 在服务器上注册一个新会员（不经界面），返回 {昵称, 手机号, 密码}。
	 * 注册本身由 RegisterActivity 的测试经界面走。
	 */
	public static String[] newMember() throws Exception {
		ensureServer();
		// The low eight digits of the nanosecond clock make names and numbers differ between runs;
		// the counter keeps names unique within one run even if the clock value repeats.
		String tag = String.valueOf(System.nanoTime() % 100000000L);
		String name = "u" + tag + (members++);
		// tag is below 100000000, so it pads to exactly eight digits and the mobile number is
		// always eleven characters long.
		String mobile = "139" + String.format("%08d", Long.parseLong(tag) % 100000000L);
		String password = "abc12345";
		// After JY0053, the code that sms returns for this number is passed to JY0003 as
		// verificationCode.
		call("JY0053", "", new JSONObject().put("mobileNo", mobile));
		call("JY0003", "", new JSONObject().put("userName", name).put("mobileNo", mobile).put("passWord", password)
				.put("verificationCode", sms(mobile)));
		return new String[] { name, mobile, password };
	}

	/** 启动应用，并以一个新会员经"我的账户"标签页登录，回到首页。 */
	public static MainActivity startLoggedIn() throws Exception {
		MainActivity main = start();
		login(main, newMember());
		return main;
	}

	/** 点"我的账户"，在登录页输入账号、密码和图片验证码，登录。 */
	public static void login(MainActivity main, String[] member) throws Exception {
		idle();
		main.findViewById(R.id.id_indicator_three).performClick();
		Activity login = follow();
		((EditText) login.findViewById(R.id.et_username)).setText(member[0]);
		((EditText) login.findViewById(R.id.et_passwrod)).setText(member[2]);
		((EditText) login.findViewById(R.id.et_verity)).setText(BPUtil.getInstance().getCode());
		login.findViewById(R.id.btn_login).performClick();
		// The login counts as done only when the app's customer state says logged in and the login
		// screen is finishing.
		until(() -> StampApplication.appCstmMsg.isLogin() && login.isFinishing(), "the login");
		idle();
	}

	/** 像桌面图标那样启动应用，走过闪屏，返回首页。 */
	public static MainActivity start() throws Exception {
		ensureServer();
		reset();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch);
		return (MainActivity) follow();
	}

	/**
	 * 每个测试是一台新手机（Robolectric 给新的应用目录），但应用类的静态状态会留下来：
	 * 上一个测试的页面栈、配置库连接和交易线程标志在此清掉。
	 */
	static void reset() throws Exception {
		// Clearing the Activity stack and nulling the two CommonDao fields by reflection make the
		// next launch open fresh screens and a new database connection for the new app directory.
		AppManager.getInstance().killAllActivity();
		for (String name : new String[] { "database", "mDbAccess" }) {
			Field f = CommonDao.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		TranStampCall.taskThread = null;
		TranStampCall.isFun = true;
		SplashActivity.isFun = true;
		ErrorMsgChangeShow.dialog = null;
	}

	/** 按 Intent 打开页面（create、start、resume、显示）。 */
	public static Activity open(Intent intent) throws Exception {
		// The class named in the Intent's component must be an Activity; asSubclass throws
		// otherwise.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** 等应用打开下一个页面，再把它打开。 */
	public static Activity follow() throws Exception {
		// A one-element array lets the lambda hand the found Intent out. getNextStartedActivity
		// removes the Intent from the queue, so each started screen is followed only once.
		final Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				"a new screen");
		return open(next[0]);
	}

	/**
	 * 等条件成立，其间让主线程处理消息（服务器应答在工作线程里到达）。
	 * 主线程的时钟随等待一起走，页面延时发出的消息（postDelayed）也就到时。
	 */
	public static void until(BooleanSupplier condition, String what) throws InterruptedException {
		// Allows 20 s of wall time. Each round advances the main looper's clock by 20 ms and runs
		// whatever is due, then sleeps 20 ms so worker threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("waited in vain for " + what);
	}

	/** 等所有在执行 owners 的内部类代码（工作线程）的线程都结束：做完事的工作线程不该一直活着。 */
	public static void threadsEnd(String what, Class<?>... owners) throws InterruptedException {
		// A thread counts while any frame on its stack belongs to a nested or anonymous class of
		// an owner, matched by the owner's name followed by $.
		until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).noneMatch(
				f -> Arrays.stream(owners).anyMatch(c -> f.getClassName().startsWith(c.getName() + "$"))), what);
	}

	/** 等到请求结束（加载框关掉）；应答处理时又发出的请求也等它结束。 */
	public static void idle() throws InterruptedException {
		// Repeats because running the main looper may handle a reply that starts another request
		// thread.
		do {
			until(() -> TranStampCall.taskThread == null || !TranStampCall.taskThread.isAlive(), "the request");
			shadowOf(Looper.getMainLooper()).idle();
		} while (TranStampCall.taskThread != null && TranStampCall.taskThread.isAlive());
	}

	/** 页面上看得见的所有文字。 */
	public static String texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return String.join(" | ", out);
	}

	private static void collect(View v, List<String> out) {
		// Hidden views and everything under them are skipped; texts are collected depth-first and
		// joined with " | ".
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** 最近弹出的对话框的文字（没有时为 ""）。 */
	public static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives "" when no dialog was shown or the latest one has been dismissed.
		return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
	}

	/** 点最近弹出的对话框上写着 label 的按钮。 */
	public static void tapDialog(String label) throws InterruptedException {
		Dialog d = ShadowDialog.getLatestDialog();
		View b = find(d.getWindow().getDecorView(), label);
		if (b == null) {
			throw new AssertionError("no button " + label + " in " + dialog());
		}
		b.performClick();
		// Runs the main looper so the click's effects have happened before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 视图树里写着 label 的可见文字视图。 */
	public static View find(View v, String label) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Requires the whole text to match exactly; the first match in depth-first order wins.
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public static String toast() {
		// String.valueOf turns a missing toast into the text "null".
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
