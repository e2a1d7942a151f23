/*
 * Launches the app through Phone, waits for its requests to finish, prints every visible
 * home-screen text and saves a PNG of the home window under target.
 */
package com.ixradex.stampstore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixradex.stampstore.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 应用的启动（README 的启动命令）：启动替身服务器，按清单启动应用，打开首页，打印首页上的文字，截图到 target/start.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity main = Phone.start();
		Phone.idle();
		System.out.println("=== 首页 ===");
		System.out.println(Phone.texts(main));
		View root = main.getWindow().getDecorView();
		// The NATIVE graphics mode makes the decor view draw real pixels into the bitmap, which is
		// sized to the window's laid-out size.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: " + png.getAbsolutePath());
	}
}
