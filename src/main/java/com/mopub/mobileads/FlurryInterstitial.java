/*
 * Adapts Flurry full-screen ads to MoPub's custom interstitial event in two phases.
 * loadInterstitial registers this object as Flurry's listener and fetches a FULLSCREEN ad into a
 * FrameLayout for the ad space. showInterstitial later displays it into that same container with
 * the saved context. Flurry callbacks become CustomEventInterstitialListener calls, and only the
 * video and web takeover types are accepted. The ad space starts as INTERSTITIAL_MAIN_VIEW, and a
 * server extra ad_space overrides it. showInterstitial therefore needs a prior loadInterstitial on
 * the same instance to have set mContext, mAdSpace and mFlurryAdView.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;

import java.util.Map;

public class FlurryInterstitial extends CustomEventInterstitial implements FlurryAdListener {
    private FrameLayout mFlurryAdView;
    private CustomEventInterstitialListener mInterstitialListener;
    private String mAdSpace;
    private Context mContext;
    private static final String DEFAULT_AD_SPACE = "INTERSTITIAL_MAIN_VIEW";

    public FlurryInterstitial() {
        mAdSpace = DEFAULT_AD_SPACE;
    }

    @Override
    public void loadInterstitial(Context context, CustomEventInterstitialListener interstitialListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mInterstitialListener = interstitialListener;
        mContext = context;
        // serverExtras is read without a null check, so it must be a map, though it may lack the
        // ad_space key. In that case the current space is kept.
        String passedAdSpace = serverExtras.get("ad_space");
        if (passedAdSpace != null) {
            mAdSpace = passedAdSpace;
        }

        mFlurryAdView = new FrameLayout(context);
        // Registered before fetchAd so that callbacks from this fetch reach this object.
        FlurryAds.setAdListener(this);

        //Interstitial ad
        FlurryAds.fetchAd(context, mAdSpace, mFlurryAdView, FlurryAdSize.FULLSCREEN);
    }

    /**
     * The ad fetched in loadInterstitial is displayed only now, when the app asks for it.
     */
    @Override
    protected void showInterstitial() {
        Log.d("MoPub", "showInterstitial() called");
        FlurryAds.displayAd(mContext, mAdSpace, mFlurryAdView);
    }
    
    @Override
    public void onInvalidate() {
        // Only unregisters the listener. Unlike FlurryBanner.onInvalidate, it leaves the
        // container's views in place. On an instance that never loaded, mFlurryAdView is null and
        // nothing happens.
        if (mFlurryAdView != null) {
            FlurryAds.setAdListener(null);
        }
    }

    @Override
    public void onAdClicked(String adSpaceName) {
        Log.d("MoPub", "Flurry interstitial clicked.");
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialClicked();
        }
    }

    /**
     * Where the banner reports opening as an expansion, here it is the interstitial being shown.
     */
    @Override
    public void onAdOpened(String adSpaceName) {
        Log.d("MoPub", "Flurry interstitial ad opened.");
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialShown();
        }
    }

    @Override
    public void spaceDidFailToReceiveAd(String adSpaceName) {
        Log.d("MoPub", "Flurry interstitial ad failed to load");
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
        }
    }

    @Override
    public void onRenderFailed(String adSpaceName) {
        Log.d("MoPub", "Flurry interstitial ad failed to render.");
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void onAdClosed(String adSpaceName) {
        Log.d("MoPub", "Flurry interstitial ad modal dismissed.");
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialDismissed();
        }
    }

    /**
     * A finished video is reported as a dismissal, the same as closing the modal.
     */
    @Override
    public void onVideoCompleted(String adSpace) {
        Log.d("MoPub", "Flurry interstitial ad video completed.");
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialDismissed();
        }
    }

    @Override
    public void onApplicationExit(String adSpace) {
        Log.d("MoPub", "Flurry interstitial application exited.");
        if (mInterstitialListener != null) {
            mInterstitialListener.onLeaveApplication();
        }
    }

    @Override
    public boolean shouldDisplayAd(String adSpaceName, FlurryAdType type) {
        // Any other type, such as WEB_BANNER, is refused and logged, the reverse of FlurryBanner's
        // check.
        if (type == FlurryAdType.VIDEO_TAKEOVER || type == FlurryAdType.WEB_TAKEOVER) {
            return true;
        } else {
            Log.e("MoPub", "Received wrong type of ad. Expected interstitial, got "
                    + type.name());
        }
        return false;
    }

    /**
     * Reports loaded; display waits for showInterstitial. Without a listener neither branch
     * reports anything.
     */
    @Override
    public void spaceDidReceiveAd(String adSpaceName) {
        // Every loadInterstitial assigns a new FrameLayout, so the null branch is reached only
        // when Flurry calls back to an instance on which no load has run.
        if (mFlurryAdView != null && mInterstitialListener != null) {
            Log.d("MoPub", "Flurry interstitial ad received.");
            mInterstitialListener.onInterstitialLoaded();
        } else if (mInterstitialListener != null) {
            Log.d("MoPub",
                    "Flurry interstitial ad received, but mFlurryAdView is null.");
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

}
