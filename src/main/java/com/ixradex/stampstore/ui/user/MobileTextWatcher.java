/*
 * Watches the mobile number field of AssociateMobilenoActivity. Any edit hides the verification
 * code row and clears verityVisible, so the number has to be checked again before a code is
 * entered.
 */
package com.ixradex.stampstore.ui.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 关联手机号码：手机号码改动后，须重新校验号码，验证码一栏收起
 */
public class MobileTextWatcher implements TextWatcher {

	private AssociateMobilenoActivity activity;

	public MobileTextWatcher(AssociateMobilenoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// afterTextChanged fires on every edit, even one that restores the same text, so the row
		// always collapses.
		activity.verityVisible = false;
		activity.verityLayout.setVisibility(View.GONE);
	}
}
