/*
 * Covers the profile screen opened from the account tab: what it shows on load, editing sex, email
 * and the province, city and area spinners, saving, and the real-name certification screen reached
 * from it. Each check on the screen is paired with a check on the server copy through
 * MemberSteps.profile. Reopening the profile proves that saved values come back into the spinners.
 * Spinner rows may be CommonItem objects or plain values, so shown and choose compare by
 * CommonItem.getName and fall back to String.valueOf.
 */
package com.ixradex.stampstore.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.spinner.CommonItem;
import com.ixradex.stampstore.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** 个人资料（JY0008 显示、JY0010 保存；性别与省市区下拉）与实名认证（JY0007）。 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Gives the selected row's display text. A row that is not a CommonItem goes through
	 * String.valueOf, so no selection reads as "null".
	 */
	private static String shown(Spinner s) {
		Object item = s.getSelectedItem();
		return item instanceof CommonItem ? ((CommonItem) item).getName() : String.valueOf(item);
	}

	/** 在下拉里选写着 name 的一行。 */
	private static void choose(Activity a, int id, String name) {
		Spinner s = (Spinner) a.findViewById(id);
		// Scans the rows in order and selects the first one whose text equals name.
		for (int i = 0; i < s.getCount(); i++) {
			Object item = s.getItemAtPosition(i);
			if (name.equals(item instanceof CommonItem ? ((CommonItem) item).getName() : String.valueOf(item))) {
				s.setSelection(i);
				// The main looper is idled so that work posted by setSelection runs before the
				// caller's next step, such as choosing from the next spinner in the chain.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A missing row fails the test and names the text it looked for.
		throw new AssertionError("no " + name + " in the list");
	}

	private static Activity openProfile(MainActivity main) throws Exception {
		Activity info = MemberSteps.openFromMy(main, R.id.tv_my_thoroughinfo);
		// Idles so the screen's loading work has run before callers read its views.
		Phone.idle();
		return info;
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editTheProfileAndSeeItAgain() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Activity info = openProfile(main);
		String page = Phone.texts(info);
		assertTrue(page, page.contains(StampApplication.appCstmMsg.userName) && page.contains("未实名认证，点击去认证"));
		// The sex spinner starts on 保密 for this member.
		assertEquals("保密", shown((Spinner) info.findViewById(R.id.sp_sex)));

		choose(info, R.id.sp_sex, "女");
		MemberSteps.type(info, R.id.et_email, StampApplication.appCstmMsg.userName + "@example.com");
		choose(info, R.id.sp_province, "江苏省");
		choose(info, R.id.sp_city, "苏州市");
		choose(info, R.id.sp_area, "吴中区");
		Phone.idle();
		// The three spinners are read back after an idle, so the check covers each pick staying in
		// place rather than being reset when the spinner before it changed.
		assertEquals("江苏省 苏州市 吴中区", MemberSteps.readable(info, R.id.sp_province) + " "
				+ MemberSteps.readable(info, R.id.sp_city) + " " + MemberSteps.readable(info, R.id.sp_area));
		MemberSteps.type(info, R.id.et_address, "东吴北路 1 号");
		MemberSteps.type(info, R.id.et_postcode, "215000");
		MemberSteps.tap(info, R.id.btn_save);
		MemberSteps.dialog("个人资料已保存");
		Phone.tapDialog("确认");
		// The success dialog closes the profile screen.
		assertTrue(info.isFinishing());
		JSONObject saved = MemberSteps.profile();
		// The server keeps sex as a code, with 女 stored as "2". The place is kept as the area's
		// code alone: 320506 for the 吴中区 chosen above.
		assertEquals("2", saved.getString("userSex"));
		assertEquals("320506", saved.getString("countCode"));

		// The screen is reopened and rebuilt from the server, so these checks prove the values
		// round-trip.
		Activity again = openProfile(main);
		assertEquals("女", shown((Spinner) again.findViewById(R.id.sp_sex)));
		assertEquals("江苏省", shown((Spinner) again.findViewById(R.id.sp_province)));
		assertEquals("苏州市", shown((Spinner) again.findViewById(R.id.sp_city)));
		assertEquals("吴中区", shown((Spinner) again.findViewById(R.id.sp_area)));
		assertTrue(Phone.texts(again).contains("215000"));
	}

	@Test
	public void aRefusedSaveClosesTheProfile() throws Exception {
		String[] other = Phone.newMember();
		// A second member logs in directly with JY0004 to get its cstmNo. JY0010 then gives that
		// member the email, so the address is already taken before the app tries it.
		String otherNo = Phone.call("JY0004", "", new JSONObject().put("loginNo", other[0]).put("passWord", other[2]))
				.getString("cstmNo");
		String email = other[0] + "@example.com";
		Phone.call("JY0010", otherNo, new JSONObject().put("cstmNo", otherNo).put("email", email));
		MainActivity main = Phone.startLoggedIn();
		Activity info = openProfile(main);
		MemberSteps.type(info, R.id.et_email, email);
		MemberSteps.tap(info, R.id.btn_save);
		MemberSteps.dialog("该邮箱已被其他会员使用");
		Phone.tapDialog("确认");
		// A refused save also closes the screen, and the logged-in member's email stays empty on
		// the server.
		assertTrue(info.isFinishing());
		assertEquals("", MemberSteps.profile().getString("email"));
	}

	@Test
	public void certifyFromTheProfile() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		Activity info = openProfile(main);
		MemberSteps.tap(info, R.id.rl_certification);
		Activity cert = Phone.follow();
		MemberSteps.type(cert, R.id.et_name, "张小三");
		MemberSteps.type(cert, R.id.et_identitycard, "32050619900307123x");
		MemberSteps.tap(cert, R.id.btn_verity);
		MemberSteps.toast("实名认证成功.");
		assertTrue(cert.isFinishing());
		// The id was typed with a lower-case x, and the server stores it with an upper-case X.
		assertEquals("32050619900307123X", MemberSteps.profile().getString("certNo"));

		// Backs out of the profile and reopens it, so the page is rebuilt in its certified state.
		MemberSteps.tap(info, R.id.iv_public_left);
		String page = Phone.texts(openProfile(main));
		// The reopened page masks the first character of the name and the middle ten of the
		// eighteen id characters (4 + 10 + 4). It also shows the member's mobile.
		assertTrue(page, page.contains("已实名认证") && page.contains("*小三") && page.contains("3205**********123X")
				&& page.contains(StampApplication.appCstmMsg.mobileNo));
	}

	@Test
	public void certificationChecksTheIdAndTheServerRefusesAShortOne() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		MemberSteps.tap(openProfile(main), R.id.rl_certification);
		Activity cert = Phone.follow();
		MemberSteps.type(cert, R.id.et_name, "张小三");
		// Ten digits fail the app's own format check before anything is sent.
		MemberSteps.type(cert, R.id.et_identitycard, "3205061990");
		MemberSteps.tap(cert, R.id.btn_verity);
		MemberSteps.dialog("身份证号格式不正确");
		Phone.tapDialog("确认");

		// Fifteen digits pass the app's check, so the refusal comes from the server, which asks
		// for 18 digits.
		MemberSteps.type(cert, R.id.et_identitycard, "320506900307123");
		MemberSteps.tap(cert, R.id.btn_verity);
		MemberSteps.dialog("请填写真实姓名和 18 位身份证号码");
		Phone.tapDialog("确认");
		Phone.idle();
		assertFalse(cert.isFinishing());
		// isAutonym stays "1", the same value a newly registered member has, so nothing was
		// certified.
		assertEquals("1", MemberSteps.profile().getString("isAutonym"));
	}
}
