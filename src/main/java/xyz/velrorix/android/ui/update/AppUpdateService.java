package xyz.velrorix.android.ui.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

import xyz.velrorix.android.util2.CurrentUserHelper;
import xyz.velrorix.android.util2.StorageUtils;

/**
 * 后台下载新版本安装包到下载目录, 下载完成后打开系统安装界面.
 * 启动参数: "download_file_url" = 安装包地址.
 */
public class AppUpdateService extends Service {

    private static final String KEY_DOWNLOAD_FILE_URL = "download_file_url";
    private static final String APK_FILE_NAME = "velrorix_new.apk";

    private DownloadTask task;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra(KEY_DOWNLOAD_FILE_URL);
        if (TextUtils.isEmpty(url)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        task = new DownloadTask.Builder(url, CurrentUserHelper.DOWNLOAD_DIR)
                .setFilename(APK_FILE_NAME)
                .setPassIfAlreadyCompleted(false)
                .build();
        task.enqueue(new DownloadListener2() {
            @Override
            public void taskStart(DownloadTask task) {
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
                if (cause == EndCause.COMPLETED && task.getFile() != null) {
                    StorageUtils.installApk(AppUpdateService.this, task.getFile());
                }
                AppUpdateService.this.task = null;
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        super.onDestroy();
    }
}
