/*
 * Shows a web-based theme store in a WebView and lets pages that open new windows show them in a
 * second WebView laid over the first. init loads the theme list, registers this activity and a
 * ThemeCenterInterface as JavaScript bridges, and gives the main view to ThemeWebViewController.
 * When a page opens a window, a hidden WebView captures its first URL; if that URL is on the theme
 * server, a configured child view is placed below the 42 dp title bar. Flags on the
 * ThemeWebViewController singleton (isChildOpen, isError, isDownloading, isWebViewChange) decide
 * what the back key and back button do.
 */
package com.elbelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydemex.flashlockscreen.theme.wsj.R;
import com.dotools.thread.ThreadPool;
import com.dotools.utils.UiUtils;
import com.dotools.utils.Utilities;
import com.elbelix.utils.DownloadManager;
import com.elbelix.utils.FileUtils;
import com.elbelix.utils.InternationalManager;

import java.io.File;

public class ThemeCenter extends Activity {

	/** Only this server's pages are loaded in the views that carry the bridge. */
	private static final String THEME_SERVER = "http://theme.appmaker.example:16070/";

	private WebSettings ws;

	private WebView mChildView;

	/**
	 * Set by onCreateWindow and cleared once a theme-server URL is handled, so each new window
	 * builds at most one child view.
	 */
	private boolean isFirst;

	/**
	 * Screen height minus the 42 dp title bar. For example, a 1920 px screen at density 3 gives
	 * 1920 - 126 = 1794.
	 */
	private int mChildHeight;

