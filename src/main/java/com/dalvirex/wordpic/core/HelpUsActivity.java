/*
 * Screen offering three ways to support the app: a rate button that opens the store listing for
 * this package, a Google +1 button, and a button that buys ad removal. The PlusClient built in
 * onCreate connects in onStart and disconnects in onStop, and onResume re-initializes the +1
 * button with it. Purchases go through the shared AdRemovalHelper. The flow starts with request
 * code 1001, its result comes back in onActivityResult, and the helper reports success through
 * onAdRemoval, which hides the remove-ads button. A Flurry session is opened and closed alongside
 * the client.
 */
package com.dalvirex.wordpic.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.dalvirex.wordpic.core.comm.AdRemovalHelper;

public class HelpUsActivity extends SherlockActivity implements GooglePlayServicesClient.ConnectionCallbacks,
    GooglePlayServicesClient.OnConnectionFailedListener, AdRemovalHelper.AdRemovalListener {
    
    /**
     * Request code handed to the +1 button in onResume. It differs from the purchase code, so
     * onActivityResult can tell the two results apart.
     */
    private static final int PLUS_ONE_REQUEST_CODE = 0;

    private PlusClient mPlusClient;
    private PlusOneButton mPlusOneButton;
    private Button removeAdsButton;
    /**
     * Same value as in PreferencesActivity and RemoveAdsActivity. Results return only to the
     * activity that started the request, so sharing the number causes no clash.
     */
    private static final int REQUEST_CODE_PURCHASE_REMOVE_ADS = 1001;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // inflate the custom action bar
        View customView = LayoutInflater.from(this).inflate(R.layout.action_bar_simple, null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(customView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        
        setContentView(R.layout.help_us);
        // The activity serves as context, connection callback and failure listener, and
        // clearScopes leaves the client with no scopes.
        mPlusClient = new PlusClient.Builder(this, this, this).clearScopes().build();
        mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        // Attach a click listener to the button.
        Button rateButton = (Button) findViewById(R.id.ButtonRateApp);
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlurryAgent.logEvent("RateThisApp_Clicked");
                // If no installed activity handles the market URI, the ActivityNotFoundException
                // is caught and the click has no visible effect.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {

                }
            }
        });

        removeAdsButton = (Button) findViewById(R.id.ButtonRemoveAds);
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View v) {
                initiateAdRemoval();
            }
        });
        // Passes this activity as the AdRemovalListener, so the helper can report a stored
        // purchase through onAdRemoval while the screen opens.
        AdRemovalHelper.getInstance(this).checkPurchasePreference(this);
        
        Button continueButton = (Button) findViewById(R.id.button_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	HelpUsActivity.this.finish();
            }
        });
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The session is started before the event is logged, so HelpUs_Shown falls inside this
        // screen's session, which onStop ends.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
        mPlusClient.connect();
        FlurryAgent.logEvent("HelpUs_Shown");
    }
    
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        mPlusClient.disconnect();
    }
    
    @Override
    protected void onResume() {
      super.onResume();

      // Refresh the state of the +1 button each time the activity receives focus.
      mPlusOneButton.initialize(mPlusClient, getString(R.string.plus_one_url), PLUS_ONE_REQUEST_CODE);
    }

    // ConnectionCallbacks, part of GooglePlayServicesClient (required for
    // the +1 button).
    @Override
    public void onDisconnected() {
    }
    @Override
    public void onConnected(Bundle connectionHint) {
    }
    // OnConnectionFailedListener, part of GooglePlayServicesClient (required
    // for the +1 button).
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
    
    /**
     * The purchase flow starts only when checkAlreadyPurchased reports no earlier purchase. The
     * null second argument sits where RemoveAdsActivity passes ad click data. An exception from
     * either call shows the purchase-error toast and is printed, and the activity stays open.
     */
    private void initiateAdRemoval() {
        AdRemovalHelper adRemovalHelper = AdRemovalHelper.getInstance(this);
        try {
            if (!adRemovalHelper.checkAlreadyPurchased(this)) {
                adRemovalHelper.initiateRemoveAdsPurchase(this, null, REQUEST_CODE_PURCHASE_REMOVE_ADS);
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.text_purchase_error), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } 
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and any result other than RESULT_OK such as a cancel, are ignored.
        // Only a successful result hands the data to the helper, with this activity as the
        // listener.
        if (requestCode == REQUEST_CODE_PURCHASE_REMOVE_ADS) {
            if (resultCode == Activity.RESULT_OK) {
                AdRemovalHelper.getInstance(this).processPurchaseResult(data, this);
            }
        }
    }
    
    @Override
    public void onAdRemoval() {
        if (removeAdsButton != null) {
            // GONE also removes the button from the layout, so the remaining buttons close the
            // gap.
            removeAdsButton.setVisibility(View.GONE);
        }
    }
}
