/*
 * Tests ChallengeView's answer checking and the coloured hint it gives for a typed answer. show
 * initializes ConfigurationHelper with the given context, then displays an InputWord challenge for
 * a word with the given foreign name and romanized form. The plain activity leaves accent checking
 * off. A ContextWrapper whose resources answer check_accents with "true" turns it on.
 */
package com.dalvirex.wordpic.core.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.dalvirex.wordpic.core.ConfigurationHelper;
import com.dalvirex.wordpic.core.R;
import com.dalvirex.wordpic.core.model.Word;
import com.dalvirex.wordpic.core.model.WordChallenge;
import com.dalvirex.wordpic.core.model.WordChallenge.ChallengeType;
import com.dalvirex.wordpic.core.model.WordChallenge.PictureSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChallengeViewTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private ChallengeView show(Context config, String name, String romanized) {
		// Called on each show, so the check_accents value comes from the context passed in by the
		// current test.
		ConfigurationHelper.initialize(config, PreferenceManager.getDefaultSharedPreferences(activity));
		ChallengeView view = new ChallengeView(activity);
		// The foreign name is the fifth argument and the romanized form the twelfth; the tests
		// accept either one as an answer.
		Word word = new Word(9, "", "coffee", "", name, "dog.png", 0, 0, "", "", "", romanized, "");
		view.displayChallenge(new WordChallenge(ChallengeType.InputWord, word, new ArrayList<Word>(), 0, PictureSource.Local));
		return view;
	}

	@Test
	public void answerIgnoresCaseApostrophesSpacesAndAccentsWhenOff() {
		ChallengeView view = show(activity, "l'Café", "kafe");
		// Case, the apostrophe and the surrounding spaces are ignored, and É is compared as E, so
		// " LCAFE " matches l'Café.
		assertTrue(view.isCorrect(" LCAFE "));
		assertTrue(view.isCorrect("l'café"));
		assertTrue(view.isCorrect("KAFE"));
		// cafe lacks the l, so it fails even with these allowances.
		assertFalse(view.isCorrect("cafe"));
		// An empty answer is wrong even when the word's romanized form is empty as well.
		assertFalse(show(activity, "neko", "").isCorrect(""));
	}

	@Test
	public void accentsCountWhenCheckAccentsIsOn() {
		Context accents = new ContextWrapper(activity) {
			@Override
			public Resources getResources() {
				Resources base = activity.getResources();
				return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Only check_accents is overridden; every other string comes from the
						// activity's resources.
						return id == R.string.check_accents ? "true" : super.getString(id);
					}
				};
			}
		};
		ChallengeView view = show(accents, "l'Café", "kafe");
		assertTrue(view.isCorrect("L'CAFÉ"));
		// With accents on, lcafe fails because é and e now differ, while case is still ignored.
		assertFalse(view.isCorrect("lcafe"));
	}

	@Test
	public void wrongTypedAnswerShowsGreenAndRedHint() {
		ChallengeView view = show(activity, "neko", "");
		final List<Boolean> events = new ArrayList<Boolean>();
		// Records each verdict the listener receives; for this wrong answer the test expects none.
		view.addChallengeListener((c, correct, proceed) -> events.add(correct));
		EditText input = view.findViewById(R.id.editTextInput);
		input.setText("Nkox");
		view.findViewById(R.id.buttonSubmit).performClick();
		Spanned hint = input.getText();
		String colours = "";
		for (ForegroundColorSpan s : hint.getSpans(0, hint.length(), ForegroundColorSpan.class)) {
			colours += hint.getSpanStart(s) + "-" + hint.getSpanEnd(s) + ":" + s.getForegroundColor() + " ";
		}
		int green = activity.getColor(R.color.green), red = activity.getColor(R.color.red);
		// n=, e inserted (no position), ko=, x extra
		assertEquals("0-1:" + green + " 1-3:" + green + " 3-4:" + red + " ", colours);
		// The hint keeps the text as typed and only colours it.
		assertEquals("Nkox", hint.toString());
		assertTrue(events.isEmpty());
	}
}
