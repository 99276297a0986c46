/*
 * Binds recommended-user rows and banner rows into one multi-type list. The item's view type picks
 * the branch of convert: type 1 fills a looping banner from the item's tabs, and type 0 fills a
 * user card with avatar, frame, badges, a randomly chosen intro line, online and live state, and
 * action buttons. The session's user type decides which action buttons show and which child views
 * forward clicks. A user row may keep an attach listener in the item view's tag, and convert
 * removes the old one before a new one is added. Two lazily built paints give the one-key send
 * button a full-color or grayscale layer.
 */
package com.lanlarex.qy.find.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.FileSuffix;
import app.util.ImageLoader;
import app.util.OnlineIndicator;
import app.util.RandomUtil;
import app.util.WeatherIcons;
import app.route.AppRouter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.opensource.svgaplayer.SVGAImageView;
import com.qy.vicq.R;
import com.lanlarex.qy.base.view.TagTextView;
import com.lanlarex.qy.base.view.banner.BannerView;
import com.lanlarex.qy.bean.Banner;
import com.lanlarex.qy.bean.RecommendUser;
import com.lanlarex.qy.bean.Skill;

import io.agora.vlive.ui.components.VoiceIndicateGifView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import session.UserSession;
import analytics.Analytics;

public class FindChildAdapter extends BaseMultiItemQuickAdapter<RecommendUser, BaseViewHolder> {
    /**
     * Registers three view types: 0 inflates the user card layout, while 1 and 2 both inflate the
     * banner layout. A type-2 row matches no case in convert, so it stays as inflated.
     */
    public FindChildAdapter(List<RecommendUser> data) {
        super(data);
        addItemType(0, R.layout.fragment_find_item);
        addItemType(1, R.layout.fragment_find_item_banner);
        addItemType(2, R.layout.fragment_find_item_banner);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendUser item) {
        switch (helper.getItemViewType()) {
            case 1:
                List<Banner> tabs = item.getTabs();
                BannerView bannerView = helper.getView(R.id.fragment_find_item_banner);
                // A new factory is set on every bind. It inflates one image view per banner and
                // loads the banner's image URL. A tap logs an analytics event with the user type,
                // then opens the banner route for its type.
                bannerView.setBannerFactory(new BannerView.BannerFactory<Banner>() {
                    @Override
                    public View create(Banner model, int position, ViewGroup container) {
                        SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(bannerView.getContext()).inflate(R.layout.banner_item_image_view, null);
                        ImageLoader.loadImage(imageView, model.getImgUrl());
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.onEvent("analy_find_check_banner", UserSession.getInstance().getUserType() + "");
                                WeakReference<Context> contextRef = new WeakReference<>(bannerView.getContext());
                                AppRouter.openBanner(contextRef, model, model.getType());
                            }
                        });
                        return imageView;
                    }
                });
                // The cast requires the banner's direct parent to be a FrameLayout, or it throws.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
                bannerView.setDataList(tabs);
                bannerView.startPlay();
                // Sets 15dp side margins and 6dp top and bottom margins, converted to pixels, on
                // the params object read above.
                lp.setMargins(ScreenUtil.dip2px(15), ScreenUtil.dip2px(6), ScreenUtil.dip2px(15), ScreenUtil.dip2px(6));

                break;
            case 0:
                ImageLoader.displayImage((ImageView) helper.getView(R.id.fragment_find_item_appface), item.getAppface_webp());
                helper.setText(R.id.fragment_find_item_nickname, item.getNickname())
                        .setText(R.id.fragment_find_item_position, item.getLocation())
                        .setText(R.id.fragment_find_item_age, item.getAge());
                ImageView ivVipPhotoFrame = helper.getView(R.id.my_vip_photo_frame);
                SVGAImageView svgPhotoFrame = helper.getView(R.id.svg_photo_frame);
                ImageView mGameTag = helper.getView(R.id.activity_userinfo_game_tag);
                // The honour head URL picks the frame. A URL ending in the SVGA suffix plays as an
                // animation in the SVGA view. Any other non-empty URL loads as a still image
                // through Glide. A null honour or an empty head hides both frame views.
                if (item.getHonour() != null && !TextUtils.isEmpty(item.getHonour().getHead())) {
                    if (item.getHonour().getHead().endsWith(FileSuffix.SVGA)) {
                        ivVipPhotoFrame.setVisibility(View.GONE);
                        svgPhotoFrame.setVisibility(View.VISIBLE);
                        WeatherIcons.loadSvgaAnimation(getContext(), svgPhotoFrame, item.getHonour().getHead());
                    } else {
                        ivVipPhotoFrame.setVisibility(View.VISIBLE);
                        // Clears any view animation left on the SVGA view from a row bound
                        // earlier, before the view is hidden.
                        svgPhotoFrame.clearAnimation();
                        svgPhotoFrame.setVisibility(View.GONE);
                        // 使用Glide加载图片
                        Glide.with(getContext()).load(item.getHonour().getHead()).into(ivVipPhotoFrame);
                    }
                } else {
                    ivVipPhotoFrame.setVisibility(View.GONE);
                    svgPhotoFrame.setVisibility(View.GONE);
                }
                // The game tag image shows only when honour exists and has a non-empty game tag
                // URL.
                if (item.getHonour() != null && !TextUtils.isEmpty(item.getHonour().getGameTag())) {
                    mGameTag.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(item.getHonour().getGameTag()).into(mGameTag);
                } else {
                    mGameTag.setVisibility(View.GONE);
                }
                // setGone(id, true) makes the view GONE and false shows it. Sex 1
                // shows the level badge and the boy background. Any other value, 0 included, hides
                // the level and uses the girl background.
                if (item.getSex() == 1) {
                    helper.setGone(R.id.fragment_find_item_level, false)
                            .getView(R.id.fragment_find_item_age).setBackgroundResource(R.drawable.user_sex_boy);
                    CommonUtils.showLevel(helper.getView(R.id.fragment_find_item_level), 1, item.getLevel());
                } else {
                    helper.getView(R.id.fragment_find_item_age).setBackgroundResource(R.drawable.user_sex_girl);
                    helper.setGone(R.id.fragment_find_item_level, true);
                }
                // Builds the intro variants this user can show. 1 (intro text) is always present,
                // 2 (trade name) is added when the trade has a name, and 3 (skill tags) is added
                // when the skill list is non-empty. One variant is picked through
                // RandomUtil.randomInt with the list size, so the same row can show different text
                // each time it is bound. Example: with a trade name and no skills the list is [1,
                // 2].
                List<Integer> introTypes = new ArrayList<>();
                introTypes.add(1);
                if (item.getTrade() != null && !TextUtils.isEmpty(item.getTrade().getName())) {
                    introTypes.add(2);
                }
                if (item.getSkill() != null && item.getSkill().size() > 0) {
                    introTypes.add(3);
                }
                LinearLayout tagLayout = helper.getView(R.id.ll_intro_container);
                // Clears the tags added the last time this holder was bound, so tags do not pile
                // up across reuses.
                tagLayout.removeAllViewsInLayout();
                TextView introTv = helper.getView(R.id.fragment_find_item_intro);
                // 随机取得类型;
                int type = introTypes.get(RandomUtil.randomInt(introTypes.size()));
                switch (type) {
                    case 1:
                        // 显示简介
                        introTv.setVisibility(View.VISIBLE);
                        tagLayout.setVisibility(View.GONE);
                        // Concatenating with an empty string turns a null intro into the text
                        // "null" instead of throwing.
                        introTv.setText("" + item.getIntro());
                        break;
                    case 2:
                        // 行业
                        introTv.setText("" + item.getTrade().getName());
                        introTv.setVisibility(View.VISIBLE);
                        tagLayout.setVisibility(View.GONE);
                        break;
                    // Type 3 lands here. At most two skills become tags. The first tag gets a left
                    // margin of 0 and the second gets 6, because the margin depends on whether the
                    // layout already has a child. Example: three skills give two tags with margins
                    // 0 and 6, and the loop stops before the third.
                    default:
                        // 显示标签
                        introTv.setVisibility(View.GONE);
                        tagLayout.setVisibility(View.VISIBLE);
                        int left = 6;
                        int index = 0;
                        for (Skill s : item.getSkill()) {
                            if (index >= 2) break;
                            int margin_left = left;
                            if (tagLayout.getChildCount() <= 0) {
                                margin_left = 0;
                            }
                            // For sex 1 the tag text is the skill's girl_name; for any other sex
                            // value it is the skill's name.
                            if (item.getSex() == 1) {
                                tagLayout.addView(new TagTextView(getContext(), s.getGirl_name(), margin_left));
                            } else {
                                tagLayout.addView(new TagTextView(getContext(), s.getName(), margin_left));
                            }
                            index++;
                        }
                        break;
                }

                // The verification badge is hidden unless getIsVerfy returns exactly 1.
                helper.setGone(R.id.fragment_find_item_auth, !(item.getIsVerfy() == 1));
                //  星主标签;
                helper.setGone(R.id.ivStarHost, !(item.isStarHostUser()));
                // 根据用户在线情况进行显示;
                OnlineIndicator.showOnline(helper.getView(R.id.fragment_find_item_online), helper.getView(R.id.tv_online), item.getOnline());
                // A live user shows the live indicator and starts its voice gif. tv_join_party is
                // hidden here for every row, and again in both session branches below.
                boolean live = item.isLive();
                helper.setGone(R.id.live_indicator, !live).setGone(R.id.tv_join_party, true);
                if (live) {
                    VoiceIndicateGifView voiceIndicateGifView = helper.getView(R.id.voice_indicator);
                    voiceIndicateGifView.start();
                }
                ImageView ivManage = helper.getView(R.id.ivManage);
                ImageView ivGoldAgent = helper.getView(R.id.ivGoldAgent);
                ImageView ivStartHost = helper.getView(R.id.ivStarHost);
                // The manage and gold-agent badges show only for the value 1. The star-host badge
                // is set again here with the same result as the setGone above.
                if (item.getIsManage() == 1) {
                    ivManage.setVisibility(View.VISIBLE);
                } else {
                    ivManage.setVisibility(View.GONE);
                }
                if (item.getIsGoldAgent() == 1) {
                    ivGoldAgent.setVisibility(View.VISIBLE);
                } else {
                    ivGoldAgent.setVisibility(View.GONE);
                }

                if (item.isStarHostUser()) {
                    ivStartHost.setVisibility(View.VISIBLE);
                } else {
                    ivStartHost.setVisibility(View.GONE);
                }
                // The tag holds the attach listener added by an earlier bind of this holder.
                // Removing it first keeps at most one such listener per holder. The tag is cast
                // without a check, so it may only ever hold such a listener.
                if (helper.itemView.getTag() != null) {
                    View.OnAttachStateChangeListener tag = (View.OnAttachStateChangeListener) helper.itemView.getTag();
                    helper.itemView.removeOnAttachStateChangeListener(tag);
                }
                // User type 2 gets the one-key send button, styled by talk state. Every other type
                // gets the call coupon button with a pop animation. For type 2, chat_along shows
                // only when the item has no room and isTalked is "1".
                if (UserSession.getInstance().getUserType() == 2) {
                    // Click forwarding is set for all four views first, because
                    // bindLayerByTalkState may then clear the send button's handler for talk state
                    // "2".
                    bindChildClicks(helper, R.id.iv_onekey_send, R.id.coupon_layout, R.id.chat_along, R.id.fragment_find_item_appface);
                    helper.setGone(R.id.coupon_layout, true)
                            .setGone(R.id.iv_onekey_send, false)
                            .setGone(R.id.chat_along, !(item.getRoom() != null ? false : "1".equals(item.getIsTalked())))
                            .setGone(R.id.tv_join_party, true);
                    // 称绑定动画
                    bindLayerByTalkState(helper, item);

                } else {
                    bindChildClicks(helper, R.id.coupon_layout, R.id.iv_onekey_send, R.id.fragment_find_item_appface);
                    // onlyVideo 0 labels the button as a video call with the hello background. Any
                    // other value labels it as an audio call with the circle background.
                    helper.setText(R.id.call_coupon_title, item.getOnlyVideo() == 0 ? getContext().getResources().getString(R.string.input_panel_video_call) : getContext().getResources().getString(R.string.input_panel_audio_call))
                            .setGone(R.id.iv_onekey_send, true)
                            .setGone(R.id.coupon_layout, false)
                            .setBackgroundResource(R.id.coupon_layout, item.getOnlyVideo() == 0 ? R.drawable.btn_bg_hello_selector : R.drawable.btn_circle_bg_selector)
                            .setGone(R.id.tv_join_party, true);
                    // 称绑定动画
                    bindCouponAnimation(helper);
                }
                break;
        }
    }

    /**
     * Paints are built on first use and shared by all rows. A color matrix with saturation 1
     * leaves colors unchanged, while saturation 0 renders the layer in grayscale.
     */
    private Paint normalPaint;
    private Paint grayPaint;

    private Paint getGrayPaint() {
        if (grayPaint == null) {
            grayPaint = new Paint();
            ColorMatrix colorMatrix1 = new ColorMatrix();
            colorMatrix1.setSaturation(0);
            grayPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix1));
        }
        return grayPaint;
    }

    private Paint getNormalPaint() {
        if (normalPaint == null) {
            normalPaint = new Paint();
            ColorMatrix colorMatrix1 = new ColorMatrix();
            colorMatrix1.setSaturation(1);
            normalPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix1));
        }
        return normalPaint;
    }

    /**
     * 绑定优惠券动画
     */
    private void bindCouponAnimation(BaseViewHolder holder) {
        // Replays the small-to-big animation on the coupon button each time the row's view is
        // attached to the window. Detaching does nothing.
        View.OnAttachStateChangeListener couponListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (holder.getView(R.id.coupon_layout) != null) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_small_tobig);
                    holder.getView(R.id.coupon_layout).startAnimation(animation);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        };
        holder.itemView.addOnAttachStateChangeListener(couponListener);
        // Storing the listener as the tag lets the next convert on this holder find it and remove
        // it.
        holder.itemView.setTag(couponListener);
    }

    /**
     * 按聊天状态设置一键发送按钮的图层与动画
     */
    private void bindLayerByTalkState(BaseViewHolder holder, RecommendUser item) {
        // The same attach-time pop animation, here aimed at the one-key send button.
        View.OnAttachStateChangeListener couponListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (holder.getView(R.id.iv_onekey_send) != null) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_small_tobig);
                    holder.getView(R.id.iv_onekey_send).startAnimation(animation);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        };

        // isTalked "0" shows the button in full color and animates it on attach. "2" grays the
        // button and removes its click handler, so taps do nothing until the next bind sets the
        // handler again. Any other value keeps full color with no animation. The last two branches
        // clear the tag, so the next convert has nothing to remove.
        if ("0".equals(item.getIsTalked())) {
            // A hardware layer draws the button through the paint's color filter, which is how the
            // normal or gray look is applied.
            holder.getView(R.id.iv_onekey_send).setLayerType(View.LAYER_TYPE_HARDWARE, getNormalPaint());
            holder.itemView.addOnAttachStateChangeListener(couponListener);
            holder.itemView.setTag(couponListener);
        } else if ("2".equals(item.getIsTalked())) {
            // 关闭点击;
            holder.getView(R.id.iv_onekey_send).setLayerType(View.LAYER_TYPE_HARDWARE, getGrayPaint());
            holder.getView(R.id.iv_onekey_send).setOnClickListener(null);
            holder.itemView.setTag(null);
        } else {
            holder.getView(R.id.iv_onekey_send).setLayerType(View.LAYER_TYPE_HARDWARE, getNormalPaint());
            holder.itemView.setTag(null);
        }
    }

    /**
     * Routes clicks on these child views to the item-child click listener. It runs on every bind,
     * so a handler cleared for one row is set again when the holder is reused.
     */
    private void bindChildClicks(final BaseViewHolder helper, int... ids) {
        // Each listener reads the holder's adapter position at click time. It skips the click when
        // the position is NO_POSITION or no child click listener is set. It subtracts the header
        // count so the listener gets an index into the data list. Example: with one header, a tap
        // at adapter position 4 reports 3.
        for (int id : ids) {
            helper.getView(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = helper.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && getOnItemChildClickListener() != null) {
                        getOnItemChildClickListener().onItemChildClick(FindChildAdapter.this, v, position - getHeaderLayoutCount());
                    }
                }
            });
        }
    }
}
