/*
 * Full-screen popup that offers camera, album or cancel. Every tap dismisses it first and then
 * starts the chosen activity for a result on the host, whose onActivityResult handles request
 * codes 0 and 1. For the album it passes isGXH, modiryPicPosition and the filter size on to
 * TestPicActivity and sets Bimp.act_bool. Camera shots go to a fixed file that is deleted before
 * each capture.
 */
package com.ixradex.stampstore.img;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixradex.stampstore.R;

import java.io.File;

/**
 * 添加照片的选择框：构造时从屏幕底部弹出。
 * 拍照：请求码 0，照片写到 FileUtils.SDPATH/image.JPEG；
 * 相册：请求码 1，打开 TestPicActivity，结果为 "data" 下的 Bitmap。
 * 公有字段由调用方在构造后设置，点选时才读取。
 */
public class PicSelectPopupWindow extends PopupWindow implements View.OnClickListener {

	/** 相机照片的文件名（在 FileUtils.SDPATH 下） */
	private static final String CAMERA_FILE_NAME = "image.JPEG";

	/** 是否裁剪单张（个性化定制、换货申请）；否则为相册多选 */
	public boolean isGXH = false;
	/** 要替换的格子 */
	public int modiryPicPosition = 0;
	/** 调用方都设为 ""，这里不读 */
	public String path = "";
	/** 可修改图片的个数，调用方设置，这里不读 */
	public int mContentIdNum;

	private final Activity mActivity;
	private final int mPicFilterWidth;
	private final int mPicFilterHeight;

	public PicSelectPopupWindow(Activity activity, View parent, int picFilterWidth, int picFilterHeight) {
		// Inflated without a parent and sized to fill the screen. The focusable flag lets back
		// presses and outside taps reach the popup.
		super(LayoutInflater.from(activity).inflate(R.layout.item_popupwindows, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mActivity = activity;
		mPicFilterWidth = picFilterWidth;
		mPicFilterHeight = picFilterHeight;
		View view = getContentView();
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
		// 点面板外的空白处关闭
		view.setOnClickListener(this);
		// Gives the window a background so outside touches and back dismiss it, while staying
		// transparent.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means every tap closes the window. Taps on cancel or the blank area
		// fall through without starting anything.
		dismiss();
		int id = v.getId();
		if (id == R.id.item_popupwindows_camera) {
			takePhoto();
		} else if (id == R.id.item_popupwindows_Photo) {
			Bimp.act_bool = true;
			Intent intent = new Intent(mActivity, TestPicActivity.class);
			intent.putExtra("isGXH", isGXH);
			intent.putExtra("modiryPicPosition", modiryPicPosition);
			intent.putExtra("picFilterWidth", mPicFilterWidth);
			intent.putExtra("picFilterHeight", mPicFilterHeight);
			mActivity.startActivityForResult(intent, 1);
		}
	}

	/** 拍照；先删掉上次的照片，免得取消拍照时调用方读到旧图 */
	private void takePhoto() {
		File dir = new File(FileUtils.SDPATH);
		// mkdirs creates FileUtils.SDPATH when missing, so the camera has a directory to write
		// into.
		dir.mkdirs();
		File file = new File(dir, CAMERA_FILE_NAME);
		file.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file Uri tells the camera to write the full-size photo there instead of returning a
		// small bitmap.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		mActivity.startActivityForResult(intent, 0);
	}
}
