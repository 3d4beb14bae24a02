/*
 * Tests ChallengeManager over a WordDatabase filled from the bundled word list. setUp gives every
 * word except word 3 (bird) three correct answers, so bird is the only word never asked. The tests
 * then read which word and which challenge type getNextChallenge picks. assertChallenge commits
 * the three mode preferences and builds a fresh manager, so no earlier word counts as the previous
 * one.
 */
package com.dalvirex.wordpic.core.model;

import static com.dalvirex.wordpic.core.model.WordChallenge.ChallengeType.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvirex.wordpic.core.R;
import com.dalvirex.wordpic.core.model.WordChallenge.ChallengeType;
import com.dalvirex.wordpic.core.model.WordChallenge.PictureSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChallengeManagerTest {
	private Context ctx = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	private WordDatabase db = new WordDatabase(ctx);
	private Word bird;

	@Before
	public void setUp() throws Exception {
		// Version code 1 with empty preferences makes Vocabulary return the whole bundled list.
		db.initializeWords(new Vocabulary(ctx.getAssets(), prefs, 1).getWordList());
		bird = db.getWord(3);
		// Every word but bird is known: 3 right, 0 wrong.
		for (Word w : db.getAllWords())
			for (int i = 0; !w.equals(bird) && i < 3; i++)
				db.recordCorrect(w);
	}

	@After
	public void close() {
		db.close();
	}

	private Word next(ChallengeManager cm) {
		return cm.getNextChallenge(PictureSource.Local).getWordToGuess();
	}

	@Test
	public void nextWordIsNewOrMostWrongButNeverThePrevious() {
		ChallengeManager cm = new ChallengeManager(db, ctx, prefs);
		// bird, never asked, comes first. Right after that it is the previous word, so it cannot
		// be picked again.
		assertEquals(bird, next(cm));
		assertNotEquals(bird, next(cm));
		Word dog = db.getWord(1), cat = db.getWord(2);
		// The i > 0 guard gives cat one wrong answer fewer than dog, and this difference decides
		// their order.
		for (int i = 0; i < 4; i++) {
			cm.registerGuess(bird, false);
			cm.registerGuess(dog, false);
			if (i > 0)
				cm.registerGuess(cat, false);
		}
		// Most wrong: bird 0/4, dog 3/4, cat 3/3; the rest are asked less. Performance 21/24
		// keeps new words away for two turns.
		assertEquals(bird, next(cm));
		// With bird now the previous word, dog comes next because it has more wrong answers than
		// cat.
		assertEquals(dog, next(cm));
	}

	private void assertChallenge(ChallengeType type, int options, boolean picture, boolean word, boolean enter) {
		// The three flags are committed before the manager is built, so its pick reflects the
		// modes of this call.
		prefs.edit().putBoolean(ctx.getString(R.string.settings_challenge_word_shown_key), picture)
				.putBoolean(ctx.getString(R.string.settings_challenge_picture_shown_key), word)
				.putBoolean(ctx.getString(R.string.settings_challenge_enter_word_key), enter).commit();
		WordChallenge c = new ChallengeManager(db, ctx, prefs).getNextChallenge(PictureSource.Local);
		assertEquals(bird, c.getWordToGuess());
		assertEquals(type, c.getType());
		List<String> names = new ArrayList<String>();
		for (Word w : c.getAllWords())
			names.add(w.getForeignName());
		assertEquals(options, names.size());
		List<String> sorted = new ArrayList<String>(names);
		Collections.sort(sorted);
		// Only ChooseWord options are expected in alphabetical order of foreign name.
		if (type == ChooseWord)
			assertEquals(sorted, names);
	}

	@Test
	public void challengeTypeFollowsScoresAndModes() {
		// bird's correct count sets the type as far as the modes allow. At 0 correct it is
		// ChoosePicture with 6 options, at 1 ChooseWord with 10, and at 2 InputWord with 1.
		// Turning a mode off moves the pick to another type; for example, enter false at 2 correct
		// gives ChooseWord.
		assertChallenge(ChoosePicture, 6, true, true, true);
		assertChallenge(ChooseWord, 10, false, true, true);
		db.recordCorrect(bird);
		assertChallenge(ChooseWord, 10, true, true, true);
		assertChallenge(InputWord, 1, true, false, true);
		db.recordCorrect(bird);
		assertChallenge(InputWord, 1, true, true, true);
		assertChallenge(ChooseWord, 10, true, true, false);
		assertChallenge(ChoosePicture, 6, true, false, false);
	}
}
