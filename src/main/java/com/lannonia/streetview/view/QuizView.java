/*
 * Shows a four-choice quiz question with an optional picture and reacts to the chosen answer.
 * showQuestion fills the buttons, placing the correct answer at a random position kept in
 * correctIndex, and gives each button a ChoiceListener that calls onChoiceSelected with that
 * button's index. onChoiceSelected compares the index with correctIndex and reveals the result, so
 * showQuestion has to run first. The picture comes back through onImageDownloaded, which
 * PictureDownloader calls on this view as its OnImageDownloadCompleted.
 */
package com.lannonia.streetview.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.R;
import com.lannonia.streetview.gae.PictureDownloader;
import com.lannonia.streetview.viewpageractivity.OnImageDownloadCompleted;

import java.util.HashMap;
import java.util.Map;

public class QuizView extends RelativeLayout implements OnImageDownloadCompleted {

	private Context context;
	/**
	 * Four buttons filled from the layout in initView; their array order is the index each
	 * ChoiceListener carries.
	 */
	private Button[] choices = new Button[4];
	/**
	 * Text colours of the first button as inflated, used to clear the green or red left on a
	 * button by an earlier answer.
	 */
	private ColorStateList choiceColors;
	private TextView resultText;
	private TextView postText;
	private TextView questionText;
	private ImageAndProgressView picture;
	
	/**
	 * Position of the correct answer among the four buttons, set by showQuestion and read by
	 * onChoiceSelected.
	 */
	private int correctIndex;
	
	public QuizView(Context context) {
		super(context);
		initView(context);
	}
	
	public QuizView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public QuizView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}


	private void initView(Context context) {
		inflate(context, R.layout.quiz_view, this);
		this.context = context;
		choices[0] = (Button)findViewById(R.id.quiz_choice1);
		choices[1] = (Button)findViewById(R.id.quiz_choice2);
		choices[2] = (Button)findViewById(R.id.quiz_choice3);
		choices[3] = (Button)findViewById(R.id.quiz_choice4);
		choiceColors = choices[0].getTextColors();
		questionText = (TextView)findViewById(R.id.quiz_question);
		resultText = (TextView)findViewById(R.id.quiz_result_text);
		postText = (TextView)findViewById(R.id.quiz_post_text);
		picture = (ImageAndProgressView)findViewById(R.id.quiz_picture);
	}

	// A safe question entry point. Will check for count of results before showing anything.
	public boolean showQuestion(String question, String[] answers, String correctAnswer, String picUrl, String picThumb, String picMessage, String postMessage) {
		
		// Refuses the question unless there are exactly three wrong answers and both the question
		// and the correct answer are set; nothing on screen changes in that case.
		if (answers.length != 3 || correctAnswer == null || question == null) {
			return false; // No correct results to show.
		}
		
		// Random position from 0 to 3 for the correct answer; the three wrong answers fill the
		// other buttons in their given order. For example, with position 2, buttons 0 and 1 get
		// answers[0] and answers[1], button 2 the correct answer and button 3 answers[2].
		int correctAnswerIndex = (int)(Math.random() * 4);
		// wrongAnswerIndex moves through the wrong answers on its own, separate from i, so each wrong
		// answer is used once. It ends at 3.
		int wrongAnswerIndex = 0;
		for (int i = 0; i < choices.length; i++) {
			if (i == correctAnswerIndex) {
				choices[i].setText(correctAnswer);
			} else {
				choices[i].setText(answers[wrongAnswerIndex++]);
			}
			// A colour from an earlier answer goes.
			choices[i].setTextColor(choiceColors);
			
			// A new listener per button for each question; it only carries the button's index back
			// to onChoiceSelected.
			choices[i].setOnClickListener(new ChoiceListener(this, i));
		}
		questionText.setText(question);
		postText.setText(postMessage);
		// The post text is set now but stays hidden until a correct answer is chosen, and the
		// result line stays hidden until any answer is chosen.
		postText.setVisibility(View.GONE);
		resultText.setVisibility(View.INVISIBLE);
		correctIndex = correctAnswerIndex;
		
	    // An empty picture URL hides the picture area; otherwise the picture is requested at the
	    // screen's pixel width and arrives later in onImageDownloaded.
	    if (picUrl != null && picUrl.equals("")) {
	    	picture.hideAll();
	    } else {
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			int screenWidth = metrics.widthPixels;
	    	new PictureDownloader(this, context).download(picUrl, screenWidth, 1);
	    	picture.setAttributeText(picMessage);
	    }
	    
		return true;
	}

	/**
	 * Logs whether the choice was right, then colours the chosen button and part of the result
	 * line: only Correct!! (characters 8 to 17) or incorrect (characters 15 to 24, leaving out the
	 * final period) takes the colour. Buttons stay clickable, so a later choice overwrites the
	 * result line and colours another button as well.
	 */
	void onChoiceSelected(int choice) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Quiz Answer Correct", String.valueOf(choice == correctIndex));
		FlurryAgent.logEvent("Quiz Question Answered", params);
		
		if (choice == correctIndex) {
			Spannable correct = new SpannableString("That is Correct!!");
			correct.setSpan(new ForegroundColorSpan(Color.GREEN), 8, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			resultText.setText(correct);
			choices[choice].setTextColor(Color.GREEN);
			// Show the post text only when the correct answer is selected.
			postText.setVisibility(View.VISIBLE);
		} else {
			Spannable incorrect = new SpannableString("Sorry, that is incorrect.");
			incorrect.setSpan(new ForegroundColorSpan(Color.RED), 15, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			resultText.setText(incorrect);
			choices[choice].setTextColor(Color.RED);
		}
		resultText.setVisibility(View.VISIBLE);
	}


	@Override
	public void onImageDownloaded(Bitmap bm, int index) {
        if (bm == null) {
            picture.showNoPicture();
        } else {
            picture.setImageBitmap(bm);
            picture.showImage();
        }
	}
	
}
