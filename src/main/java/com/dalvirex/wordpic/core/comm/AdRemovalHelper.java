/*
 * Tracks whether the user has bought the in-app product that removes ads. The answer is cached as
 * the string "true" or "false" in the default shared preferences, and the billing service's list
 * of owned items is consulted when nothing is cached. The billing service must be supplied through
 * setInAppBillingService before any call that uses it. A purchase starts with
 * initiateRemoveAdsPurchase, which sends a per-instance random token as payload, and
 * processPurchaseResult accepts the returned purchase only when that token comes back. Listeners
 * are told only when ads are found removed.
 */
package com.dalvirex.wordpic.core.comm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.flurry.android.FlurryAgent;
import com.dalvirex.wordpic.core.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdRemovalHelper {
	private static final String SKU_REMOVE_ADS = "remove.ads";
	private static final String KEY_REMOVED_ADS = "KEY_REMOVED_ADS";
	/**
	 * Single shared instance; the context from the first getInstance call is kept, and later
	 * callers' contexts are ignored.
	 */
	private static AdRemovalHelper _instance = null;

	private Context context = null;
	private IInAppBillingService mService;
	private SharedPreferences prefs;
	/**
	 * Payload for getBuyIntent, made of the current time in milliseconds followed by a random
	 * long. It exists only in memory for this instance.
	 */
	private String randomToken = String.valueOf(System.currentTimeMillis()) + String.valueOf((new SecureRandom()).nextLong());
	
	public static AdRemovalHelper getInstance(Context context) {
		if (_instance == null) {
			_instance = new AdRemovalHelper(context);
		}
		return _instance;
	}
	
	private AdRemovalHelper(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void setInAppBillingService(IInAppBillingService mService) {
		this.mService = mService;
	}

	/**
	 * @return true if the user has already removed ads
	 */
	public boolean checkPurchasePreference(AdRemovalListener listener) {
		String hasRemovedAdsPref = prefs.getString(KEY_REMOVED_ADS, "");
		boolean hasRemovedAds = false;
		// An empty preference means no answer was ever stored, so only then is the billing service
		// asked, and that call stores what it finds. A stored "false" returns false without asking
		// again.
		if (hasRemovedAdsPref.equals("") && mService != null) {
			hasRemovedAds = checkAlreadyPurchased(listener);
		} else if (hasRemovedAdsPref.equals("true")) {
			if (listener != null) {
				listener.onAdRemoval();
			}
			hasRemovedAds = true;
		}
		return hasRemovedAds;
	}
	
	
	/**
	 * @return true if the user has already removed ads
	 */
	public boolean checkAlreadyPurchased(AdRemovalListener listener) {
		Bundle ownedItems;
		if (mService != null) {
			//Check if this purchase was already made
			try {
				ownedItems = mService.getPurchases(3, context.getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
		        // Only response code 0 is read as success; any other code returns false and leaves
		        // the preference as it was.
		        if (response == 0) {
		        	ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		        	boolean hasRemovedAds = ownedSkus.contains(SKU_REMOVE_ADS);
		        	setHasRemovedAds(hasRemovedAds, listener);
		        	
		        	return hasRemovedAds;
		        }
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public boolean hasRemovedAds() {
		return prefs.getString(KEY_REMOVED_ADS, "").equals("true");
	}
	
	public void setHasRemovedAds(boolean hasRemovedAds, AdRemovalListener listener) {
		// false is written as "false" rather than removed, so later checks stop querying the
		// billing service.
		prefs.edit().putString(KEY_REMOVED_ADS, String.valueOf(hasRemovedAds)).commit();
		if (hasRemovedAds && listener != null) {
			listener.onAdRemoval();
		}
	}
	
	public void initiateRemoveAdsPurchase(Activity activity, String ctaVariant, int requestCode) throws RemoteException, IntentSender.SendIntentException {
		trackAdPurchaseLaunch(activity.getLocalClassName(), ctaVariant);
		String pn = context.getPackageName();
		Bundle buyIntentBundle = mService.getBuyIntent(3, pn, SKU_REMOVE_ADS, "inapp", randomToken);
		
		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		// The purchase result goes to the activity's onActivityResult under requestCode, and its
		// data Intent is what processPurchaseResult reads.
		activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
	}
	
	
	public void processPurchaseResult(Intent data, AdRemovalListener listener) {
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		try {
			JSONObject purchase = new JSONObject(purchaseData);
			String developerPayload = purchase.getString("developerPayload");
			// A payload that differs from this instance's token is ignored without notice. An
			// absent extra, bad JSON or a missing field lands in the catch, which shows a toast
			// and reports to Flurry.
			if (developerPayload.equals(randomToken)) {
				setHasRemovedAds(true, listener);
			}
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.text_purchase_error), Toast.LENGTH_LONG).show();
			FlurryAgent.onError("001", "In-app purchase failed.", e);
		}
	}
	
	public void consumeTestProduct() {
		if ("remove.ads".equals("android.test.purchased")) {
			String token = "inapp:" + context.getPackageName() + ":" + SKU_REMOVE_ADS;
			try {
				mService.consumePurchase(3, context.getPackageName(), token);
				Toast.makeText(context, "Consumed product", Toast.LENGTH_LONG).show();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			setHasRemovedAds(false, null);
		}
	}
	
	private void trackAdPurchaseLaunch(String activityName, String ctaVariant) {
		Map<String,String> flurryArgs = new HashMap<String,String>();
		flurryArgs.put("Source", activityName);
		if (ctaVariant != null) {
			flurryArgs.put("Variant", ctaVariant);
		}

		FlurryAgent.logEvent("Remove_Ads_Initiated", flurryArgs);
	}
	
	
	public interface AdRemovalListener {
		public void onAdRemoval();
	}
}
