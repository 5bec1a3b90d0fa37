/*
 * Renders a chat row for an image message: it sizes the image view, loads the picture, shows send
 * progress and opens the picture pager on tap. The thumbnail is a per-message JPG in the thumbnail
 * cache directory, written from the Base64 image in the message's JSON extra when missing. If the
 * cached file exists, it is the picture loaded, and the view takes its pixel size scaled so the
 * longer side is at most DP240. Without it, the picture loads from the remote URI, or from the
 * local URI when there is no remote one, in a view DP240 wide with wrapping height.
 */
package xyz.velrorix.android.ui.adapter.provider.msgitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;

import xyz.velrorix.android.R;
import xyz.velrorix.android.custom.msg.VelroRixMessageThumbnailExtra;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.Base64FileUtils;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.ImageUtils;
import xyz.velrorix.android.util2.JsonUtils;
import xyz.velrorix.android.util2.StorageUtils;

public class ImageRecyclerViewItemCardProvider extends AbsRecyclerViewItemCardProvider<MsgCardDataItem> {

    public static final Generator GENERATOR = new Generator<ImageRecyclerViewItemCardProvider>(
            ImageRecyclerViewItemCardProvider.class, R.layout.velrorix_item_image_message) {
        @Override
        public ImageRecyclerViewItemCardProvider createProvider(Context context) {
            return new ImageRecyclerViewItemCardProvider(context);
        }
    };

    /**
     * 240 dp is converted to pixels once, at class load, through the application context; it caps
     * the longer side of the image view.
     */
    public static final int DP240 = DensityUtils.dp2px(AppContextHolder.getContext(), 240.0F);

    public ImageRecyclerViewItemCardProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder helper, final MsgCardDataItem item) {
        final UIMessage data = item.getMsg();
        final ImageMessage imageMessage = (ImageMessage) data.getContent();
        ImageView imageView = helper.getView(R.id.iv_msgitem_photo);
        RelativeLayout container = helper.getView(R.id.container);
        TextView progressView = helper.getView(R.id.progress);
        // A tap opens the picture pager through an implicit intent action limited to this app's
        // package, passing the underlying Message under the key "message".
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageMessage != null) {
                    Intent intent = new Intent("io.rong.imkit.intent.action.picturepagerview");
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("message", data.getMessage());
                    mContext.startActivity(intent);
                }
            }
        });



        // When fromJson returns null, an empty extra object stands in so the cache write below
        // still runs.
        VelroRixMessageThumbnailExtra thumbnailExtra = JsonUtils.fromJson(imageMessage.getExtra(), VelroRixMessageThumbnailExtra.class);
        if (null == thumbnailExtra) {
            thumbnailExtra = new VelroRixMessageThumbnailExtra();
        }

        String thumbnailDir = StorageUtils.getThumbnailCacheDir(mContext);

        // The name is derived from the message, so each message has one cached thumbnail file,
        // written only by a bind that finds it missing.
        String thumbnailName = StorageUtils.getJpgFileName(item.getMsg());

        String fileFullPath = thumbnailDir + "/" + thumbnailName;

        File file = new File(fileFullPath);

        if (!file.exists()) {
            try {
                // A failed write is only printed; file.exists() below then stays false and the URI
                // path is used instead.
                Base64FileUtils.saveBase64ToFile(thumbnailExtra.getImageBase64Str(), fileFullPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String localPath = null;
        String thumUrl = null;


        // Both URIs may be null, in which case thumUrl and the load path stay null.
        if (imageMessage.getLocalUri() != null) {
            localPath = imageMessage.getLocalUri().toString();
        }
        if (imageMessage.getRemoteUri() != null) {
            thumUrl = imageMessage.getRemoteUri().toString();
        } else {
            thumUrl = localPath;
        }


        final BitmapInfo bitmapInfo = new BitmapInfo();
        // The cached thumbnail is preferred over both URIs whenever the file exists.
        bitmapInfo.filePath = file.exists() ? fileFullPath : thumUrl;

        if (file.exists()) {
            // Decoded only to read the pixel size and recycled immediately; the picture itself is
            // loaded by path further down.
            Bitmap bitmap = ImageUtils.decodeFile(fileFullPath);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            bitmap.recycle();

            bitmapInfo.height = height;
            bitmapInfo.width = width;
        }


        // Width and height stay 0 when no cached file exists, which sends control to the else
        // branch. Example with DP240 = 480 px: a 720x1280 thumbnail is portrait, so width becomes
        // 720*480/1280 = 270 and height 480.
        if (bitmapInfo.width > 0 && bitmapInfo.height > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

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
            imageView.setLayoutParams(lp);
            imageView.invalidate();
        } else {
            // New params give a fixed DP240 width and wrapping height, replacing the params that
            // came from the layout file.
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(DP240, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.invalidate();
        }

        // Loads whichever path was chosen above, with velrorix_img_placeholder as the placeholder.
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(mContext, bitmapInfo.filePath, imageView, R.mipmap.velrorix_img_placeholder);

        int progress = data.getProgress();

        // The percentage shows only while SENDING and below 100; any other state hides the label
        // so a recycled row drops its old value.
        if (data.getSentStatus().equals(Message.SentStatus.SENDING) && progress < 100) {
            progressView.setText(progress + "%");
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }

        // Registers the image id so the adapter's child long-click listener fires for it.
        helper.addOnLongClickListener(R.id.iv_msgitem_photo);
    }

    /**
     * Holds the chosen load path and the displayed size in pixels; width and height stay 0 when
     * there is no cached thumbnail.
     */
    public class BitmapInfo {
        String filePath;
        int width;
        int height;
    }


}
