/*
 * Wraps Universal Image Loader display calls so that a local URI is tried first and a remote URI
 * is used as a fallback. As a BitmapDisplayer, it scales each loaded bitmap to a fixed width
 * before putting it in the view. The GXH variants also drive a TasksCompletedView progress ring
 * and report results to a GxhCustomizationActivity, either through its mhHandler (message 1) or
 * through reloadModelPic and loadPaddingPic. loadNetworkPaddingPic also writes into the shared
 * Bimp.bmp and Bimp.drrPaths lists at a given slot. Two static flags allow one retry per load, and
 * every call of the matching method shares them.
 */
package com.ixradex.stampstore.img;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.ui.gxh.GxhCustomizationActivity;
import com.ixradex.stampstore.view.TasksCompletedView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class SimpleImageDisplayer implements BitmapDisplayer{
	/**
	 * Static, so every running displayerGXHImage load shares one value. It is copied from isReload
	 * in onLoadingStarted and cleared just before the single retry with the remote URI.
	 */
	static boolean mIsReload = false;
	/**
	 * Same single-retry flag as mIsReload, but shared by every loadNetworkPaddingPic call.
	 */
	static boolean mIsItemReload = false;
	/**
	 * Width in pixels that display scales every non-null bitmap to.
	 */
	private int targetWidth;
	public SimpleImageDisplayer(int targetWidth)
	{
		this.targetWidth = targetWidth;
	}
	
	/**
	 * Loads localUri first. Only onLoadingFailed starts a second load, of remoteUri into the same
	 * view, through ImageLoader.getInstance(). Completion and cancellation add nothing.
	 */
	public static void displayerImage(final String localUri, final String remoteUri, final ImageView imageView)
	{
		BaseActivity.getImageLoader().displayImage(localUri, imageView, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason reason) {
				ImageLoader.getInstance().displayImage(remoteUri, imageView);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		});
	}
	
	/**
	 * Loads localUri only, and the given listener decides every outcome, including any fallback.
	 */
	public static void displayerImage(final String localUri, final String remoteUri, final ImageView imageView, ImageLoadingListener imageLoadingListener)
	{
		BaseActivity.getImageLoader().displayImage(localUri, imageView, imageLoadingListener);
	}
	
	/**
	 * BitmapDisplayer hook: ImageUtils.resizeImageByWidth scales the bitmap to targetWidth. A null
	 * bitmap leaves the view as it was.
	 */
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		if(bitmap != null)
		{
			Bitmap b = ImageUtils.resizeImageByWidth(bitmap, targetWidth);
			imageAware.setImageBitmap(b);
		}
	}
	
	public static void displayerGXHImage(final String localUri, final String remoteUri, final ImageView imageView, final TasksCompletedView tasksCompletedView,final GxhCustomizationActivity customizationActivity,final boolean isReload)
	{
		// The display options come from ImageLoaderConfig.initGXHDisplayOptions(true), and the
		// progress listener below feeds the ring.
		DisplayImageOptions displayImageOptions = ImageLoaderConfig.initGXHDisplayOptions(true);
		BaseActivity.getImageLoader().displayImage(localUri, imageView, displayImageOptions, 
		new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Resets the ring to 0 of 100 until the loader reports real byte counts through
				// onProgressUpdate.
				tasksCompletedView.setTotalProgress(100);
				tasksCompletedView.setProgress(0);
				tasksCompletedView.setVisibility(View.VISIBLE);
				// Stores the per-call flag in the static field so that the failure and completion
				// callbacks know whether a retry is still allowed.
				mIsReload = isReload;
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason reason) {
				// Example: a call with isReload true fails, clears the flag and reloads with
				// remoteUri as both URIs and isReload false. If that attempt also fails, message 1
				// goes to the activity's handler.
				if(mIsReload){
					mIsReload = false;
					displayerGXHImage(remoteUri, remoteUri, imageView, tasksCompletedView, customizationActivity, false);
				}else{
					customizationActivity.mhHandler.sendEmptyMessage(1);
				}

			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A decoded bitmap with zero width or height is treated like a failed load.
				if(loadedImage!=null&&loadedImage.getHeight()>0&&loadedImage.getWidth()>0){
					customizationActivity.reloadModelPic(loadedImage,true);
					tasksCompletedView.setVisibility(View.GONE);
				}else{
					if(mIsReload){
						mIsReload = false;
						displayerGXHImage(remoteUri, remoteUri, imageView, tasksCompletedView, customizationActivity, false);
					}else{
						// Unlike onLoadingFailed, this path also calls reloadModelPic with null
						// after sending message 1.
						customizationActivity.mhHandler.sendEmptyMessage(1);
						customizationActivity.reloadModelPic(null,true);
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// A cancelled load only hides the ring and does not notify the activity.
				tasksCompletedView.setVisibility(View.GONE);
			}
		},new ImageLoadingProgressListener(){

			@Override
			public void onProgressUpdate(String imageUri, View view, int current,
					int total) {
				// Uses the loader's own byte counts, so the 100 set in onLoadingStarted is
				// replaced here.
				tasksCompletedView.setTotalProgress(total);
				tasksCompletedView.setProgress(current);
				tasksCompletedView.setVisibility(View.VISIBLE);
			}
			
		});
	}
	
