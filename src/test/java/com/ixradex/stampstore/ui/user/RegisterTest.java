/*
 * Walks the registration screen, which grows in stages. The same register button first checks the
 * nickname and shows the mobile row, then checks the mobile and shows the code row, and finally
 * registers. Phone.until waits for each row to appear instead of asserting at once. fresh makes a
 * nickname and mobile that should not exist yet, while Phone.newMember supplies ones that already
 * do.
 */
package com.ixradex.stampstore.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 注册：昵称（JY0001）、手机号（JY0002）、短信验证码（JY0053）、注册（JY0003），再以新昵称登录。 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Appended to the time so that calls landing on the same clock value still differ. It is never
	 * reset, so it keeps counting across tests in one run.
	 */
	private static int count;

	private static String[] fresh() {
		// Example: a clock value mod 10^8 of 12345678 with count 3 gives tag "123456783", so the
		// nickname is "r123456783". The mobile is "137" plus 123456783 mod 10^8 = 23456783, padded
		// to eight digits, giving "13723456783".
		String tag = String.valueOf(System.nanoTime() % 100000000L) + (count++);
		return new String[] { "r" + tag, "137" + String.format("%08d", Long.parseLong(tag) % 100000000L) };
	}

	/** 从首页点"我的账户"，在登录页点"注册"。 */
	private static Activity[] openRegister() throws Exception {
		MainActivity main = Phone.start();
		Phone.idle();
		main.findViewById(R.id.id_indicator_three).performClick();
		Activity login = Phone.follow();
		// Registration is reached through the right-hand title action of the login screen. The
		// login screen is returned too, so a result can be given back to it.
		MemberSteps.tap(login, R.id.tv_public_right);
		return new Activity[] { login, Phone.follow() };
	}

	@Test
	public void registerThenLogInWithTheNewNickname() throws Exception {
		String[] me = fresh();
		Activity[] screens = openRegister();
		Activity register = screens[1];
		MemberSteps.type(register, R.id.et_username, me[0]);
		MemberSteps.tap(register, R.id.btn_register);
		Phone.until(() -> register.findViewById(R.id.ll_mobile).getVisibility() == View.VISIBLE, "the mobile row");
		Phone.idle();
		MemberSteps.type(register, R.id.et_mobile, me[1]);
		MemberSteps.tap(register, R.id.btn_register);
		Phone.until(() -> register.findViewById(R.id.ll_mobileverity).getVisibility() == View.VISIBLE, "the code row");
		Phone.idle();
		MemberSteps.tap(register, R.id.tv_get_mobileverity);
		MemberSteps.toast("短信验证码已发送，请注意查收");
		Phone.idle();
		MemberSteps.type(register, R.id.et_mobileverity, Phone.sms(me[1]));
		MemberSteps.type(register, R.id.et_passwrod, "pass1234");
		MemberSteps.type(register, R.id.et_passwordaffirm, "pass1234");
		MemberSteps.tap(register, R.id.btn_register);
		MemberSteps.dialog("注册成功，是否立即登录？");
		Phone.tapDialog("登录");
		// Choosing 登录 sends the register screen's result to the login screen, which then logs the
		// new member in.
		MemberSteps.giveResult(screens[0], register);
		MemberSteps.loggedIn(screens[0]);
		assertEquals(me[0], StampApplication.appCstmMsg.userName);
		assertEquals(me[1], StampApplication.appCstmMsg.mobileNo);
		// A new registration starts with isAutonym "1".
		assertEquals("1", MemberSteps.profile().getString("isAutonym"));
	}

	@Test
	public void registerRefusesEmptyTakenAndMismatchedEntries() throws Exception {
		String[] taken = Phone.newMember();
		String[] me = fresh();
		Activity register = openRegister()[1];

		// Tapping with nothing typed gets the empty-nickname dialog.
		MemberSteps.tap(register, R.id.btn_register);
		MemberSteps.dialog("用户名不能为空");
		Phone.tapDialog("确认");

		MemberSteps.type(register, R.id.et_username, taken[0]);
		MemberSteps.tap(register, R.id.btn_register);
		MemberSteps.dialog("该昵称已被使用，请换一个");
		Phone.tapDialog("确认");
		Phone.idle();
		// A taken nickname keeps the mobile row hidden, so the flow cannot go on.
		assertEquals(View.GONE, register.findViewById(R.id.ll_mobile).getVisibility());

		MemberSteps.type(register, R.id.et_username, me[0]);
		MemberSteps.tap(register, R.id.btn_register);
		Phone.until(() -> register.findViewById(R.id.ll_mobile).getVisibility() == View.VISIBLE, "the mobile row");
		Phone.idle();
		MemberSteps.type(register, R.id.et_mobile, taken[1]);
		MemberSteps.tap(register, R.id.btn_register);
		MemberSteps.dialog("该手机号码已注册");
		Phone.tapDialog("确认");
		Phone.idle();
		// A taken mobile likewise keeps the code row hidden.
		assertEquals(View.GONE, register.findViewById(R.id.ll_mobileverity).getVisibility());

		MemberSteps.type(register, R.id.et_mobile, me[1]);
		MemberSteps.tap(register, R.id.btn_register);
		Phone.until(() -> register.findViewById(R.id.ll_mobileverity).getVisibility() == View.VISIBLE, "the code row");
		Phone.idle();
		MemberSteps.tap(register, R.id.tv_get_mobileverity);
		MemberSteps.toast("短信验证码已发送");
		Phone.idle();
		MemberSteps.type(register, R.id.et_mobileverity, Phone.sms(me[1]));
		MemberSteps.type(register, R.id.et_passwrod, "pass1234");
		// Every field is now valid except the confirmation, which differs from the password.
		MemberSteps.type(register, R.id.et_passwordaffirm, "pass4321");
		MemberSteps.tap(register, R.id.btn_register);
		MemberSteps.dialog("两次输入的密码不一致");
		Phone.tapDialog("确认");

		String code = Phone.sms(me[1]);
		// The real code is read again and a different six-digit code is typed, so the code is the
		// only fault left. If the real code happens to be 000000, 111111 is typed instead.
		MemberSteps.type(register, R.id.et_mobileverity, code.equals("000000") ? "111111" : "000000");
		MemberSteps.type(register, R.id.et_passwordaffirm, "pass1234");
		MemberSteps.tap(register, R.id.btn_register);
		MemberSteps.dialog("短信验证码不正确");
		Phone.tapDialog("确认");
		Phone.idle();
		// After all these refusals the screen is still open.
		assertTrue(!register.isFinishing());
	}
}
