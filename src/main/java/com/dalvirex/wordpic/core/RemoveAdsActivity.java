/*
 * Has no layout of its own. onCreate starts the ad-removal purchase right away with request code
 * 1001 and passes along the string extra com.mopub.intent.extra.AD_CLICK_DATA from the launching
 * intent, which is null when absent. onActivityResult records a successful purchase without a
 * listener and then finishes for any request or result code.
 */
package com.dalvirex.wordpic.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalvirex.wordpic.core.comm.AdRemovalHelper;

/**
 * Activity that just starts the ad removal process and finishes once it returns.
 */
public class RemoveAdsActivity extends Activity {

    private static final int REQUEST_CODE_PURCHASE_REMOVE_ADS = 1001;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
                AdRemovalHelper adRemovalHelper = AdRemovalHelper.getInstance(this);
                adRemovalHelper.initiateRemoveAdsPurchase(this,
                        getIntent().getStringExtra("com.mopub.intent.extra.AD_CLICK_DATA"), REQUEST_CODE_PURCHASE_REMOVE_ADS);
        } catch (Exception e) {
            // Failures to start the purchase show a long toast with the message written inline
            // rather than from resources.
            Toast.makeText(this, "Could not initiate ad removal process, please try again later.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PURCHASE_REMOVE_ADS) {
            if (resultCode == Activity.RESULT_OK) {
                // Passes a null listener; this activity has no view to update after a purchase.
                AdRemovalHelper.getInstance(this).processPurchaseResult(data, null);
            }
        }
        finish();
    }
}
