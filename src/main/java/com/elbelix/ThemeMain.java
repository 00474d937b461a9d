/*
 * Shows the detail page for one lock-screen theme: preview images, a localized title and
 * description, and one progress button whose action depends on the lock-screen app's state. On
 * create it wires the views, may unpack bundled theme data on a worker thread, and loads the theme
 * bean on the pool before filling the UI on the UI thread. Each window focus change asks a content
 * provider which theme is applied, then flashStatus sets hasInstall and hasDownload, which onClick
 * reads to choose apply, install or download. The download callback keeps isDownloading, the
 * progress bar and the cancel button in step with the transfer.
 */
package com.elbelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dotools.base.PathConstance;
import com.dotools.theme.ThemeConstance;
import com.dotools.theme.ThemeUtils;
import com.dotools.thread.ThreadPool;
import com.dotools.utils.NetWorkUtils;
import com.dotools.utils.UiUtils;
import com.dotools.utils.Utilities;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elbelix.bean.ThemeBean;
import com.elbelix.common.Constans;
import com.elbelix.common.Res;
import com.elbelix.common.ThemeReportHelper;
import com.elbelix.utils.BusinessUtils;
import com.elbelix.utils.DownloadManager;
import com.elbelix.utils.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ThemeMain extends Activity implements View.OnClickListener {

    private LinearLayout mImgsContainer;
    private ProgressBar mpb;
    private TextView mPbText;
    private Button mCancelBtn;
    private FrameLayout mPbContainer;

    private ImageButton mThemeIcon;
    private TextView mDownLockScreen;

    private TextView mTitleTv;
    private TextView mThemeBrief;
    private TextView mBrief;
    /**
     * Set by onWindowFocusChanged; while true, flashStatus leaves the button state alone and
     * clicks on the progress container do nothing.
     */
    private boolean mThemeUsed;
    /**
     * After flashStatus runs, at most one of hasDownload and hasInstall is true; onSuccess also
     * sets hasDownload once the APK has arrived.
     */
    private boolean hasDownload;
    private boolean hasInstall;
    private ViewGroup mRoot;
    private ThemeBean mThemeBean;
    private TextView mDlTips;
    private RelativeLayout mThemeTitle;
    private ImageView mThemeUseImg;
    private View mLine;
    /**
     * True from the download's onStart until it is cancelled, succeeds or fails; it blocks a
     * second download and is the only state in which cancel acts.
     */
    private boolean isDownloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.theme_main_layout);
        mImgsContainer = (LinearLayout) findViewById(Res.id.theme_imgs_container);
        mpb = (ProgressBar) findViewById(Res.id.theme_pb);
        mPbText = (TextView) findViewById(Res.id.theme_pb_text);
        mCancelBtn = (Button) findViewById(Res.id.theme_bt_cancel);
        mPbContainer = (FrameLayout) findViewById(Res.id.theme_pb_container);
        mThemeIcon = (ImageButton) findViewById(Res.id.theme_title_icon);
        mDownLockScreen = (TextView) findViewById(Res.id.theme_download_lockscreen);

        mTitleTv = (TextView) findViewById(Res.id.theme_title_text);
        mThemeBrief = (TextView) findViewById(Res.id.theme_brief_detail);
        mBrief = (TextView) findViewById(Res.id.theme_brief);
        mRoot = (ViewGroup)findViewById(Res.id.root);
        // Same view id as mDownLockScreen, so both fields refer to one TextView.
        mDlTips = (TextView)findViewById(Res.id.theme_download_lockscreen);
        mThemeTitle = (RelativeLayout)findViewById(Res.id.theme_title);
        mThemeUseImg = (ImageView)findViewById(Res.id.used_img);
        mLine = findViewById(Res.id.theme_line);
        mCancelBtn.setOnClickListener(this);
        mPbContainer.setOnClickListener(this);
        mThemeIcon.setOnClickListener(this);
        mDownLockScreen.setOnClickListener(this);
        // Runs after every view field is assigned, because the background task's UI callback
        // writes to these views.
        init();

    }

    private void init() {

        final String packageName = getPackageName();
        // Extract the bundled theme data when no theme zip exists for this package yet
        if (TextUtils.isEmpty(ThemeUtils.getThemeZipFileName(packageName))) {
            // Copying assets and extracting them is file work, so it runs on the pool; parseXml
            // below starts without waiting for this task.
            ThreadPool.runOnPool(new Runnable() {

                @Override
                public void run() {
                    // Assets are copied to TEMP_PATH/<package>/assets, and the parent
                    // TEMP_PATH/<package> folder is what gets extracted and later deleted.
                    String assetsCopyPath = PathConstance.TEMP_PATH + packageName
                            + File.separator + "assets";
                    FileUtils.copyAssetsFile(getApplicationContext(), assetsCopyPath);
                    ThemeUtils.themeExtreData(PathConstance.TEMP_PATH + packageName,
                            getPackageName(), "");

                    // Makes sure the theme zip folder exists after extraction.
                    if (!new File(ThemeConstance.THEME_ZIP_PATH).exists()) {
                        new File(ThemeConstance.THEME_ZIP_PATH).mkdirs();
                    }
                    // Removes the temporary copy once extraction has finished, so only the
                    // extracted result remains.
                    com.dotools.utils.FileUtils.delete(PathConstance.TEMP_PATH + packageName);
                }
            });
        }
        
        parseXml();
        // The launch reports are posted to the UI thread 2000 ms later, so they do not compete
        // with view setup.
        ThreadPool.postOnUiDelayed(new Runnable() {
            
            @Override
            public void run() {
                ThemeReportHelper.reportLaunch();
                ThemeReportHelper.reportFirstLaunch();
            }
        }, 2000);
    }

    private void parseXml() {
        ThreadPool.runOnPool(new Runnable() {

            @Override
            public void run() {
                // Any failure is swallowed and mThemeBean stays null; displayPreViews then shows
                // placeholder tiles.
                try {
                    mThemeBean = BusinessUtils.getThemeBean();
                } catch (Exception e) {
                }
                // Views may only be changed on the UI thread, so the loaded bean is applied there.
                ThreadPool.runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        displayPreViews();
                        mBrief.setText(getResources().getString(Res.string.theme_brief));
                        // If the bean is null or its maps are missing, the exception is swallowed
                        // and the title and description stay as they were.
                        try {
                            // Only the language code "zh" selects the "cn" entries; every other
                            // locale uses "en".
                            if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                                mThemeBrief.setText(mThemeBean.themeDesc.get("cn"));
                                mTitleTv.setText(mThemeBean.themeNames.get("cn"));
                            } else {
                                mThemeBrief.setText(mThemeBean.themeDesc.get("en"));
                                mTitleTv.setText(mThemeBean.themeNames.get("en"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Picks one of three button states: apply when the lock-screen app is installed and supports
     * themes, install when its APK has been fully downloaded, and download otherwise. The download
     * branch does not reset the bar's background.
     */
    private void flashStatus() {

        if (!mThemeUsed) {
            if (BusinessUtils.hasAPKInstall("com.dotools.flashlockscreen")
                    && BusinessUtils.isSupportTheme()) {
                mpb.setBackgroundResource(Res.drawable.theme_detail_pb_use);
                mPbText.setText(getResources().getString(Res.string.theme_use));
                // Once the app is installed, the downloaded APK is not needed, so it is deleted.
                File file = new File(Constans.THEME_LOCK_DL_PATH);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                hasDownload = false;
                hasInstall = true;
            } else {
                if (BusinessUtils.hasDownloadCmpl(Constans.THEME_LOCK_DL_PATH)) {
                    mpb.setBackgroundResource(Res.drawable.theme_pb_bg);
                    mPbText.setText(getResources().getString(Res.string.theme_intall));
                    hasInstall = false;
                    hasDownload = true;
                } else {
                    hasInstall = false;
                    hasDownload = false;
                    mPbText.setText(getResources().getString(Res.string.theme_download));
                }
            }
        }
    }

    /**
     * Rebuilds the preview strip from scratch each time it is called, so repeated calls do not
     * duplicate images.
     */
    private void displayPreViews() {
        mImgsContainer.removeAllViews();
        // Each preview entry is an asset path. When there are none, three failure placeholders are
        // shown instead.
        if (mThemeBean != null && mThemeBean.previews != null && mThemeBean.previews.size() != 0) {
            for (int i = 0; i < mThemeBean.previews.size(); i++) {
                ImageView iv = new ImageView(this);
                
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources()
                        .getDimensionPixelOffset(Res.dimen.theme_detail_img_width), getResources()
                        .getDimensionPixelOffset(Res.dimen.theme_detail_img_height));
                // Every tile except the last gets a 17 dp right margin; with three previews, tiles
                // 0 and 1 get the margin and tile 2 does not.
                if (i != mThemeBean.previews.size() -1) {
                    layoutParams.rightMargin = UiUtils.dipToPx(17);
                }
                iv.setLayoutParams(layoutParams);
                // try-with-resources closes the asset stream. An unreadable asset is logged and
                // its tile is never added, so the strip can end up shorter than the list.
                try (InputStream is = this.getAssets().open(mThemeBean.previews.get(i))) {
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    iv.setImageBitmap(bitmap);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImgsContainer.addView(iv);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            int num = 3;
            for (int i = 0; i < num; i++) {
                ImageView iv = new ImageView(this);
                
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources()
                        .getDimensionPixelOffset(Res.dimen.theme_detail_img_width), getResources()
                        .getDimensionPixelOffset(Res.dimen.theme_detail_img_height));
                if (i != num -1) {
                    layoutParams.rightMargin = UiUtils.dipToPx(17);
                }
                iv.setLayoutParams(layoutParams);
                iv.setImageResource(Res.drawable.theme_failure_img);
                iv.setBackgroundResource(Res.drawable.theme_failure_bg);
                mImgsContainer.addView(iv);
            }
        }
        // These views are made visible only once the previews have been placed.
        mDlTips.setVisibility(View.VISIBLE);
        mPbContainer.setVisibility(View.VISIBLE);
        mLine.setVisibility(View.VISIBLE);
        mThemeTitle.setVisibility(View.VISIBLE);
    }
    
    /**
     * Focus changes happen when the user comes back from the installer or the lock-screen app, so
     * the applied-theme check runs again here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The provider's getType result carries the package name of the theme the lock-screen app
        // currently uses; null or empty means no answer.
        String usedTheme = getContentResolver().getType(
                Uri.parse("content://com.dotools.flashlockscreen/used_theme"));
        if(usedTheme != null && !"".equals(usedTheme) && getPackageName().equals(usedTheme)){
            mThemeUseImg.setVisibility(View.VISIBLE);
            mpb.setBackgroundResource(Res.drawable.theme_pb_use_normal);
            mPbText.setText(getResources().getString(Res.string.theme_used));
            mThemeUsed = true;
        }else {
            mThemeUseImg.setVisibility(View.GONE);
            mThemeUsed = false;
        }
        // Must run after mThemeUsed is updated, because flashStatus reads it.
        flashStatus();
    }

    @Override
    public void onClick(View v) {

        // Priority order: apply if installed, else install the downloaded APK, else start a
        // download.
        if (v.getId() == Res.id.theme_pb_container) {
            if (!mThemeUsed) {
                if (hasInstall) {
                    ThemeReportHelper.reportApply();
                    BusinessUtils.useTheme(getPackageName(), mRoot);
                } else if (hasDownload) {
                    BusinessUtils.installApk(getApplicationContext(), Constans.THEME_LOCK_DL_PATH);
                } else {
                    if(!isDownloading){
                        ThemeReportHelper.reportDlClick();
                        // The APK is saved to THEME_LOCK_DL_PATH, the same path flashStatus checks
                        // and the install step reads.
                        DownloadManager.getInstance().download(
                                BusinessUtils.getLockScreenDlUrl(mThemeBean),
                                Constans.THEME_LOCK_DL_PATH, true, false, downLoadCallBack);
                        // The cancel button appears only for a download URL without "googleplay",
                        // only when a network is available, and only if it is still hidden.
                        if (!BusinessUtils.getLockScreenDlUrl(mThemeBean).contains("googleplay")
                                && NetWorkUtils.isNetworkAvailable(Utilities
                                        .getApplicationContext())
                                        && mCancelBtn.getVisibility() == View.INVISIBLE) {
                            mCancelBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if (v.getId() == Res.id.theme_bt_cancel) {
            // Cancel does nothing unless a download is running; hiding the button here matches
            // what onCancelled does.
            if(isDownloading){
                DownloadManager.getInstance().cancel(BusinessUtils.getLockScreenDlUrl(mThemeBean));
                if (mCancelBtn.getVisibility() == View.VISIBLE) {
                    mCancelBtn.setVisibility(View.INVISIBLE);
                }
            }
        } else if (v.getId() == Res.id.theme_title_icon) {
            ThemeReportHelper.reportThemeCenter();
            MobclickAgent.onEvent(getApplicationContext(), "c_0_start_c");
            
            Intent intent = new Intent(this,ThemeCenter.class);
            startActivity(intent);
        }
    }

    /**
     * Created as a field initializer, which runs before onCreate, so the URL passed to the base
     * class is computed while mThemeBean is still null.
     */
    RequestCallBack downLoadCallBack = new BaseRequestCallBack(
            BusinessUtils.getLockScreenDlUrl(mThemeBean)) {

        @Override
        public void onCancelled() {
            super.onCancelled();
            isDownloading = false;
            if (mCancelBtn.getVisibility() == View.VISIBLE) {
                mCancelBtn.setVisibility(View.INVISIBLE);
            }
            mpb.setBackgroundResource(Res.drawable.theme_pb_bg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Progress is a whole percentage using long arithmetic; for example, 512 of 2048 bytes
            // gives 100*512/2048 = 25.
            mpb.setProgress((int) (100 * current / total));
            // On the last chunk the bar is reset to 0 and its idle background restored, ready for
            // the install or apply label.
            if (current == total) {
                mpb.setProgress(0);
                mpb.setBackgroundResource(Res.drawable.theme_pb_bg);
                if (mCancelBtn.getVisibility() == View.VISIBLE) {
                    mCancelBtn.setVisibility(View.INVISIBLE);
                }
            }
            super.onLoading(total, current, isUploading);
        }

        @Override
        public void onStart() {
            ThemeReportHelper.reportStartDownloadLockscreen();
            super.onStart();
            // Set after super.onStart so the cancel handler and the click guard see the download
            // as running.
            isDownloading = true;
            super.setRate(20);
            mpb.setBackgroundResource(Res.drawable.theme_dl_pb_bg);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            ThemeReportHelper.reportFinish();
            super.onSuccess(responseInfo);
            isDownloading = false;
            hasDownload = true;
            mpb.setBackgroundResource(Res.drawable.theme_pb_bg);
            // Installing straight away lets the user finish setup without a second tap;
            // hasDownload keeps the install option if they back out.
            BusinessUtils.installApk(getApplicationContext(), Constans.THEME_LOCK_DL_PATH);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            // Clearing the flag lets the next tap on the progress container start a new download.
            if(isDownloading){
                isDownloading = false;
            }
            if (mCancelBtn.getVisibility() == View.VISIBLE) {
                mCancelBtn.setVisibility(View.INVISIBLE);
            }
            mpb.setBackgroundResource(Res.drawable.theme_pb_bg);
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and is matched by onPageEnd in onPause, so the time recorded
        // covers only the time in the foreground.
        MobclickAgent.onPageStart(getPackageName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPackageName());
        MobclickAgent.onPause(this);
    }
}
