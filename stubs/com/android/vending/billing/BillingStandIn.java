// Stand-in for the Google Play billing service, not the real store: nothing is ever bought by
// itself; a SKU is owned only after own(sku) is called.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class BillingStandIn extends IInAppBillingService.Stub {
    private final Context mContext;
    private final Set<String> mOwned = new LinkedHashSet<String>();
    private String mLastSku;
    private String mLastPayload;

    public BillingStandIn(Context context) {
        mContext = context;
    }

    /** Records sku as bought, as if the user had paid for it. */
    public void own(String sku) {
        mOwned.add(sku);
    }

    public boolean owns(String sku) {
        return mOwned.contains(sku);
    }

    public String getLastSku() {
        return mLastSku;
    }

    public String getLastPayload() {
        return mLastPayload;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned));
        return result;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        mLastSku = sku;
        mLastPayload = developerPayload;
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(mContext, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** The result Intent the store would return for the last getBuyIntent call. */
    public Intent purchaseResult() {
        return purchaseResult(mLastSku, mLastPayload);
    }

    /** The result Intent the store would return for a purchase of sku; it does not own sku. */
    public Intent purchaseResult(String sku, String developerPayload) {
        JSONObject data = new JSONObject();
        try {
            data.put("productId", sku);
            data.put("purchaseState", 0);
            data.put("developerPayload", developerPayload);
            data.put("purchaseToken", "inapp:" + mContext.getPackageName() + ":" + sku);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data.toString());
    }

    /** Accepts a purchase token ending in ":sku" (as purchaseResult makes) or a bare sku. */
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String sku = purchaseToken.substring(purchaseToken.lastIndexOf(':') + 1);
        mOwned.remove(sku);
        return 0;
    }
}
