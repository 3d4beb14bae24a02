/*
 * Prepares each test's device: setUp clears the app's static singletons and the speech log, gives
 * every media source a fixed duration, and binds a BillingStandIn as the Play billing service;
 * launch then builds and starts the Japanese main activity through its full lifecycle. Tests call
 * setUp before launch, so the activity starts against the bound service and cleared statics.
 */
package com.dalvirex.wordpic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.android.vending.billing.BillingStandIn;
import com.dalvirex.wordpic.core.VoiceHelper;
import com.dalvirex.wordpic.core.comm.AdRemovalHelper;
import com.dalvirex.wordpic.japanese.WordPicJapaneseActivity;

import org.ispeech.SpeechSynthesis;
import org.ispeech.error.InvalidApiKeyException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: what a device gives the app (the Play billing service, media playback), and a
 * fresh process for each test (the app keeps its singletons in statics).
 */
public class Device {

	/**
	 * Replaced on every setUp; tests use it for purchase results and the last requested SKU.
	 */
	public static BillingStandIn billing;

	public static void setUp() {
		// Nulling these statics makes the next access build fresh state, as a new process would.
		ReflectionHelpers.setStaticField(AdRemovalHelper.class, "_instance", null);
		ReflectionHelpers.setStaticField(VoiceHelper.class, "currentlyPronouncing", null);
		ReflectionHelpers.setStaticField(VoiceHelper.class, "pronouncingNext", null);
		// Every media source reports a 50 ms duration and no preparation delay, so MediaPlayer can
		// be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(50, 0));
		Application app = RuntimeEnvironment.getApplication();
		try {
			SpeechSynthesis.getInstance(app).getSpokenTexts().clear();
		} catch (InvalidApiKeyException e) {
			throw new IllegalStateException(e);
		}
		billing = new BillingStandIn(app);
		// Binding to this component now connects to the billing object created above.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
	}

	public static ActivityController<WordPicJapaneseActivity> launch() {
		return Robolectric.buildActivity(WordPicJapaneseActivity.class).setup();
	}
}
