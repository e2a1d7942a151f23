/*
 * Test helpers for the photo, customisation and exchange screens under Robolectric. The camera is
 * faked by writing a JPEG where the app reads it and replaying RESULT_OK. The gallery is faked by
 * the Gallery content provider, which lists files the test wrote. Results from child screens are
 * handed back to their parents by hand, because Robolectric does not deliver them. Waits advance
 * the paused main looper so delayed posts can run. The remaining helpers use HTTP and Phone.call
 * to put server state in place (login, certification, uploads, cart, order, payment), so each UI
 * test starts from a known state.
 */
package com.ixradex.stampstore.ui.gxh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.ixradex.stampstore.Phone;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.img.FileUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 个性化定制、换货申请的测试帮手：照片（相机、相册、裁剪）、时钟会走的等待、经服务器直接准备的状态。
 * 相机与相册是设备的部分：测试在相机该写照片的地方写一张 JPEG，相册由一个媒体库替身列出测试写的图片。
 */
public final class Photos {

	/**
	 * Each test colour has one channel at 200 and two at 30. For example, RED is r=200, g=30,
	 * b=30, which colour() reads as 'r' with room to spare for JPEG drift.
	 */
	public static final int RED = 0xC81E1E;
	public static final int GREEN = 0x1EC81E;
	public static final int BLUE = 0x1E1EC8;

	private Photos() {
	}

