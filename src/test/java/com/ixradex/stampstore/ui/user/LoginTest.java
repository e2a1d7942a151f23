/*
 * Covers sign-in through the real login screen, its field, captcha and password checks, and
 * sign-out from the "my" tab. Each test makes a fresh member with Phone.newMember, whose array
 * holds the user name, mobile and password at indexes 0, 1 and 2, and reads the captcha from the
 * BPUtil singleton so the typed code matches the drawn one. Results are checked in
 * StampApplication.appCstmMsg, in SharedPreferences and in which screen follows.
 */
package com.ixradex.stampstore.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.utils.mbutils.SPUtils;
import com.ixradex.stampstore.view.BPUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 登录（账号、密码、图片验证码；JY0004 后 JY0008 填好会员资料）与退出登录。 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logInWithTheMobileFromTheCartTabOpensTheCart() throws Exception {
		String[] member = Phone.newMember();
		MainActivity main = Phone.start();
		Phone.idle();
		// Tapping the cart tab while signed out opens the login screen instead of the cart.
		main.findViewById(R.id.id_indicator_two).performClick();
		Activity login = Phone.follow();
		// Ticks remember-password before signing in, so the check below covers what that option
		// stores.
		MemberSteps.tap(login, R.id.iv_remember_pawd);
		MemberSteps.logIn(login, member[1], member[2]);
		MemberSteps.loggedIn(login);
		// 勾了"记住密码"也只记账号，密码不以明文留在 SharedPreferences 里
		assertEquals(member[1], SPUtils.get(login, "userName", ""));
		assertEquals("", SPUtils.get(login, "passWord", ""));
		// After login the home pager sits on page 1, the cart tab that was tapped.
		assertEquals(1, main.mBaseViewPager.getCurrentItem());
		assertEquals(member[0], StampApplication.appCstmMsg.userName);
		assertEquals(member[1], StampApplication.appCstmMsg.mobileNo);
		// 会员资料里登录过的终端：类型 01（本应用），编号为请求头所带
		assertEquals(1, StampApplication.appCstmMsg.termTypeInfos.size());
		assertEquals("01", StampApplication.appCstmMsg.termTypeInfos.get(0).termType);
		assertEquals("", StampApplication.appCstmMsg.termTypeInfos.get(0).termNo);
	}

	@Test
	public void loginChecksTheFieldsTheCaptchaAndThePassword() throws Exception {
		String[] member = Phone.newMember();
		MainActivity main = Phone.start();
		Phone.idle();
		// The "my" tab also leads to login when signed out.
		main.findViewById(R.id.id_indicator_three).performClick();
		Activity login = Phone.follow();

		// An empty password is refused by the screen before any request is sent.
		MemberSteps.logIn(login, member[0], "");
		assertTrue(MemberSteps.dialog("不能为空"), Phone.dialog().contains("密码不能为空"));
		Phone.tapDialog("确认");

		String shown = BPUtil.getInstance().getCode();
		MemberSteps.type(login, R.id.et_passwrod, member[2]);
		// Always types a wrong code: if the drawn code is 2222 the test types 3333, otherwise
		// 2222.
		MemberSteps.type(login, R.id.et_verity, shown.equals("2222") ? "3333" : "2222");
		MemberSteps.tap(login, R.id.btn_login);
		MemberSteps.dialog("验证码输入有误，请重新输入");
		// A wrong code draws a new captcha.
		assertNotEquals(shown, BPUtil.getInstance().getCode());
		Phone.tapDialog("确认");

		// The code is right and only the password is wrong, so the server refuses the login.
		MemberSteps.logIn(login, member[0], member[2] + "x");
		MemberSteps.dialog("密码不正确");
		shown = BPUtil.getInstance().getCode();
		Phone.tapDialog("确认");
		Phone.idle();
		assertNotEquals(shown, BPUtil.getInstance().getCode());
		// A failed password also draws a new captcha and clears the code field, so the next try
		// needs the new code.
		assertEquals("", ((EditText) login.findViewById(R.id.et_verity)).getText().toString());
		assertFalse(StampApplication.appCstmMsg.isLogin());
	}

	@Test
	public void logOutAsksFirstAndForgetsTheMember() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		main.findViewById(R.id.id_indicator_three).performClick();
		// The home screen switches tabs after a short delay, so 250 ms of main-looper time lets
		// the "my" page show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertTrue(Phone.texts(main), Phone.texts(main).contains(StampApplication.appCstmMsg.userName));

		Phone.find(main.getWindow().getDecorView(), "退出登录").performClick();
		assertTrue(MemberSteps.dialog("确定要退出登录吗？"), Phone.dialog().contains("取消"));
		Phone.tapDialog("取消");
		// Cancel keeps the member signed in.
		assertTrue(StampApplication.appCstmMsg.isLogin());

		Phone.find(main.getWindow().getDecorView(), "退出登录").performClick();
		MemberSteps.dialog("确定要退出登录吗？");
		Phone.tapDialog("确认");
		assertFalse(StampApplication.appCstmMsg.isLogin());
		// Confirming sign-out clears the member and starts the login screen.
		assertTrue(Phone.follow() instanceof LoginActivity);
	}
}
