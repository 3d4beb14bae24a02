// Stand-in for the Flurry ad service, not the real library.
package com.flurry.android;

public enum FlurryAdSize {
    BANNER_BOTTOM, FULLSCREEN
}
