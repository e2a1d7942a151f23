/*
 * Lets the user crop an image file to a fixed width and height and returns the result. onCreate
 * reads the path and sizes from the extras and starts a background decode; mHandler receives
 * what=1 when it is done, shows the image and enables the buttons. Confirm runs the crop on
 * another thread, which posts what=0 with the bitmap; the handler returns it as the "data" extra
 * with RESULT_OK and recycles both bitmaps. Back returns RESULT_CANCELED.
 */
package com.ixradex.stampstore.ui.gxh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.ixradex.stampstore.R;
import com.ixradex.stampstore.img.BitmapCache;
import com.ixradex.stampstore.utils.BitmapSlice;
import com.ixradex.stampstore.view.LoadingDialog;
import com.ixradex.stampstore.view.clip.ClipImageLayout;

import java.io.File;

/**
 * 
 * @ClassName: GxhClipActivity 
 * @Description: 绘化图片裁剪
 */
public class GxhClipActivity extends Activity implements View.OnClickListener {

	/**
	 * 裁剪的框的宽度高度
	 */
	private int mClipWidth = 0;
	private int mClipHeight = 0;
	/**
	 * 裁剪框
	 */
	private ClipImageLayout mClipImageLayout;
	/**
	 * layout布局比例
	 */
	private TextView tv_w_h;
	/**
	 * 返回按钮
	 */
	private View tv_back;
	/**
	 * 确认按钮
	 */
	private View tv_clip_confirm;
	/**
	 * Bitmap路径
	 */
	private String imagePath;
	/**
	 * Bitmap 位图
	 */
	private Bitmap bitmapFromFile;
	/**
	 * 返回数据
	 */
	private Intent data = new Intent();
	/**
	 * 是否加载成功?
	 */
	private boolean isLoadingSuccess = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gxhclip);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.cpil_view);
		tv_w_h = (TextView) findViewById(R.id.tv_w_h);
		tv_back = findViewById(R.id.tv_back);
		tv_clip_confirm = findViewById(R.id.tv_clip_confirm);
		tv_back.setOnClickListener(this);
		tv_clip_confirm.setOnClickListener(this);
		// 图片加载完成前，按钮不能点击
		tv_back.setEnabled(isLoadingSuccess);
		tv_clip_confirm.setEnabled(isLoadingSuccess);
		Bundle bundle = getIntent().getExtras();
		imagePath = bundle.getString("path");
		mClipWidth = bundle.getInt("clipWidth");
		// getInt yields 0 for a missing size.
		mClipHeight = bundle.getInt("clipHeight");
		loadImage();

	}

	/**
	 * 
	 * 功能描述: 加载bitmap
	 */
	private void loadImage()
	{
		// 弹出一个加载的动画框
		String tipMsg = getString(R.string.dialog_loading_name);
		LoadingDialog.showPopupWindow(tipMsg, this);
		new Thread()
		{
			@Override
			public void run()
			{
				// A Looper is prepared for this worker, but quitSafely is called before loop(), so
				// loop() returns at once and the thread ends after posting.
				Looper.prepare();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				// The screen width is passed as both size limits for the decode.
				bitmapFromFile = BitmapSlice.getBitmapFromFile(new File(imagePath), screenWidth, screenWidth);
				Message m = new Message();
				m.what = 1;
				mHandler.sendMessage(m);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}

		}.start();

	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there: what=0 carries the
	 * clipped bitmap, what=1 marks the decode as done, and the loading dialog is hidden for
	 * either.
	 */
	@SuppressLint("NewApi")
	public Handler mHandler = new Handler()
	{
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg)
		{
			// 裁剪返回
			if (msg.what == 0)
			{
				Bitmap b = (Bitmap) msg.obj;
				data.putExtra("data", b);
				setResult(RESULT_OK, data);
				finish();
				// The view drops the source image before it and the clipped copy are recycled.
				mClipImageLayout.mZoomImageView.setImageBitmap(null);
				if (b != null && !b.isRecycled())
				{
					b.recycle();
				}

				if (bitmapFromFile != null && !bitmapFromFile.isRecycled())
				{
					bitmapFromFile.recycle();
					bitmapFromFile = null;
				}
				System.gc();
			} else if (msg.what == 1)
			{
				// 图片加载完成后，显示到裁剪框
				mClipImageLayout.setClipPhoto(bitmapFromFile);
				// For a 600 by 400 clip the label reads 比例：600 * 400.
				StringBuffer text = new StringBuffer();
				text.append("比例：");
				text.append(mClipWidth + " * " + mClipHeight);
				tv_w_h.setText(text);
				isLoadingSuccess = true;
				// 设置按钮能点击
				tv_back.setEnabled(isLoadingSuccess);
				tv_clip_confirm.setEnabled(isLoadingSuccess);

			}
			LoadingDialog.hidePopupWindow(mHandler);
		};

	};

	/**
	 * 
	 * Description:对Clip过后的bitmap进行处理
	 */
	public void clipBitmap()
	{
		// 弹出一个加载的动画框
		String tipMsg = getString(R.string.dialog_clip_loading_name);
		LoadingDialog.showPopupWindow(tipMsg, this);
		new Thread()
		{
			public void run()
			{
				Looper.prepare();
				// The clip size from the extras is handed to the layout off the main thread.
				Bitmap b = mClipImageLayout.clip(mClipWidth, mClipHeight);
				Message m = new Message();
				m.what = 0;
				m.obj = b;
				mHandler.sendMessage(m);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();

	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tv_back)
		{
			// Each button disables itself on click so a second tap cannot start another finish or
			// crop.
			v.setEnabled(false);
			setResult(RESULT_CANCELED);
			finish();
		} else
		{
			// Only two views have this listener, so anything but back is the confirm button.
			v.setEnabled(false);
			clipBitmap();
		}
		
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		BitmapCache.clearBitmapCache();
	}
	

}
