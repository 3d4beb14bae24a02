package com.dalvirex.wordpic.core.comm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalvirex.wordpic.Device;
import com.dalvirex.wordpic.core.HelpUsActivity;
import com.dalvirex.wordpic.core.R;
import com.dalvirex.wordpic.core.WordPicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdRemovalHelperTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void onlyAPurchaseCarryingTheSentTokenIsRecorded() {
		Device.launch();
		HelpUsActivity helpUs = Robolectric.setupActivity(HelpUsActivity.class);
		View button = helpUs.findViewById(R.id.ButtonRemoveAds);
		button.performClick();
		Intent buy = shadowOf(helpUs).getNextStartedActivityForResult().intent;
		// purchaseResult() repeats the SKU and payload of the last getBuyIntent call, so it stands
		// for the genuine store reply; here it arrives with RESULT_CANCELED.
		shadowOf(helpUs).receiveResult(buy, Activity.RESULT_CANCELED, Device.billing.purchaseResult());
		// This reply has the same SKU, but its payload "forged" differs from the one sent with the
		// buy request.
		shadowOf(helpUs).receiveResult(buy, Activity.RESULT_OK, Device.billing.purchaseResult("remove.ads", "forged"));
		// Neither the cancelled reply nor the forged payload changes the button or shows a toast.
		assertEquals(View.VISIBLE, button.getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
		// Purchase data that is not valid JSON gives the purchase-error toast and removes nothing.
		shadowOf(helpUs).receiveResult(buy, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{"));
		assertEquals(helpUs.getString(R.string.text_purchase_error), ShadowToast.getTextOfLatestToast());
		assertFalse(AdRemovalHelper.getInstance(helpUs).hasRemovedAds());
		// Only an OK reply that carries the payload from the buy request hides the button and
		// records the removal.
		shadowOf(helpUs).receiveResult(buy, Activity.RESULT_OK, Device.billing.purchaseResult());
		assertEquals(View.GONE, button.getVisibility());
		assertTrue(AdRemovalHelper.getInstance(helpUs).hasRemovedAds());
	}

	@Test
	public void anOwnedPurchaseFoundOnConnectCounts() {
		Device.billing.own("remove.ads");
		WordPicActivity main = Device.launch().get();
		assertEquals(View.GONE, main.findViewById(R.id.ad_panel).getVisibility());
		// Steps through nine further challenges, so an interstitial prepared along the way would
		// show up in mInterstitial.
		for (int shown = 1; shown < 10; shown++) {
			callInstanceMethod(main, "showNextChallenge");
		}
		assertNull(getField(main, "mInterstitial"));
		// A second launch, with the purchase still owned, has no banner view in its layout at all.
		assertNull(Device.launch().get().findViewById(R.id.adview));
	}
}
