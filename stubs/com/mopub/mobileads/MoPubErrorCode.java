// Stand-in for the MoPub ad service, not the real library.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, INTERNAL_ERROR
}
