package com.ixradex.stampstore.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.utils.mbutils.CYTextUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends BaseActivity {

	//版本，时间，单位信息，简介
	private TextView versionValueTextView,timeValueTextView,
		belongTextView,detailTextView;
	private ImageView bianImageView,qrcodeImageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set after the window feature request above, because Android rejects feature requests
		// made once content has been added.
		setContentView(R.layout.activity_about);
		findViewById();
		initView();
	}

	// 获取当前应用版本信息
	private String getVersionName() {
		// Stays null, and is returned as null, when the package lookup throws.
		String val = null;
		try {
			String pkName = this.getPackageName();
			val = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
			int versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (Exception e) {
			val = null;
		}
		return val;
	}
	@Override
	protected void findViewById() {
		//标题栏
		ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
		// Shared title bar: a back icon on the left, this screen's title, and both right-side
		// controls hidden.
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.home_left_about));
		findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);

		//数据
		versionValueTextView = (TextView) findViewById(R.id.versionValueTextView);
		timeValueTextView = (TextView) findViewById(R.id.timeValueTextView);
		belongTextView = (TextView) findViewById(R.id.belongTextView);
		detailTextView = (TextView) findViewById(R.id.detailTextView);
		bianImageView = (ImageView) findViewById(R.id.bianImageView);
		qrcodeImageView = (ImageView) findViewById(R.id.qrcodeImageView);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes only this screen, through AppManager.
				AppManager.getInstance().killActivity(AboutActivity.this);
			}
		});
	}
	@Override
	protected void initView() {
		versionValueTextView.setText(getVersionName());
		try {
			// lastUpdateTime is in milliseconds since the epoch and is shown as year-month-day
			// with no time part. If the lookup throws, the stack trace is printed and the time
			// view keeps its layout text.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
			PackageManager pm = getPackageManager();  
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);  
			Date lastUpdateTime = new Date(pi.lastUpdateTime);  
			String lastDateTime = sdf.format(lastUpdateTime); 
			timeValueTextView.setText(lastDateTime);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		String APP_PROFILE = DataDictionaryUtil.queryPM_SIGNSERVICE(this,"APP_PROFILE");
		// The profile text is indented by four tabs and passed through CYTextUtils.ToDBC before it
		// is displayed.
		detailTextView.setText("\t\t\t\t"+CYTextUtils.ToDBC(APP_PROFILE));
		String APP_COPYRIGHT = DataDictionaryUtil.queryPM_SIGNSERVICE(this,"APP_COPYRIGHT");
		belongTextView.setText(APP_COPYRIGHT);
	}

	/**
	 * Nothing in this activity reacts to request results, so both callbacks are empty.
	 */
	@Override
	public void successCallBack(String requestCode, String respond) {
		
	}

	@Override
	public void errorCallBack(String requestCode, String clickType) {
		
	}

}
