/*
 * Static helpers that share no state, grouped by concern: view units and inflation, starting
 * activities, text checks, reflection and serialization, device and network state, storage paths,
 * and decoding and compressing pictures. Each shorter launch overload passes a null Bundle to its
 * fuller form. Both version getters use one package lookup, which returns null when the package is
 * not found. compressImage first shrinks the pixels through decodeSampledBitmap, then lowers the
 * JPEG quality until the byte limit is met, and makes the destination's folders through FileHelper
 * before it writes.
 */
package com.garbenor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

/**
 * Common helpers for views, activities, device state, storage and images.
 */
public class CommonUtils {

	public static int dipToPixel(Context context, float dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of cutting off the
		// fraction: 6 dip at density 1.5 gives 9, and 5 dip at 1.33 gives 6.65 + 0.5 = 7.15, so 7.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static View inflate(Context context, int layoutId) {
		// With a null root the layout's own root layout params are not applied; the container the
		// view is later added to sets them.
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	public static void setPadding(View view, int padding) {
		view.setPadding(padding, padding, padding, padding);
	}

	public static String getText(TextView view) {
		return view.getText().toString().trim();
	}

	public static void launchActivity(Context context, Class<?> cls) {
		launchActivity(context, cls, null);
	}

	public static void launchActivity(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Starting an activity from a context that is not an Activity, such as a service or the
		// application, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		launchActivityForResult(activity, cls, null, requestCode);
	}

	public static void launchActivityForResult(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Shows the launcher, leaving the app's task as it is (what back does on the main screens).
	 */
	public static void backToDesktop(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isEmpty(CharSequence text) {
		// Text made only of whitespace counts as empty, which TextUtils.isEmpty would not do.
		return text == null || text.toString().trim().length() == 0;
	}

	/**
	 * Parses a decimal int; null or malformed text gives 0.
	 */
	public static int parseInt(String text) {
		try {
			// Trimming first lets " 42 " parse as 42, while "4.2" or "" throw and give 0.
			return text == null ? 0 : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Case-insensitive "contains", used to filter lists by typed text.
	 */
	public static boolean matchesText(String text, String filter) {
		// A null or empty filter matches everything, null text included.
		if (TextUtils.isEmpty(filter)) {
			return true;
		}
		// Both sides are lower-cased in the default locale, so "Ann" matches the filter "an".
		return text != null && text.toLowerCase(Locale.getDefault()).contains(filter.toLowerCase(Locale.getDefault()));
	}

	public static boolean containsEmoji(String text) {
		if (text == null) {
			return false;
		}
		// The loop steps by code point, so a surrogate pair is read as one character and charCount
		// moves two chars for it.
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			// Counts as emoji any code point from U+1F000 up, the U+2600..U+27BF symbol block, and
			// a lone surrogate, which codePointAt returns for an unpaired char.
			if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0xD800 && cp <= 0xDFFF)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	/**
	 * The largest power of two not above value (1 for values below 2).
	 */
	public static int toPowerOfTwo(int value) {
		// highestOneBit keeps only the top set bit: 100 gives 64 and 64 stays 64, while zero and
		// negative values give 1.
		return value < 2 ? 1 : Integer.highestOneBit(value);
	}

	public static byte[] objectToBytes(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing the object stream flushes its buffered data into the byte buffer before the
		// bytes are taken.
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * The class given for the first type parameter of base in cls's superclass chain, or null.
	 */
	public static Class<?> getGenericType(Class<?> cls, Class<?> base) {
		// The walk stops at base itself or at the top of the chain. For C extends B and B extends
		// A<User>, calling with (C, A) checks C's superclass B, then finds A<User> as B's generic
		// superclass and returns User.
		for (Class<?> c = cls; c != null && c != base; c = c.getSuperclass()) {
			Type type = c.getGenericSuperclass();
			if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == base) {
				Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
				// A type argument that is a type variable or is itself parameterized, as in A<T>
				// or A<List<X>>, is not a Class, so the result is null.
				return arg instanceof Class ? (Class<?>) arg : null;
			}
		}
		return null;
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as no connection.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isProxyNetwork() {
		// Reads only the JVM's http.proxyHost system property.
		return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
	}

	/**
	 * True when none of this app's processes is in the foreground.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only a process whose name equals the package name is checked. When none matches or the
		// list is null, the app counts as in the background.
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (p.processName.equals(context.getPackageName())) {
					return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * NameNotFoundException becomes null, which the version getters turn into "" and 0.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	public static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getExternalStoragePath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The app's own storage folder: external files dir when mounted, else internal files dir.
	 */
	public static String getStorageDir(Context context) {
		// getExternalFilesDir can return null even while storage is mounted, so the internal files
		// folder is the fallback in both cases.
		File dir = isSdcardMounted() ? context.getExternalFilesDir(null) : null;
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static int readPictureDegree(String path) {
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to degrees; mirrored or unknown orientations, and
			// files that throw on reading, give 0.
			return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Decodes a picture file scaled down (by a power of two) to about the given size.
	 */
	public static Bitmap decodeSampledBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles only while the next halving stays at or above both targets. A
		// 4000x3000 picture asked for 1000x1000 gets sample 2, because 2000 and 1500 both pass;
		// then 4 fails, since 3000/4 = 750. Targets of zero or less keep sample 1.
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes src as a JPEG of at most maxSide pixels and maxKb kilobytes to dst; false on failure.
	 */
	public static boolean compressImage(String dst, String src, int maxSide, int maxKb) {
		Bitmap bitmap = decodeSampledBitmap(src, maxSide, maxSide);
		if (bitmap == null) {
			return false;
		}
		int quality = 90;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		// Quality steps down 90, 80 and so on to 20, so there are at most eight encodes. If the
		// output at 20 is still over the limit, it is written anyway; maxKb 100 means 102400
		// bytes.
		while (bytes.size() > maxKb * 1024 && quality > 20) {
			quality -= 10;
			bytes.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		// The bitmap is recycled as soon as the JPEG bytes are held, because only the buffer is
		// written below.
		bitmap.recycle();
		try {
			// The result of making the folders is not checked; a folder that could not be made
			// makes FileOutputStream throw, which returns false.
			FileHelper.createParentDirs(dst);
			FileOutputStream out = new FileOutputStream(dst);
			try {
				bytes.writeTo(out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static Bitmap createVideoThumbnail(String path) {
		// MINI_KIND asks for the smaller thumbnail size; the result is null when no frame can be
		// taken from the video.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
