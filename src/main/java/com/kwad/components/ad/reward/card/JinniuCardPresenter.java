/*
 * Fills a product card on a reward screen and runs its timed animations. The constructor looks up
 * the card's views inside the given container, registers itself as the click listener for the card
 * root and the buy button, and in landscape sets the root's width from a dimension. bind copies
 * product data from the model's ad template into a CardData, fills the title, description, price,
 * label, coupon and button views, and then posts two delayed tasks on the root. After 3 seconds, a
 * height animation toward the full-card dimension runs while the buy button fades in. After 5
 * seconds, a light image sweeps across the button up to three times. onClick forwards root and
 * button clicks to the reward handler with different arguments.
 */
package com.kwad.components.ad.reward.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.kwad.components.ad.widget.KsPriceView;
import com.kwad.components.core.widget.KSCornerImageView;
import com.kwad.components.core.widget.KsLogoView;
import com.kwad.components.core.widget.KsStyledTextButton;
import com.kwad.sdk.R;
import com.kwad.sdk.core.imageloader.KSImageLoader;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdInfoUtils;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdProductInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.core.response.model.CouponInfo;
import com.kwad.sdk.utils.OrientationUtils;

public final class JinniuCardPresenter extends CardPresenterBase implements View.OnClickListener
{
    /**
     * The card root: it receives both delayed animation tasks and is one of the two clickable
     * views.
     */
    private ViewGroup rootView;
    private ViewGroup containerView;
    private KsLogoView logoView;
    private KSCornerImageView iconView;
    private TextView titleView;
    private TextView descView;
    private KsPriceView priceView;
    private TextView rightLabelView;       // 右上角的描述标签
    private KsStyledTextButton buyButton;  // 购买按钮
    private View couponLayout;             // 优惠券布局
    private TextView couponView;           // 优惠券额度
    private TextView couponPrefixView;     // 优惠券描述
    private ImageView lightSweepView;      // 购买按钮上的光扫过效果

    /**
     * Receives every click the card handles; it is set once in the constructor.
     */
    private com.kwad.components.ad.reward.RewardActionHandler rewardHandler;