	/** 等条件成立；其间主线程的时钟往前走（页面里的 postDelayed 要时间到了才运行）。 */
	public static void until(BooleanSupplier condition, String what) throws InterruptedException {
		// This is a thirty-second wall-clock deadline. Each round moves looper time by 100 ms, so
		// the virtual time covered can be far longer than the real wait.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// The clock is advanced before checking, so a condition that depends on a postDelayed
			// task can become true within the same round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			// The real sleep lets work on other threads make progress between rounds.
			Thread.sleep(20);
		}
		throw new AssertionError("waited in vain for " + what);
	}

	/** 让主线程的时钟走一会儿（页面延时做的事做完）。 */
	public static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** 等页面弹出写着 text 的提示，点"确认"关掉。 */
	public static void tip(String text) throws InterruptedException {
		// Phone.dialog() is read again for the message, so a timeout shows which dialog was on
		// screen instead.
		Phone.until(() -> Phone.dialog().contains(text), "the tip " + text + " (now: " + Phone.dialog() + ")");
		Phone.tapDialog("确认");
	}

	/** 点页面左上角的返回。 */
	public static void close(Activity a) throws InterruptedException {
		// Pending main-thread work is drained first, so the click does not run ahead of queued
		// tasks.
		Phone.idle();
		a.findViewById(R.id.iv_public_left).performClick();
	}

	/** 应用刚打开的下一个页面的 Intent（不打开它）。 */
	public static Intent next() throws InterruptedException {
		// A one-element array lets the lambda keep the Intent it found. getNextStartedActivity
		// removes the Intent from Robolectric's queue, so the value that ended the wait has to be
		// kept.
		final Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				"a new screen");
		return next[0];
	}

	/** 子页面 setResult 并关闭之后，把结果交给打开它的页面（系统做的事）。 */
	public static void deliver(Activity parent, Intent started, Activity child) {
		// The parent's request is looked up by the started Intent, so this must be the exact
		// Intent that launched the child. Idling afterwards lets work posted from onActivityResult
		// run.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 一张单色 JPEG。 */
	public static File jpeg(File file, int rgb, int width, int height) throws Exception {
		// TYPE_INT_RGB has no alpha channel, which keeps the image writable as JPEG.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		g.dispose();
		// Parent directories are created so the camera path under FileUtils.SDPATH exists on a
		// fresh run.
		file.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", file);
		return file;
	}

	/** 点照片格子 slot，弹出的选择框里点 label（"拍照" 或 "从相册中选择"），返回打开的页面的 Intent。 */
	public static Intent pick(Activity host, int slot, String label) throws Exception {
		AdapterView<?> grid = host.findViewById(R.id.gv_pics);
		// Position and id are both slot. getChildAt(slot) needs the grid to be laid out already,
		// or there is no view to click.
		grid.performItemClick(grid.getChildAt(slot), slot, slot);
		// The choice popup is the latest one the application showed, and label is searched for
		// inside its content view.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Phone.find(pop.getContentView(), label).performClick();
		return next();
	}

	/** 拍照：相机把照片写到 image.JPEG 并回 RESULT_OK，返回页面接着打开的裁剪页。 */
	public static Activity camera(Activity host, int slot, int rgb) throws Exception {
		Intent camera = pick(host, slot, "拍照");
		// The 600×500 photo is written before the result is replayed. RESULT_OK arrives with no
		// data Intent, so the host has to read the file.
		jpeg(new File(FileUtils.SDPATH, "image.JPEG"), rgb, 600, 500);
		shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
		// The host reacts to the camera result by starting the crop screen, and that Intent is
		// opened here.
		return Phone.open(next());
	}

	/** 在裁剪页等图片载入后点"确定"，把裁好的照片交回 host。 */
	public static void clip(Activity host, Activity clip) throws Exception {
		// An enabled confirm button is taken as the sign that the image has loaded.
		until(() -> clip.findViewById(R.id.tv_clip_confirm).isEnabled(), "the photo in the crop screen");
		clip.findViewById(R.id.tv_clip_confirm).performClick();
		// The crop screen finishes itself after confirm. Its result code and Intent are read only
		// once it is finishing.
		until(clip::isFinishing, "the cropped photo");
		// clip.getIntent() is the Intent the host started the crop screen with, which
		// receiveResult uses to match the request.
		deliver(host, clip.getIntent(), clip);
	}

	/** 为格子 slot 拍一张颜色为 rgb 的照片并裁剪。 */
	public static void photo(Activity host, int slot, int rgb) throws Exception {
		clip(host, camera(host, slot, rgb));
	}

	/** 从相册选图给格子 slot：相册列表 → 第一个相册 → 第一张图 → "完成" → 裁剪，照片经两页交回 host。 */
	public static void fromAlbum(Activity host, int slot) throws Exception {
		// The screens stack host → album list → picture grid → crop. Results are delivered
		// innermost first: crop to pictures inside clip(), then pictures to albums, then albums to
		// host. Each parent receives a result only after its child has set one.
		Activity albums = Phone.open(pick(host, slot, "从相册中选择"));
		AdapterView<?> buckets = albums.findViewById(R.id.gridview);
		// Gallery must have been filled by album() beforehand, or no album row ever appears.
		until(() -> buckets.getChildCount() > 0, "the albums");
		buckets.performItemClick(buckets.getChildAt(0), 0, 0);
		Activity pictures = Phone.open(next());
		AdapterView<?> grid = pictures.findViewById(R.id.gridview);
		until(() -> grid.getChildCount() > 0, "the pictures");
		// The click goes to the image view inside the first cell rather than the cell itself, and
		// bt then confirms the selection.
		grid.getChildAt(0).findViewById(R.id.image).performClick();
		pictures.findViewById(R.id.bt).performClick();
		clip(pictures, Phone.open(next()));
		deliver(albums, pictures.getIntent(), pictures);
		deliver(host, albums.getIntent(), albums);
	}

	/** 图片的中心颜色：'r'、'g'、'b'，或别的颜色为 '?'。 */
	public static char colour(String url) throws Exception {
		// The image is fetched from its URL, so the server must still be serving it.
		BufferedImage img = ImageIO.read(new URL(url));
		// Only the centre pixel is sampled. A single-colour photo keeps that colour there whatever
		// the crop.
		int rgb = img.getRGB(img.getWidth() / 2, img.getHeight() / 2);
		int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
		// One channel must be above 150 while both others are below 80. For example, BLUE (30, 30,
		// 200) gives 'b'. Grey, white and mixed colours all give '?'.
		return r > 150 && g < 80 && b < 80 ? 'r' : g > 150 && r < 80 && b < 80 ? 'g' : b > 150 && r < 80 && g < 80 ? 'b' : '?';
	}

	/** 一串图片地址的颜色，如 "rgb"。 */
	public static String colours(JSONArray urls) throws Exception {
		// One character per URL, in array order. A red photo then a green one gives "rg".
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < urls.length(); i++) {
			s.append(colour(urls.getString(i)));
		}
		return s.toString();
	}

	/** 经服务器上传一张单色 JPEG（同 ServiceInvoker.fileUp），返回图片 id。 */
	public static String upload(int rgb) throws Exception {
		// A 200×240 single-colour photo in a temp file.
		File f = jpeg(File.createTempFile("photo", ".jpg"), rgb, 200, 240);
		byte[] bytes = java.nio.file.Files.readAllBytes(f.toPath());
		// The header carries the file name, the byte length and fileType "01". The file bytes go
		// as Base64 text.
		JSONObject req = new JSONObject()
				.put("requestHeadPara", new JSONObject().put("fileName", f.getName()).put("fileSize", bytes.length)
						.put("fileType", "01"))
				.put("requestFileData", Base64.getEncoder().encodeToString(bytes));
		HttpURLConnection c = (HttpURLConnection) new URL(Phone.SERVER + "/fileUp").openConnection();
		c.setDoOutput(true);
		// The JSON body is written as UTF-8. getInputStream sends it and throws on an HTTP error
		// status, which fails the test.
		c.getOutputStream().write(req.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("imageId");
		}
	}

	/** 会员登录后的会员号（请求头 memberNo）。 */
	public static String login(String[] member) throws Exception {
		// member[0] is used as loginNo and member[2] as passWord. The returned cstmNo is what the
		// other helpers pass as the member number.
		return Phone.call("JY0004", "", new JSONObject().put("loginNo", member[0]).put("passWord", member[2]))
				.getString("cstmNo");
	}

	/** 已实名认证的新会员（个性化商品要求实名；认证本身由认证页的测试经界面走）。 */
	public static String[] certifiedMember() throws Exception {
		String[] m = Phone.newMember();
		// Certification is sent straight to the server with a fixed name and ID number, under the
		// member number from login.
		Phone.call("JY0007", login(m), new JSONObject().put("cstmName", "王小明").put("certNo", "110101199001011234"));
		return m;
	}

	/** 把购物车里这些行结算、邮寄下单并付款（这些由订单的测试经界面走），返回订单号。 */
	public static String orderAndPay(String cstm, List<String> cartIds) throws Exception {
		// order() must return before pay(), since payment needs the order number.
		String order = order(cstm, cartIds);
		pay(cstm, order);
		return order;
	}

	/** 把购物车里这些行结算、邮寄下单（待缴费），返回订单号。 */
	public static String order(String cstm, List<String> cartIds) throws Exception {
		// Each call first creates a new delivery address, whose addressID feeds the pre-order
		// request.
		String addr = Phone.call("JY0012", cstm, new JSONObject().put("recvName", "王小明").put("mobileNo", "13900001111")
				.put("detailAddress", "北京市东城区东四北大街 1 号").put("postCode", "100010").put("provCode", "110000")
				.put("cityCode", "110100").put("countCode", "110101")).getString("addressID");
		// All the given cart lines go into one request with mergeFlag "1".
		JSONObject pre = Phone.call("JY0037", cstm, new JSONObject().put("shoppingCartID", new JSONArray(cartIds))
				.put("addressID", addr).put("mergeFlag", "1"));
		// The first offered ship mode is used as is.
		String mode = pre.getJSONArray("shipMode").getString(0);
		// The pre-order numbers are passed through unchanged, with single-element recipient
		// arrays.
		JSONObject order = Phone.call("JY0038", cstm, new JSONObject().put("prepNumber", pre.getJSONArray("prepNumber"))
				.put("shipMode", new JSONArray().put(mode)).put("recvName", new JSONArray().put("王小明"))
				.put("detailAddress", new JSONArray().put("北京市东城区东四北大街 1 号"))
				.put("mobileNo", new JSONArray().put("13900001111")));
		// Only the first order number is returned.
		return order.getJSONArray("orderNo").getString(0);
	}

	/** 为订单发支付流水，支付网关随即通知已付款。 */
	public static void pay(String cstm, String order) throws Exception {
		// payMode is "02" here, whereas Orders.pay sends "01".
		String seq = Phone.call("JY0039", cstm, new JSONObject().put("cstmNo", cstm).put("orderNoNum", 1)
				.put("orderNo", new JSONArray().put(order))
				.put("payType", "61").put("payMode", "02")).getString("paySeq");
		// Calling /paid with the returned paySeq acts as the gateway's paid notice.
		HttpURLConnection c = (HttpURLConnection) new URL(Phone.SERVER + "/paid?paySeq=" + seq).openConnection();
		try (InputStream in = c.getInputStream()) {
			// The body is read to the end so the request completes. The reply is not checked here,
			// unlike in Orders.pay.
			in.readAllBytes();
		}
	}

	/** 购物车行的 id。 */
	public static List<String> cart(String cstm) throws Exception {
		JSONArray ids = Phone.call("JY0032", cstm, new JSONObject().put("cstmNo", cstm)).getJSONArray("shoppingCartID");
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ids.length(); i++) {
			out.add(ids.getString(i));
		}
		return out;
	}

	/** 《福》的定制（两张照片、标配的定制邮票册）加入购物车（定制本身由定制的测试经界面走）。 */
	public static void customFu(String cstm, int first, int second) throws Exception {
		// Both uploads run first, in argument order, so original[0] has colour first and
		// original[1] has colour second. The arrays pair by index: content ids 1 and 2,
		// merchandise M7101 with gxhBiaozhi "0" and A7101 with "1".
		Phone.call("JY0050", cstm, new JSONObject().put("cstmNo", cstm).put("templateId", "T7101").put("recordNum", "2")
				.put("contentId", new JSONArray().put("1").put("2"))
				.put("original", new JSONArray().put(upload(first)).put(upload(second)))
				.put("type", new JSONArray().put("1").put("1")).put("isEt", "1").put("sxNo", "0").put("xzNo", "0")
				.put("gxhMerchNum", "1").put("addMerchNum", "2").put("gxhMerchID", new JSONArray().put("M7101").put("A7101"))
				.put("gxhBiaozhi", new JSONArray().put("0").put("1")));
	}

	/** 视图树里写着 label 的文字附近（同一行里）可以点的视图。 */
	public static View tappableNear(View root, String label) {
		// The search starts at the label's own view and climbs through its ancestors, searching
		// each subtree depth-first. The nearest enclosing group with a clickable view therefore
		// wins over farther ones.
		View text = Phone.find(root, label);
		for (View v = text; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			View c = tappableIn(v);
			if (c != null) {
				return c;
			}
		}
		throw new AssertionError("nothing to tap near " + label);
	}

	private static View tappableIn(View v) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A view with its own listener is returned before its children are searched.
		if (v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = tappableIn(((ViewGroup) v).getChildAt(i));
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	/** 设备的相册：媒体库里的图片（测试写的 JPEG 文件）。 */
	public static void album(String bucket, File... pictures) throws Exception {
		// The static list and bucket are replaced, so pictures from earlier tests do not carry
		// over.
		Gallery.pictures = new ArrayList<>();
		Gallery.bucket = bucket;
		for (File f : pictures) {
			Gallery.pictures.add(f);
		}
		// The provider is registered under the "media" authority that MediaStore URIs use, so the
		// app's gallery queries reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	/** 媒体库的替身：只列图片（MediaStore.Images.Media）和空的缩略图表。 */
	public static class Gallery extends ContentProvider {
		/**
		 * These fields are static so that the provider instance Robolectric creates sees what
		 * album() stored. They stay shared across tests until album() runs again.
		 */
		static List<File> pictures = new ArrayList<>();
		static String bucket = "";

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			// Other URIs, such as the thumbnail table, get an empty cursor with the requested
			// columns.
			if (!uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
				return c;
			}
			for (int i = 0; i < pictures.size(); i++) {
				File f = pictures.get(i);
				int[] size = size(f);
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					String col = projection[k];
					// The id is the 1-based position as a string, so the second file gets _ID "2".
					// All pictures share bucket id "1" and the bucket name from album(). Width and
					// height come from decoding the file, and any other column is null.
					row[k] = col.equals(MediaStore.Images.Media._ID) ? String.valueOf(i + 1)
							: col.equals(MediaStore.Images.Media.DATA) ? f.getAbsolutePath()
							: col.equals(MediaStore.Images.Media.BUCKET_ID) ? "1"
							: col.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? bucket
							: col.equals(MediaStore.Images.Media.WIDTH) ? size[0]
							: col.equals(MediaStore.Images.Media.HEIGHT) ? size[1] : null;
				}
				c.addRow(row);
			}
			return c;
		}

		/**
		 * A file that cannot be decoded reports 0×0 instead of failing the query.
		 */
		private static int[] size(File f) {
			try {
				BufferedImage img = ImageIO.read(f);
				return new int[] { img.getWidth(), img.getHeight() };
			} catch (Exception e) {
				return new int[] { 0, 0 };
			}
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
