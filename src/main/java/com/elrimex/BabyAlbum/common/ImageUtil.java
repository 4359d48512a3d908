/*
 * Static helpers for image files: building cache names from a URL or path, drawing rounded
 * corners, writing bitmaps as JPEG, copying files, and clearing the temp and cache folders under
 * the paths in Setting. The write and copy helpers create parent folders, turn an IOException into
 * a false result, and close their streams through close.
 */
package com.elrimex.BabyAlbum.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具类：缓存文件名、圆角、保存与复制、临时文件和缓存的清理
 */
public class ImageUtil {
	// 缓存图片保留天数
	private static final long CACHE_KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

	/**
	 * 缓存文件名：URL或本地路径的最后一段，例如 http://h/img/p1_b.jpg → p1_b.jpg
	 */
	public static String getImageFullNameByUrl(String url) {
		if (url == null) {
			return "";
		}
		// With no slash, lastIndexOf gives -1 and the +1 makes substring start at 0, so the whole
		// string is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 不含扩展名的文件名
	 */
	public static String getImageNameByUrl(String url) {
		String name = getImageFullNameByUrl(url);
		// Only the last dot counts. Example: a.b.jpg gives a.b, and a name with no dot is returned
		// whole.
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * 不含点的扩展名
	 */
	public static String getImageTypeByUrl(String url) {
		String name = getImageFullNameByUrl(url);
		int dot = name.lastIndexOf('.');
		// Example: a.b.jpg gives jpg; a name with no dot gives an empty string.
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the source bitmap only
		// where that mask is opaque, so the corners outside the radius stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
		return saveBitmap(bitmap, file, 100);
	}

	/**
	 * 按上传质量设定保存JPEG；自动时WiFi用高质量，其他网络用中等质量
	 */
	public static boolean saveBitmapToFileByQuality(Bitmap bitmap, File file, int quality, Context context) {
		// AUTO becomes HIGH on a connected WiFi and MIDDLE otherwise. The switch then maps HIGH to
		// JPEG quality 95, MIDDLE to 75 and any other value to 50.
		if (quality == Constant.PHOTO_QUALITY_AUTO) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			quality = wifi != null && wifi.isConnected() ? Constant.PHOTO_QUALITY_HIGH : Constant.PHOTO_QUALITY_MIDDLE;
		}
		switch (quality) {
		case Constant.PHOTO_QUALITY_HIGH:
			return saveBitmap(bitmap, file, 95);
		case Constant.PHOTO_QUALITY_MIDDLE:
			return saveBitmap(bitmap, file, 75);
		default:
			return saveBitmap(bitmap, file, 50);
		}
	}

	private static boolean saveBitmap(Bitmap bitmap, File file, int jpegQuality) {
		if (bitmap == null) {
			return false;
		}
		// The mkdirs result is not checked. If the folder still does not exist, FileOutputStream
		// throws, which is returned as false.
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean copyFile(File src, File dst) {
		dst.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int size;
			// Copies in 8 KB chunks until read returns -1 at the end of src.
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 删除临时目录中的文件（下载中的.tmp、上传用的临时图片）
	 */
	public static void deleteAllTempFile() {
		// Deletes only the entries directly inside the folder. listFiles returns null when the
		// folder is missing, and that case is skipped.
		File[] files = new File(Setting.PICTURE_TEMP).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * 删除超过保留天数的下载缓存。未上传的本地照片以UUID命名(BabyGrowUpRecordActivity)，不删除。
	 */
	public static void cleanCacheFile() {
		File[] files = new File(Setting.PICTURE_PATH).listFiles();
		if (files == null) {
			return;
		}
		long now = System.currentTimeMillis();
		for (File file : files) {
			// Names matching lowercase hex in UUID form followed by .jpg are kept at any age.
			// Every other file whose last-modified time is more than CACHE_KEEP_MILLIS ago is
			// deleted.
			boolean localPhoto = file.getName().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\.jpg");
			if (!localPhoto && now - file.lastModified() > CACHE_KEEP_MILLIS) {
				file.delete();
			}
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
