package com.ixradex.stampstore.utils.mbutils;

/**
 * <b>类名</b>: Constants<br>
 * <b>描述</b>: 应用常量 <br>
 */
public class Constants {

	/** 屏幕密度（启动页写入） */
	public static float SCREEN_DENSITY;
	/** 屏幕高度（像素，启动页写入） */
	public static int SCREEN_HEIGHT;
	/** 屏幕宽度（像素，启动页写入） */
	public static int SCREEN_WIDTH;

	/** 本地配置数据库文件名（在 getFilesDir() 下） */
	public static String STAMPSTORE_DB_NAME = "POST_JY.db";
	/** 配置文件压缩包名（在 getFilesDir() 下，解压后得到 POST_JY.db） */
	public static String STAMPSTORE_CONFIG_NAME = "POST_JY.zip";

	/** 购物车页面发起的请求码（不可与收货地址页的 20480 相同） */
	public static int REQUEST_SHOPPINGCARTPAGE = 0x7000;
}
