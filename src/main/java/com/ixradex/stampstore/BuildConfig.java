package com.ixradex.stampstore;

/**
 * <b>类名</b>: BuildConfig<br>
 * <b>描述</b>: 程序运行参数设置<br>
 */		
public final class BuildConfig {
	public final static boolean DEBUG = true;
}
