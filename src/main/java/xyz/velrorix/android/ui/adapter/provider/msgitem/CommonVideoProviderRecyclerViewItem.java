/*
 * Renders a chat row for a short-video file message. Each bind shows the common video container
 * and hides the circle one, sizes the thumbnail view, loads the thumbnail and opens full-screen
 * playback on tap. The thumbnail is a per-message JPG in the thumbnail cache directory. When that
 * file is missing, it is first written from the Base64 image carried in the message's JSON extra.
 * The thumbnail's pixel size is read from the decoded file and scaled so its longer side is at
 * most DP240, keeping the aspect ratio, while GENERATOR pairs the class with its layout and builds
 * instances from a Context.
 */
package xyz.velrorix.android.ui.adapter.provider.msgitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;

import xyz.velrorix.android.R;
import xyz.velrorix.android.custom.msg.VelroRixMessageThumbnailExtra;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.ui.VelrorixVideoFullScreenActivity;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.Base64FileUtils;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.ImageUtils;
import xyz.velrorix.android.util2.JsonUtils;
import xyz.velrorix.android.util2.StorageUtils;

/**
 * 聊天消息列表里的文件消息，小视频消息展示渲染
 */
public class CommonVideoProviderRecyclerViewItem extends AbsRecyclerViewItemCardProvider<MsgCardDataItem> {

    /**
     * 240 dp is converted to pixels once, when the class loads, using the application context; it
     * caps the longer side of the thumbnail.
     */
    public static final int DP240 = DensityUtils.dp2px(AppContextHolder.getContext(), 240.0F);


    public static final Generator GENERATOR = new Generator<CommonVideoProviderRecyclerViewItem>(
            CommonVideoProviderRecyclerViewItem.class, R.layout.velrorix_layout_item_file) {
        @Override
        public CommonVideoProviderRecyclerViewItem createProvider(Context context) {
            return new CommonVideoProviderRecyclerViewItem(context);
        }
    };

    public CommonVideoProviderRecyclerViewItem(Context context) {
        super(context);
    }


    @Override
    public void bindData(BaseViewHolder helper, MsgCardDataItem item) {

        // The cast requires FileMessage content; MsgCardDataItem gives the common video types only
        // to a FileMessage of type "sight".
        FileMessage data = (FileMessage) item.getMsg().getContent();


        // The row layout holds both containers, so every bind sets both: circle_video_container
        // gone, common_video_container visible.
        helper.setGone(R.id.circle_video_container, false)
                .setGone(R.id.common_video_container, true);

        // Stays null when the message has no media URL; the tap handler then passes null as the
        // video path.
        String videoPath = null;

        if (data.getMediaUrl() != null) {
            videoPath = data.getMediaUrl().toString();
        }

        /**
         * 缩略图信息保存到extra字段
         * 解析字段里的图片信息
         */

        ImageView imgContainer = helper.getView(R.id.video_img_container);

        // Registers the container id so the adapter's child long-click listener fires for it.
        helper.addOnLongClickListener(R.id.common_video_container);

        // Any exception in the thumbnail steps, such as a parse, decode or cast failure, is
        // printed and the method carries on to the progress label.
        try {
            VelroRixMessageThumbnailExtra thumbnailExtra = JsonUtils.fromJson(data.getExtra(), VelroRixMessageThumbnailExtra.class);

            // When fromJson returns null, an empty extra object stands in so the write below still
            // runs.
            if (null == thumbnailExtra) {
                thumbnailExtra = new VelroRixMessageThumbnailExtra();
            }

            String thumbnailDir = StorageUtils.getThumbnailCacheDir(mContext);

            String thumbnailName = StorageUtils.getJpgFileName(item.getMsg());

            // The name is derived from the message, so each message reuses one thumbnail file
            // across binds, and only a bind that finds it missing writes it.
            String fileFullPath = thumbnailDir + "/" + thumbnailName;

            File file = new File(fileFullPath);

            if (!file.exists()) {
                try {
                    // A failed write is only printed; the second existence check below then falls
                    // back to the default placeholder size.
                    Base64FileUtils.saveBase64ToFile(thumbnailExtra.getImageBase64Str(), fileFullPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final ThumbnailBitmapInfo bitmapInfo = new ThumbnailBitmapInfo();
            bitmapInfo.filePath = fileFullPath;

            // Checked again because the write above may have just created the file.
            if (file.exists()) {
                // Decoded only to read the size and recycled at once; the image shown is loaded
                // separately by path.
                Bitmap bitmap = ImageUtils.decodeFile(fileFullPath);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                bitmap.recycle();
                bitmapInfo.height = height;
                bitmapInfo.width = width;
            } else {
                // 没有缩略图时按布局的默认尺寸显示占位图，不沿用复用行上一条消息的图片、尺寸和点击
                bitmapInfo.width = bitmapInfo.height = DensityUtils.dp2px(mContext, 160);
            }


            // Example with DP240 = 480 px: a 960x540 thumbnail is landscape, so height becomes
            // 540*480/960 = 270 and width 480, while a 300x400 one is under the cap and keeps its
            // size. Equal sides take the portrait branch.
            if (bitmapInfo.width > 0 && bitmapInfo.height > 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgContainer.getLayoutParams();

                if (bitmapInfo.width > bitmapInfo.height) {
                    //横向
                    if (bitmapInfo.width > DP240) {
                        bitmapInfo.height = (int) (bitmapInfo.height * DP240 * 1.0 / bitmapInfo.width);
                        bitmapInfo.width = DP240;
                    }
                } else {
                    // 纵向
                    if (bitmapInfo.height > DP240) {
                        bitmapInfo.width = (int) (bitmapInfo.width * DP240 * 1.0 / bitmapInfo.height);
                        bitmapInfo.height = DP240;
                    }
                }

                lp.height = bitmapInfo.height;
                lp.width = bitmapInfo.width;
                System.out.println(lp.height + "============" + lp.width);
                imgContainer.setLayoutParams(lp);


                // Loads the cached file by its path, not the bitmap decoded above, with
                // velrorix_img_placeholder as the placeholder.
                ImageLoaderProxy.getInstance().loadImageWithPlaceholder(mContext, bitmapInfo.filePath, imgContainer, R.mipmap.velrorix_img_placeholder);


                // Copied into a final local so the anonymous listener can capture it; bitmapInfo
                // is final for the same reason.
                final String finalVideoPath = videoPath;
                imgContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VelrorixVideoFullScreenActivity.start(mContext, bitmapInfo.filePath, finalVideoPath);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView progressView = helper.getView(R.id.common_progress);

        int progress = item.getMsg().getProgress();

        // The percentage shows only while the message is SENDING and below 100; every other state
        // hides the label, so a recycled row does not keep an old value.
        if (item.getMsg().getSentStatus().equals(Message.SentStatus.SENDING) && progress < 100) {
            progressView.setText(progress + "%");
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a name of the form uid_targetId_messageId.jpg from the message's ids.
     */
    private String getThumbnailName(UIMessage uiMessage) {
        return uiMessage.getUId() + "_" + uiMessage.getTargetId() + "_" + uiMessage.getMessageId() + ".jpg";
    }

    /**
     * Holds the thumbnail path and its displayed size in pixels; width and height are overwritten
     * with the scaled values before they reach the layout.
     */
    public class ThumbnailBitmapInfo {
        String filePath;
        int width;
        int height;
    }

}
