/*
 * Lets an answer button be marked as a wrong or correct answer.
 */
package com.dalvirex.wordpic.core.view;

public interface IAnswerButton {
    void setIsWrongAnswer(boolean wrongAnswer);
	void setIsCorrectAnswer(boolean correctAnswer);
}
