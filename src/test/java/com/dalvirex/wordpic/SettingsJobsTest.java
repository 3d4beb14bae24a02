/*
 * Covers the settings opened from the main menu, the rule that keeps one challenge mode checked,
 * and the Help us nag. Each test launches the main activity after Device.setUp; screens the app
 * starts are built with open, which checks the intent's target class first, and preference taps go
 * through click, which calls the listener directly. answer is shared with AdsJobsTest to move
 * through challenges of any type.
 */
package com.dalvirex.wordpic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvirex.wordpic.core.HelpUsActivity;
import com.dalvirex.wordpic.core.PreferencesActivity;
import com.dalvirex.wordpic.core.PreferencesModesActivity;
import com.dalvirex.wordpic.core.R;
import com.dalvirex.wordpic.core.WordPicActivity;
import com.dalvirex.wordpic.core.model.ChallengeManager;
import com.dalvirex.wordpic.core.model.WordChallenge;
import com.dalvirex.wordpic.core.model.WordChallenge.ChallengeType;
import com.dalvirex.wordpic.core.model.WordDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private WordPicActivity main;

	@Before
	public void launch() {
		Device.setUp();
		main = Device.launch().get();
	}

	static <T extends Activity> T open(Intent intent, Class<T> type) {
		// Checking the component first makes a wrong target fail here instead of building a screen
		// the app never asked for.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void click(Activity screen, String key) {
		Preference p = ((PreferencesActivity) screen).findPreference(key);
		// Calls the click listener as a tap would; a preference with no listener throws a
		// NullPointerException here.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	/** Answers the current challenge right, whatever its type, and taps Continue. */
	static void answer(WordPicActivity main) {
		WordChallenge c = getField(main, "currentChallenge");
		// Typed challenges are answered by typing the foreign word; the others by clicking the
		// child at the word's index in getAllWords, which the grids follow.
		if (c.getType() == ChallengeType.InputWord) {
			((TextView) main.findViewById(R.id.editTextInput)).setText(c.getWordToGuess().getForeignWord());
			main.findViewById(R.id.buttonSubmit).performClick();
		} else {
			int grid = c.getType() == ChallengeType.ChoosePicture ? R.id.gridViewImages : R.id.gridViewAnswers;
			((ViewGroup) main.findViewById(grid)).getChildAt(c.getAllWords().indexOf(c.getWordToGuess())).performClick();
		}
		// Continue then brings up the next challenge.
		main.findViewById(R.id.button_continue).performClick();
	}

	@Test
	public void settingsFromTheMenu() {
		// Menu item 0 opens settings for result, with request code 1002.
		shadowOf(main).clickMenuItem(0);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1002, started.requestCode);
		PreferencesActivity settings = open(started.intent, PreferencesActivity.class);
		assertTrue(settings.findPreference("show_romanized") instanceof CheckBoxPreference);
		// Summaries show the chosen entries: the default voice and the local picture source.
		assertEquals("Japanese female", settings.findPreference("voice").getSummary());
		ListPreference source = (ListPreference) settings.findPreference("picture_source");
		assertEquals("Local pictures", source.getSummary());
		// Choosing Instagram while online updates the summary and shows the disclaimer dialog.
		source.setValue("Instagram");
		assertEquals("Instagram", source.getSummary());
		assertEquals(settings.getString(R.string.text_instagram_disclaimer),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(settings, "help_us");
		open(shadowOf(settings).getNextStartedActivity(), HelpUsActivity.class);
		// Remove ads starts the purchase flow for the remove.ads SKU with request code 1001.
		click(settings, "remove_ads");
		assertEquals(1001, shadowOf(settings).getNextStartedActivityForResult().requestCode);
		assertEquals("remove.ads", Device.billing.getLastSku());
	}

	@Test
	public void modesKeepOneCheckedAndSteerTheChallenges() {
		shadowOf(main).clickMenuItem(0);
		Intent toSettings = shadowOf(main).getNextStartedActivity();
		PreferencesActivity settings = open(toSettings, PreferencesActivity.class);
		click(settings, "challenge_modes");
		// Challenge modes open as their own PreferencesModesActivity screen, which keeps the
		// parent's rule on its checkboxes.
		PreferencesActivity modes = open(shadowOf(settings).getNextStartedActivity(), PreferencesModesActivity.class);
		String[] keys = { "challenge_word_shown", "challenge_picture_shown", "challenge_enter_word" };
		// All three are unchecked in turn; the last uncheck is undone, so enter_word stays as the
		// only mode.
		for (String key : keys) {
			((CheckBoxPreference) modes.findPreference(key)).setChecked(false);
		}
		assertFalse(((CheckBoxPreference) modes.findPreference(keys[0])).isChecked());
		assertFalse(((CheckBoxPreference) modes.findPreference(keys[1])).isChecked());
		assertTrue(((CheckBoxPreference) modes.findPreference(keys[2])).isChecked());
		modes.finish();
		settings.finish();
		// Returning from settings lets the main screen reread the modes, so the challenge after
		// the next answer is a typed one.
		shadowOf(main).receiveResult(toSettings, Activity.RESULT_CANCELED, null);
		answer(main);
		assertTrue(main.findViewById(R.id.editTextInput).isShown());
	}

	@Test
	public void helpUsNagsOnceAndOffersItsActions() {
		WordDatabase db = getField(main, "db");
		ChallengeManager challenges = getField(main, "challengeManager");
		// Five right guesses are registered straight on the challenge manager for words 2 to 6;
		// with the answer below, the nag screen is started for result.
		for (int id = 2; id <= 6; id++) {
			challenges.registerGuess(db.getWord(id), true);
		}
		answer(main);
		IntentForResult nag = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1003, nag.requestCode);
		// The nag appears once: the next answer starts nothing for result.
		answer(main);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		HelpUsActivity helpUs = open(nag.intent, HelpUsActivity.class);
		assertEquals("+1", ((TextView) helpUs.findViewById(R.id.plus_one_button)).getText().toString());
		helpUs.findViewById(R.id.ButtonRateApp).performClick();
		assertEquals("market://details?id=com.dalvirex.wordpic.japanese",
				shadowOf(helpUs).getNextStartedActivity().getDataString());
		// With activity checks on, starting an intent that no activity handles throws, so this
		// second tap shows the rate button copes without a store app.
		shadowOf(helpUs.getApplication()).checkActivities(true);
		helpUs.findViewById(R.id.ButtonRateApp).performClick();
		// Continue closes the Help us screen.
		helpUs.findViewById(R.id.button_continue).performClick();
		assertTrue(helpUs.isFinishing());
	}
}
