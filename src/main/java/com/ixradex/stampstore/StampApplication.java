/*
 * Process-wide entry point that, before any activity runs, creates the shared system-info and
 * user-info objects and sets up image loading with a cache on external storage. It also publishes
 * itself in the static stampApp. Other classes read and write these statics; SplashActivity, for
 * example, fills appSysBaseInfo after sign-in.
 */
package com.ixradex.stampstore;

import android.app.Application;
import android.os.Environment;

import com.ixradex.stampstore.global.base.SysBaseInfo;
import com.ixradex.stampstore.global.user.CstmMsg;
import com.ixradex.stampstore.img.ImageLoaderConfig;
import com.ixradex.stampstore.service.ExitAppReceiver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * <b>类名</b>: StampApplication<br>
 * <b>描述</b>: 附加此类，实现启动器 <br>
 */
public class StampApplication extends Application {
	public static CstmMsg appCstmMsg;//用户信息对象
	public static SysBaseInfo appSysBaseInfo;//系统基本信息对象	
	public static StampApplication stampApp;
	
	public static DisplayImageOptions appDisplayImageOptions; // DisplayImageOptions是用于设置图片显示的类

    /**
     * Worked out once at class load from the external storage root, e.g.
     * <sd>/ixradex/stampstore/cache/images/ for the image cache.
     */
    public final static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public final static String BASE_PATH = SD_PATH + "/ixradex/stampstore/";
    public final static String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";
 	
	public static boolean isRunning = false;
	public static int curentBaseActivity=0;
	public static boolean isBack = false;
	@Override
	public void onCreate() {
		//初始化appSysBaseInfo对象，方便后续的业务层使用
		appSysBaseInfo=new SysBaseInfo();
		appCstmMsg=new CstmMsg();
		//初始化图片加载配置
		ImageLoaderConfig.initImageLoader(this, BASE_IMAGE_CACHE);
		super.onCreate();
		StampApplication.stampApp = this;	
		// 允许退出应用
		ExitAppReceiver.isFun = true;
	}
	//定义常量类
	public static final class Constants { // 内部类
		private Constants() {
		}
		/**
		 * 程序配置
		 */
		public static class Config {
			public final static boolean DEVELOPER_MODE = false;

		}

		public static class Extra {
			public static final String FRAGMENT_INDEX = "com.nostra13.example.universalimageloader.FRAGMENT_INDEX";
			public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
		}
	}
	
}
