/*
 * Shows an app-update prompt built from an intent carrying a title, description, force flag and
 * download URL. In optional mode, "agree" hands the URL to AppUpdateService for a background
 * download and closes, while "disagree" just closes; both record the prompt through
 * GlobalDataMananger.updateLastUpdateDialog. In forced mode only one button is shown. A
 * DownloadTask is built at creation and the progress bar is restored from any earlier partial
 * download. Tapping the button downloads in the foreground with live progress, installs the APK on
 * success and shows the button again on any other end. The back key is swallowed, so the prompt
 * cannot be dismissed that way.
 */
package xyz.velrorix.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.velrorix.lib.toast.ToastUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.util.List;
import java.util.Map;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.CurrentUserHelper;
import xyz.velrorix.android.util2.StorageUtils;
import xyz.velrorix.android.manager.GlobalDataMananger;
import xyz.velrorix.android.ui.update.AppUpdateService;

public class VelrorixUpdateAppDialogActivity extends VelroRixBaseActivity {

    private TextView updateContent;
    private TextView tvDisagree;
    private TextView tvAgree;
    private TextView tvForceAgree;

    private RelativeLayout cardContainer;
    private ImageView imgAvatar;
    private TextView tvUpdateTitle;

    private ImageView btnClose;
    private DownloadTask task;

    private String url;

    private ProgressBar progressBar;


    /**
     * Launches the activity with the intent from buildIntent.
     */
    public static void start(Context context, String title, String description, boolean isForceUpdate, String url){
        Intent intent = buildIntent(context, title, description, isForceUpdate, url);
        context.startActivity(intent);
    }

    /**
     * Puts all four values under the keys that initViews reads back.
     */
    public static Intent buildIntent(Context context, String title, String description, boolean isForceUpdate, String url){
        Intent intent = new Intent(context, VelrorixUpdateAppDialogActivity.class);
        intent.putExtra(KEY_IS_FORCE_UPDATE, isForceUpdate);
        intent.putExtra(KEY_UPDATE_TITLE, title);
        intent.putExtra(KEY_UPDATE_CONTENT, description);
        intent.putExtra(KEY_UPDATE_URL, url);

        return intent;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setTransparent(this);

        setContentView(R.layout.velrorix_layout_check_update_dialog);

        // Must run before bindData, since the listeners use the views, the url and, in forced
        // mode, the task.
        initViews();

        bindData();

    }


    private void initViews(){
        tvUpdateTitle = findViewById(R.id.update_description_title);
        updateContent = findViewById(R.id.update_description_content);
        tvDisagree = findViewById(R.id.btn_disagree);
        tvAgree = findViewById(R.id.btn_agree);
        tvForceAgree = findViewById(R.id.btn_force_agree);
        progressBar = findViewById(R.id.progress_bar);

        String title = getIntent().getStringExtra(KEY_UPDATE_TITLE);
        String description = getIntent().getStringExtra(KEY_UPDATE_CONTENT);
        url = getIntent().getStringExtra(KEY_UPDATE_URL);

        // Only the forced branch builds the task. Its button is the only control that uses task,
        // and it is visible only in this branch.
        if (getIntent().getBooleanExtra(KEY_IS_FORCE_UPDATE, false)){
            tvAgree.setVisibility(View.GONE);
            tvDisagree.setVisibility(View.GONE);
            tvForceAgree.setVisibility(View.VISIBLE);

            initTask();
            initStatus();
        }else{
            tvAgree.setVisibility(View.VISIBLE);
            tvDisagree.setVisibility(View.VISIBLE);
            tvForceAgree.setVisibility(View.GONE);
        }

        // String.valueOf turns a missing extra into the text "null" rather than failing.
        tvUpdateTitle.setText(String.valueOf(title));
        updateContent.setText(String.valueOf(description));
    }

    private void initTask(){
        // Downloads to a fixed file name in DOWNLOAD_DIR with progress callbacks at most every 16
        // ms. setPassIfAlreadyCompleted(false) keeps an already-complete file from being reported
        // as finished without a download.
        task = new DownloadTask.Builder(url, CurrentUserHelper.DOWNLOAD_DIR).setFilename("velrorix_new.apk")
                .setMinIntervalMillisCallbackProcess(16).setPassIfAlreadyCompleted(false).build();
    }

    private void initStatus(){
        // A completed download fills the bar. Any breakpoint info then sets the bar to the stored
        // fraction.
        StatusUtil.Status status = StatusUtil.getStatus(task);
        if (status == StatusUtil.Status.COMPLETED){
            progressBar.setProgress(progressBar.getMax());

        }
        BreakpointInfo info = StatusUtil.getCurrentInfo(task);
        if (info != null) {
            // Float division avoids integer truncation. For example, 3 MB of 12 MB with a maximum
            // of 100 gives 25.
            float percent = (float) info.getTotalOffset() / info.getTotalLength();
            progressBar.setProgress((int) (percent * progressBar.getMax()));
        }
    }


    private void bindData(){

        tvDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the prompt was shown before closing, the same as the agree path.
                GlobalDataMananger.updateLastUpdateDialog();
                finish();
            }
        });
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(VelrorixUpdateAppDialogActivity.this, AppUpdateService.class);
                intent.putExtra("download_file_url", url);
                startService(intent);
                // The service does the download, so this activity can finish at once.
                ToastUtils.makeText(VelrorixUpdateAppDialogActivity.this, "正在后台下载...").show();
                GlobalDataMananger.updateLastUpdateDialog();
                finish();
            }
        });
        tvForceAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button while a download runs, so a second enqueue cannot start from
                // another tap.
                tvForceAgree.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                task.enqueue(new DownloadListener4WithSpeed() {
                    private long totalLength;
                    @Override
                    public void taskStart(DownloadTask task) {

                    }

                    @Override
                    public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

                    }

                    @Override
                    public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

                    }

                    @Override
                    public void infoReady(DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                        // Keeps the total length for progress(), which only receives the current
                        // offset.
                        totalLength = info.getTotalLength();
                        float percent = (float)info.getTotalOffset() / totalLength;
                        progressBar.setProgress((int)(percent * progressBar.getMax()));
                    }


                    @Override
                    public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

                    }

                    @Override
                    public void progress(DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                        // For example, 6,000,000 of 24,000,000 bytes with a bar maximum of 100
                        // gives 25.
                        float percent = (float)currentOffset / totalLength;
                        progressBar.setProgress((int)(percent * progressBar.getMax()));
                    }

                    @Override
                    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

                    }

                    @Override
                    public void taskEnd(DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                        task.setTag(null);
                        if (cause == EndCause.COMPLETED) {
                            // On success the downloaded file is handed to the installer.
                            StorageUtils.installApk(VelrorixUpdateAppDialogActivity.this, task.getFile());
                        } else {
                            // Any end other than completion shows the button again for a retry;
                            // the progress bar stays visible.
                            tvForceAgree.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onBackPressed() {
        // 无法通过按返回键取消对话框
    }

    /**
     * Intent extra keys written by buildIntent and read back in initViews.
     */
    public static final String KEY_IS_FORCE_UPDATE = "key_is_force_update";

    public static final String KEY_UPDATE_TITLE = "key_update_title";

    public static final String KEY_UPDATE_CONTENT = "key_update_content";

    public static final String KEY_UPDATE_URL = "key_update_url";

}
