/*
 * Draws a 160x60 captcha bitmap of four random characters with skew and interference lines, and
 * keeps the last code for checking. A single shared instance holds both the random source and the
 * code.
 */
package com.ixradex.stampstore.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 登录用的图片验证码：createBitmap() 画一个随机的 4 位码，getCode() 返回最后一张图上的码。
 */
public class BPUtil {

	/** 大写字母和数字，去掉易混的 0、1、I、O */
	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 160;
	private static final int HEIGHT = 60;
	private static final int FONT_SIZE = 40;
	private static final int LINE_NUMBER = 4;

	private static BPUtil bpUtil;

	private final Random random = new Random();
	/**
	 * Each createBitmap call overwrites this value, so getCode only matches the most recently
	 * drawn image.
	 */
	private String code = "";

	public static BPUtil getInstance() {
		if (bpUtil == null) {
			bpUtil = new BPUtil();
		}
		return bpUtil;
	}

	/** 生成新的验证码图片 */
	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();

		Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bp);
		canvas.drawColor(0xFFF0F0F0);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		// 160 / (4 + 1) = 32 pixels per character cell, which leaves spare width for the random
		// offsets.
		int charWidth = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			paint.setTextSkewX(random.nextBoolean() ? 0.2f : -0.2f);
			// The integer math gives 16 + i*32 plus 0..9, so the fourth character starts between
			// 112 and 121.
			float x = charWidth / 2 + i * charWidth + random.nextInt(charWidth / 3);
			// 30 + 13 + (0..9) - 5 puts the baseline between 38 and 47 pixels, keeping the
			// 40-pixel glyphs inside the 60-pixel height.
			float y = HEIGHT / 2 + FONT_SIZE / 3 + random.nextInt(HEIGHT / 6) - HEIGHT / 12;
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}
		// 干扰线
		paint.setTextSkewX(0);
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bp;
	}

	/** 最后一张图片上的验证码 */
	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Each channel is capped below 160, so text and lines stay dark against the light
		// background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
