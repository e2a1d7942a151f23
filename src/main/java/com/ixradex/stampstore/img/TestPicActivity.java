/*
 * Shows the device's picture albums as a grid so the user can pick one. onCreate shows a loading
 * dialog. A worker thread reads the launch extras, builds the album list through AlbumHelper and
 * posts to mHandler. On the main thread, the handler fills the grid, wires the item clicks and
 * hides the dialog. A click opens ImageGridActivity with request code 1, and the "data" bitmap it
 * returns is passed back to this activity's caller before finishing.
 */
package com.ixradex.stampstore.img;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.view.LoadingDialog;

import java.io.Serializable;
import java.util.List;

public class TestPicActivity extends Activity {
	// 展示用
	private GridView gridView;
	private ImageBucketAdapter adapter;// 自定义的适配器
	// 数据
	private AlbumHelper helper;
	private List<ImageBucket> dataList;
	/**
	 * Intent extra key for the chosen album's image list.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Static holder for the camera icon bitmap that initData decodes on the worker thread.
	 */
	public static Bitmap bimap;
	boolean isGXH = false;

	/**
	 * Read from the launch extras and passed on unchanged to ImageGridActivity, as are the two
	 * filter sizes below.
	 */
	protected int modiryPicPosition;
	private int picFilterWidth;
	private int picFilterHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		LoadingDialog.showPopupWindow(
				StampApplication.stampApp.getString(R.string.dialog_loading_name),
				TestPicActivity.this);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.chose_pic_title_name));
		View tvRightTextView = findViewById(R.id.tv_public_right);
		tvRightTextView.setVisibility(View.GONE);
		View ivRight = findViewById(R.id.iv_public_right);
		ivRight.setVisibility(View.GONE);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initView runs before mHandler can handle the worker's message, because that message
		// waits on the main thread until onCreate returns, so gridView is set in time.
		initData();
		initView();
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs on the UI
	 * thread. It ignores the message contents and relies on dataList being filled first.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			adapter = new ImageBucketAdapter(TestPicActivity.this, dataList);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(
						AdapterView<?> parent,
						View view,
						    int position,
						long id) {
					Intent intent = new Intent(TestPicActivity.this,
							ImageGridActivity.class);
					// Sends the clicked album's image list, cast to Serializable, along with the
					// settings read in initData.
					intent.putExtra(EXTRA_IMAGE_LIST,
							(Serializable) dataList.get(position).imageList);
					intent.putExtra("isGXH", isGXH);
					intent.putExtra("modiryPicPosition", modiryPicPosition);
					intent.putExtra("picFilterWidth", picFilterWidth);
					intent.putExtra("picFilterHeight", picFilterHeight);
					// Request code 1 matches the only case that onActivityResult handles.
					startActivityForResult(intent, 1);
				}

			});
			LoadingDialog.hidePopupWindow(mHandler);
		}
	};

	/**
	 * 加载图片数据
	 */
	private void initData() {
		new Thread() {
			@Override
			public void run() {
				// Gives this worker thread its own looper. It is quit before loop() at the end, so
				// the thread ends there.
				Looper.prepare();
				Bundle b = getIntent().getExtras();
				helper = AlbumHelper.getHelper();
				// Assumes the launching intent carries extras. Missing keys fall back to 0 or
				// false.
				picFilterWidth = b.getInt("picFilterWidth", 0);
				picFilterHeight = b.getInt("picFilterHeight", 0);
				// The filter size is passed to the helper before init and before the album list is
				// built.
				helper.setPicFilterSize(picFilterWidth, picFilterHeight);
				helper.init(getApplicationContext());
				isGXH = b.getBoolean("isGXH", false);
				modiryPicPosition = b.getInt("modiryPicPosition", 0);
				dataList = helper.getImagesBucketList(false);
				bimap = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_camera);
				// Hands off to the main thread, which builds the adapter from dataList.
				mHandler.sendEmptyMessage(0);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
	}

	/**
	 * 接收图片选择页返回的图片并回传给调用方
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case 1:
			// Acts only when ImageGridActivity returned an intent with extras.
			if(data!=null&&data.getExtras()!=null){
				try {
				// A "data" value that is not a Bitmap throws here, and the exception is printed
				// while the activity stays open.
				Bitmap nPhoto = (Bitmap) data.getExtras().get("data");
				Intent intentChosePic = new Intent();
				// Passes the bitmap back under the same "data" key with RESULT_OK, and then this
				// screen finishes.
				intentChosePic.putExtra("data", nPhoto);
				setResult(RESULT_OK, intentChosePic);
				this.finish();
				if (nPhoto != null && !nPhoto.isRecycled()) {
                    nPhoto.recycle();
                    System.gc();
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;

		default:
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared BitmapCache when this screen is destroyed.
		BitmapCache.clearBitmapCache();
		System.gc();
	}

}
