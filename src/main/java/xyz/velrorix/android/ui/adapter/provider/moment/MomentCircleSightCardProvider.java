/*
 * Binds a MomentDetail into a square card with rounded corners. bindData sizes the card from the
 * screen width, shows the moment's text only when it is non-empty, and loads the thumbnail with a
 * placeholder. GENERATOR ties this class to its layout and builds instances from a Context.
 */
package xyz.velrorix.android.ui.adapter.provider.moment;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.feed.MomentDetail;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.StringUtils;

public class MomentCircleSightCardProvider extends AbsRecyclerViewItemCardProvider<MomentDetail> {

	/**
	 * Worked out per instance from the application context as screen width minus dp2px(30). With a
	 * width of 1080 and dp2px giving 90, the card is 990 wide. Height copies it, so the card stays
	 * square.
	 */
	private int imageContentWidth = DensityUtils.getScreenWidth(AppContextHolder.getContext()) - DensityUtils.dp2px(AppContextHolder.getContext(), 30.0F);
	private int imageContentHeight = imageContentWidth;
	public final static Generator GENERATOR = new Generator<MomentCircleSightCardProvider>(MomentCircleSightCardProvider.class,
			R.layout.velrorix_moment_item_circle_sight) {
		@Override
		public MomentCircleSightCardProvider createProvider(Context context) {
			return new MomentCircleSightCardProvider(context);
		}
	};

	public MomentCircleSightCardProvider(Context context) {
		super(context);
	}

	@Override
	public void bindData(BaseViewHolder helper, MomentDetail item) {
		CardView cardView = helper.getView(R.id.image_container);
		// The cast requires the card's parent in this layout to be a LinearLayout; any other
		// parent type throws ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
		layoutParams.width = imageContentWidth;
		layoutParams.height = imageContentHeight;
		cardView.setLayoutParams(layoutParams);
		cardView.setRadius(DensityUtils.dp2px(mContext , 12.0F));

		// getContent() must not return null here, or the call throws before anything is shown.
		if(StringUtils.isEmpty(item.getContent().getText())) {
			// The setGone flag means visible, so false makes the text view GONE. Both branches set
			// it, so a recycled row never keeps the state of the row it last showed.
			helper.setGone(R.id.hey_now_content, false);
		} else {
			helper.setGone(R.id.hey_now_content, true);
			helper.setText(R.id.hey_now_content, item.getContent().getText());
		}

		ImageView imgView = helper.getView(R.id.velrorix_image_view);
		ImageLoaderProxy.getInstance().loadImageWithPlaceholder(mContext, item.getThumbnail_image(), imgView, R.mipmap.velrorix_img_placeholder);
	}
}
