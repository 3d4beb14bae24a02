/*
 * Describes one quiz round: its type, the word to guess, the wrong candidates, and where the
 * correct word sits among them. It also records the wrong guesses made during the round. saveState
 * writes the round to a Bundle as word ids, and fromInstanceState turns those ids back into Words
 * through the WordDatabase and rebuilds the round with the constructor.
 */
package com.dalvirex.wordpic.core.model;

import android.os.Bundle;

import com.dalvirex.wordpic.core.comm.InstagramConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WordChallenge {
	public enum ChallengeType {
		ChoosePicture, ChooseWord, InputWord
	};

	public enum PictureSource {
		Local, Instagram
	};

	private static String KEY_CHALLENGE_TYPE = "KEY_CHALLENGE_TYPE";
	private static String KEY_CHALLENGE_WORD = "KEY_CHALLENGE_WORD";
	private static String KEY_CHALLENGE_WRONG_ANSWERS = "KEY_CHALLENGE_WRONG_ANSWERS";
	private static String KEY_CORRECT_WORD_POSITION = "KEY_CORRECT_WORD_POSITION";

	private static String KEY_CHALLENGE_WRONG_GUESSES = "KEY_WRONG_GUESSES";

	
	private List<Word> wrongWords = new ArrayList<Word>();
	private List<Word> wrongGuesses = new ArrayList<Word>();

	private int correctWordPosition;

	public WordChallenge(ChallengeType type, Word wordToGuess, List<Word> wrongWords, int correctWordPosition,
			PictureSource pictureMode) {
		super();
		this.type = type;
		this.wordToGuess = wordToGuess;
		// The caller's list is stored as is, not copied.
		this.wrongWords = wrongWords;
		this.correctWordPosition = correctWordPosition;

		// Safe guard system.
		if (wrongWords.contains(wordToGuess)) {
			throw new IllegalArgumentException("Word to guess is contained in wrong words!");
		}

		// Instagram images are requested only for picture-choice rounds. Each word is passed
		// together with the round's full word list.
		if (pictureMode.equals(PictureSource.Instagram) && type == ChallengeType.ChoosePicture) {

			Collection<Word> allWords = getAllWords();
			for (Word w : wrongWords) {
				InstagramConnector.getInstance().useInstagramImage(w, allWords);
			}
			InstagramConnector.getInstance().useInstagramImage(wordToGuess, allWords);
		}

	}

	private ChallengeType type = ChallengeType.ChoosePicture;

	private Word wordToGuess;

	public Word getWordToGuess() {
		return wordToGuess;
	}

	public List<Word> getWrongWords() {
		return wrongWords;
	}

	/**
	 * The correct word is inserted at correctWordPosition, which must lie between 0 and the number
	 * of wrong words, or the insert throws. With five wrong words and position 3, index 3 holds
	 * the word to guess.
	 */
	public List<Word> getAllWords() {
		List<Word> allWords = new ArrayList<Word>();

		for (Word word : wrongWords) {
			allWords.add(word);
		}
		allWords.add(correctWordPosition, wordToGuess);

		return allWords;
	}

	public int getCorrectWordPosition() {
		return correctWordPosition;
	}

	public void addWrongGuess(Word word) {
		wrongGuesses.add(word);
	}

	public boolean wasGuessedWrong(Word word) {
		return wrongGuesses.contains(word);
	}

	public boolean hasWrongGuess() {
		return !wrongGuesses.isEmpty();
	}

	/**
	 * Only ids, the type name and the position are saved. The Bundle keys must match those read in
	 * fromInstanceState.
	 */
	public void saveState(Bundle outState) {
		outState.putString(KEY_CHALLENGE_TYPE, type.toString());
		outState.putInt(KEY_CHALLENGE_WORD, wordToGuess.getId());
		outState.putInt(KEY_CORRECT_WORD_POSITION, correctWordPosition);
		ArrayList<Integer> wrongWordIds = new ArrayList<Integer>();
		for (Word w : wrongWords) {
			wrongWordIds.add(w.getId());
		}
		outState.putIntegerArrayList(KEY_CHALLENGE_WRONG_ANSWERS, wrongWordIds);

		ArrayList<Integer> wrongGuessesIds = new ArrayList<Integer>();
		for (Word w : wrongGuesses) {
			wrongGuessesIds.add(w.getId());
		}
		outState.putIntegerArrayList(KEY_CHALLENGE_WRONG_GUESSES, wrongGuessesIds);

	}

	/**
	 * Returns null when no word id was saved. Restoring goes back through the constructor, so any
	 * Instagram image requests run again. Wrong guesses are added after the round is rebuilt.
	 */
	public static WordChallenge fromInstanceState(Bundle savedInstanceState, WordDatabase db, PictureSource pictureMode) {
		if (savedInstanceState.containsKey(KEY_CHALLENGE_WORD)) {
			ChallengeType type = ChallengeType.valueOf(savedInstanceState.getString(KEY_CHALLENGE_TYPE));

			List<Word> wrongFacts = new ArrayList<Word>();

			Word factToGuess = db.getWord(savedInstanceState.getInt(KEY_CHALLENGE_WORD));
			for (Integer i : savedInstanceState.getIntegerArrayList(KEY_CHALLENGE_WRONG_ANSWERS)) {
				wrongFacts.add(db.getWord(i));
			}

			WordChallenge challenge = new WordChallenge(type, factToGuess, wrongFacts, savedInstanceState.getInt(KEY_CORRECT_WORD_POSITION), pictureMode);

			for (Integer i : savedInstanceState.getIntegerArrayList(KEY_CHALLENGE_WRONG_GUESSES)) {
				challenge.addWrongGuess(db.getWord(i));
			}

			return challenge;
		}
		return null;
	}

	public ChallengeType getType() {
		return type;
	}
}
