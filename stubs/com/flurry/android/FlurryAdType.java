// Stand-in for the Flurry ad service, not the real library.
package com.flurry.android;

public enum FlurryAdType {
    WEB_BANNER, VIDEO_TAKEOVER, WEB_TAKEOVER
}
