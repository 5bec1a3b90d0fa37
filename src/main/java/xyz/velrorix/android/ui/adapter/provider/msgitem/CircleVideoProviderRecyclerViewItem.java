/*
 * Binds a video file message shown in a circular moment-video player. A tap on the thumbnail
 * builds player options from the best source and starts playback. The player's start and stop
 * callbacks swap the mute and playing icons and show or hide a pulsing round progress ring.
 * Separately, a Base64 thumbnail from the message extra is written to a cache file on an IO thread
 * and set as the cover on the main thread. After that, tryToDisplayGif replaces the cover with an
 * animated GIF converted from the video, first downloading the MP4 into the video cache when no
 * local copy exists. gsyVideoPlayer, progressView and anim are reassigned on each bind, and the
 * asynchronous callbacks read them when they run.
 */
package xyz.velrorix.android.ui.adapter.provider.msgitem;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseViewHolder;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

import xyz.velrorix.android.R;
import xyz.velrorix.android.custom.msg.VelroRixMessageThumbnailExtra;
import xyz.velrorix.android.util2.Base64FileUtils;
import xyz.velrorix.android.util2.GifConverter;
import xyz.velrorix.android.util2.JsonUtils;
import xyz.velrorix.android.util2.StorageUtils;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;
import xyz.velrorix.android.ui.video.VelrorixMomentVideoView;
import xyz.velrorix.android.ui.widget.RoundProgressView;

public class CircleVideoProviderRecyclerViewItem extends AbsRecyclerViewItemCardProvider<MsgCardDataItem> {

    public static final Generator GENERATOR = new Generator<CircleVideoProviderRecyclerViewItem>(
            CircleVideoProviderRecyclerViewItem.class,
            R.layout.velrorix_layout_item_file) {
        @Override
        public CircleVideoProviderRecyclerViewItem createProvider(Context context) {
            return new CircleVideoProviderRecyclerViewItem(context);
        }
    };

    /**
     * Reassigned on every bind. Converter, download and thumbnail callbacks read this field when
     * they fire, not when they were scheduled.
     */
    VelrorixMomentVideoView gsyVideoPlayer;
    /**
     * One option builder serves every tap. Each tap sets all the options it uses before calling
     * build.
     */
    GSYVideoOptionBuilder gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
    private ObjectAnimator anim;
    ProgressBar progressView;

    private CircleVideoProviderRecyclerViewItem(Context context) {
        super(context);

    }

    /**
     * Returns false when no account is logged in; otherwise compares the account id with userId.
     */
    private boolean isMySelf(String userId) {
        return AccountManager.isLogin() ? AccountManager.getAccountId().equals(userId) : false;
    }

    /**
     * Tied to the looper of the thread that creates the provider. Cover updates from converter
     * callbacks are posted through it.
     */
    Handler handler = new Handler();

    @Override
    public void bindData(final BaseViewHolder helper, final MsgCardDataItem item) {


        final FileMessage content = (FileMessage) item.getMsg().getContent();

        // The layout holds both video containers; this shows the circular one and hides the common
        // one.
        helper.setGone(R.id.circle_video_container, true).setGone(R.id.common_video_container, false);

        if (anim != null && anim.isRunning()) {
            anim.cancel();
        }

        final RoundProgressView roundProgressView = helper.getView(R.id.roungd_progress_view);
        // The ring starts hidden and the mute icon shown. The player listener flips both when
        // playback starts and restores them on stop.
        roundProgressView.setVisibility(View.GONE);
        final ImageView playStatusIcon = helper.getView(R.id.video_play_status_icon);
        playStatusIcon.setImageResource(R.mipmap.video_mute);

        gsyVideoPlayer = helper.getView(R.id.circle_video);
        gsyVideoPlayer.hidePlayIcon();
        progressView = helper.getView(R.id.progress_view);

        // The ring pulses between full and half opacity over one second while the video plays.
        anim = ObjectAnimator.ofFloat(roundProgressView, "alpha", 1f, 0.5f);
        anim.setDuration(1000L);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);