	/**
	 * Last URL started in a popup window; reload() returns it while a child view is open.
	 */
	private String mChildUrl;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_web_layout);
		// These views must be found before init, which passes mTitleText and mRoot to the bridge.
		mRoot = (ViewGroup) findViewById(R.id.root);
		mTitleText = (TextView) findViewById(R.id.theme_title_text);
		mBackButton = (ImageButton) findViewById(R.id.theme_title_back);
		mWebView = (WebView) findViewById(R.id.theme_webview);
		init();
	}

	@SuppressLint("JavascriptInterface")
	private void init() {
		mTitleText.setText(getResources().getString(
		        R.string.theme_lockscreen_landscaping));
		mChildHeight = UiUtils.getScreenHeightPixels() - UiUtils.dipToPx(42);

		// Default back behaviour. handleWebViewLinks, onCloseWindow and onReceivedError replace
		// this listener as a child view opens, closes or fails.
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadManager.cancelAll();
				ThemeCenter.this.finish();
			}
		});

		ws = mWebView.getSettings();

		webViewCommonSetting(mWebView, ws);
		mWebView.setWebViewClient(new ThemeWebViewClient());
		mWebView.setWebChromeClient(new ThemeChromeClient());
		// Outside China the list URL also carries market=googleplay.
		if (!InternationalManager.isChina(Utilities
		        .getApplicationContext())) {
			mWebView.loadUrl(THEME_SERVER + "themes?market=googleplay");
		} else {
			mWebView.loadUrl(THEME_SERVER + "themes");
		}
		ThemeWebViewController.getInstance().mCenterWebView = mWebView;
	}
	
	/**
	 * Shared by the main and child views, so both get the same caching, storage, popup and bridge
	 * setup.
	 */
	private void webViewCommonSetting(WebView webView, WebSettings settings) {
    	settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    	//开启 Application Caches 功能
    	settings.setAppCacheEnabled(true);
    	//设置 Application Caches 缓存目录
    	settings.setAppCachePath(getCacheDir().getAbsolutePath() + File.separator + "h5Cache");
    	//设置 Application Caches 缓存大小
    	settings.setAppCacheMaxSize(8*1024*1024);
    	settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDatabaseEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setDatabasePath(getCacheDir().getAbsolutePath() + File.separator + "h5DBCache");
		// These two settings let a script's window.open reach ThemeChromeClient.onCreateWindow.
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		webView.setVerticalScrollbarOverlay(true);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The activity itself is exposed as "errorPage" so the bundled error page can call
		// reload().
		webView.addJavascriptInterface(ThemeCenter.this, "errorPage");
		webView.addJavascriptInterface(new ThemeCenterInterface(mTitleText, mRoot, ThemeCenter.this), "android_theme_itfc");
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Any exception from switching to a software layer is ignored and the view keeps its
		// default layer.
		try {
		    // 关掉HW
		    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
		}
    }

	private class ThemeChromeClient extends WebChromeClient {

		/**
		 * The new WebView must be set on the transport before sendToTarget. It is never added to
		 * the layout; it only reports its first URL through onPageStarted.
		 */
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
		        boolean isUserGesture, Message resultMsg) {
			isFirst = true;
			WebView windowView = new WebView(ThemeCenter.this);
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
	        transport.setWebView(windowView);
	        resultMsg.sendToTarget();
	        
			windowView.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					handleWebViewLinks(url);
					mChildUrl = url;
					super.onPageStarted(view, url, favicon);
				}
			});
			
			return true;
		}

		private void handleWebViewLinks(String url) {
			// URLs off the theme server are ignored and leave isFirst set.
			if (isFirst && url.startsWith(THEME_SERVER)) {
				isFirst = false;
				// The previous child and the controller's detail view are removed and destroyed
				// before a new child replaces them.
				mRoot.removeView(mChildView);
				destroyWebView(mChildView);
				destroyWebView(ThemeWebViewController.getInstance().mDetailWebView);
				ThemeWebViewController.getInstance().isChildOpen = true;
				mChildView = new WebView(ThemeCenter.this);
				ThemeWebViewController.getInstance().mDetailWebView = mChildView;
				WebSettings settings = mChildView.getSettings();
				webViewCommonSetting(mChildView, settings);
				// The child reuses this chrome client, so it can open further windows and its
				// window.close reaches onCloseWindow.
				mChildView.setWebChromeClient(this);
				mChildView.setWebViewClient(new ThemeWebViewClient());
				RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				        RelativeLayout.LayoutParams.MATCH_PARENT, mChildHeight);
				lps.topMargin = UiUtils.dipToPx(42);
				mChildView.setLayoutParams(lps);
				mChildView.loadUrl(url);
				mRoot.addView(mChildView);
				// Records whether a download was running when the visible view changed.
				if (ThemeWebViewController.getInstance().isDownloading) {
					ThemeWebViewController.getInstance().isWebViewChange = true;
				} else {
					ThemeWebViewController.getInstance().isWebViewChange = false;
				}
				// While a child view is open, back asks its page to close itself, which leads to
				// onCloseWindow.
				mBackButton
				        .setOnClickListener(new View.OnClickListener() {

					        @Override
					        public void onClick(View v) {
						        mChildView.loadUrl("javascript:window.close()");
					        }
				        });
			}
		}

		@Override
		public void onCloseWindow(WebView window) {
			if (ThemeWebViewController.getInstance().isDownloading) {
				ThemeWebViewController.getInstance().isWebViewChange = true;
			} else {
				mWebView.loadUrl("javascript:flushStatus()");
				ThemeWebViewController.getInstance().isWebViewChange = false;
			}
			mRoot.removeView(mChildView);
			mTitleText.setText(R.string.theme_lockscreen_landscaping);
			ThemeWebViewController.getInstance().isChildOpen = false;
			mBackButton
			        .setOnClickListener(new View.OnClickListener() {

				        @Override
				        public void onClick(View v) {
					        DownloadManager.cancelAll();
					        ThemeCenter.this.finish();
				        }
			        });
		}

		@Deprecated
		@Override
		public void onExceededDatabaseQuota(String url,
		        String databaseIdentifier, long quota,
		        long estimatedDatabaseSize, long totalQuota,
		        WebStorage.QuotaUpdater quotaUpdater) {
			// A full cache directory is deleted instead of raising the quota; quotaUpdater is not
			// called.
			FileUtils.deleteDirectory(ThemeCenter.this.getCacheDir().getAbsolutePath() +
                    File.separator +
                    "h5DBCache");
		}
		
		@Deprecated
		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                WebStorage.QuotaUpdater quotaUpdater) {
			FileUtils.deleteDirectory(ThemeCenter.this.getCacheDir().getAbsolutePath() +
                    File.separator +
                    "h5Cache");
		}
	}

	private class ThemeWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith(THEME_SERVER)) {
				return true;
			}
			view.loadUrl(url);
			ThemeWebViewController.getInstance().isError = false;
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
		        String description, String failingUrl) {
			// The bundled error page gets the device language as deviceLang=zh or deviceLang=en.
			String lang = InternationalManager.isChina(Utilities
			        .getApplicationContext()) ? "?deviceLang=zh"
			        : "?deviceLang=en";
			// After an error, back sets isError and then either removes the open child view or
			// finishes the activity.
			mBackButton
			        .setOnClickListener(new View.OnClickListener() {

				        @Override
				        public void onClick(View v) {
					        ThemeWebViewController.getInstance().isError = true;
						if (ThemeWebViewController.getInstance().isChildOpen
								&& mChildView != null && mChildView.getParent() != null) {
							mRoot.removeView(mChildView);
							ThemeWebViewController.getInstance().isChildOpen = false;
						} else {
							ThemeCenter.this.finish();
						}
				        }
			        });
			view.loadUrl("file:///android_asset/errorPage.html" + lang);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Back is always consumed. With a child open, an error state removes the child
			// directly because the error page cannot run window.close; otherwise the child page is
			// asked to close. With no child open, downloads are cancelled and the activity
			// finishes from a pool thread.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (ThemeWebViewController.getInstance().isChildOpen) {
					if (ThemeWebViewController.getInstance().isError) {
						if (mChildView != null && mChildView.getParent() != null && mRoot != null) {
							mRoot.removeView(mChildView);
						}
						ThemeWebViewController.getInstance().isChildOpen = false;
						ThemeWebViewController.getInstance().isError = false;
					} else {
						mChildView.loadUrl("javascript:window.close()");
					}
				} else {
					Runnable r = new Runnable() {

						@Override
						public void run() {
							DownloadManager.cancelAll();
							ThemeCenter.this.finish();
						}
					};
					ThreadPool.runOnPool(r);
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The content provider's getType result is read as the package name of the theme in use.
		Uri uri = Uri.parse("content://com.dotools.flashlockscreen/used_theme");
		String usedTheme = getContentResolver().getType(uri);
		if (null != ThemeWebViewController.getInstance().mThemeUseId
				&& null != ThemeWebViewController.getInstance().mThemeUsePkg
				&& null != usedTheme && !"".equals(usedTheme)) {
			// If the remembered package differs from the active theme, the visible page is told to
			// show the "use" button for mThemeUseId.
			if (!ThemeWebViewController.getInstance().mThemeUsePkg.equals(usedTheme)) {
				if (ThemeWebViewController.getInstance().isChildOpen) {
			        mChildView
			                .loadUrl("javascript:setButton('"
			                        + ThemeWebViewController.getInstance().mThemeUseId
			                        + "','use','theme')");
		        } else {
			        mWebView
			                .loadUrl("javascript:setButton('"
			                        + ThemeWebViewController.getInstance().mThemeUseId
			                        + "','use','theme')");
		        }
			}
		}	
	}

	/**
	 * Called by the error page through the "errorPage" bridge. Without a child view it returns the
	 * plain theme list URL, without the market parameter.
	 */
	@JavascriptInterface
	public String reload() {
		return ThemeWebViewController.getInstance().isChildOpen ? mChildUrl
		        : THEME_SERVER + "themes";
	}

	private ViewGroup mRoot;

	private WebView mWebView;

	private TextView mTitleText;

	private ImageButton mBackButton;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also destroys the views the controller still references, which init and
		// handleWebViewLinks pointed at this activity's views.
		destroyWebView(mWebView);
		destroyWebView(mChildView);
		destroyWebView(ThemeWebViewController.getInstance().mCenterWebView);
		destroyWebView(ThemeWebViewController.getInstance().mDetailWebView);
	}

	private void destroyWebView(WebView wv) {
		if (null != wv) {
			wv.destroy();
		}
	}

}
