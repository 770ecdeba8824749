/*
 * Click handler that passes the fixed index of one quiz answer button back to
 * QuizView.onChoiceSelected.
 */
package com.lannonia.streetview.view;

import android.view.View;

class ChoiceListener implements View.OnClickListener {

	int choiceIndex;
	final QuizView quizView;
	
	public ChoiceListener(QuizView quizView, int choice) {
		this.quizView = quizView;
		choiceIndex = choice;
	}
	
	@Override
	public void onClick(View v) {
		quizView.onChoiceSelected(choiceIndex);
	}

}
