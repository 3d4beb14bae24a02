// Stand-in for the MoPub ad service, not the real library: loadAd runs the project's FlurryBanner
// custom event, as mediation would for a Flurry line item, and shows its banner inside this view.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

public class MoPubView extends FrameLayout {
    private String mAdUnitId;
    private CustomEventBanner mBanner;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd() {
        if (mBanner != null) {
            mBanner.onInvalidate();
        }
        mBanner = new FlurryBanner();
        mBanner.loadBanner(getContext(), new CustomEventBanner.CustomEventBannerListener() {
            public void onBannerLoaded(View bannerView) {
                removeAllViews();
                addView(bannerView);
            }

            public void onBannerFailed(MoPubErrorCode errorCode) {
                Log.d("MoPub", "Banner for " + mAdUnitId + " failed: " + errorCode);
            }

            public void onBannerClicked() {
            }

            public void onBannerExpanded() {
            }

            public void onBannerCollapsed() {
            }

            public void onLeaveApplication() {
            }
        }, new HashMap<String, Object>(), new HashMap<String, String>());
    }

    public void destroy() {
        if (mBanner != null) {
            mBanner.onInvalidate();
            mBanner = null;
        }
        removeAllViews();
    }
}
