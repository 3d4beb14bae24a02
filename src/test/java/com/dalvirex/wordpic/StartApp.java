/*
 * Starts the app in Robolectric as a launcher would and prints its first challenge: the type, the
 * shown word with its romanization, and each option's foreign word, local word and image path. The
 * picture.source system property, when set, is written to the picture source preference before
 * launch.
 */
package com.dalvirex.wordpic;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalvirex.wordpic.core.R;

import com.dalvirex.wordpic.core.model.Word;
import com.dalvirex.wordpic.core.model.WordChallenge;
import com.dalvirex.wordpic.japanese.WordPicJapaneseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android does and prints what its first screen shows (see the README);
 * -Dpicture.source=Instagram stands for that choice made in Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Device.setUp();
		String source = System.getProperty("picture.source");
		if (source != null) {
			Context app = RuntimeEnvironment.getApplication();
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString(app.getString(R.string.settings_picture_source_key), source).commit();
		}
		WordPicJapaneseActivity activity = Device.launch().get();
		WordChallenge challenge = ReflectionHelpers.getField(activity, "currentChallenge");
		Word word = challenge.getWordToGuess();
		System.out.println("Challenge: " + challenge.getType());
		// Reads from the current challenge screen, because the same ids also appear on the correct
		// screen.
		View screen = ((ViewFlipper) ReflectionHelpers.getField(activity, "challengeView")).getCurrentView();
		System.out.println("Word: " + text(screen, R.id.textViewWordToGuess) + " " + text(screen, R.id.textViewWordToGuessRomanized));
		System.out.println("Options:");
		for (Word w : challenge.getAllWords()) {
			System.out.println("  " + w.getForeignWord() + " - " + w.getLocalWord() + " [" + w.getImagePath() + "]");
		}
	}

	private static String text(View screen, int id) {
		TextView view = (TextView) screen.findViewById(id);
		// Absent or hidden views give an empty string, so a field not shown for this challenge
		// type prints as nothing.
		return view == null || view.getVisibility() != View.VISIBLE ? "" : view.getText().toString();
	}
}
