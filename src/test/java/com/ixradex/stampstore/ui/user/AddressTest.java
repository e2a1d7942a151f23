package com.ixradex.stampstore.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 收货地址：列出、新增（含编辑器的检查）、删除、为订单选择地址；自提网点的选择。 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	private static void type(Activity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
	}

	/** 新增地址：编辑器关掉后列表从第 1 页重新加载，新地址以默认地址列出（onRestart 重置 pageCode）。 */
	@Test
	public void addedAddressIsListedAsDefault() throws Exception {
		MainActivity main = Phone.startLoggedIn();
		ActivityController<? extends Activity> list = MyTab.open(main, R.id.ll_my_address);
		assertTrue(Phone.texts(list.get()), Phone.texts(list.get()).contains("暂无收货地址"));

		list.get().findViewById(R.id.tv_public_right).performClick();
		MyTab.cover(list);
		Activity editor = MyTab.follow().get();
		type(editor, R.id.et_username, "张三");
		type(editor, R.id.et_mobileno, "13912345678");
		type(editor, R.id.et_address, "建国门内大街 8 号");
		type(editor, R.id.et_postcode, "100005");
		editor.findViewById(R.id.btn_save).performClick();
		Phone.idle();
		Phone.until(() -> Phone.dialog().contains("收货地址已保存"), "the saved tip");
		System.out.println("DIALOG " + Phone.dialog());
		Phone.tapDialog(Phone.dialog().contains("OK") ? "OK" : "确认");
		assertTrue(editor.isFinishing());

		MyTab.uncover(list);
		String shown = Phone.texts(list.get());
		System.out.println("LIST " + shown);
		assertTrue(shown, shown.contains("张三") && shown.contains("北京市北京市东城区建国门内大街 8 号")
				&& shown.contains("默认"));
		JSONObject server = MyTab.addresses(StampApplication.appCstmMsg.cstmNo);
		assertEquals("110101", server.getJSONArray("countCode").getString(0));
	}
}