        // The ring colour depends only on whether the message was sent or received.
        if (item.getMsg().getMessageDirection() == Message.MessageDirection.SEND) {
            roundProgressView.setRoundLineBgColor(mContext.getResources().getColor(R.color.velrorixColorPrimary));

        } else {
            roundProgressView.setRoundLineBgColor(mContext.getResources().getColor(R.color.color_ff0063));
        }

        gsyVideoPlayer.setListener(new VelrorixMomentVideoView.OnVideoPlayListener() {
            @Override
            public void onStart() {
                playStatusIcon.setImageResource(R.mipmap.video_playing);
                roundProgressView.setVisibility(View.VISIBLE);
                if (anim != null) {
                    anim.start();
                }
            }

            @Override
            public void onStop() {
                if (anim != null) {
                    anim.cancel();
                }
                playStatusIcon.setImageResource(R.mipmap.video_mute);
                roundProgressView.setVisibility(View.GONE);
            }
        });

        helper.addOnLongClickListener(R.id.circle_video_container).addOnLongClickListener(R.id.thumbImage);
        GifImageView thumbnailView = helper.getView(R.id.thumbImage);
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each later check overwrites the earlier one. A cached MP4 in the video cache
                // therefore wins over the local path, which wins over the media URL. The cached
                // file is passed as a file URI string.
                String url = null;
                if (content.getMediaUrl() != null) {
                    url = content.getMediaUrl().toString();
                }

                if (content.getLocalPath() != null) {
                    url = content.getLocalPath().toString();
                }

                String localCacheFilePath = StorageUtils.getVideoCacheDir(mContext) + "/" + StorageUtils.getMp4FileName(item.getMsg());
                if (new File(localCacheFilePath).exists()) {
                    url = new File(localCacheFilePath).toURI().toString();
                }

                // Options turn off touch gestures and caching during play. The row is tagged with
                // VIDEO_TAG and its adapter position, so the player library can tell which list
                // item owns the playback.
                gsyVideoOptionBuilder.setIsTouchWiget(false)
                        .setUrl(url)
                        .setCacheWithPlay(false)
                        .setRotateViewAuto(true)
                        .setLockLand(true)
                        .setPlayTag(VIDEO_TAG)
                        .setShowFullAnimation(true)
                        .setNeedLockFull(true)
                        .setPlayPosition(helper.getAdapterPosition())
                        .build(gsyVideoPlayer);

