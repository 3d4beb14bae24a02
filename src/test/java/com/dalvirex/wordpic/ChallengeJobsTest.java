/*
 * Drives the Japanese app's main activity through its challenge flows under Robolectric: picture,
 * word and typed challenges, the correct screen, pronunciation, voice answers and recreation on
 * rotation. Each test resets the device through Device.setUp, may set challenge modes in the
 * default preferences before launching, and reads the activity's private state (current challenge,
 * counter, sound) by reflection. Answers are given by clicking grid children picked from the
 * challenge's correct position, and outcomes are read from the view flipper, whose child 0 is the
 * challenge and child 1 the correct screen. Scores are written off the main thread, so scores
 * polls the database until they appear.
 */
package com.dalvirex.wordpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalvirex.wordpic.core.R;
import com.dalvirex.wordpic.core.model.WordChallenge;
import com.dalvirex.wordpic.core.model.WordChallenge.ChallengeType;
import com.dalvirex.wordpic.core.model.WordDatabase;
import com.dalvirex.wordpic.japanese.WordPicJapaneseActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.ispeech.SpeechSynthesis;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 1-7 and 14: the launcher and its challenges, as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobsTest {

	private Context app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * The picture flag is written to the word-shown key and the word flag to the picture-shown
	 * key; modes(false, true, false) therefore gives a ChooseWord challenge, as the word test
	 * asserts. The tests call this before launching the activity.
	 */
	private void modes(boolean picture, boolean word, boolean typed) {
		prefs.edit().putBoolean(app.getString(R.string.settings_challenge_word_shown_key), picture)
				.putBoolean(app.getString(R.string.settings_challenge_picture_shown_key), word)
				.putBoolean(app.getString(R.string.settings_challenge_enter_word_key), typed).commit();
	}

	private static WordChallenge challenge(Activity a) {
		return ReflectionHelpers.getField(a, "currentChallenge");
	}

	/**
	 * Picks a grid child by the challenge's correct position; the wrong answer is the next
	 * position, wrapping by the word count, so with 6 words and the right one at 5 it picks 0.
	 * This relies on the grid's children following the order of getAllWords.
	 */
	private static View answer(Activity a, int grid, boolean correct) {
		WordChallenge c = challenge(a);
		int position = c.getCorrectWordPosition();
		return ((ViewGroup) a.findViewById(grid)).getChildAt(correct ? position : (position + 1) % c.getAllWords().size());
	}

	/**
	 * Child 0 is the challenge screen and child 1 the correct screen.
	 */
	private static int shownScreen(Activity a) {
		return ((ViewFlipper) a.findViewById(R.id.flipper)).getDisplayedChild();
	}

	/**
	 * Used for views inside a given screen; the Activity overload at the end of the class searches
	 * the whole window.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits for the guesses that the activity records off the main thread: {correct, incorrect}. */
	private int[] scores(int wordId, int guesses) throws InterruptedException {
		// Opens its own database helper, closed in the finally block, rather than going through
		// the activity's.
		WordDatabase db = new WordDatabase(app);
		try {
			// Polls up to 200 times with 10 ms sleeps, about two seconds in all, because the
			// activity records guesses on another thread.
			for (int i = 0; i < 200; i++) {
				Cursor c = db.getReadableDatabase().rawQuery(
						"SELECT correct_count, incorrect_count FROM scores WHERE word_id = ?",
						new String[] { String.valueOf(wordId) });
				// A word with no scores row yet counts as zero guesses of each kind.
				int[] result = c.moveToFirst() ? new int[] { c.getInt(0), c.getInt(1) } : new int[2];
				c.close();
				// Returns as soon as at least the expected number of guesses is stored; after one
				// right tap, {1, 0} sums to 1 and ends the wait.
				if (result[0] + result[1] >= guesses) {
					return result;
				}
				Thread.sleep(10);
			}
			// On timeout it returns {0, 0}, which fails the callers' equality checks instead of
			// hanging.
			return new int[2];
		} finally {
			db.close();
		}
	}

	@Test
	public void startLoadsWordsAndShowsFirstChallengeWithInstructions() {
		WordPicJapaneseActivity a = Device.launch().get();

		WordDatabase db = new WordDatabase(app);
		// The first launch fills the word database, 24 words in this set.
		assertEquals(24, db.getAllWords().size());
		db.close();
		assertEquals(ChallengeType.ChoosePicture, challenge(a).getType());
		assertEquals("いぬ", text(a, R.id.textViewWordToGuess));
		// The exposure and performance bars live in the action bar's custom view, not in the
		// activity layout.
		View bar = a.getSupportActionBar().getCustomView();
		assertNotNull(bar.findViewById(R.id.pbExposure));
		assertNotNull(bar.findViewById(R.id.pbPerformance));

		AlertDialog instructions = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(instructions.isShowing());
		assertEquals(app.getString(R.string.text_challenge_instructions), shadowOf(instructions).getMessage());
		// Confirms the instructions, then idles the main looper so the dialog's handlers run
		// before the second launch.
		instructions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A second launch must not show the instructions again, so the count of shown dialogs
		// stays at one.
		Device.launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void pictureChallengeHidesWrongPictureAndCountsLateRightTapAsWrong() throws Exception {
		WordPicJapaneseActivity a = Device.launch().get();
		assertEquals("inu", text(a, R.id.textViewWordToGuessRomanized));
		assertEquals(View.GONE, a.findViewById(R.id.textViewWordToGuessGender).getVisibility());
		// A picture challenge offers six pictures here.
		assertEquals(6, ((ViewGroup) a.findViewById(R.id.gridViewImages)).getChildCount());

		View wrong = answer(a, R.id.gridViewImages, false);
		// A wrong tap hides only that picture, vibrates for 100 ms and stays on the challenge
		// screen.
		wrong.performClick();
		assertEquals(View.INVISIBLE, wrong.getVisibility());
		assertEquals(100, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(0, shownScreen(a));

		// The right tap after a wrong one still plays the correct sound and moves to the correct
		// screen, but the word is scored {0, 1}: one incorrect guess, none correct.
		answer(a, R.id.gridViewImages, true).performClick();
		assertEquals(1, shownScreen(a));
		MediaPlayer sound = ReflectionHelpers.getField(a, "correctSound");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
		assertTrue(Arrays.equals(new int[] { 0, 1 }, scores(1, 1)));
	}

	@Test
	public void wordChallengeListsTenWordsAlphabetically() throws Exception {
		// Only the word mode is on, so every challenge is ChooseWord.
		modes(false, true, false);
		WordPicJapaneseActivity a = Device.launch().get();
		assertEquals(ChallengeType.ChooseWord, challenge(a).getType());
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.gridViewAnswers);
		assertEquals(10, grid.getChildCount());
		// Each button's text must sort strictly after the previous one under String.compareTo, so
		// equal neighbours would fail too.
		for (int i = 1; i < 10; i++) {
			String previous = ((Button) grid.getChildAt(i - 1)).getText().toString();
			assertTrue(previous.compareTo(((Button) grid.getChildAt(i)).getText().toString()) < 0);
		}
		// An answer button shows the foreign word, then its romanized form on the next line.
		assertTrue(((Button) answer(a, R.id.gridViewAnswers, true)).getText().toString().startsWith("いぬ\ninu"));

		answer(a, R.id.gridViewAnswers, true).performClick();
		assertEquals(1, shownScreen(a));
		// A right first tap scores {1, 0}.
		assertTrue(Arrays.equals(new int[] { 1, 0 }, scores(1, 1)));
	}

	@Test
	public void typedAnswerAcceptsRomanizedFormAndSkipCountsAsWrong() throws Exception {
		modes(false, false, true);
		WordPicJapaneseActivity a = Device.launch().get();
		assertEquals(ChallengeType.InputWord, challenge(a).getType());
		// The current view of the challenge flipper is used because the same text id also exists
		// on the correct screen.
		View screen = ((ViewFlipper) ReflectionHelpers.getField(a, "challengeView")).getCurrentView();
		assertEquals("dog", text(screen, R.id.textViewWordToGuess));
		EditText input = (EditText) a.findViewById(R.id.editTextInput);
		View submit = a.findViewById(R.id.buttonSubmit);

		// An empty submission only shows a toast and keeps the challenge.
		submit.performClick();
		assertEquals(app.getString(R.string.text_please_enter_answer), ShadowToast.getTextOfLatestToast());
		// A near miss such as "ino" is refused and the challenge stays on screen 0.
		input.setText("ino");
		submit.performClick();
		assertEquals(0, shownScreen(a));
		// Accepted as the romanized "inu", so the check tolerates surrounding spaces, capitals and
		// the apostrophe.
		input.setText(" I'NU ");
		submit.performClick();
		assertEquals(1, shownScreen(a));
		assertTrue(Arrays.equals(new int[] { 1, 0 }, scores(1, 1)));

		a.findViewById(R.id.button_continue).performClick();
		// The next word's id is read before skipping, because scores needs it.
		int next = challenge(a).getWordToGuess().getId();
		// Skip also moves to the correct screen, yet records one incorrect guess for the skipped
		// word.
		a.findViewById(R.id.buttonSkip).performClick();
		assertEquals(1, shownScreen(a));
		assertTrue(Arrays.equals(new int[] { 0, 1 }, scores(next, 1)));
	}

	@Test
	public void correctScreenShowsTheWordAndLeadsToANewOne() throws Exception {
		WordPicJapaneseActivity a = Device.launch().get();
		answer(a, R.id.gridViewImages, true).performClick();
		// The flipper's child 1 is kept across challenges, so this reference is used again for the
		// second challenge below.
		View correct = ((ViewFlipper) a.findViewById(R.id.flipper)).getChildAt(1);
		assertEquals("いぬ", text(correct, R.id.textViewWordToGuess));
		assertEquals("inu", text(correct, R.id.textViewWordToGuessRomanized));
		assertEquals("dog", text(correct, R.id.textViewWordCorrect));
		assertNotNull(((android.widget.ImageView) correct.findViewById(R.id.imageButtonCorrect)).getDrawable());
		// Waits for the background score write so it is done before the next challenge starts.
		scores(1, 1);

		// Tapping the picture on the correct screen leads to a new challenge with a different
		// word.
		correct.findViewById(R.id.imageButtonCorrect).performClick();
		assertEquals(0, shownScreen(a));
		int second = challenge(a).getWordToGuess().getId();
		assertFalse(second == 1);
		answer(a, R.id.gridViewImages, true).performClick();
		scores(second, 1);
		// The Continue button does the same, again with a word other than the previous one.
		correct.findViewById(R.id.button_continue).performClick();
		assertEquals(0, shownScreen(a));
		assertFalse(challenge(a).getWordToGuess().getId() == second);
	}

	@Test
	public void pronounceSpeaksTheWordWithTheChosenVoiceOrSaysNotConnected() throws Exception {
		// Turns on auto pronounce with a voice and speed; SpeechSynthesis keeps a list of spoken
		// texts, cleared in Device.setUp, plus the last voice and speed it was given.
		prefs.edit().putBoolean(app.getString(R.string.settings_auto_pronounce_key), true)
				.putString(app.getString(R.string.key_settings_voice), "jpjapanesemale")
				.putString(app.getString(R.string.settings_voice_speed_key), "1").commit();
		WordPicJapaneseActivity a = Device.launch().get();
		SpeechSynthesis speech = SpeechSynthesis.getInstance(a);
		// Auto pronounce speaks the word once at launch, with the chosen voice and speed.
		assertEquals(Arrays.asList("いぬ"), speech.getSpokenTexts());
		assertEquals("jpjapanesemale", speech.getLastVoiceType());
		assertEquals("1", speech.getLastSpeed());

		a.findViewById(R.id.imageButtonPronounceWord).performClick();
		assertEquals(Arrays.asList("いぬ", "いぬ"), speech.getSpokenTexts());

		// With no active network the tap speaks nothing, the list stays at two, and a
		// not-connected dialog appears.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.imageButtonPronounceWord).performClick();
		assertEquals(2, speech.getSpokenTexts().size());
		assertEquals(app.getString(R.string.text_not_connected),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void voiceAnswerTakesTheFirstCorrectResultElseGradesTheTopOne() {
		modes(false, false, true);
		WordPicJapaneseActivity a = Device.launch().get();
		// The record button starts speech recognition for result, asking for Japanese.
		a.findViewById(R.id.imageButtonRecord).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		assertEquals("ja-JP", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

		// Neither result is right, so the first one, "ねこ", is put into the input and graded as
		// wrong, leaving the challenge on screen.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("ねこ", "いの")));
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, heard);
		assertEquals(0, shownScreen(a));
		assertEquals("ねこ", ((EditText) a.findViewById(R.id.editTextInput)).getText().toString());

		// Here the second result is correct and is taken over the wrong first one, so the correct
		// screen appears.
		heard.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("いの", "いぬ")));
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, heard);
		assertEquals(1, shownScreen(a));
	}

	@Test
	public void rotationKeepsChallengeWrongGuessesScreenAndCounter() {
		// One wrong picture is hidden and the counter set to 7 by reflection; recreate then
		// destroys and rebuilds the activity as a rotation does, and the words, hidden picture and
		// counter must all come back.
		ActivityController<WordPicJapaneseActivity> controller = Device.launch();
		WordPicJapaneseActivity a = controller.get();
		WordChallenge before = challenge(a);
		answer(a, R.id.gridViewImages, false).performClick();
		ReflectionHelpers.setField(a, "challengeCounter", 7);

		a = controller.recreate().get();
		WordChallenge after = challenge(a);
		assertEquals(before.getWordToGuess(), after.getWordToGuess());
		assertEquals(before.getAllWords(), after.getAllWords());
		assertEquals(View.INVISIBLE, answer(a, R.id.gridViewImages, false).getVisibility());
		assertEquals(7, (int) ReflectionHelpers.getField(a, "challengeCounter"));

		// After a right answer, recreation keeps the correct screen with its translation shown.
		answer(a, R.id.gridViewImages, true).performClick();
		a = controller.recreate().get();
		assertEquals(1, shownScreen(a));
		assertEquals("dog", text(a, R.id.textViewWordCorrect));
	}

	/**
	 * Overload for whole-activity lookups; an Activity argument resolves here rather than to the
	 * View version above.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
