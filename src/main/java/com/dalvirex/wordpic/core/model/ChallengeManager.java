package com.dalvirex.wordpic.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvirex.wordpic.core.R;
import com.dalvirex.wordpic.core.model.WordChallenge.ChallengeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Chooses each turn's word and challenge type. Performance and exposure are read from the database
 * once and reused until invalidateCache() marks them stale.
 */
public class ChallengeManager {

	private int currentGuessIndex = 0;
	private int lastNewFactIndex = 0;
	private Word previousFactToGuess;
	private double statPerformance = 0;
	private boolean statPerformanceDirty = true;
	private double statExposure = 0;
	private boolean statExposureDirty = true;
	private WordDatabase db;
	private Context context;
	private SharedPreferences prefs;
	
	
	public ChallengeManager(WordDatabase db, Context context, SharedPreferences prefs) {
		this.db = db;
		this.context = context;		
		this.prefs = prefs;
	}

	/**
	 * Picks the next word to ask: either the least asked word (a new fact) or the
	 * most often wrongly answered word, never repeating the previous one.
	 * 
	 * @return the next word to ask
	 */
	private Word getNextFact() {
		Word result;
		if (showNewFact()) {
			// Remembering the turn of the last new fact resets the countdown in showNewFact().
			lastNewFactIndex = currentGuessIndex;
			result = db.getLeastAskedWord(previousFactToGuess);
		} else {
			result = db.getMostWrongWord(previousFactToGuess);
		}
		return result;
	}

	
	/**
	 * Decides whether a new fact should be shown. No new facts are shown while performance
	 * is below 0.1; otherwise a new fact is shown once performance exceeds
	 * 1 - 0.05 times the number of turns since the last new fact.
	 * 
	 * @return true if a new fact should be shown
	 */
	private boolean showNewFact() {
		if (getPerformance() < .1) {
			// We are too close to the beginning to make this decision.
			return false;
		}
		
		// Let's see how long we have been asking old facts.
		int freeAskIndex = currentGuessIndex - lastNewFactIndex;
		// The threshold falls by 0.05 per turn since the last new fact. One turn after it,
		// performance must exceed 0.95; after 10 turns, 0.5; from 18 turns on, any performance of
		// at least 0.1 passes.
		if (getPerformance() > 1 - 0.05 * freeAskIndex)
			return true;
		else
			return false;
	}

	private Comparator<Word> sortByForeignName = new Comparator<Word>() {
		public int compare(Word lhs, Word rhs) {
			return lhs.getForeignName().compareTo(rhs.getForeignName());
		}
	};

	public WordChallenge getNextChallenge(WordChallenge.PictureSource pictureMode) {
		// The counter is raised before getNextFact(), so showNewFact() counts the current turn as
		// well.
		currentGuessIndex++;

		// Get next word to show
		Word wordToGuess = getNextFact();

		// Decide what kind of challenge to make this turn

		int wrongAnswersCount = 0;
		ChallengeType type = ChallengeType.ChoosePicture;
		boolean pictureChallengeAllowed = prefs.getBoolean(context.getString(R.string.settings_challenge_word_shown_key), true);
		boolean wordChallengeAllowed = prefs.getBoolean(context.getString(R.string.settings_challenge_picture_shown_key), true);
		boolean enterWordAllowed = prefs.getBoolean(context.getString(R.string.settings_challenge_enter_word_key), true);
		// && binds tighter than ||. Picture choice is also forced when both word types are
		// disabled, whatever the picture setting says.
		if (pictureChallengeAllowed && wordToGuess.getCorrectCount() <= wordToGuess.getIncorrectCount()
				|| !wordChallengeAllowed && !enterWordAllowed) {
			// Rule: 1) If picture challenges are enabled and user have answered at most as many times correct as wrong 
			// or 2) if only picture challenges are enabled, then show picture challenges. 
		
			type = ChallengeType.ChoosePicture;
			// Five wrong pictures plus the correct one give six options.
			wrongAnswersCount = 5;
		} else if (wordChallengeAllowed && (wordToGuess.getCorrectCount() - wordToGuess.getIncorrectCount()) < 2 || !enterWordAllowed) {
			// Rule: 1) If user is still clueless for the word, even if picture mode enabled, show the word. Or
			// 2) If entering words is disabled, then show word challenges. 
			
			type = ChallengeType.ChooseWord;
			// Nine wrong words plus the correct one give ten options.
			wrongAnswersCount = 9;
		} else {
			type = ChallengeType.InputWord;
			wrongAnswersCount = 0;
		}

		// Select incorrect answers
		List<Word> wrongAnswers = db.getRandomWords(wrongAnswersCount, wordToGuess);

		// If it's word challenge, decide where to place the correct word in the list
		int correctWordPosition = 0;
		if (type == ChallengeType.ChooseWord) {
			// Order the list by alphabet
			Collections.sort(wrongAnswers, sortByForeignName);

			// Insert the correct word to the right place
			List<Word> allWords = new ArrayList<Word>();
			allWords.addAll(wrongAnswers);
			allWords.add(wordToGuess);
			Collections.sort(allWords, sortByForeignName);
			// The index comes from a sorted list that includes the correct word. Inserting the
			// word at this index into the sorted wrong list (WordChallenge.getAllWords) keeps the
			// whole list alphabetical. indexOf matches by id through Word.equals.
			correctWordPosition = allWords.indexOf(wordToGuess);
		} else if (type == ChallengeType.ChoosePicture) {
			// Put the correct picture at a random position
			correctWordPosition = new Random().nextInt(wrongAnswersCount + 1);
		}

		// Create the challenge
		previousFactToGuess = wordToGuess;
		return new WordChallenge(type, wordToGuess, wrongAnswers, correctWordPosition, pictureMode);
	}

	public void registerGuess(Word fact, boolean guessed) {
		invalidateCache();
		if (guessed)
			db.recordCorrect(fact);
		else
			db.recordIncorrect(fact);
		
	}

	public void invalidateCache() {
		statPerformanceDirty = true;
		statExposureDirty = true;
	}

	
	/**
	 * Performance that the user has in the word database, cached until the next guess.
	 * @return the performance reported by the word database
	 */
	public double getPerformance() {
		if (statPerformanceDirty) {
			statPerformance = db.getPerformance();
			statPerformanceDirty = false;
		}
		return statPerformance; 
	}

	/**
	 * Total exposure that user have had with all words, cached until the next guess.
	 * @return the exposure reported by the word database
	 */
	public double getExposure() {
		if (statExposureDirty) {
			statExposure = db.getExposure();
			statExposureDirty = false;
		}
		return statExposure;
	}
}
