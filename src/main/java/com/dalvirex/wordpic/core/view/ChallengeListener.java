package com.dalvirex.wordpic.core.view;

import com.dalvirex.wordpic.core.model.WordChallenge;

/**
 * Listener for notifications on interaction with a challenge 
 */
public interface ChallengeListener {
	
	/**
	 * Reports one challenge's outcome; proceed tells whether the challenge is over, after a correct
	 * answer or a skip.
	 */
	void onChallengeEvent(WordChallenge wordChallenge, boolean isCorrect, boolean proceed);

}
