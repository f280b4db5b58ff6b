/*
 * A CardView container that holds one ad view at a time and reports impressions to a listener. The
 * impression callback fires in three cases: the card attaches to a window while visible; the card
 * or an ancestor becomes visible while the card itself is visible; or a render happens while the
 * card is already attached and visible. When the card is not yet showing and an Activity is given,
 * the render methods add it at the bottom of that Activity's content. destroy only drops the
 * listener, and removeSelfFromActivity detaches the card on the UI thread.
 */
package com.minovik.common.admore.api;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.minovik.common.admore.listener.ImpressionEventListener;
import com.minovik.common.core.utils.Utils;

public class AMNativeAdView extends CardView {
    private static final String TAG = "AMNativeAdView";

    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow; the render methods read it to
     * choose between reporting an impression now and placing the card into an Activity.
     */
    private boolean mIsInWindow;

    private View mAdView;
    private ImpressionEventListener mImpressionEventListener;

    public AMNativeAdView(@NonNull Context context) {
        super(context);
    }

    public AMNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AMNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsInWindow = true;
        if (getVisibility() == VISIBLE) {
            callbackImpression();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsInWindow = false;
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility argument belongs to changedView, which may be an ancestor, so the card's
        // own visibility is checked as well before reporting.
        if (visibility == VISIBLE && getVisibility() == VISIBLE) {
            callbackImpression();
        }
    }

    private void callbackImpression() {
        if (mImpressionEventListener != null) {
            mImpressionEventListener.onImpression();
        }
    }

    /**
     * Attach and visibility events still run after this but report nothing until a later render
     * sets a new listener; the card stays in its parent.
     */
    public void destroy() {
        mImpressionEventListener = null;
    }

    public boolean isAttachInWindow() {
        return mIsInWindow;
    }

    public void removeSelfFromActivity() {

        // Parent lookup and removal go through Utils.runOnUiThread because view-tree changes
        // belong on the UI thread; a card with no parent is left as is.
        Utils.runOnUiThread(() -> {
            ViewGroup rootView = null;
            try {
                rootView = (ViewGroup) this.getParent();
                if (rootView != null) {
                    rootView.removeView(AMNativeAdView.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    public void renderBannerAdToActivity(@Nullable Activity activity, int showPosition, View adView, ImpressionEventListener listener) {
        if (this.mAdView != null) {
            // if has rendered, remove the current adview
            this.removeView(mAdView);
        }
        mAdView = adView;
        mImpressionEventListener = listener;
        this.addView(mAdView);

        // When the card is already attached and visible, the impression is reported at once.
        // Otherwise the card is placed into the Activity, and the impression arrives later through
        // onAttachedToWindow.
        if (mIsInWindow && getVisibility() == VISIBLE) {
            callbackImpression();
        } else {
            if (activity != null) {
                Utils.runOnUiThread(()->{
                    DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
                    int screenWidth = outMetrics.widthPixels;
                    int screenHeight = outMetrics.heightPixels;
                    int adViewWidth = mAdView.getWidth();
                    int adViewHeight = mAdView.getHeight();

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The card spans the content width and sits at the bottom; addContentView adds
                    // it alongside the Activity's existing layout.
                    params.gravity = Gravity.BOTTOM;
                    // A card already placed (not yet attached, or hidden) is not added again.
                    if (getParent() == null) {
                        activity.addContentView(this, params);
                    }
                });
            }
        }
    }

    public void renderNativeAdToActivity(@Nullable Activity activity, int showPosition, View adView, ImpressionEventListener listener) {
        if (this.mAdView != null) {
            // if has rendered, remove the current adview
            this.removeView(mAdView);
        }
        mAdView = adView;
        mImpressionEventListener = listener;

        // Only showPosition 2 gives the ad view margins of 10 on the sides and 5 on top and
        // bottom, each passed through Utils.dip2px; any other value adds it with default layout
        // params.
        if (showPosition == 2) {
            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            adParams.setMargins(Utils.dip2px(10), Utils.dip2px(5), Utils.dip2px(10), Utils.dip2px(5));
            this.addView(mAdView, adParams);
        } else {
            this.addView(mAdView);
        }
        if (mIsInWindow && getVisibility() == VISIBLE) {
            callbackImpression();
        } else {
            if (activity != null) {

                Utils.runOnUiThread(()->{
                    DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
                    int screenWidth = outMetrics.widthPixels;
                    int screenHeight = outMetrics.heightPixels;
                    int adViewWidth = mAdView.getWidth();
                    int adViewHeight = mAdView.getHeight();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM;

                    // Native placement uses side and bottom margins of 10 with no top margin, a
                    // corner radius of 20, and card elevation 5 with a maximum of 8, unlike the
                    // plain banner placement.
                    params.setMargins(Utils.dip2px(10), Utils.dip2px(0), Utils.dip2px(10), Utils.dip2px(10));
                    this.setRadius(20);

                    // A card already placed (not yet attached, or hidden) is not added again.
                    if (getParent() == null) {
                        activity.addContentView(this, params);
                    }
                    this.setCardElevation(5);
                    this.setMaxCardElevation(8);

                });
            }
        }
    }
}
