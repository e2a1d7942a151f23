/*
 * Displays one message whose title, date and HTML body arrive in the launching intent's extras
 * under "title", "date" and "message". The back button finishes the activity. findViewById must
 * run before initData, because initData writes into the TextViews that findViewById looks up.
 */
package com.ixradex.stampstore.ui.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.stampstore.R;
import com.ixradex.stampstore.request.busi.TranStampCall;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class MyMessageDetailsActivity extends Activity implements View.OnClickListener {
	TextView tv_Title;
	TextView tv_Date;
	TextView tv_Message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage_details);
		findViewById();
		initData();
	}
	protected void findViewById() {
		ImageView ivBack = (ImageView) this.findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = (TextView) this.findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(this.getString(R.string.my_message_name));
		this.findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		this.findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		tv_Title=(TextView) findViewById(R.id.tv_detail_title);
		tv_Date=(TextView) findViewById(R.id.tv_detail_date);
		tv_Message=(TextView) findViewById(R.id.tv_detail_content);
		ivBack.setOnClickListener(this);
	}
	protected void initData() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Missing keys default to an empty string.
		String title = extras.getString("title", "");//标题
		String date = extras.getString("date", "");  //时间	
		String content = extras.getString("message", "");//内容
		tv_Title.setText(title);
		tv_Date.setText(date);
		// The body is parsed as HTML, the same way the list row renders it.
		tv_Message.setText(Html.fromHtml(content));
	}

	@Override
	public void onClick(View v) {
		// The back tap is ignored while a request is running.
		if (!TranStampCall.isRunning()) {
			switch (v.getId()) {
			case R.id.iv_public_left:
				MyMessageDetailsActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}
	
}
