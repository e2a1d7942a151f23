/*
 * Drives the password screens through the app under Robolectric, then checks the outcome on the
 * server with logsIn, so each test proves both what the user sees and what the account accepts
 * afterwards. Recovery starts at the home tab, goes through the login screen to the recovery
 * screen, and hands its result back to the login screen. Changing the password starts from a
 * logged-in member's account tab. The tests read a Phone.newMember array as account, mobile and
 * password, in that order.
 */
package com.ixradex.stampstore.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 找回密码（短信验证码 JY0053，重置 JY0005，再以手机号登录）与修改密码（JY0006）。 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	/** 服务器是否接受这个账号和密码（JY0004）。 */
	private static boolean logsIn(String account, String password) throws Exception {
		// Only an AssertionError from Phone.call counts as a refusal. Any other exception
		// propagates and fails the test, rather than reading as a wrong password.
		try {
			Phone.call("JY0004", "", new JSONObject().put("loginNo", account).put("passWord", password));
			return true;
		} catch (AssertionError refused) {
			return false;
		}
	}

	/** 从首页点"我的账户"，在登录页点"忘记密码?"。 */
	private static Activity[] openFindPassword() throws Exception {
		MainActivity main = Phone.start();
		Phone.idle();
		main.findViewById(R.id.id_indicator_three).performClick();
		Activity login = Phone.follow();
		MemberSteps.tap(login, R.id.tv_forget_passwd);
		// The login screen is returned along with the recovery screen because the first test feeds
		// the recovery screen's result back into it.
		return new Activity[] { login, Phone.follow() };
	}

	@Test
	public void findThePasswordBySmsThenLogInWithTheMobile() throws Exception {
		String[] member = Phone.newMember();
		Activity[] screens = openFindPassword();
		Activity find = screens[1];
		MemberSteps.type(find, R.id.et_mobile, member[1]);
		MemberSteps.tap(find, R.id.tv_get_mobileverity);
		MemberSteps.toast("短信验证码已发送，请注意查收");
		Phone.idle();
		MemberSteps.type(find, R.id.et_mobileverity, Phone.sms(member[1]));
		MemberSteps.type(find, R.id.et_newpasswrod, "new12345");
		MemberSteps.type(find, R.id.et_newpasswordaffirm, "new12345");
		MemberSteps.tap(find, R.id.btn_findpasswd);
		MemberSteps.dialog("密码已修改，请重新登录");
		Phone.tapDialog("登录");
		// Recovery ends on the recovery screen. giveResult delivers that screen's result to the
		// login screen, and loggedIn then checks that the login screen finished logging the member
		// in.
		MemberSteps.giveResult(screens[0], find);
		MemberSteps.loggedIn(screens[0]);
		// The mobile number was the only identity typed, yet the session carries the account name,
		// so it belongs to the same member.
		assertEquals(member[0], StampApplication.appCstmMsg.userName);
		// The server must now refuse the password the member was created with.
		assertFalse(logsIn(member[0], member[2]));
	}

	@Test
	public void findPasswordWantsACodeFirstAndAKnownMobile() throws Exception {
		Activity find = openFindPassword()[1];
		// "13" is too short to be a mobile number, so the format dialog appears before any code is
		// requested.
		MemberSteps.type(find, R.id.et_mobile, "13");
		MemberSteps.tap(find, R.id.tv_get_mobileverity);
		MemberSteps.dialog("手机号码格式不正确");
		Phone.tapDialog("确认");

		// This number is well formed but unregistered. Every field is filled but no code was
		// requested, so the request-a-code-first check is what fires.
		MemberSteps.type(find, R.id.et_mobile, "13900000000");
		MemberSteps.type(find, R.id.et_mobileverity, "123456");
		MemberSteps.type(find, R.id.et_newpasswrod, "new12345");
		MemberSteps.type(find, R.id.et_newpasswordaffirm, "new12345");
		MemberSteps.tap(find, R.id.btn_findpasswd);
		MemberSteps.dialog("请先获取短信验证码");
		Phone.tapDialog("确认");

		MemberSteps.tap(find, R.id.tv_get_mobileverity);
		MemberSteps.toast("短信验证码已发送");
		Phone.idle();
		// With a real code the local checks pass, so the server's refusal of the unregistered
		// number is what surfaces.
		MemberSteps.type(find, R.id.et_mobileverity, Phone.sms("13900000000"));
		MemberSteps.tap(find, R.id.btn_findpasswd);
		MemberSteps.dialog("该手机号码尚未注册");
		Phone.tapDialog("确认");
		Phone.idle();
		// Unlike a successful recovery, the screen stays open after this error dialog.
		assertFalse(find.isFinishing());
	}

	@Test
	public void changeThePasswordThenOnlyTheNewOneLogsIn() throws Exception {
		String[] member = Phone.newMember();
		MainActivity main = Phone.start();
		Phone.login(main, member);
		Activity change = MemberSteps.openFromMy(main, R.id.tv_my_changepasswd);
		assertTrue(change instanceof ChangePasswordActivity);
		MemberSteps.type(change, R.id.et_oldpasswd, member[2]);
		MemberSteps.type(change, R.id.et_newpasswrod, "chg12345");
		MemberSteps.type(change, R.id.et_newpasswordaffirm, "chg12345");
		MemberSteps.tap(change, R.id.btn_changepasswd);
		MemberSteps.dialog("密码已修改，请重新登录");
		Phone.tapDialog("确认");
		// Confirming the success dialog closes the change screen.
		assertTrue(change.isFinishing());
		// Afterwards the server refuses the old password and accepts the new one.
		assertFalse(logsIn(member[0], member[2]));
		assertTrue(logsIn(member[0], "chg12345"));
	}

	@Test
	public void changePasswordRefusesLettersOnlyAndAWrongOldPassword() throws Exception {
		String[] member = Phone.newMember();
		MainActivity main = Phone.start();
		Phone.login(main, member);
		Activity change = MemberSteps.openFromMy(main, R.id.tv_my_changepasswd);
		MemberSteps.type(change, R.id.et_oldpasswd, member[2]);
		// Eight letters with no digit break the letters-and-digits rule even though both entries
		// match.
		MemberSteps.type(change, R.id.et_newpasswrod, "abcdefgh");
		MemberSteps.type(change, R.id.et_newpasswordaffirm, "abcdefgh");
		MemberSteps.tap(change, R.id.btn_changepasswd);
		MemberSteps.dialog("密码须由字母和数字组成");
		Phone.tapDialog("确认");

		// Adding a digit makes the old password wrong while the new one is valid, so the wrong old
		// password is the only fault left.
		MemberSteps.type(change, R.id.et_oldpasswd, member[2] + "9");
		MemberSteps.type(change, R.id.et_newpasswrod, "chg12345");
		MemberSteps.type(change, R.id.et_newpasswordaffirm, "chg12345");
		MemberSteps.tap(change, R.id.btn_changepasswd);
		MemberSteps.dialog("原密码不正确");
		Phone.tapDialog("确认");
		Phone.idle();
		assertFalse(change.isFinishing());
		// Neither attempt changed anything, so the original password still logs in.
		assertTrue(logsIn(member[0], member[2]));
	}
}
