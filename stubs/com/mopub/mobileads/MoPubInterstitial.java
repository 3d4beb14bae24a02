// Stand-in for the MoPub ad service, not the real library: load runs the project's
// FlurryInterstitial custom event and passes its events on to the app's listener.
package com.mopub.mobileads;

import android.app.Activity;

import java.util.HashMap;

public class MoPubInterstitial {
    private final Activity mActivity;
    private InterstitialAdListener mListener;
    private CustomEventInterstitial mInterstitial;
    private boolean mReady;

    /** The ad unit id is not needed: the only line item is the Flurry custom event. */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        if (mInterstitial != null) {
            mInterstitial.onInvalidate();
        }
        mReady = false;
        mInterstitial = new FlurryInterstitial();
        mInterstitial.loadInterstitial(mActivity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() {
                mReady = true;
                if (mListener != null) {
                    mListener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }

            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                mReady = false;
                if (mListener != null) {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, errorCode);
                }
            }

            public void onInterstitialShown() {
                if (mListener != null) {
                    mListener.onInterstitialShown(MoPubInterstitial.this);
                }
            }

            public void onInterstitialClicked() {
                if (mListener != null) {
                    mListener.onInterstitialClicked(MoPubInterstitial.this);
                }
            }

            public void onInterstitialDismissed() {
                if (mListener != null) {
                    mListener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }

            public void onLeaveApplication() {
            }
        }, new HashMap<String, Object>(), new HashMap<String, String>());
    }

    public boolean isReady() {
        return mReady;
    }

    /** Shows the loaded interstitial; returns false when none is ready. */
    public boolean show() {
        if (!mReady || mInterstitial == null) {
            return false;
        }
        mInterstitial.showInterstitial();
        return true;
    }

    public void destroy() {
        if (mInterstitial != null) {
            mInterstitial.onInvalidate();
            mInterstitial = null;
        }
        mReady = false;
        mListener = null;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
