/*
 * Handles two app-wide broadcasts: EXIT_ACTION exits through AppManager, and RESTART_APP_ACTION
 * shows a toast, starts the package's launch activity and then exits.
 */
package com.ixradex.stampstore.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.view.CustomToast;

public class ExitAppReceiver extends BroadcastReceiver{
	
	// 只允许自动重启一次
	public static boolean isFun = true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("EXIT_ACTION".equals(intent.getAction())) {
			AppManager.getInstance().AppExit(context);   
			
		}else if("RESTART_APP_ACTION".equals(intent.getAction()) && isFun){
			isFun = false;
			CustomToast.showToast(context ,"数据丢失,应用自动重启.");
			
			Intent intentRestart = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			intentRestart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intentRestart);
			 
			AppManager.getInstance().AppExit(context);    
		}  
	}
	
}
