/*
 * Wraps the update SDK for the app. init sets up the shared UpdateManager with a download folder,
 * a product id and a logger, and registers this module with NotificationCenter. checkUpdate asks
 * for a new version for the current user. QueryCallback turns the answer into an UpdateCallback
 * notification and keeps the download address in updateUrl. DownloadCallback shows a progress
 * dialog while an APK downloads and asks the manager to install it once the download succeeds.
 */
package com.yy.pomodoro.appmodel;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.appmodel.callback.SnapshotCallbacks;
import com.yy.pomodoro.util.AppInfo;
import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.pomodoro.widget.UpdateProgressDialog;
import com.yy.update.UpdateConfig;
import com.yy.update.UpdateManager;
import com.yy.update.callback.DownloadListener2;
import com.yy.update.callback.InstallListener;
import com.yy.update.callback.QueryListener;
import com.yy.update.callback.result.ApkDownloadStatus;
import com.yy.update.callback.result.InstallFailure;
import com.yy.update.callback.result.QueryResult;
import com.yy.update.log.LogPrinter;

import java.io.File;

/**
 * 应用更新模块封装<br>
 * 
 */
public final class AppUpdater extends AppModule {

    /**
     * Address from the last query that reported an update. It stays null until such a result
     * arrives and is kept afterwards, even if a later query finds nothing.
     */
    private String updateUrl;
    
    /**
     * 是否已检查过更新
     */
    private boolean checked = false;
    
    /**
     * Shared by the two download callbacks. It is created on the first usable progress report and
     * cleared when the download ends, so null means no dialog is showing.
     */
    private UpdateProgressDialog progressDialog;

    @Override
    public void init(Application app, Handler handler) {
        super.init(app, handler);
        NotificationCenter.INSTANCE.addObserver(this);
        
        String extPath = Environment.getExternalStorageDirectory().getPath() + File.separator;
        String downPath = extPath + File.separator + "update" + File.separator;
        
        UpdateConfig config = new UpdateConfig.Builder(getContext())
                .setDownloadDir(downPath)
                .setLogPrinter(new UpdateLogger())
                .setProductId("pomodoro-android")
                .build();

        UpdateManager.getInstance().init(config);
    }
    
    /**
     * 检查更新
     * @param tips              为true时忽略是否已检查过以及网络状态
     */
    public void checkUpdate(boolean tips) {
        // Skips the check when one already ran or there is no network, unless tips is true. With
        // tips false and checked true it returns at once; with tips true it goes on even offline.
        if ((checked || !NetworkUtils.isNetworkAvailable(getContext())) && !tips) {
            return;
        }
        
        // Set before the disabled test, so a build with updates disabled still counts as checked
        // and later automatic calls return early.
        checked = true;
        
        if (AppInfo.isUpdateDisabled(getContext())) {
            return;
        }
        
        // Queries on behalf of the signed-in user's uid, and the answer arrives through
        // QueryCallback.
        long uid = AppModel.INSTANCE.getUserSession().getUid();
        
        UpdateManager.getInstance().checkUpdate(uid, new QueryCallback());
    }
    
    public String getUpdateUrl() {
        return updateUrl;
    }
    
    private final class  QueryCallback implements QueryListener {

        @Override
        public void onQueryResult(int code, QueryResult result) {
            // Maps the result code to one observer method; any code other than these three
            // notifies no one.
            if (code == QueryListener.PARSE_UPDATE_JSON_ERROR) {
                NotificationCenter.INSTANCE.getObserver(SnapshotCallbacks.UpdateCallback.class).onUpdateError();
            } else if (code == QueryListener.UPDATE_NOT_AVAILABLE) {
                NotificationCenter.INSTANCE.getObserver(SnapshotCallbacks.UpdateCallback.class).onUpdateNoNeed();
            } else if (code == QueryListener.UPDATE_AVAILABLE) {
                // Stored before notifying, so an observer can read it through getUpdateUrl inside
                // onUpdateAPkUrl.
                updateUrl = result.getContent();
                NotificationCenter.INSTANCE.getObserver(SnapshotCallbacks.UpdateCallback.class).onUpdateAPkUrl();
            }
        }
        
    }
    
    final class DownloadCallback implements DownloadListener2 {
        @Override
        public void onDownloadUpdateConfigStatus(int code, String msg) {
        }

        @Override
        public void onDownloadApkProgress(long total, long current) {
            // A non-positive total is skipped, which also keeps the division below from dividing
            // by zero.
            if (total > 0) {
                // Rounds up. Total 3000 and current 1000 give 33.33, which is reported as 34.
                int progress = (int) Math.ceil(current * 100.0 / total);
                if (progressDialog == null) {
                    progressDialog = new UpdateProgressDialog(getContext());
                    progressDialog.prepare();
                    progressDialog.show();
                }
                
                progressDialog.setProgress(progress);
            }
        }

        @Override
        public void onDownloadApkStatus(boolean success, int errorCode, ApkDownloadStatus detail) {
            // Closes the dialog on success or failure and clears it, so the next download builds a
            // new one.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            
            // Installation starts only after a successful download; a failed download just closes
            // the dialog.
            if (success) {
                UpdateManager.getInstance().installApk(new InstallCallback());
            }
        }
        
    }
    
    private static final class InstallCallback implements InstallListener {

        @Override
        public void onInstallFailed(int code, InstallFailure detail) {
        }
        
    }
    
    private static final class UpdateLogger implements LogPrinter{

        @Override
        public void log(int priority, String msg, Object... args) {
            // Routes SDK messages to LogUtil under the UpdateSDK tag at the matching level;
            // VERBOSE and any unknown priority go to verbose.
            switch (priority) {
            case android.util.Log.DEBUG:
                LogUtil.debug("UpdateSDK", msg, args);
                break;
            case android.util.Log.INFO:
                LogUtil.info("UpdateSDK", msg, args);
                break;
            case android.util.Log.WARN:
                LogUtil.warn("UpdateSDK", msg, args);
                break;
            case android.util.Log.ERROR:
                LogUtil.error("UpdateSDK", msg, args);
                break;
            default:
                LogUtil.verbose("UpdateSDK", msg, args);
                break;
            }
            
        }
        
    }
    
}
