// Stand-in for the Flurry ad service, not the real library.
package com.flurry.android;

public interface FlurryAdListener {
    void onAdClicked(String adSpace);

    void onAdOpened(String adSpace);

    void onAdClosed(String adSpace);

    void onApplicationExit(String adSpace);

    void onRenderFailed(String adSpace);

    void onVideoCompleted(String adSpace);

    void spaceDidFailToReceiveAd(String adSpace);

    void spaceDidReceiveAd(String adSpace);

    boolean shouldDisplayAd(String adSpace, FlurryAdType type);
}
