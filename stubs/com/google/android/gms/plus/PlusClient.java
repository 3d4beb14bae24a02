// Stand-in for the Google+ sign-in service, not the real library: there are no Play services
// here, so every connect reports SERVICE_MISSING to the failure listener.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {
    private final OnConnectionFailedListener mFailedListener;

    PlusClient(OnConnectionFailedListener failedListener) {
        mFailedListener = failedListener;
    }

    public void connect() {
        if (mFailedListener != null) {
            mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    /** Never connected, so there is nothing to close. */
    public void disconnect() {
    }

    public static class Builder {
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mFailedListener = failedListener;
        }

        public Builder clearScopes() {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(mFailedListener);
        }
    }
}
