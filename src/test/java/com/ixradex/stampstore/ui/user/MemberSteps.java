/*
 * Holds the small steps the member-screen tests share: typing into fields, clicking and then
 * running queued main-thread work, waiting for a dialog or toast that contains some text, and
 * handing a child screen's result back to its parent. logIn and loggedIn are meant to run in that
 * order: the first sends the form, the second waits until the member is cached and the login
 * screen closes.
 */
package com.ixradex.stampstore.ui.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.view.BPUtil;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** 会员页面的测试步骤：输入、点按、等提示框与提示条、把子页面的结果交回上一页。 */
final class MemberSteps {

	private MemberSteps() {
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 地区下拉框选中的名称；名称在屏幕上没有放得下的宽度（看不全）时测试失败。 */
	static String readable(Activity a, int id) {
		// The selected row's textViewName is the label the user sees, not the adapter item.
		TextView name = ((Spinner) a.findViewById(id)).getSelectedView().findViewById(R.id.textViewName);
		String text = name.getText().toString();
		float needs = name.getPaint().measureText(text);
		// For example, a name that measures 90 px in a view 80 px wide fails, even though getText
		// still returns the whole name.
		if (name.getWidth() < needs) {
			throw new AssertionError(text + " needs " + needs + " px but has " + name.getWidth());
		}
		return text;
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs what the click posted, so the caller sees its effects right
		// away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等出现含 part 的提示框，返回它的文字。 */
	static String dialog(String part) throws InterruptedException {
		// The failure message includes the dialog shown at that moment, to show what appeared
		// instead.
		Phone.until(() -> Phone.dialog().contains(part), "a dialog with " + part + " (now: " + Phone.dialog() + ")");
		return Phone.dialog();
	}

	/** 等出现含 part 的提示条。 */
	static void toast(String part) throws InterruptedException {
		// The count check keeps Phone.toast from being read before any toast has been shown.
		Phone.until(() -> ShadowToast.shownToastCount() > 0 && Phone.toast().contains(part),
				"a toast with " + part + " (now: " + Phone.toast() + ")");
	}

	/** 子页面 setResult 并关闭后，把结果交回打开它的页面（startActivityForResult）。 */
	static void giveResult(Activity parent, Activity child) throws InterruptedException {
		// Waits for the child to finish before taking its result code and intent, so both are
		// final; the child's own intent stands in for the parent's request.
		Phone.until(child::isFinishing, "the screen to close");
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 在登录页输入账号、密码和图片上的验证码，点"登录"。 */
	static void logIn(Activity login, String account, String password) {
		type(login, R.id.et_username, account);
		type(login, R.id.et_passwrod, password);
		// The captcha is read from the BPUtil singleton that drew it, so the typed code always
		// matches unless a test overwrites it afterwards.
		type(login, R.id.et_verity, BPUtil.getInstance().getCode());
		tap(login, R.id.btn_login);
	}

	/** 等登录完成（JY0004、JY0008），登录页关闭。 */
	static void loggedIn(Activity login) throws InterruptedException {
		// Both conditions are needed: isLogin turns true once the member is stored, and the screen
		// closes after that.
		Phone.until(() -> StampApplication.appCstmMsg.isLogin() && login.isFinishing(), "the login");
		Phone.idle();
	}

	/** 已登录时在"我的账户"页点一项，打开它的页面。 */
	static Activity openFromMy(MainActivity main, int id) throws Exception {
		Phone.idle();
		main.findViewById(R.id.id_indicator_three).performClick();
		// 250 ms covers the home screen's delayed switch to the "my" page before the entry is
		// clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		main.findViewById(id).performClick();
		return Phone.follow();
	}

	/** 服务器上的会员资料（JY0008）。 */
	static JSONObject profile() throws Exception {
		// Reads the profile fresh from the server, so checks do not depend on the cached copy in
		// appCstmMsg.
		return Phone.call("JY0008", StampApplication.appCstmMsg.cstmNo,
				new JSONObject().put("cstmNo", StampApplication.appCstmMsg.cstmNo));
	}
}
