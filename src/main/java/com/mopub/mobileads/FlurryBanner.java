/*
 * Adapts Flurry banner ads to MoPub's custom banner event. loadBanner creates a FrameLayout,
 * registers this object as Flurry's ad listener and fetches a bottom banner for the ad space. The
 * Flurry callbacks are then translated into CustomEventBannerListener calls. The ad space starts
 * as BANNER_MAIN_VIEW and is replaced by the server extra ad_space when present. On receipt the
 * container is reported as loaded and the ad is displayed into it, and onInvalidate unregisters
 * the listener and empties the container.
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

public class FlurryBanner extends CustomEventBanner implements FlurryAdListener {
    private FrameLayout mFlurryAdView;
    private CustomEventBannerListener mBannerListener;
    private String mAdSpace;
    private Context mContext;
    private static final String DEFAULT_AD_SPACE = "BANNER_MAIN_VIEW";
    
    public FlurryBanner() {
        mAdSpace = DEFAULT_AD_SPACE;
    }
    
    @Override
    public void loadBanner(Context context, CustomEventBannerListener bannerListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = bannerListener;
        mContext = context;
        // A null context fails at once with INTERNAL_ERROR. Only the listener and context have
        // been stored, so mFlurryAdView stays null.
        if (mContext == null) {
            if (mBannerListener != null) {
                mBannerListener
                        .onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
            return;
        }
        
        // serverExtras is read without a null check, so it must be a map, possibly empty. A
        // missing key keeps the current space, which is the default on a fresh instance.
        String passedAdSpace = serverExtras.get("ad_space");
        if (passedAdSpace != null) {
            mAdSpace = passedAdSpace;
        }
        
        mFlurryAdView = new FrameLayout(context);
        // Registered before fetchAd so that callbacks from this fetch reach this object.
        FlurryAds.setAdListener(this);

        //Banner ad
        FlurryAds.fetchAd(context, mAdSpace, mFlurryAdView, FlurryAdSize.BANNER_BOTTOM);
        
    }

    /**
     * mFlurryAdView is set only once a load got past the context check, so only an instance that
     * registered itself clears the listener and takes its ad out of the container.
     */
    @Override
    public void onInvalidate() {
        if (mFlurryAdView != null) {
            FlurryAds.setAdListener(null);
            mFlurryAdView.removeAllViews();
        }
    }
    
    @Override
    public void onAdClicked(String adSpaceName) {
        Log.d("MoPub", "Flurry banner ad clicked.");
        if (mBannerListener != null) {
            mBannerListener.onBannerClicked();
        }
    }

    @Override
    public void onAdOpened(String adSpaceName) {
        Log.d("MoPub", "Flurry banner ad opened.");
        if (mBannerListener != null) {
            mBannerListener.onBannerExpanded();
        }
    }

    @Override
    public void spaceDidFailToReceiveAd(String adSpaceName) {
        Log.d("MoPub", "Flurry banner ad failed to load");
        if (mBannerListener != null) {
            mBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
        }
    }

    @Override
    public void onRenderFailed(String adSpaceName) {
        Log.d("MoPub", "Flurry banner ad failed to render.");
        if (mBannerListener != null) {
            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void onAdClosed(String adSpaceName) {
        Log.d("MoPub", "Flurry banner ad modal dismissed.");
        if (mBannerListener != null) {
            mBannerListener.onBannerCollapsed();
        }
    }

    @Override
    public void onVideoCompleted(String adSpace) {
        Log.d("MoPub", "Flurry banner ad video completed.");
        if (mBannerListener != null) {
            mBannerListener.onBannerCollapsed();
        }
    }

    @Override
    public void onApplicationExit(String adSpace) {
        Log.d("MoPub", "Flurry banner application exited.");
        if (mBannerListener != null) {
            mBannerListener.onLeaveApplication();
        }
    }

    @Override
    public boolean shouldDisplayAd(String adSpaceName, FlurryAdType type) {
        // Any other type, such as a takeover, is refused and logged. FlurryInterstitial accepts
        // exactly the takeover types instead.
        if (type == FlurryAdType.WEB_BANNER) {
            return true;
        } else {
            Log.e("MoPub", "Received wrong type of ad. Expected WEB_BANNER, got " + type.name());
        }
        return false;
    }

    @Override
    public void spaceDidReceiveAd(String adSpaceName) {
        // onBannerLoaded runs before displayAd, so MoPub holds the container before Flurry draws
        // into it. Without a listener neither branch reports anything.
        if (mFlurryAdView != null && mBannerListener != null) {
            Log.d("MoPub", "Flurry banner ad received.");
            mBannerListener.onBannerLoaded(mFlurryAdView);
            FlurryAds.displayAd(mContext, mAdSpace, mFlurryAdView);
        } else if (mBannerListener != null) {
            Log.d("MoPub", "Flurry banner ad received, but mFlurryAdView is null.");
            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

}
