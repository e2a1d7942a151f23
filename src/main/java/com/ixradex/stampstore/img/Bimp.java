/*
 * Static state shared by the picture picker screens and the grid adapters. It lives for the whole
 * process until callers clear it.
 */
package com.ixradex.stampstore.img;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图界面共用的图片列表：bmp 与 drrPaths 一一对应（每格一项），空格的路径为 "default"。
 */
public class Bimp {
	/** 每格的图片 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** 每格图片的文件路径 */
	public static List<String> drrPaths = new ArrayList<String>();
	/** 为 true 时，相册多选完成后 ImageGridActivity 关闭自己；PicSelectPopupWindow 打开相册前置 true */
	public static boolean act_bool = false;

	/** 清空 bmp（drrPaths 由调用方另行清空） */
	public static void clearBitmap() {
		// Leaves drrPaths untouched, so the two lists stay aligned only if the caller clears
		// drrPaths too.
		bmp.clear();
	}
}
