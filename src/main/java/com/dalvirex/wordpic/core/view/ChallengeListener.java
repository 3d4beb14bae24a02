package com.dalvirex.wordpic.core.view;

import com.dalvirex.wordpic.core.model.WordChallenge;

/**
 * Listener for notifications on interaction with a challenge 
 */
public interface ChallengeListener {
	
	/**
	 * Reports one challenge's outcome; skipped is given apart from isCorrect.
	 */
	void onChallengeEvent(WordChallenge wordChallenge, boolean isCorrect, boolean skipped);

}
