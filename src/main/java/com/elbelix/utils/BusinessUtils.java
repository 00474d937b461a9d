/*
 * Static helpers for a lock-screen theme package. They read the bundled theme.xml into a cached
 * ThemeBean, query the package manager and launcher providers, build intents that install APKs or
 * open store and web pages, and hand a chosen theme to the lock screen app. getThemeBean feeds
 * both isSupportTheme and the lock screen download URL. alertDialog ties the flow together: it
 * either installs a lock screen APK that is already downloaded, or asks DownloadManager to fetch
 * it and installs it on success. getInitJson gathers device, market and download state into one
 * JSON string, and the only shared state is the static mThemeBean cache.
 */
package com.elbelix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dotools.base.PathConstance;
import com.dotools.theme.ThemeConstance;
import com.dotools.utils.UiUtils;
import com.dotools.utils.Utilities;
import com.lidroid.xutils.http.ResponseInfo;
import com.elbelix.BaseRequestCallBack;
import com.elbelix.ThemeMain;
import com.elbelix.bean.ThemeBean;
import com.elbelix.common.Constans;
import com.elbelix.common.Res;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BusinessUtils {
	/**
	 * Cache filled by getThemeBean on its first successful parse; it stays null while parsing
	 * fails, so each call retries until one succeeds.
	 */
	public static ThemeBean mThemeBean;
	public static int getResId(String name, Context context) {
		ApplicationInfo appInfo = context.getApplicationInfo();
		Resources resources = context.getResources();
		String pkName = appInfo.packageName;
		// getIdentifier looks the name up among drawables of this app's own package and yields 0
		// when no such drawable exists.
		return resources.getIdentifier(name, "drawable", pkName);
	}

	// 创建桌面快捷方式
	public static void createShortCut(Context context) {
		Intent addShortcutIntent = new Intent(Utilities.getApplicationContext(),
				ThemeMain.class);
		
		addShortcutIntent.setAction(Intent.ACTION_MAIN);
		addShortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
		addShortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		String title = context.getResources().getString(
				Res.string.theme_title);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// Asks the launcher not to add a second shortcut with the same name.
		addShortcutIntent.putExtra("duplicate", false);
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
				.fromContext(context,
						Res.drawable.theme_img_press);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				iconResource);
		// Tapping the shortcut fires this inner intent, which carries only the
		// THEME_DETAIL_WEB_PAGE_INTENT action, so whichever activity declares that action handles
		// it.
		Intent innerIntent = new Intent();
		innerIntent.setAction(Constans.THEME_DETAIL_WEB_PAGE_INTENT);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, innerIntent);
		// The shortcut is requested by broadcast, so the outcome is up to whichever launcher
		// receives it and nothing is reported back here.
		context.sendBroadcast(addShortcutIntent);
	}

	public static boolean isShortcutExist(Context context, String appName) {
		boolean exists = true;
		ContentResolver resolver = context
				.getContentResolver();
		String authority = "com.android.launcher.settings";
		String uriString = "content://" + authority + "/favorites?notify=false";
		Uri uri = Uri.parse(uriString);
		// Rows are matched by the localized theme_title string; a missing provider (null cursor)
		// and no matching row both end in false.
		Cursor cursor = resolver.query(uri, new String[] {
				"title", "iconResource" }, "title=?",
				new String[] { context.getResources().getString(
						Res.string.theme_title) }, null);
		if (cursor != null && cursor.getCount() > 0) {
		} else {
			exists = false;
		}
		if (cursor != null) {
			cursor.close();
		}
		return exists;
	}

	public static boolean hasShortCut(Context context) {
		boolean found = false;
		String url = null;
		// Launchers before FROYO are queried through the first authority and later ones through
		// the launcher2 authority; no other provider is tried.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			url = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			url = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse(url);
		Cursor cursor = resolver
				.query(uri,
						null,
						"title=?",
						new String[] { context.getResources().getString(
								Res.string.theme_title) }, null);
		// moveToFirst is true only when at least one row matched the title.
		if (cursor != null && cursor.moveToFirst()) {
			found = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return found;
	}

	public static String getPathApkPack(String apkPath) {
		PackageManager packageManager = Utilities.getApplicationContext()
				.getPackageManager();
		// Returns null when the file is missing or the package manager cannot parse it as an APK.
		if (new File(apkPath).exists()) {
			int flags = PackageManager.GET_ACTIVITIES;
			PackageInfo packageInfo = packageManager
					.getPackageArchiveInfo(apkPath, flags);
			if (packageInfo != null) {
				
				return packageInfo.packageName;
			}
		}
		return null;
	}

	public static int getPathApkVersionCode(String apkPath) {
		int versionCode = -1;
		PackageManager packageManager = Utilities.getApplicationContext()
				.getPackageManager();
		int flags = PackageManager.GET_ACTIVITIES;
		PackageInfo packageInfo = packageManager
				.getPackageArchiveInfo(apkPath, flags);
		// The result stays -1 when the archive cannot be parsed.
		if (packageInfo != null) {
			versionCode = packageInfo.versionCode;
		}
		return versionCode;
	}

	// 安装APK
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent("android.intent.action.VIEW");
		File file = new File(apkPath);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		// NEW_TASK lets a non-Activity context, such as the application context that alertDialog
		// passes, start the installer activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 判断APK是否已经下载
	public static boolean hasDownloadCmpl(String filePath) {
		boolean complete = false;
		File file = new File(filePath);
		if (file.exists()) {
			// The file counts as downloaded only when it parses as a package, so a file the
			// package manager cannot read as an APK gives false.
			if (getPathApkPack(filePath) != null) {
				complete = true;
			}
		}
		return complete;
	}

	// 判断某个应用在手机是否有安装
	public static boolean hasAPKInstall(String packageName) {
		boolean installed = false;
		PackageManager packageManager = Utilities.getApplicationContext()
				.getPackageManager();
		try {
			// getPackageInfo throws when the package is not installed, and the catch turns that
			// into false.
			packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (Exception e) {
			return false;
		}
		return installed;
	}

	// 获取已安装app版本号
	public static int getPackageVersion(String packageName) {
		int versionCode = -1;
		PackageManager packageManager = Utilities.getApplicationContext()
				.getPackageManager();

		try {
			// Stays -1 when the package is not installed; isSupportTheme receives that value.
			versionCode = packageManager
					.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	// 获取主题包的本地路径
	public static String getThemeDLPath(String pkName) {
		StringBuilder pathBuilder = new StringBuilder(
				PathConstance.DOWNLOAD_PATH);
		// No separator is inserted, so DOWNLOAD_PATH must end with one. For example, "com.a.b"
		// becomes DOWNLOAD_PATH + "com.a.b.apk".
		pkName = pkName + ".apk";
		pathBuilder.append(pkName);
		return pathBuilder.toString();
	}

	/**
	 * 获得已经安装的主题锁屏
	 */
	public static ArrayList<String> getIstlThemePack(Context context) {
		// Stays null unless at least one installed package name contains the theme prefix, so
		// callers get null rather than an empty list.
		ArrayList<String> packages = null;
		PackageManager mPackageManager = context.getPackageManager();
		List<PackageInfo> packinfos = mPackageManager.getInstalledPackages(0);
		for (PackageInfo packinfo : packinfos) {
			String packageName = packinfo.packageName;
			if (packageName.contains("com.cydemex.flashlockscreen.theme")) {
				if (packages == null) {
					packages = new ArrayList<String>();
				}
				packages.add(packageName);
			}
		}
		return packages;
	}

	/**
	 * 获得locker theme目录下所有已经下载的主题包
	 */
	public static JSONArray getDlThemeName(Context context) {
		JSONArray packageNames = new JSONArray();
		ArrayList<String> packs = new ArrayList<String>();
		File lockerThemeFile = new File(ThemeConstance.THEME_ZIP_PATH);
		if (!lockerThemeFile.exists())
			packageNames = new JSONArray();
		else {
			File[] fileList = lockerThemeFile.listFiles();
			for (File file : fileList) {
				// Each name is cut before its last dot and added only once: "blue.zip" and
				// "blue.png" together add "blue" once, "a.b.zip" adds "a.b", and names with no dot
				// are skipped.
				if (!file.isDirectory() && file.getName().contains(".")) {
					if (!packs.contains(file.getName().substring(0,
							file.getName().lastIndexOf(".")))) {
						packs.add(file.getName().substring(0,
								file.getName().lastIndexOf(".")));
					}
				}
			}
			// Round-trips the list through a JSON string to get a fastjson JSONArray; an empty
			// list yields an empty array.
			String jsonString = JSON.toJSONString(packs);
			JSONArray array = JSON.parseArray(jsonString);
			if (array == null) {
				array = new JSONArray();
			}
			packageNames = array;
		}
		return packageNames;
	}

	/**
	 * Uses the same name extraction as getDlThemeName, applied to the wallpaper folder under
	 * BASE_PATH.
	 */
	public static JSONArray getDlWallPapers() {
		JSONArray packageNames = new JSONArray();
		ArrayList<String> packs = new ArrayList<String>();
		File lockerThemeFile = new File(PathConstance.BASE_PATH
				+ File.separator + "wallpaper");
		if (!lockerThemeFile.exists())
			packageNames = new JSONArray();
		else {
			File[] fileList = lockerThemeFile.listFiles();
			for (File file : fileList) {
				if (!file.isDirectory() && file.getName().contains(".")) {
					if (!packs.contains(file.getName().substring(0,
							file.getName().lastIndexOf(".")))) {
						packs.add(file.getName().substring(0,
								file.getName().lastIndexOf(".")));
					}
				}
			}
			String jsonString = JSON.toJSONString(packs);
			JSONArray array = JSON.parseArray(jsonString);
			if (array == null) {
				array = new JSONArray();
			}
			packageNames = array;
		}
		return packageNames;
	}

	// 获得屏幕大小
	public static String getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		int wid = metrics.widthPixels;
		// Buckets by pixel width alone: 480 gives "480p", 600 gives "720p", and 1080 gives
		// "1080p".
		if (wid <= 500)
			return "480p";
		if (wid <= 740)
			return "720p";
		return "1080p";
	}

	// 获得当前语言
	public static String getLanguageInfo() {
		Locale locale = Utilities.getApplicationContext().getResources()
				.getConfiguration().locale;
		String curLanguage = locale.getLanguage();
		// Every language other than Chinese reports "en".
		if (curLanguage.equals("zh"))
			return "zh";
		return "en";
	}

	/**
	 * 获得屏幕宽度(dp)
	 */
	private static String getScreenWidthDP() {
		int wid = UiUtils.getScreenWidthPixels();
		// Converts the screen width from pixels to dp and returns it as text for the screenDP
		// field.
		return UiUtils.pxToDip(wid) + "";
	}

	/**
	 * 初始化数据
	 * 
	 * @return
	 */
	public static String getInitJson(Context context) {
		String market = "china";
		if (!InternationalManager
				.isChina(Utilities.getApplicationContext())) {
			// Uses the same market test as getLockScreenDlUrl, yielding "china" or "googleplay".
			market = DownloadManager.GOOGLEPLAY;
		}
		ContentResolver resolver = Utilities.getApplicationContext()
				.getContentResolver();
		// The lock screen app's provider answers getType on this URI with the theme in use; null
		// and an empty string both become "default".
		String usedTheme = resolver.getType(Uri.parse("content://com.dotools.flashlockscreen/used_theme"));
		// 查询本地的已经下载的主题包
		JSONObject object = new JSONObject();
		object.put("packageNames", getDlThemeName(context));
		if (usedTheme == null) {
			object.put("usedTheme", "default");
		} else {
			if(usedTheme.equals("")){
				usedTheme ="default";
			}
			object.put("usedTheme",usedTheme);
		}
		// Wallpapers are always sent as an empty list with "default" in use; getDlWallPapers is
		// not consulted.
		object.put("wallpapers", new JSONArray());
		object.put("usedWallpaper",
				"default");
		object.put("screenSize", getScreenSize(context));
		object.put("deviceLang", getLanguageInfo());
		object.put("market", market);
		object.put("screenDP", getScreenWidthDP());
		return object.toJSONString();
	}

	/**
	 * 弹出一个dialog
	 */
	public static void alertDialog(String paraType , final boolean hasDlCmp , Activity activity){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(Utilities.getApplicationContext().getString(
				Res.string.theme_dialog_title));
		// Any paraType other than "install" or "update" leaves the dialog without a message.
		if ("install".equals(paraType)) {
			builder.setMessage(Utilities.getApplicationContext().getString(
					Res.string.theme_active_lockscreen));
		} else if ("update".equals(paraType)) {
			builder.setMessage(Utilities.getApplicationContext().getString(
					Res.string.theme_update_lockscreen));
		}
		builder.setPositiveButton(Utilities.getApplicationContext().getString(
				Res.string.theme_dialog_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// When hasDlCmp is true, the APK at THEME_LOCK_DL_PATH is installed
							// without downloading again.
							if (hasDlCmp) {
								try {
									BusinessUtils.installApk(
											Utilities.getApplicationContext(),
											Constans.THEME_LOCK_DL_PATH);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// Downloads with resume on and renaming off, so the file lands
								// exactly at THEME_LOCK_DL_PATH, where the success handler looks
								// for it. Outside China the URL carries "googleplay";
								// DownloadManager then only sends a GET request and does not pass
								// this callback on, so the handler below does not run for that
								// call.
								DownloadManager.getInstance().download(
										getLockScreenDlUrl(getThemeBean()),
										Constans.THEME_LOCK_DL_PATH,
										true,
										false,
										new BaseRequestCallBack(
												getLockScreenDlUrl(getThemeBean())) {

											@Override
											public void onSuccess(
													ResponseInfo<File> responseInfo) {
												super.onSuccess(responseInfo);
												// The downloaded file is installed only if it parses
												// as a package. Otherwise, or if starting the
												// installer throws, it is deleted so the next
												// attempt starts fresh.
												if (hasDownloadCmpl(Constans.THEME_LOCK_DL_PATH)) {
													try {
														installApk(
																Utilities.getApplicationContext(),
																Constans.THEME_LOCK_DL_PATH);
													} catch (Exception e) {
														e.printStackTrace();
														FileUtils
																.deleteFile(Constans.THEME_LOCK_DL_PATH);
													}
												} else {
													FileUtils
															.deleteFile(Constans.THEME_LOCK_DL_PATH);
												}
											}

										});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The dialog is dismissed in every case, including when the download or
						// install threw.
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(Utilities.getApplicationContext().getString(
				Res.string.theme_dialog_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		builder.show();
	}
	
	/**
	 * 启动一个APP
	 * 
	 * @param packName
	 * @param clsName
	 * @param context
	 */
	public static void startApp(String packName,String clsName,Context context){
		try {
			Intent it = new Intent();
			final ComponentName cName = new ComponentName(
					packName, clsName);
			it.setComponent(cName);
			it.setAction(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the context may not be an Activity; if the component
			// cannot be started, the exception is printed and ignored.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得锁屏下载地址
	 * @param themeBean
	 * @return
	 */
	public static String getLockScreenDlUrl(ThemeBean themeBean){
		String publishType = "china";
		if (!InternationalManager
				.isChina(Utilities.getApplicationContext())) {
			publishType = "googleplay";
		}
		String packageName = Utilities.getApplicationContext().getPackageName();
		try {
			// Both values are URL-encoded as UTF-8 before being appended to the query.
			publishType = URLEncoder.encode(publishType, "utf-8");
			packageName = URLEncoder.encode(packageName , "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// DownloadManager.download recognizes this prefix. With publishType "googleplay" it only
		// sends a GET request; otherwise it cancels any earlier download of the same URL and
		// deletes the old file first.
		return "http://theme.lockhost.example:16070/getLockScreen?publishType="+publishType+"&packageName="+packageName;
	}
	/**
	 * 解析xml
	 * 
	 * @return
	 */
	public static ThemeBean getThemeBean() {
		// Parses theme.xml from the assets once with XStream, using the annotations on ThemeBean,
		// then calls convert(). Any failure is swallowed and leaves the cache null.
		if (mThemeBean==null) {
			try (InputStream is = Utilities.getApplicationContext().getAssets()
						.open("theme.xml")) {
				XStream stream = new XStream(new DomDriver());
				stream.processAnnotations(ThemeBean.class);
				ThemeBean bean = (ThemeBean) stream.fromXML(is);
				bean.convert();
				mThemeBean=bean;
			} catch (Exception e) {
			}
		}
		return mThemeBean;
	}
	
	/**
	 * 使用主题
	 * 
	 * @param packName
	 * @param mThemeCenterRootView
	 */
	public static void useTheme(String packName,ViewGroup mThemeCenterRootView) {
		try {
			// Passes the package name to the lock screen app's BootInvoker service with
			// invoke_type "theme"; if starting it throws, the exception is printed and ignored.
			Intent it = new Intent();
			final ComponentName cName = new ComponentName(
					"com.dotools.flashlockscreen",
					"com.dotools.fls.BootInvoker");
			it.setComponent(cName);
			it.setAction(Intent.ACTION_VIEW);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("invoke_type",
					"theme");
			it.putExtra("theme_pkg", packName);
			Utilities.getApplicationContext().startService(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断锁屏版本是否支持主题
	 * 
	 * @return
	 */
	public static boolean isSupportTheme() {
		ContentResolver resolver = Utilities.getApplicationContext()
				.getContentResolver();
		String data = resolver.getType(Uri.parse("content://com.dotools.flashlockscreen/version"));
		// Only the last three digits of the installed lock screen version code count, so 2105
		// becomes 105. When that app is missing, -1 % 1000 stays -1.
		int lockScreenVersion = getPackageVersion("com.dotools.flashlockscreen")%1000;
		if (getThemeBean() == null)
			return false;
		// The lockscreenVersion entry from theme.xml is the minimum. For example, a required "100"
		// with installed code 2105 passes, since 105 >= 100.
		int requestMinVersion = Integer.parseInt(getThemeBean().mVersions
				.get("lockscreenVersion"));
		// data is non-null only when the lock screen app's provider answers the version URI, so
		// without that answer the theme counts as unsupported.
		return null != data && null != getThemeBean()
				&& lockScreenVersion >= requestMinVersion;
	}

	/**
	 * 用浏览器打开一个页面
	 */
	public static void openWebPage(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// NEW_TASK is required because the application context, not an Activity, starts the
		// browser.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Utilities.getApplicationContext().startActivity(intent);
	}

	/**
	 * 检查系统是否安装有应用市场，如果有打开app详细界面 如果沒有打开google play的网页
	 * 
	 * @param pkgName
	 */
	public static void openGooglePlay(String pkgName) {
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ pkgName));
		boolean marketFound = false;
		final List<ResolveInfo> otherApps = Utilities.getApplicationContext().getPackageManager()
				.queryIntentActivities(rateIntent, 0);
		// Only the Play Store's own handler is used, addressed by explicit component. Other apps
		// that accept market links are passed over, and when the store is absent the web page
		// opens instead.
		for (ResolveInfo otherApp : otherApps) {
			if (otherApp.activityInfo.applicationInfo.packageName
					.equals("com.android.vending")) {
				ActivityInfo otherAppActivity = otherApp.activityInfo;
				ComponentName otherAppName = new ComponentName(
						otherAppActivity.applicationInfo.packageName,
						otherAppActivity.name);
				rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				rateIntent.setComponent(otherAppName);
				rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utilities.getApplicationContext().startActivity(rateIntent);
				marketFound = true;
				break;
			}
		}
		if (!marketFound) {
			loadGooglePlayPage(pkgName);
		}
	}

	public static void loadGooglePlayPage(String pkgName) {
		// Fallback for devices without the Play Store: opens the store's details page in whatever
		// app handles https links.
		Intent webIntent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id="
						+ pkgName));
		webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Utilities.getApplicationContext().startActivity(webIntent);
	}
}
