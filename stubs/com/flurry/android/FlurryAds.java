// Stand-in for the Flurry ad service, not the real library: every fetch is filled at once and a
// displayed ad is a plain TextView saying "Ad".
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAds {
    private static FlurryAdListener sListener;
    private static final Map<String, FlurryAdSize> sSizes = new HashMap<String, FlurryAdSize>();

    private FlurryAds() {
    }

    /** Only the listener set last is told about fetches and displays. */
    public static void setAdListener(FlurryAdListener listener) {
        sListener = listener;
    }

    /** Remembers the size of the ad space and reports it filled to the current listener. */
    public static void fetchAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size) {
        FlurryAdListener listener = sListener;
        sSizes.put(adSpace, size);
        if (listener != null) {
            listener.spaceDidReceiveAd(adSpace);
        }
    }

    /** Shows an ad fetched before for this ad space, if the current listener accepts its type. */
    public static void displayAd(Context context, String adSpace, ViewGroup container) {
        FlurryAdListener listener = sListener;
        FlurryAdSize size = sSizes.get(adSpace);
        if (listener == null || size == null) {
            return;
        }
        FlurryAdType type = size == FlurryAdSize.FULLSCREEN ? FlurryAdType.WEB_TAKEOVER : FlurryAdType.WEB_BANNER;
        if (!listener.shouldDisplayAd(adSpace, type)) {
            return;
        }
        TextView ad = new TextView(container.getContext());
        ad.setText("Ad");
        container.addView(ad);
        if (size == FlurryAdSize.FULLSCREEN) {
            listener.onAdOpened(adSpace);
        }
    }
}
