package com.dalvirex.wordpic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvirex.wordpic.core.model.Word;
import com.dalvirex.wordpic.core.model.WordChallenge;
import com.dalvirex.wordpic.japanese.WordPicJapaneseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android does and prints what its first screen shows:
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Device.setUp();
		WordPicJapaneseActivity activity = Device.launch().get();
		WordChallenge challenge = ReflectionHelpers.getField(activity, "currentChallenge");
		Word word = challenge.getWordToGuess();
		System.out.println("Challenge: " + challenge.getType());
		System.out.println("Word: " + word.getForeignWord() + " (" + word.getForeignWordR() + ")");
		System.out.println("Options:");
		for (Word w : challenge.getAllWords()) {
			System.out.println("  " + w.getForeignWord() + " - " + w.getLocalWord() + " [" + w.getImagePath() + "]");
		}
	}
}
