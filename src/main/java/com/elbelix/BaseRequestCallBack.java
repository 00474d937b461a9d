/*
 * Follows one file download through the xUtils request callbacks and mirrors its state into
 * DownloadManager's shared maps. The download URL keys an entry in the instance map mMap, which is
 * removed on success, failure or cancel. Progress goes into the static mDLProgressMap under the
 * key type + "_" + themePkg and is removed only on success. Failure also shows a short error toast
 * from the application context.
 */
package com.elbelix;

import android.widget.Toast;

import com.cydemex.flashlockscreen.theme.wsj.R;
import com.dotools.utils.Utilities;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elbelix.utils.DownloadManager;

import java.io.File;

public class BaseRequestCallBack extends RequestCallBack<File> {

    private String downloadUrl;
    
    protected String themePkg;

    protected String elementId;

    protected String version;

    protected String type;

    protected String mApkPath;

    protected int progress;

    public BaseRequestCallBack(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    
    /**
     * The themeId argument is stored as elementId. The single-argument constructor leaves type and
     * themePkg null, so its progress key reads "null_null".
     */
    public BaseRequestCallBack(String downloadUrl, String apkPath, String pkgName,
            String themeId, String version, String type) {
        this.downloadUrl = downloadUrl;
        this.elementId = themeId;
        this.version = version;
        this.themePkg = pkgName;
        this.type = type;
        mApkPath = apkPath;
    }

    @Override
    public void onStart() {
        // Asks the library to call onLoading at most every 50 ms.
        setRate(50);
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
        // Multiplying before dividing keeps small fractions from truncating to zero: current 512
        // of total 2048 gives 51200 / 2048 = 25.
        progress = (int) (current * 100 / total);
        // For example, type "theme" and package "a.b" give the key "theme_a.b".
        DownloadManager.mDLProgressMap.put(type + "_" + themePkg, progress);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // The containsKey check only skips the removal when no entry exists for this URL.
        if (DownloadManager.getInstance().mMap.containsKey(downloadUrl)) {
            DownloadManager.getInstance().mMap.remove(downloadUrl);
        }
        Toast.makeText(Utilities.getApplicationContext(), Utilities.getApplicationContext().getString(R.string.theme_dl_error), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        if (DownloadManager.getInstance().mMap.containsKey(downloadUrl)) {
            DownloadManager.getInstance().mMap.remove(downloadUrl);
        }
        // The progress entry is removed only here, so a failed or cancelled download leaves its
        // last percentage in the map.
        if (DownloadManager.mDLProgressMap.containsKey(type + "_" + themePkg)) {
            DownloadManager.mDLProgressMap.remove(type + "_" + themePkg);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (DownloadManager.getInstance().mMap.containsKey(downloadUrl)) {
            DownloadManager.getInstance().mMap.remove(downloadUrl);
        }
    }
}