    /**
     * Each view is looked up by id in container, so a missing id leaves that field null. Most
     * later uses check for null, but the root's context is read unconditionally below, so the root
     * id must be present.
     */
    public JinniuCardPresenter(com.kwad.components.ad.reward.RewardActionHandler handler, ViewGroup container, KsLogoView logoView)
    {
        this.rewardHandler = handler;
        this.logoView = logoView;
        this.containerView = container;

        // 金牛
        this.rootView = (ViewGroup)container.findViewById(R.id.ksad_reward_jinniu_root);
        this.iconView = (KSCornerImageView)container.findViewById(R.id.ksad_reward_jinniu_icon);
        this.titleView = (TextView)container.findViewById(R.id.ksad_reward_jinniu_title);
        this.descView = (TextView)container.findViewById(R.id.ksad_reward_jinniu_desc);
        this.priceView = (KsPriceView)container.findViewById(R.id.ksad_reward_jinniu_price);
        this.rightLabelView = (TextView)container.findViewById(R.id.ksad_reward_jinniu_right_label);
        this.buyButton = (KsStyledTextButton)container.findViewById(R.id.ksad_reward_jinniu_btn_buy);
        this.lightSweepView = (ImageView)container.findViewById(R.id.ksad_reward_jinniu_light_sweep);
        this.couponLayout = container.findViewById(R.id.ksad_reward_jinniu_coupon_layout);
        this.couponView = (TextView)container.findViewById(R.id.ksad_reward_jinniu_coupon);
        this.couponPrefixView = (TextView)container.findViewById(R.id.ksad_reward_jinniu_coupon_prefix);

        if (null != rootView) {
            this.rootView.setOnClickListener(this);
        }
        if (null != buyButton) {
            this.buyButton.setOnClickListener(this);
        }

        // In portrait the inflated width is kept. In landscape the width is replaced with a fixed
        // dimension, but only when the root has FrameLayout params; any other params type is left
        // unchanged.
        Context context = this.rootView.getContext();
        if (!OrientationUtils.isPortrait(context)) {
            ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) params;
                flParams.width = context.getResources().getDimensionPixelSize(R.dimen.ksad_reward_follow_card_width_horizontal);
                rootView.setLayoutParams(flParams);
            }
        }
    }

    // 光效从左向右扫过购买按钮
    private Animator createLightSweepAnimator(float width, View sweepView)
    {
        // Returns null when the sweep view is absent or not yet laid out (width 0), so callers
        // must check. Otherwise translationX moves from its current value to the sweep width
        // dimension plus the button width; for example, 40 plus 300 gives 340, carrying the image
        // past the button's right edge.
        if (sweepView != null && sweepView.getWidth() > 0) {
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(sweepView, "translationX",
                    sweepView.getResources().getDimension(R.dimen.ksad_jinniu_light_sweep_width) + width)
                    .setDuration(1000L);
            moveAnimator.setInterpolator(PathInterpolatorCompat.create(0.42F, 0.0F, 1.0F, 1.0F));
            // Animating alpha from 1 to 1 shows no change; it adds a one-second hold after the
            // move, so each pass of the set lasts two seconds.
            ObjectAnimator holdAnimator = ObjectAnimator.ofFloat(sweepView, "alpha", 1.0F, 1.0F).setDuration(1000L);
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(moveAnimator, holdAnimator);
            return set;
        }
        return null;
    }

    // 卡片展开到完整高度，同时购买按钮淡入
    private Animator createExpandAnimator(final View card, View button, final View logo)
    {
        // Reads the measured height, so this must run after layout; with height 0 or no layout
        // params it returns null and nothing animates.
        final int height = card.getHeight();
        if (height > 0 && card.getLayoutParams() != null) {
            Interpolator interpolator = PathInterpolatorCompat.create(0.51F, 0.0F, 0.67F, 1.0F);
            // Animates from the current height to the full-card dimension over 500 ms.
            ValueAnimator heightAnimator = ValueAnimator.ofInt(height,
                    card.getResources().getDimensionPixelSize(R.dimen.ksad_reward_jinniu_card_height_full))
                    .setDuration(500L);
            heightAnimator.setInterpolator(interpolator);
            // The update listener writes each animated value into the card's height and the logo's
            // margin. It is attached only in portrait and only when the logo has margin params.
            if (OrientationUtils.isPortrait(card.getContext()) && logo != null
                    && logo.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams logoParams = (ViewGroup.MarginLayoutParams) logo.getLayoutParams();
                final int bottomMargin = logoParams.bottomMargin;
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        // logo 随卡片高度一起上移
                        logoParams.bottomMargin = bottomMargin + value - height;
                        // The logo's bottom margin grows by the same amount as the card height.
                        // For example, a starting height of 200, a margin of 16 and an animated
                        // value of 260 give 16 + 260 - 200 = 76.
                        logo.setLayoutParams(logoParams);
                        ViewGroup.LayoutParams cardParams = card.getLayoutParams();
                        cardParams.height = value;
                        card.setLayoutParams(cardParams);
                    }
                });
            }
            AnimatorSet buttonSet = new AnimatorSet();
            // The button stays at alpha 0 for 200 ms and then fades to 1 over 300 ms, so its
            // sequence ends together with the 500 ms height animation.
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(button, "alpha", 0.0F, 0.0F).setDuration(200L);
            Interpolator fadeInterpolator = PathInterpolatorCompat.create(0.86F, 0.0F, 0.83F, 1.0F);
            Animator fadeInAnimator = ObjectAnimator.ofFloat(button, "alpha", 0.0F, 1.0F).setDuration(300L);
            fadeInAnimator.setInterpolator(fadeInterpolator);
            buttonSet.playSequentially(hideAnimator, fadeInAnimator);
            AnimatorSet set = new AnimatorSet();
            // Starts the height animation and the button sequence at the same moment.
            set.playTogether(heightAnimator, buttonSet);
            return set;
        }
        return null;
    }

    @Override
    public final ViewGroup getRootView()
    {
        return rootView;
    }

    /**
     * super.bind runs even for a null model; everything after the null check needs a model.
     * Product info from the template's ad info is copied into a new CardData, which then drives
     * every view update below.
     */
    @Override
    public final void bind(CardModel model)
    {
        super.bind(model);

        if (model == null) return;

        AdInfo info = AdInfoHelper.getAdInfo(model.getAdTemplate());
        AdProductInfo productInfo = AdInfoUtils.getProductInfo(info);

        CardData data = new CardData();
        data.name = productInfo.getName();
        // An empty or null product name falls back to the ad title.
        if (TextUtils.isEmpty(data.name))
        {
            data.name = AdInfoUtils.getTitle(info);
        }
        data.buttonText = AdInfoUtils.getActionButtonText(info);
        data.iconUrl = productInfo.getIcon();
        data.desc = AdInfoUtils.getDescription(info);
        data.price = productInfo.getPrice();
        data.originPrice = productInfo.getOriginPrice();
        data.volume = productInfo.getVolume();
        data.rating = productInfo.getRating();

        // Only the first coupon is used, and only when the coupon list is not empty. Otherwise
        // coupon and couponPrefix stay null, which later hides the coupon layout.
        if (!productInfo.isCouponListEmpty()) {
            CouponInfo couponInfo = productInfo.getFirstCouponList();
            if (null != couponInfo) {
                data.coupon = CouponInfo.jinniuFormatCoupon(couponInfo);
                data.couponPrefix = couponInfo.getFormattedJinniuPrefix();
            }
        }

        AdTemplate template = model.getAdTemplate();
        KSImageLoader.loadAppIcon(iconView, data.iconUrl, template, 4);

        if (titleView != null)
        {
            titleView.setText(data.name);
        }
        if (descView != null)
        {
            descView.setText(data.desc);
        }

        if (priceView != null)
        {
            // The price and the origin price share one text size taken from the origin-size
            // dimension, but only the origin price gets the dedicated color.
            Resources resources = priceView.getResources();
            // 通过调用resource去获取字体大小和颜色
            int textSize = resources.getDimensionPixelSize(R.dimen.ksad_reward_jinniu_end_origin_text_size);
            int textColor = priceView.getResources().getColor(R.color.ksad_jinniu_end_origin_color);

            priceView.getConfig()
                    .setPriceTextSize(textSize)
                    .setOriginPriceTextSize(textSize)
                    .setOriginPriceTextColor(textColor);

            priceView.setPrice(data.price, data.originPrice, true);
        }

        if (rightLabelView != null)
        {
            // Label priority is sales volume if non-empty, then rating, and otherwise the label is
            // hidden.
            if (!TextUtils.isEmpty(data.getVolume())) {
                rightLabelView.setText(data.getVolume());
            } else if (!TextUtils.isEmpty(data.getRating())) {
                rightLabelView.setText(data.getRating());
            } else {
                rightLabelView.setVisibility(View.GONE);
            }
        }

        // Coupon text and button text are set only when non-empty; otherwise the text already in
        // the layout stays.
        if (couponView != null && !TextUtils.isEmpty(data.getCoupon()))
        {
            couponView.setText(data.getCoupon());
        }

        if (buyButton != null && !TextUtils.isEmpty(data.getButtonText()))
        {
            buyButton.setText(data.getButtonText());
        }

        // 未获得优惠券的时候，隐藏优惠券
        int couponVisible = View.GONE;
        // The coupon layout is shown when coupon text is present and hidden when it is empty or
        // null.
        if (!TextUtils.isEmpty(data.getCoupon())) {
            couponVisible = View.VISIBLE;
        } else {
            couponVisible = View.GONE;
        }
        if (null != couponLayout) {
            couponLayout.setVisibility(couponVisible);
        }
        if (null != couponPrefixView && !TextUtils.isEmpty(data.getCouponPrefix())) {
            couponPrefixView.setText(data.getCouponPrefix());
        }

        if (null != rootView) {
            // Delayed by 3 seconds because createExpandAnimator needs a measured height. If the
            // card still has none, it returns null and nothing starts.
            rootView.postDelayed(new Runnable() {
                                     @Override
                                     public void run()
                                     {
                                         final Animator movePanel = createExpandAnimator(rootView,
                                                 buyButton,
                                                 logoView);
                                         if (null != movePanel) {
                                             movePanel.start();
                                         }
                                     }
                                 }, 3000
            );
            
            // 5s 后开始扫光，结束后重播，共播放 3 次
            final int START_DELAY = 5000;
            // Each call to bind posts its own pair of delayed tasks on the root.
            rootView.postDelayed(new Runnable() {
                 @Override
                 public void run()
                 {
                     if (null == buyButton) {
                         return;
                     }
                     // An unmeasured button ends this task without retrying, so no sweep plays for
                     // this bind.
                     if (0 == buyButton.getWidth()) {
                         return; // 还没有更新控件 size
                     }
                     // The button's measured width sets how far the sweep image travels.
                     final float width = buyButton.getWidth();
                     final Animator animator = createLightSweepAnimator(width,
                             lightSweepView);

                     if (animator != null) {
                         AnimatorListenerAdapter al = new AnimatorListenerAdapter() {
                                 // playCount numbers the passes. The first start is pass 1; when
                                 // it ends, 1 < 3, so the animation restarts and the count becomes
                                 // 2; the next end makes it 3; the third end returns, giving three
                                 // passes in total.
                                 private int playCount = 1;
                                 @Override
                                 public void onAnimationEnd(Animator animation) {
                                     super.onAnimationEnd(animation);
                                     if (playCount >= 3) {
                                         return;
                                     }
                                     animator.start();
                                     ++playCount;
                                 }
                             };

                         // The listener is added before the first start so that the first pass's
                         // end is counted.
                         animator.addListener(al);
                         animator.start();
                     }
                 }
             }, START_DELAY
             );
        }
    }

    /**
     * Holds the text and icon URL that bind extracts. Fields left unfilled stay null, and the
     * TextUtils.isEmpty checks treat null as empty.
     */
    static final class CardData {
        String iconUrl;
        String name;
        String desc;
        String price;
        String originPrice;
        String coupon;          // 优惠券额度
        String couponPrefix;    // 优惠券描述
        String buttonText;
        String volume;          // 销量
        String rating;

        public final String getCoupon() {
            return coupon;
        }

        public final String getButtonText() {
            return buttonText;
        }

        public final String getVolume() {
            return volume;
        }

        public final String getRating() {
            return rating;
        }

        public final String getCouponPrefix() { return couponPrefix; }
    }

    /**
     * Compares the clicked view with the stored root and buy button, which pass different argument
     * pairs to handleClick; clicks from any other view are ignored.
     */
    @Override
    public final void onClick(View view)
    {
        if (view.equals(rootView)) {
            rewardHandler.handleClick(view.getContext(), 118, 2);
        } else if (view.equals(buyButton)) {
            rewardHandler.handleClick(view.getContext(), 1, 1);
        }
    }
}
