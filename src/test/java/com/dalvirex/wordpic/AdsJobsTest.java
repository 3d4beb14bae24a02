/*
 * Exercises the ad features end to end under Robolectric: buying ad removal from an ad click, the
 * banner and the interstitial shown while challenges are answered, and how the MoPub interstitial
 * and Flurry banner adapters report their lifecycle. Each test starts from Device.setUp, which
 * resets the app's statics and binds the billing service, so purchases and singletons from one
 * test are not seen by the next. Challenges are moved along with SettingsJobsTest.answer, and the
 * interstitial is read from the activity's private field by reflection.
 */
package com.dalvirex.wordpic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvirex.wordpic.core.HelpUsActivity;
import com.dalvirex.wordpic.core.PreferencesActivity;
import com.dalvirex.wordpic.core.R;
import com.dalvirex.wordpic.core.RemoveAdsActivity;
import com.dalvirex.wordpic.core.WordPicActivity;
import com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener;
import com.mopub.mobileads.FlurryBanner;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void adClickRemovesAdsEverywhere() {
		// The main activity is launched before the purchase, so the test can later check that a
		// screen already running drops its ad panel, not only screens opened afterwards.
		ActivityController<? extends WordPicActivity> main = Device.launch();
		// The extra carries the clicked ad's id, which the test expects to reach the Flurry log as
		// the Variant value.
		Intent click = new Intent().putExtra("com.mopub.intent.extra.AD_CLICK_DATA", "banner7");
		RemoveAdsActivity removeAds = Robolectric.buildActivity(RemoveAdsActivity.class, click).setup().get();
		// The removal screen starts the purchase flow for result as soon as it is set up, with no
		// tap needed.
		IntentForResult buy = shadowOf(removeAds).getNextStartedActivityForResult();
		assertEquals(1001, buy.requestCode);
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.contains("Variant=banner7")));
		// Feeding the billing service's purchase result back as RESULT_OK completes the purchase,
		// after which the removal screen finishes itself.
		shadowOf(removeAds).receiveResult(buy.intent, Activity.RESULT_OK, Device.billing.purchaseResult());
		assertTrue(removeAds.isFinishing());
		// Pausing and resuming gives the running activity the chance to pick up the ad-free state.
		main.pause().resume();
		assertEquals(View.GONE, main.get().findViewById(R.id.ad_panel).getVisibility());
		HelpUsActivity helpUs = Robolectric.setupActivity(HelpUsActivity.class);
		assertEquals(View.GONE, helpUs.findViewById(R.id.ButtonRemoveAds).getVisibility());
		// After the purchase the Remove ads entry is gone from settings, and a freshly launched
		// main screen has no ad view at all.
		assertNull(Robolectric.setupActivity(PreferencesActivity.class).findPreference("remove_ads"));
		assertNull(Device.launch().get().findViewById(R.id.adview));
	}

	@Test
	public void bannerAndAnInterstitialEveryTwelfthChallenge() {
		// Marks the nag screen as already seen before launch, so only the ads are in play while
		// challenges are answered.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("KEY_HAS_SEEN_NAG_SCREEN", true).commit();
		WordPicActivity main = Device.launch().get();
		ViewGroup banner = (ViewGroup) ((ViewGroup) main.findViewById(R.id.adview)).getChildAt(0);
		assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText());
		// The loop starts at 2 because launch already shows the first challenge; its eight answers
		// bring the ninth challenge on screen with no interstitial created, and the one answer
		// after that creates and shows it.
		for (int shown = 2; shown < 10; shown++) {
			SettingsJobsTest.answer(main);
		}
		assertNull(getField(main, "mInterstitial"));
		SettingsJobsTest.answer(main);
		MoPubInterstitial interstitial = getField(main, "mInterstitial");
		// The interstitial has already been shown, as the MoPub log confirms, and is no longer
		// reported ready.
		assertFalse(interstitial.isReady());
		assertTrue(opened());
	}

	/**
	 * Scans the MoPub log tag for the exact opened message; logs build up within a test, so this
	 * reports any open since the test began.
	 */
	private static boolean opened() {
		return ShadowLog.getLogsForTag("MoPub").stream().anyMatch(l -> l.msg.equals("Flurry interstitial ad opened."));
	}

	@Test
	public void interstitialWaitsForShowAndBannerReportsItsModal() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Built on a plain Activity, without the app's own screens, to test the interstitial
		// adapter on its own.
		MoPubInterstitial interstitial = new MoPubInterstitial(activity, "unit");
		interstitial.load();
		assertTrue(interstitial.isReady());
		// Loading makes the ad ready but must not open it; only show does.
		assertFalse(opened());
		interstitial.show();
		assertTrue(opened());

		List<String> events = new ArrayList<String>();
		FlurryBanner banner = new FlurryBanner();
		// A dynamic proxy records each listener callback's method name in order, so the assertion
		// below checks both which callbacks fire and their sequence.
		banner.loadBanner(activity, (CustomEventBannerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CustomEventBannerListener.class }, (proxy, method, args) -> events.add(method.getName())),
				new HashMap<String, Object>(), new HashMap<String, String>());
		// Opening and closing the ad's modal view must be reported as banner expanded and
		// collapsed, after the load callback.
		banner.onAdOpened("BANNER_MAIN_VIEW");
		banner.onAdClosed("BANNER_MAIN_VIEW");
		assertEquals(List.of("onBannerLoaded", "onBannerExpanded", "onBannerCollapsed"), events);
	}
}