/**
 * Loads one picture into slot positionPic, using localUri first and remoteUri once as a retry. On
 * success it replaces Bimp.bmp at that slot, saves the bitmap to a file and records the path in
 * Bimp.drrPaths. It then redraws every slot. On final failure it saves the bitmap already in the
 * slot instead and sends message 1 to the activity.
 */
public static void loadNetworkPaddingPic(final String localUri, final String remoteUri, final int positionPic, final ImageView imageView, final TasksCompletedView tasksCompletedView,final GxhCustomizationActivity customizationActivity,final boolean isReload){
		DisplayImageOptions displayImageOptions = ImageLoaderConfig.initGXHDisplayOptions(true);
		BaseActivity.getImageLoader().displayImage(localUri, imageView, displayImageOptions,
			        new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						// Ring radius is a quarter of the base screen width times 0.3. Example: a
						// base width of 1080 gives 270 * 0.3 = 81.0.
						tasksCompletedView.setRadius((float)(BaseActivity.baseScreenWidth / 4 *0.3));
						tasksCompletedView.setTotalProgress(100);
						tasksCompletedView.setProgress(0);
						mIsItemReload = isReload;
						tasksCompletedView.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						if(mIsItemReload){
							mIsItemReload = false;
							// Passes mIsItemReload, which was just set to false, so the retry
							// cannot retry again.
							loadNetworkPaddingPic(remoteUri, remoteUri, positionPic, imageView, tasksCompletedView, customizationActivity, mIsItemReload);
						}else{
							// Names the file with the current time in milliseconds. This path
							// expects Bimp.bmp to already hold an entry at positionPic.
							String imgName = String.valueOf(System.currentTimeMillis());
							String filePath = FileUtils.saveBitmap(Bimp.bmp.get(positionPic),imgName);
							// A null or empty path from saveBitmap leaves drrPaths unchanged.
							if(!TextUtils.isEmpty(filePath)){
								// Replaces in place if the slot exists, otherwise appends.
								// Example: with size 2 and positionPic 3, the path lands at index
								// 2, not 3.
								if(Bimp.drrPaths.size()>positionPic){
									Bimp.drrPaths.remove(positionPic);
									Bimp.drrPaths.add(positionPic,filePath);
								}else{
									Bimp.drrPaths.add(filePath);
								}
							}
							tasksCompletedView.setVisibility(View.GONE);
							customizationActivity.mhHandler.sendEmptyMessage(1);
						}
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if(loadedImage!=null&&loadedImage.getHeight()>0&&loadedImage.getWidth()>0){
							// The loaded bitmap is used only if the slot already exists. Otherwise
							// it is dropped, but the ring is still hidden below.
							if(Bimp.bmp.size()>positionPic){
								Bimp.bmp.remove(positionPic);
								Bimp.bmp.add(positionPic, loadedImage);
								String imgName = String.valueOf(System.currentTimeMillis());
								String filePath = FileUtils.saveBitmap(loadedImage,imgName);
								if(!TextUtils.isEmpty(filePath)){
									if(Bimp.drrPaths.size()>positionPic){
										Bimp.drrPaths.remove(positionPic);
										Bimp.drrPaths.add(positionPic, filePath);
									}else{
										Bimp.drrPaths.add(filePath);
									}
								}
								// Redraws each slot with the activity's scaleW and scaleH. Each
								// pass also scrolls sv_gxh down by one pixel, so n slots move it n
								// pixels.
								for(int i=0;i< Bimp.bmp.size();i++){
									customizationActivity.loadPaddingPic(i, customizationActivity.scaleW, customizationActivity.scaleH);
									 customizationActivity.sv_gxh.scrollBy(0,  1);
								}
				               				               
							}
							tasksCompletedView.setVisibility(View.GONE);
						}else{
							// Same single-retry and save-existing-bitmap handling as
							// onLoadingFailed, for an empty decoded bitmap.
							if(mIsItemReload){
								mIsItemReload = false;
								loadNetworkPaddingPic(remoteUri, remoteUri, positionPic, imageView, tasksCompletedView, customizationActivity, mIsItemReload);
							}else{
								String imgName = String.valueOf(System.currentTimeMillis());
								String filePath = FileUtils.saveBitmap(Bimp.bmp.get(positionPic),imgName);
								if(!TextUtils.isEmpty(filePath)){
									if(Bimp.drrPaths.size()>positionPic){
										Bimp.drrPaths.remove(positionPic);
										Bimp.drrPaths.add(positionPic, filePath);
									}else{
										Bimp.drrPaths.add(filePath);
									}
								}
								tasksCompletedView.setVisibility(View.GONE);
								customizationActivity.mhHandler.sendEmptyMessage(1);
							}
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						// Cancellation only hides the ring and does not touch Bimp or the
						// activity.
						tasksCompletedView.setVisibility(View.GONE);
					}
				},
				 new ImageLoadingProgressListener(){

						@Override
						public void onProgressUpdate(String imageUri, View view, int current,
								int total) {
							tasksCompletedView.setTotalProgress(total);
							tasksCompletedView.setProgress(current);
							tasksCompletedView.setVisibility(View.VISIBLE);
						}
						
					});
	}
}
