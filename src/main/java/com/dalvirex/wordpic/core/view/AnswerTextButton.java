/*
 * A text button used as an answer option that, after drawing its text, can overlay a
 * semi-transparent wrong or correct marker centred on its visible area. Its marker bitmaps are
 * static to this class and kept apart from those of the image variant; the first instance decodes
 * them in loadIcons. The setters flip the flags and trigger a redraw only on change. onDraw picks
 * the marker from the flags and sizes it through centerSquareIcon.
 */
package com.dalvirex.wordpic.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalvirex.wordpic.core.R;

/**
 * This class represents an answer option that has text 
 */
public class AnswerTextButton extends Button implements IAnswerButton {
	
	/**
	 * One copy serves all text buttons; both icons are decoded together when this one is still
	 * null.
	 */
	protected static Bitmap wrongAnswerIcon  = null;
	protected static Bitmap correctAnswerIcon = null;
	protected Paint transparent;
	
	protected boolean isWrongAnswer = false;
	protected boolean isCorrectAnswer = false;

	public AnswerTextButton(Context context) {
		super(context);
		loadIcons();
	}

	public AnswerTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadIcons();
	}

	public AnswerTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadIcons();
	}

	protected void loadIcons() {
		transparent = new Paint();
		// A partial alpha lets the button text stay visible under the marker.
		transparent.setAlpha(192);
		if(wrongAnswerIcon==null) {
			wrongAnswerIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.wrong);
			correctAnswerIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.correct);
		}
	}
	
	@Override
	public void setIsWrongAnswer(boolean value) {
		// Skipping invalidate on an unchanged value avoids repainting for nothing.
		if(value != isWrongAnswer) {
			isWrongAnswer = value;
			invalidate();
		}
	}

	@Override
	public void setIsCorrectAnswer(boolean value) {
		if(value != isCorrectAnswer) {
			isCorrectAnswer = value;
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // The wrong flag is checked first, so it takes precedence; its marker uses 90% of the
        // shorter side, the correct marker 50%.
        if(isWrongAnswer) {
        	canvas.drawBitmap(wrongAnswerIcon, null, centerSquareIcon(canvas.getClipBounds(), 0.90), transparent);
        }
        else if(isCorrectAnswer) {
        	canvas.drawBitmap(correctAnswerIcon, null, centerSquareIcon(canvas.getClipBounds(), 0.5), transparent);
        }
	}
	
	/**
	 * Centres a square whose side is the rounded fraction of the shorter side; e.g. a 100x300 clip
	 * at 0.5 gives side 50, xBias 25 and yBias 125. An odd leftover leaves the result one pixel
	 * larger than the side on that axis.
	 */
	protected Rect centerSquareIcon(Rect clipRect, double percentage) {
		int smallestSide = (int) Math.round( Math.min(clipRect.width(), clipRect.height()) * percentage );
		int xBias = (clipRect.width() - smallestSide)/2;
		int yBias = (clipRect.height() - smallestSide)/2;
		Rect dest = new Rect(clipRect.left + xBias, 
				             clipRect.top + yBias, 
				             clipRect.right - xBias, 
				             clipRect.bottom - yBias);
		return dest;
	}

}
