/*
 * Shows one folder's images in a grid and hands back the user's picks in one of two modes set by
 * the isGXH extra. By default up to five picked paths are appended to the shared Bimp.drrPaths.
 * With isGXH, one image is sent to GxhClipActivity for cropping, and the cropped bitmap becomes
 * this activity's result. The image list is read from the intent on a worker thread, and the grid
 * is built when message 1000 reaches mHandler.
 */
package com.ixradex.stampstore.img;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.stampstore.R;
import com.ixradex.stampstore.ui.gxh.GxhClipActivity;
import com.ixradex.stampstore.view.CustomToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 类说明： 显示同一个文件夹的图片列表的activity
 */
public class ImageGridActivity extends Activity {

	public static final String EXTRA_IMAGE_LIST = "imagelist";
	boolean isGXH = false;
	List<ImageItem> dataList;
	GridView gridView;
	ImageGridAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	Button bt;
	protected int modiryPicPosition;
	/**
	 * 裁剪照片的宽，高
	 */
	private int picFilterWidth;
	private int picFilterHeight;

	/**
	 * Created on the main thread while the activity is built, so its messages, including those the
	 * adapter sends, are handled there; the adapter sends code 0 when a pick would pass the limit.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CustomToast.showToast(ImageGridActivity.this, getString(R.string.hint_upload_pics_name2));
				break;
			case 1:
				CustomToast.showToast(ImageGridActivity.this, getString(R.string.hint_upload_pics_name3));
				break;
			case 1000:
				// MAXPIC is static on the adapter, so the value set here applies to every
				// ImageGridAdapter, and the adapter reads it to choose single or multiple
				// selection.
				if (isGXH) {
					ImageGridAdapter.MAXPIC = 1;
				} else {
					ImageGridAdapter.MAXPIC = 5;
					// Images already in Bimp.drrPaths are pre-marked, so the adapter shows them as
					// picked and will not toggle them off.
					List<String> drrs = Bimp.drrPaths;
					for (int i = 0; i < dataList.size(); i++) {
						ImageItem imageItem = dataList.get(i);
						String imagePath = imageItem.imagePath;
						for (int j = 0; j < drrs.size(); j++) {
							if (imagePath.equals(drrs.get(j))) {
								imageItem.isSelected = true;
							}
						}
					}
				}
				bt.setText("完成" + "(" + 0 + "/" + ImageGridAdapter.MAXPIC + ")");
				adapter = new ImageGridAdapter(ImageGridActivity.this, dataList, mHandler);
				gridView.setAdapter(adapter);
				adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
					public void onListen(int count) {
						bt.setText("完成" + "(" + count + "/" + ImageGridAdapter.MAXPIC + ")");
					}
				});

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						adapter.notifyDataSetChanged();

					}
				});
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The done button disables itself after a successful tap; re-enabling it here lets the
		// user pick again after returning to this screen.
		if (bt != null) {
			bt.setEnabled(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);

		// 初始化控件
		ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.chose_pic_title_name));
		findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);

		// 绑定事件
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initView();
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> list = new ArrayList<String>();
				// The adapter's map holds the paths picked on this screen, keyed by path, so each
				// appears once.
				Collection<String> c = adapter.map.values();
				Iterator<String> it = c.iterator();
				for (; it.hasNext();) {
					list.add(it.next());
				}
				if (list.isEmpty()) {
					CustomToast.showToast(ImageGridActivity.this, getString(R.string.gxh_please_select_pic_name));
				} else {
					v.setEnabled(false);

					if (!isGXH) {
						for (int i = 0; i < list.size(); i++) {
							// Adds while drrPaths holds at most MAXPIC; for example, with MAXPIC
							// 5, two earlier paths and three new picks, all three are appended.
							if (Bimp.drrPaths.size() <= ImageGridAdapter.MAXPIC) {
								Bimp.drrPaths.add(list.get(i));
							}
						}
						// The screen closes only when Bimp.act_bool was set, and the flag is then
						// cleared.
						if (Bimp.act_bool) {
							finish();
							Bimp.act_bool = false;
						}
					} else {
						if (list.size() > 0) {
							// 点击完成（跳转到裁剪页面）
							try {
								Intent intent = new Intent(ImageGridActivity.this, GxhClipActivity.class);
								// Only the first picked path is cropped; request code 1 routes the
								// crop result to onActivityResult.
								intent.putExtra("path", list.get(0));
								intent.putExtra("clipWidth", picFilterWidth);
								intent.putExtra("clipHeight", picFilterHeight);
								startActivityForResult(intent, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});

	}

	private void initView() {
		new Thread() {
			public void run() {
				// The worker prepares a Looper and quits it before loop(), so loop() returns at
				// once and the thread ends after posting message 1000.
				Looper.prepare();
				dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
				// The message is handled only after onCreate returns on the main thread, by which
				// time isGXH, gridView and bt have been set below.
				mHandler.sendEmptyMessage(1000);
				Looper.myLooper().quitSafely();
				Looper.loop();
			};
		}.start();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isGXH = extras.getBoolean("isGXH", false);
			modiryPicPosition = extras.getInt("modiryPicPosition", 0);
		}
		helper = AlbumHelper.getHelper();
		picFilterWidth = extras.getInt("picFilterWidth", 0);
		picFilterHeight = extras.getInt("picFilterHeight", 0);
		helper.setPicFilterSize(picFilterWidth, picFilterHeight);
		helper.init(getApplicationContext());

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		bt = (Button) findViewById(R.id.bt);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (data != null && data.getExtras() != null) {
				try {
					// The cropped bitmap arrives under "data" and is passed on under the same key
					// with RESULT_OK.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					Intent intentChosePic = new Intent();
					intentChosePic.putExtra("data", bitmap);
					setResult(RESULT_OK, intentChosePic);
					finish();
					if (bitmap != null) {
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
							System.gc();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
}
