/*
 * Runs file downloads through one shared xUtils HttpUtils and keeps each running HttpHandler in
 * mMap, keyed by URL, so downloads can be cancelled one at a time or all at once. The lock screen
 * URL built by BusinessUtils gets special handling: for the Google Play market it is only
 * requested, not downloaded. Otherwise any earlier download of that URL and its old file are
 * cleared first. isAllCancel makes cancelAll act only once until the next download resets it.
 */
package com.elbelix.utils;

import android.widget.Toast;

import com.dotools.utils.NetWorkUtils;
import com.dotools.utils.Utilities;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elbelix.common.Constans;
import com.elbelix.common.Res;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DownloadManager {

	public static final String GOOGLEPLAY = "googleplay";

	private static DownloadManager mInstance;

	/**
	 * Maps each URL to its running handler. An entry is replaced when the same URL is downloaded
	 * again and is removed only by cancel.
	 */
	public static Map<String, HttpHandler> mMap = Collections
			.synchronizedMap(new HashMap<String, HttpHandler>());

	public static Map<String, Integer> mDLProgressMap = Collections
			.synchronizedMap(new HashMap<String, Integer>());

	HttpUtils mDLHttpUtils;

	private static boolean isAllCancel;

	/**
	 * Creates the single instance lazily on the first call.
	 */
	public static DownloadManager getInstance() {
		if (mInstance==null)
			mInstance=new DownloadManager();
		return mInstance;
	}

	/**
	 * 下载一个url
	 * @param url
	 * @param target
	 * @param autoResume
	 * @param autoRename
	 * @param callBack
	 */
	public void download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		// In this branch the callback is never used, so no completion is reported.
		if (url.startsWith("http://theme.lockhost.example:16070/getLockScreen?")&&url.contains("googleplay")) {
			HttpHelper.sendGet(url);
		} else {
			isAllCancel=false;
		if (NetWorkUtils.isNetworkAvailable(Utilities.getApplicationContext())) {
				// One HttpUtils is created on the first real download and reused by all later
				// ones.
				if (mDLHttpUtils==null)
				mDLHttpUtils=new HttpUtils(10000);
				// 下载锁屏前取消旧的任务并删除旧文件
				if(url.contains("http://theme.lockhost.example:16070/getLockScreen?")){
					cancel(url);
					File f=new File(Constans.THEME_LOCK_DL_PATH);
					if (f.exists()&&f.isFile()) {
						f.delete();
					}
				}
				HttpHandler<File> mHttpHandler = mDLHttpUtils.download(
						url, target, autoResume, autoRename, callBack);
				mMap.put(url, mHttpHandler);
			
		} else {
			// Without a network only a toast is shown and the callback is never called.
			Toast.makeText(
					Utilities.getApplicationContext(),
					Utilities.getApplicationContext().getString(
							Res.string.theme_dl_net_error), Toast.LENGTH_SHORT)
					.show();

		}
		}

	}

	public void cancel(String downloadUrl) {
		if (mMap.containsKey(downloadUrl)) {
			mMap.get(downloadUrl).cancel();
			mMap.remove(downloadUrl);
		}
	}

	public static void cancelAll() {
		// Copies the entries to a local map before cancelling; the handlers stay in mMap
		// afterwards.
		if (mMap.size() != 0 && !isAllCancel) {
			isAllCancel=true;
			HttpHandler mHttpHandler = null;
			Map<String, HttpHandler> map = new HashMap<String, HttpHandler>();
			Set set = mMap.entrySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				mHttpHandler = (HttpHandler) entry.getValue();
				String downURL = (String) entry.getKey();
				map.put(downURL, mHttpHandler);
			}
			set = map.entrySet();
			it = set.iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				mHttpHandler = (HttpHandler) entry.getValue();
				mHttpHandler.cancel();
			}
		}
	}
}