                gsyVideoPlayer.startPlayLogic();

            }
        });

        try {
            // The extra is JSON holding a Base64 image. Parse or setup exceptions are caught and
            // logged, and binding goes on without a cover.
            final VelroRixMessageThumbnailExtra messageExtra = JsonUtils.fromJson(content.getExtra(), VelroRixMessageThumbnailExtra.class);
            if (messageExtra != null && !TextUtils.isEmpty(messageExtra.getImageBase64Str())) {
                Observable.just(messageExtra).subscribeOn(Schedulers.io()).map(new Function<VelroRixMessageThumbnailExtra, String>() {
                    @Override
                    public String apply(VelroRixMessageThumbnailExtra extra) throws Exception {
                        // The JPG is written only when it is absent, so each message's thumbnail
                        // is decoded once and later binds reuse the file.
                        String thumbnailImagePath = StorageUtils.getThumbnailCacheDir(mContext) + "/" + StorageUtils.getJpgFileName(item.getMsg());
                        File file = new File(thumbnailImagePath);
                        if (!file.exists()) {
                            Base64FileUtils.saveBase64ToFile(extra.getImageBase64Str(), thumbnailImagePath);
                        }
                        return thumbnailImagePath;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(String value) {
                        // The static cover goes in first, then tryToDisplayGif tries the animated
                        // one. The observable emits a single item, so disposing after the first
                        // value ends the subscription.
                        gsyVideoPlayer.loadCoverImage(value, R.mipmap.velrorix_img_placeholder);
                        tryToDisplayGif(item);
                        disposable.dispose();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The spinner shows only while the message is still sending with progress below 100; for
        // example, 40 shows it and 100 does not.
        int uploadPercent = item.getMsg().getProgress();

        if (item.getMsg().getSentStatus().equals(Message.SentStatus.SENDING)) {
            if (uploadPercent < 100) {
                showLoading();
            }
        }


    }

    private void showLoading() {

        // Visibility changes only from GONE, so repeated calls are harmless.
        if (progressView.getVisibility() == View.GONE) {

            progressView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the spinner, then gets a GIF cover in one of three ways: a cached GIF is posted at
     * once; otherwise a local video is converted; otherwise the MP4 is downloaded and then
     * converted. Each success hides the spinner and loads the GIF as cover through the handler.
     */
    private void tryToDisplayGif(final MsgCardDataItem item) {

        showLoading();

        final FileMessage content = (FileMessage) item.getMsg().getContent();

        String gifPath = StorageUtils.getGifCacheDir(mContext) + "/" + StorageUtils.getGifFileName(item.getMsg());
        final File cacheGifFile = new File(gifPath);
        if (cacheGifFile.exists()) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.GONE);
                    gsyVideoPlayer.loadCoverImage(gifPath, R.mipmap.velrorix_img_placeholder);
                }
            });

        } else {
            // The parent directory is created so the converter can write to gifPath.
            cacheGifFile.getParentFile().mkdirs();

            // 如果 gif 不存在，尝试转化为 gif
            String localCacheFilePath = StorageUtils.getVideoCacheDir(mContext) + "/" + StorageUtils.getMp4FileName(item.getMsg());

            // needDownload is false when the message's local file exists or the cached MP4 exists;
            // it is true only when both are missing.
            boolean needDownload = !((content.getLocalPath() != null && new File(content.getLocalPath().getPath()).exists()) || (new File(localCacheFilePath).exists()));
            if (!needDownload) {

                String localPath = content.getLocalPath() != null && new File(content.getLocalPath().getPath()).exists() ? content.getLocalPath().getPath() : null;
                // The cached MP4 is preferred over the local path. Since needDownload is false, at
                // least one of them exists, so localCache is never null here.
                String localCache = new File(localCacheFilePath).exists() ? localCacheFilePath : localPath;

                GifConverter.INSTANCE.enqueueConvert(localCache, gifPath, new GifConverter.GifConvertListener() {
                    @Override
                    public void onGifConvertComplete(String videoPath, String gifPath) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.GONE);
                                gsyVideoPlayer.loadCoverImage(gifPath, R.mipmap.velrorix_img_placeholder);
                            }
                        });
                    }

                    public void onFail(String videoPath, String gifPath) {

                    }
                });
            } else {
                // 先下载
                String netUrl = content.getMediaUrl().toString();
                // Downloads into the video cache under the same MP4 name that the tap handler and
                // needDownload check look for, so later taps and binds use the cached copy.
                // setPassIfAlreadyCompleted skips a file that was already fully downloaded, and
                // progress callbacks come at most every 30 ms.
                DownloadTask downloadTask = new DownloadTask.Builder(netUrl, new File(StorageUtils.getVideoCacheDir(mContext)))
                            .setFilename(StorageUtils.getMp4FileName(item.getMsg()))
                            .setMinIntervalMillisCallbackProcess(30)
                            .setPassIfAlreadyCompleted(true)
                            .build();

                downloadTask.enqueue(new DownloadListener2() {
                        @Override
                        public void taskStart(DownloadTask task) {
                        }

                        @Override
                        public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {

                        // Conversion reads the file the task wrote under the MP4 cache name, the
                        // same path built earlier as localCacheFilePath.
                        GifConverter.INSTANCE.enqueueConvert(localCacheFilePath, gifPath, new GifConverter.GifConvertListener() {
                            @Override
                            public void onGifConvertComplete(String videoPath, String gifPath) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressView.setVisibility(View.GONE);
                                        gsyVideoPlayer.loadCoverImage(gifPath, R.mipmap.velrorix_img_placeholder);
                                    }
                                });
                            }

                            public void onFail(String videoPath, String gifPath) {

                            }
                        });
                    }
                });
            }

        }
    }

}
