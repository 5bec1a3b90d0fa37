/*
 * Shows a moments list with a title row followed by moment cards. Card rows are wrapped in a
 * shared layout with the publisher's avatar, name, time, view count and like button, and a
 * provider picked by view type binds their body. Title rows skip the wrapper and receive the whole
 * list item. Tapping like on an unliked card plays an animation, waits 600 ms and sends a like
 * request; on completion it records the like in the moment's reactions and rebinds the row.
 * Positions given to getItem and notifyItemChanged subtract the header count.
 */
package xyz.velrorix.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.feed.MomentDetail;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.service.HeyNowFeedService;
import xyz.velrorix.android.service.request.MomentLikeRequest;
import xyz.velrorix.android.service.response.MomentLikeResponse;
import xyz.velrorix.android.ui.adapter.provider.moment.MomentCircleSightCardProvider;
import xyz.velrorix.android.ui.adapter.provider.moment.MomentImageCardProvider;
import xyz.velrorix.android.ui.adapter.provider.moment.MomentSightCardProvider;
import xyz.velrorix.android.ui.adapter.provider.moment.MomentTitleCardProvider;
import xyz.velrorix.android.ui.adapter.provider.moment.MomentsListItemData;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.EventTracker;

public class VelrorixMommentsAdapter extends VelrorixBaseAdapter<MomentsListItemData> {
    /**
     * Wrapper layout for card rows; it must contain a FrameLayout with id content_container that
     * receives the card body.
     */
    private static final int contentItemResId = R.layout.velrorix_layout_item_hey_now;
    public VelrorixMommentsAdapter(Context context) {
        super(context);
        registItem(MomentsListItemData.TYPE_TITLE, MomentTitleCardProvider.GENERATOR);
        registItem(MomentsListItemData.TYPE_IMAGE, MomentImageCardProvider.GENERATOR);
        registItem(MomentsListItemData.TYPE_COMMON_VIDEO, MomentSightCardProvider.GENERATOR);
        registItem(MomentsListItemData.TYPE_CIRCLE_VIDEO, MomentCircleSightCardProvider.GENERATOR);
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        // The load-more footer and the title card are returned unwrapped, so they lack the avatar,
        // name and like views that card rows get from the wrapper.
        if (layoutResId == R.layout.velrorix_moment_loading_more || layoutResId == MomentTitleCardProvider.GENERATOR.getLayoutId()) {
            return super.getItemView(layoutResId, parent);
        } else {
            // With attachToRoot false the wrapper is returned detached, and the RecyclerView
            // attaches it.
            View rootView = mLayoutInflater.inflate(contentItemResId, parent, false);
            // The card body is inflated against the list parent and placed in the wrapper's
            // container, so one holder finds views from both layouts.
            View contentView = super.getItemView(layoutResId, parent);
            FrameLayout contentContainer = rootView.findViewById(R.id.content_container);
            contentContainer.addView(contentView);
            return rootView;
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, final MomentsListItemData item) {
        // The view type is looked up from the holder's position; title rows take the else branch
        // and skip all header and like setup.
        if (getItemViewType(helper.getAdapterPosition()) != MomentsListItemData.TYPE_TITLE) {
            MomentDetail moment = item.getMomentItem();
            ImageView ivHeadIcon = helper.getView(R.id.avatar);
            ImageLoaderProxy.getInstance().loadImageWithPlaceholder(mContext, moment.getPublisher().getAvatar(), ivHeadIcon, R.mipmap.avatar_default);
            helper.setText(R.id.user_name, moment.getPublisher().getNickname())
                    .setText(R.id.tv_time, moment.getDisplay_time());

            // A view count of 7, for example, is passed as the text "7" into the count string
            // template.
            helper.setText(R.id.views_count, String.format(mContext.getResources().getString(R.string.velrorix_moment_view_count), String.valueOf(moment.getView_counts())));
            helper.setVisible(R.id.views_count, true);


            //设置like
            final ImageView imgLike = helper.getView(R.id.icon_like);
            // Liked means the reactions list contains "laugh". A liked row gets the filled icon
            // and a null listener, which also drops any listener a recycled view kept from an
            // unliked binding.
            if (moment.getViewer_reactions().contains("laugh")) {
                imgLike.setImageResource(R.mipmap.heynow_icon_face_like);
                imgLike.setOnClickListener(null);
            } else {
                imgLike.setImageResource(R.mipmap.heynow_icon_face_common);
                imgLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.trackLikeClick();

                        //set null for no reclick
                        imgLike.setOnClickListener(null);

                        //启动动画
                        AnimationDrawable likeAnim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.like_btn_anim);
                        imgLike.setImageDrawable(likeAnim);
                        likeAnim.start();
                        // send the like request after a 600 ms delay
                        final MomentsListItemData momentListItemData = getItem(helper.getAdapterPosition() - getHeaderLayoutCount());
                        // By default delay emits on RxJava's computation scheduler, so onNext and
                        // the request it starts run off the main thread.
                        Observable.just(1).delay(600, TimeUnit.MILLISECONDS).subscribe(new Observer<Integer>() {
                            private Disposable disposable;
                            @Override
                            public void onSubscribe(Disposable d) {
                                this.disposable = d;
                            }

                            @Override
                            public void onNext(Integer integer) {
                                // No request is sent if onSubscribe stored no disposable or the
                                // subscription has been disposed.
                                if (null == disposable || disposable.isDisposed()) return;
                                MomentLikeRequest request = new MomentLikeRequest();
                                // The request holds the row's session id and the single reaction
                                // name "laugh"; the moment id goes to doLikeMoment as its own
                                // argument.
                                request.setSession_id(momentListItemData.getSessionId());
                                List<String> names = new ArrayList<>();
                                names.add("laugh");
                                request.setNames(names);
                                ServiceFactory.create(HeyNowFeedService.class).doLikeMoment(momentListItemData.getMomentItem().getMoment_id(), request).enqueue(mContext, new BizCallback<MomentLikeResponse>() {
                                    @Override
                                    public void onComplete(Call<MomentLikeResponse> call) {
                                        super.onComplete(call);
                                        if (ActivityUtils.isActivityAlive(mContext)) {
                                            // The like is recorded here rather than in
                                            // onBizSuccess, so it is added whenever the call
                                            // completes while the activity is alive. The rebind
                                            // then shows the filled icon with no listener.
                                            momentListItemData.getMomentItem().getViewer_reactions().add("laugh");
                                            // The position is read at completion time and reduced
                                            // by the header count, matching the lookup made at
                                            // click time.
                                            notifyItemChanged(helper.getAdapterPosition() - getHeaderLayoutCount());
                                        }
                                    }

                                    @Override
                                    public void onBizSuccess(MomentLikeResponse response) {

                                    }
                                });
                            }

                            // Errors and completion of the one-item delay stream are ignored; the
                            // request's outcome is handled by its callback.
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {


                            }
                        });

                    }
                });
            }

            // These four child views report taps through the adapter's item child click listener.
            helper.addOnClickListener(R.id.icon_comment, R.id.icon_mention, R.id.avatar, R.id.user_name);
            // Card providers receive the MomentDetail, while title providers in the else branch
            // get the whole list item.
            sparseArray.get(helper.getItemViewType()).generate(mContext).bindData(helper, item.getMomentItem());
        } else {
            sparseArray.get(helper.getItemViewType()).generate(mContext).bindData(helper, item);
        }

    }
}
