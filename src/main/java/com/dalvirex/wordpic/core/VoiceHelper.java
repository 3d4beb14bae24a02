/*
 * Speaks one foreign word at a time through the iSpeech synthesizer and keeps at most one other
 * word waiting until the current one finishes. initialize must run first. It stores the activity
 * and preferences in static fields and registers playback callbacks that clear the current word.
 * After a successful playback, those callbacks also speak the waiting word. pronounce either
 * buffers the word or speaks it with speed and voice read from preferences.
 */
package com.dalvirex.wordpic.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import org.ispeech.SpeechSynthesis;
import org.ispeech.SpeechSynthesisEvent;
import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

public class VoiceHelper {

	/**
	 * Word being spoken, or null when idle; pronounce sets it and every playback callback clears
	 * it.
	 */
	private static String currentlyPronouncing = null;
	/**
	 * Holds one waiting word, and a newer request overwrites it: asking for "b" and then "c" while
	 * "a" plays leaves only "c" waiting.
	 */
	private static String pronouncingNext = null;

	private static SpeechSynthesis speech;
	private static SharedPreferences prefs;
	private static Activity context;

	public static void initialize(Activity context, SharedPreferences preferences) {
		VoiceHelper.context = context;
		VoiceHelper.prefs = preferences;
		try {
			// If the API key is rejected, speech stays null, and pronounce throws until initialize
			// succeeds.
			speech = SpeechSynthesis.getInstance(context);
			speech.setSpeakWhenSilent(true);
			speech.setSpeechSynthesisEvent(new SpeechSynthesisEvent() {
				@Override
				public void onPlayStopped() {
					super.onPlayStopped();
					currentlyPronouncing = null;
				}

				@Override
				public void onPlayCanceled() {
					super.onPlayCanceled();
					currentlyPronouncing = null;
				}

				@Override
				public void onPlayFailed(Exception e) {
					super.onPlayFailed(e);
					currentlyPronouncing = null;
				}

				@Override
				public void onPlaySuccessful() {
					super.onPlaySuccessful();
					currentlyPronouncing = null;
					// Only a successful playback speaks the waiting word; after a stop, cancel or
					// failure it stays until the next pronounce call replaces or clears it.
					if (pronouncingNext != null) {
						Log.d("VoiceHelper", pronouncingNext + " was buffered, pronouncing");
						try {
							// currentlyPronouncing was just cleared, so this call always takes the
							// speaking branch.
							pronounce(pronouncingNext);
						} catch (Exception e) {
							Log.e("VoiceHelper", "Could not pronounce word", e);
						} finally {
							pronouncingNext = null;
						}
					}
				}
			});
		} catch (InvalidApiKeyException e) {
			Log.e("iSpeech", "Could not instantiate SpeechSynthesis", e);
		}
	}

	public static void pronounce(String foreignWord) throws BusyException, NoNetworkException {
		// Callers must call initialize first, and it must have got the speech service.
		if (context == null || prefs == null || speech == null) {
			throw new RuntimeException("VoiceHelper not initialized!");
		}

		Log.d("VoiceHelper", "Request to pronounce " + foreignWord);

		// A request for the word already playing is not buffered; it falls through and is spoken
		// again.
		if ((currentlyPronouncing != null) && (!currentlyPronouncing.equals(foreignWord))) {
			Log.d("VoiceHelper", "Currently pronouncing " + currentlyPronouncing + ", storing " + foreignWord
					+ " to pronounce next");
			pronouncingNext = foreignWord;
		} else {
			currentlyPronouncing = foreignWord;
			pronouncingNext = null;

			// Speed and voice are reread from preferences on every call, so a settings change
			// applies to the next word spoken.
			speech.clearOptionalCommand();
			speech.addOptionalCommand(
					"speed",
					prefs.getString(context.getString(R.string.settings_voice_speed_key),
							context.getString(R.string.default_settings_voice_speed)));

			speech.setVoiceType(prefs.getString(context.getString(R.string.key_settings_voice),
					"eurspanishfemale"));

			speech.speak(foreignWord);
		}
	}
}
