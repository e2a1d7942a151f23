/*
 * A full-screen popup that lists customer-service phone numbers. It shows itself from inside the
 * constructor, so creating one displays it. Every click dismisses it, and a click on one of the
 * three number buttons also opens the system dialer with that button's text.
 */
package com.ixradex.stampstore.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixradex.stampstore.R;

/**
 * 客服电话选择框：构造时从屏幕底部弹出，点一个号码交给系统拨号界面（ACTION_DIAL）。
 */
public class CallPhoneDialog extends PopupWindow implements View.OnClickListener {

	private final Context mContext;

	public CallPhoneDialog(Context context, View parent) {
		// The final true makes the popup focusable, so it takes key input while shown.
		super(LayoutInflater.from(context).inflate(R.layout.item_popup_callphone, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mContext = context;
		View view = getContentView();
		view.findViewById(R.id.item_popupwindows_callphone1).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_callphone2).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_callphone3).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
		// 点面板外的空白处关闭
		view.setOnClickListener(this);
		// The background is transparent, so only the colors of the inflated layout show.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Dismissal happens before the id check, so number buttons, cancel and the backdrop all
		// close the popup.
		dismiss();
		int id = v.getId();
		if (id == R.id.item_popupwindows_callphone1 || id == R.id.item_popupwindows_callphone2
				|| id == R.id.item_popupwindows_callphone3) {
			// The button's visible label is the number dialed, so changing the label in the layout
			// changes the number called.
			String number = ((Button) v).getText().toString();
			// ACTION_DIAL only fills in the dialer; the user still presses call, and no call
			// permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
			mContext.startActivity(intent);
		}
	}
}
