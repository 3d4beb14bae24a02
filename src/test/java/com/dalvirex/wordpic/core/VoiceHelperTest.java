/*
 * Tests how the static VoiceHelper queues words to speak, reading back what SpeechSynthesis was
 * asked to say. setUp clears the two static fields that hold the word playing and the word
 * waiting, then calls initialize, so each test starts with nothing playing. finishPlaying idles
 * the main looper, and the tests rely on this to let the current word end.
 */
package com.dalvirex.wordpic.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.ispeech.SpeechSynthesis;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceHelperTest {

	private Activity activity;
	private SharedPreferences prefs;
	private SpeechSynthesis speech;

	@Before
	public void setUp() throws Exception {
		// These static fields outlive a single test. If they were left set, a word from an earlier
		// test would still count as playing or waiting.
		ReflectionHelpers.setStaticField(VoiceHelper.class, "currentlyPronouncing", null);
		ReflectionHelpers.setStaticField(VoiceHelper.class, "pronouncingNext", null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		VoiceHelper.initialize(activity, prefs);
		speech = SpeechSynthesis.getInstance(activity);
		// The spoken list is emptied so that the assertions count only the words spoken in this
		// test.
		speech.getSpokenTexts().clear();
	}

	private void finishPlaying() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wordAskedWhilePlayingWaitsAndNewestWaitingWins() throws Exception {
		VoiceHelper.pronounce("いぬ");
		VoiceHelper.pronounce("ねこ");
		VoiceHelper.pronounce("とり");
		// Only いぬ is spoken at once. ねこ waits and is then replaced by とり, so after playback ends
		// only とり follows.
		assertEquals(Arrays.asList("いぬ"), speech.getSpokenTexts());
		finishPlaying();
		assertEquals(Arrays.asList("いぬ", "とり"), speech.getSpokenTexts());
	}

	@Test
	public void sameWordWhilePlayingIsSpokenAgainAtOnce() throws Exception {
		VoiceHelper.pronounce("いぬ");
		VoiceHelper.pronounce("いぬ");
		// A repeat of the word that is playing does not wait: both calls reach the synthesizer
		// without the looper being idled.
		assertEquals(Arrays.asList("いぬ", "いぬ"), speech.getSpokenTexts());
	}

	@Test
	public void failedSetupLeavesNoWordPlaying() throws Exception {
		// as after initialize met an invalid API key
		ReflectionHelpers.setStaticField(VoiceHelper.class, "speech", null);
		// pronounce throws while speech is null. After a new initialize, ねこ must play at once, so
		// the failed call must not leave いぬ marked as playing.
		assertThrows(RuntimeException.class, () -> VoiceHelper.pronounce("いぬ"));
		VoiceHelper.initialize(activity, prefs);
		VoiceHelper.pronounce("ねこ");
		assertEquals(Arrays.asList("ねこ"), speech.getSpokenTexts());
	}

	@Test
	public void voiceAndSpeedComeFromPreferencesOrDefaults() throws Exception {
		VoiceHelper.pronounce("いぬ");
		// With no stored preference, the voice is the fixed eurspanishfemale and the speed is the
		// default_settings_voice_speed string.
		assertEquals("eurspanishfemale", speech.getLastVoiceType());
		assertEquals(activity.getString(R.string.default_settings_voice_speed), speech.getLastSpeed());
		// The first word has to end first; otherwise ねこ would only wait and would not reach the
		// synthesizer.
		finishPlaying();
		prefs.edit().putString(activity.getString(R.string.key_settings_voice), "jpjapanesefemale")
				.putString(activity.getString(R.string.settings_voice_speed_key), "2").commit();
		VoiceHelper.pronounce("ねこ");
		assertEquals("jpjapanesefemale", speech.getLastVoiceType());
		assertEquals("2", speech.getLastSpeed());
	}
}
