/*
 * Static Android helpers: display size and density, dp-to-px and px-to-dp conversion, app version
 * lookup, QR code rendering with caching to external storage, and a runtime permission flow for
 * React Native promises. savePicture builds on createQRCodeBitmap and makesureFileExist, keeping
 * one JPEG per content hash. permissionCheck explains the missing permissions in a dialog,
 * requests them through a PermissionAwareActivity, and then either runs the caller's Callable or
 * rejects the Promise. It never resolves the Promise itself; that is left to the Callable.
 */
package com.norrozo.zgcszk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

public class Utils {
	/**
	 * Reads the default display's metrics through the application context, so any Context works;
	 * getHeight and getDesity query the same metrics the same way.
	 */
	public static int getWidth(Context context) {

		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		((WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	public static int getHeight(Context context) {

		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		((WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

		return dm.heightPixels;
	}
	/**
	 * 获取像素密度
	 */
	public static float getDesity(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		((WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	/**
	 * A null context gives 0. Adding 0.5 before the int cast rounds positive values to the nearest
	 * pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
	 */
	public static int dip2px(Context context, float dipValue) {
		if(context == null) return 0;

		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * 获取版本编号
	 */
	public static int getVersionCode(Context context) {
		// Stays 1 if the package lookup throws.
		int versionCode = 1;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * 获取版本名称
	 */
	public static String getVersionName(Context context) {
		// Stays an empty string if the package lookup throws.
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}


	/**
	 * 入参content 代表二维码的内容
	 * 入参width 代表画布的宽度
	 * 入参height 代表画布的高度
	 * */
	@Nullable
	public static Bitmap createQRCodeBitmap(String content, int width, int height,
											@Nullable String errorCorrection, @Nullable String margin, @ColorInt int color, @ColorInt int bgColor) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		// Only negative sizes are rejected; a zero width or height passes on to the encoder.
		if (width < 0 || height < 0) {
			return null;
		}


		try {
			/** 1.设置二维码相关配置 */
			Hashtable<EncodeHintType, String> hints = new Hashtable<>();
			// 字符转码格式设置
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

			// 容错级别设置
			if (!TextUtils.isEmpty(errorCorrection)) {
				// Error correction and margin are passed as strings exactly as given, for example
				// "H" and "4" from savePicture. Null or empty leaves the encoder's default in
				// place.
				hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
			}
			// 空白边距设置
			if (!TextUtils.isEmpty(margin)) {
				hints.put(EncodeHintType.MARGIN, margin);
			}

			/** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

			//颜色获取的实现说明
			//bitMatrix.get(x,y)方法返回true的时候是前景色块，false的时候是背景色块

			int[] pixels = new int[width * height];
			/** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					if (bitMatrix.get(x, y)){
						// Row-major layout matching setPixels with stride width: in a 4-pixel-wide
						// image, x=1, y=2 lands at index 2*4+1 = 9.
						pixels[y * width + x] = color;
					}
					else
						pixels[y * width + x] = bgColor;
				}
			}
			/** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,之后返回Bitmap对象 */
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return  bitmap;

		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Reached only when encode throws WriterException.
		return null;
	}

	public static String savePicture(String content, int size) {
		// The file name is content's hashCode, so the same content always maps to the same path.
		// An existing file is returned as is without re-encoding, and size is then ignored.
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/Android/data/com.norrozo.zgcszk/"+content.hashCode()+".jpg");
		if (file.exists()) {
			return file.getPath();
		}
		// Creates the parent directories and an empty file before encoding; the delete below
		// removes that file again if no image gets written.
		makesureFileExist(file);
		Bitmap bmp = createQRCodeBitmap(content,size,size,"H","4",Color.BLACK, Color.WHITE);

		if (bmp != null) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				// JPEG at quality 100. The path is returned only when compress reports success;
				// otherwise control falls through to the delete.
				if (bmp.compress(Bitmap.CompressFormat.JPEG,100, out)) {
					return file.getPath();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// No image was written: the file goes, so a later call doesn't return it as a cached one.
		file.delete();
		return null;
	}
	/**
	 * Does nothing if f already exists. Otherwise it creates missing parent directories and then
	 * an empty file. An IOException from createNewFile is only printed, so callers cannot count on
	 * the file existing afterwards.
	 */
	public static void makesureFileExist(File f) {
		if (f.exists())
			return;
		if (f.isDirectory()) {
			f.mkdirs();
		}else {
			File parentFile = f.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	public static String getManufacturer() {
		// Lowercased so callers can compare against lowercase manufacturer names.
		return Build.MANUFACTURER.toLowerCase();
	}

	/**
	 * Only permissions[0] is checked, and a call with no arguments returns false. True means that
	 * one permission is currently denied.
	 */
	public static boolean lacksPermissions(Context context, String... permissions) {
		if (permissions.length > 0) {
			return ContextCompat.checkSelfPermission(context, permissions[0]) == PackageManager.PERMISSION_DENIED;
		}

		return false;
	}

	/**
	 * Collects every permission in the array that is not yet granted. If none is missing, callable
	 * runs at once. Otherwise a rationale dialog appears, and the system request starts only from
	 * its positive button, which requires activity to implement PermissionAwareActivity. Any
	 * exception from callable rejects the promise with "Unknown error".
	 */
	public static void permissionCheck(Activity activity, Promise promise, String[] permission, Callable<Void> callable) {
		List<String> missingPermissions = new ArrayList<>();
		for (int i = 0; i < permission.length; i++) {
			if (ActivityCompat.checkSelfPermission(activity, permission[i]) != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(permission[i]);
			}
		}
		if (!missingPermissions.isEmpty()) {
			Log.d("Utils", "permissionCheck shouldShowRequestPermission: " + true);

			// The throttle applies only when READ_PHONE_STATE is among the missing permissions.
			// 60*10*1000 = 600000 ms, so an attempt within ten minutes of the stored time is
			// rejected at once; otherwise the current time is stored before asking.
			if (missingPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
				if (PrefUtils.getPrefLong(activity,"last_request_permission", 0) + 60*10*1000 > System.currentTimeMillis()) {
					promise.reject("ERROR","Required permission too instant");
					return;
				}
				PrefUtils.setPrefLong(activity,"last_request_permission", System.currentTimeMillis());
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("授权提示");
			StringBuilder sb = new StringBuilder();
			sb.append("为了提供更好的服务，财税智库向您申请如下权限");
			// Adds one explanatory line per known permission. A missing permission outside these
			// four adds no text but is still requested.
			for (String s : missingPermissions) {
				if (s.equals(Manifest.permission.READ_PHONE_STATE)) {
					sb.append("\n设备信息：")
							.append("开启设备信息权限，为您提供反作弊服务，监测应用性能");
				} else if (s.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					sb.append("\n存储权限：")
							.append("开启存储权限，可将附件内容下载到您的手机以便您随时查阅，可以缓存播放的视频");
				} else if (s.equals(Manifest.permission.CAMERA)) {
					sb.append("\n摄像头权限：")
							.append("开启摄像头权限后，您可以享受摄像头扫描发票智能识别服务");
				} else if (s.equals(Manifest.permission.RECORD_AUDIO)) {
					sb.append("\n录音权限：")
							.append("开启麦克风权限，可智能识别语音进行内容搜索");
				}
			}
			builder.setMessage(sb.toString());
			builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((PermissionAwareActivity)activity).requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 0, new PermissionListener() {
						@Override
						public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
							if (requestCode == 0) {
								// An interrupted request gives no results, which grants nothing.
								if (grantResults.length == 0) {
									promise.reject("ERROR","Required permission missing");
									return true;
								}
								// cancel stays true only if no result is denied. A single denial
								// switches to the settings dialog instead of running callable.
								boolean cancel = true;
								StringBuilder restrictedMessage = new StringBuilder();
								for (int i = 0; i < grantResults.length; i++) {
									if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
										cancel = false;
										if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
											restrictedMessage.append("\n您已禁止设备信息权限，无为您提供反作弊服务，监测应用性能。");

										} else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
											restrictedMessage.append("\n您已禁止存储权限，无法使用下载附件的功能，无法播放视频。");

										} else if (permissions[i].equals(Manifest.permission.CAMERA)) {
											restrictedMessage.append("\n您已禁止摄像头权限，无法扫描。");
										} else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
											restrictedMessage.append("\n您已禁止麦克风权限，无法进行语音识别。");
										}
									}
								}
								if (!cancel) {
									restrictedMessage.append("\n请到设置-应用-财税智库-权限中手动开启。");
									new AlertDialog.Builder(activity).setMessage(restrictedMessage.toString())
											.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The promise is settled before the app settings
													// open, so returning from settings does not rerun
													// callable; a fresh permissionCheck call is needed
													// afterwards.
													promise.reject("ERROR","Requiring");
													Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
													intent.setData(Uri.parse("package:" + activity.getPackageName()));
													activity.startActivity(intent);
												}
											}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											promise.reject("ERROR","Required permission missing");
										}
									}).setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											promise.reject("ERROR","Required permission missing");
										}
									}).create().show();
								} else {
									try {
										callable.call();
									} catch (Exception e) {
										promise.reject("ERROR","Unknown error",e);
									}
								}
							}
							return true;
						}
					});
				}
			});
			// Back or a tap outside the dialog declines the request.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					promise.reject("ERROR","Required permission missing");
				}
			});
			builder.create().show();
		} else {
			try {
				callable.call();
			} catch (Exception e) {
				promise.reject("ERROR","Unknown error",e);
			}
		}
		return;
	}
	public static float getStatusBarHeight(Context context) {
		int identifier     = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		float heightPX = context.getResources().getDimension(identifier);
		Log.d(Utils.class.getSimpleName(),"getStatusBarHeight: " + heightPX);

		// Converts the system status_bar_height dimension from px to dp by dividing by density: 72
		// px at density 3.0 gives 24.
		return heightPX/getDesity(context);
	}

}
