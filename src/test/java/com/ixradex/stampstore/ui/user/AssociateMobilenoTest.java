/*
 * Exercises the screen that links a mobile number to the signed-in member, opening it by explicit
 * intent from MainActivity. The first tap on btn_register only checks the number, and when the
 * number is free the code row appears; a second tap with the SMS code links it. Each test reads
 * the result both from the in-memory StampApplication.appCstmMsg and from the server profile
 * through MemberSteps.profile.
 */
package com.ixradex.stampstore.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 关联手机号码（另一版本的页面，接到本版本上）：号码可用（JY0002）、短信验证码（JY0053）、关联（JY0009）。
 * 应用里没有入口，像宿主那样按类名打开。
 */
@RunWith(RobolectricTestRunner.class)
public class AssociateMobilenoTest {

	private static String newMobile() {
		// Builds an 11-digit number from the clock: if nanoTime ends in ...123456789, the
		// remainder 23456789 is padded to eight digits, giving 13623456789, so each run is very
		// unlikely to reuse a number.
		return "136" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	private static Activity open(MainActivity main) throws Exception {
		// The screen has no entry in the app, so MainActivity starts it by class, and Phone.follow
		// builds the started activity.
		main.startActivity(new Intent(main, AssociateMobilenoActivity.class));
		Activity associate = Phone.follow();
		assertTrue(Phone.texts(associate).contains("关联手机号码"));
		return associate;
	}

	private static boolean codeRowShown(Activity a) {
		// The code row becomes visible only after the number check passes, so the tests use it as
		// the sign that the check succeeded.
		return a.findViewById(R.id.ll_mobileverity).getVisibility() == View.VISIBLE;
	}

	@Test
	public void linkANewMobileWithAnSmsCode() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Activity associate = open(main);
		String mobile = newMobile();
		MemberSteps.type(associate, R.id.et_mobile, mobile);
		MemberSteps.tap(associate, R.id.btn_register);
		Phone.until(() -> codeRowShown(associate), "the code row");
		Phone.idle();
		MemberSteps.tap(associate, R.id.tv_get_mobileverity);
		MemberSteps.toast("短信验证码已发送，请注意查收");
		Phone.idle();
		// Phone.sms returns the code the server sent to this number, so the test types the real
		// code.
		MemberSteps.type(associate, R.id.et_mobileverity, Phone.sms(mobile));
		MemberSteps.tap(associate, R.id.btn_register);
		Phone.until(associate::isFinishing, "the screen to close");
		assertEquals(mobile, StampApplication.appCstmMsg.mobileNo);
		// Both the cached member and the server profile must hold the new number.
		assertEquals(mobile, MemberSteps.profile().getString("mobileNo"));
	}

	@Test
	public void linkingChecksTheMobileAndAsksForTheCodeFirst() throws Exception {
		// other[1] is another member's mobile, so the check must refuse it as already registered.
		String[] other = Phone.newMember();
		MainActivity main = Phone.startLoggedIn();
		String before = StampApplication.appCstmMsg.mobileNo;
		Activity associate = open(main);
		// 本页的提示码在此版本里是空的（原文如此），提示框显示字段名与通用提示，不发请求
		MemberSteps.tap(associate, R.id.btn_register);
		MemberSteps.dialog("手机号码:系统繁忙");
		Phone.tapDialog("确认");

		MemberSteps.type(associate, R.id.et_mobile, other[1]);
		MemberSteps.tap(associate, R.id.btn_register);
		MemberSteps.dialog("该手机号码已注册");
		Phone.tapDialog("确认");
		Phone.idle();
		// A refused number keeps the code row hidden.
		assertFalse(codeRowShown(associate));

		String mobile = newMobile();
		MemberSteps.type(associate, R.id.et_mobile, mobile);
		MemberSteps.tap(associate, R.id.btn_register);
		Phone.until(() -> codeRowShown(associate), "the code row");
		Phone.idle();
		// The number passed the check but no code was requested or typed, so linking fails with
		// the generic tip.
		MemberSteps.tap(associate, R.id.btn_register);
		MemberSteps.dialog("系统繁忙");
		Phone.tapDialog("确认");
		// No code was ever sent to the number, because only the code link sends one.
		assertTrue(TextUtils.isEmpty(Phone.sms(mobile)));

		// 号码改了，须重新校验：验证码一栏收起
		MemberSteps.type(associate, R.id.et_mobile, mobile.substring(0, 10));
		assertFalse(codeRowShown(associate));
		// Nothing was linked: the server profile keeps the mobile from before.
		assertEquals(before, MemberSteps.profile().getString("mobileNo"));
	}
}
