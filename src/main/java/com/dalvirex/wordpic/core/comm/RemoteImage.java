/*
 * Holds an image downloaded for a word and shows it on an image button, with a spinning
 * placeholder while waiting. Download and display may finish in either order. setImageUrl marks
 * the image finished from the worker thread. displayOn shows the spinner and draws at once if the
 * image is already finished. displayImage posts the drawing to the button only once a button is
 * known.
 */
package com.dalvirex.wordpic.core.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalvirex.wordpic.core.R;
import com.dalvirex.wordpic.core.model.Word;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class RemoteImage {
	private boolean finished = false;
	private Bitmap image = null;
	private ImageButton button = null;
	
	public boolean isFinished() {
		return finished;
	}
	
	public Bitmap getImage() {
		return image;
	}
	
	public void setImageUrl(String url) {
		Log.d("INSTAGRAM", "Found URL: " + url);
		// A failed load leaves image null but still sets finished to true.
		this.image = loadBitmap(url);
		this.finished = true;
	}
	
	private Bitmap loadBitmap(String url) {
		Bitmap bm = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			InputStream is = conn.getInputStream();
			try {
				bm = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.e("InstagramResult", "Could not load image", e);
		}
		return bm;
	}
	
	public void displayOn(ImageButton button, Word word) {
		this.button = button;
		showSpinner(button);
		if (finished) {
			displayImage(word);
		}
	}
	
	public void displayImage(final Word word) {
		if (button != null) {
			// post runs the change on the UI thread, because this is also called from the download
			// thread.
			button.post(new Runnable() {
				@Override
				public void run() {
					button.setScaleType(ImageView.ScaleType.FIT_CENTER);
					button.setImageDrawable(word.getImage(button.getContext()));
				}
			});
		}
	}
	
	private void showSpinner(ImageButton button) {
		// The cast below requires spinner_w to be an AnimationDrawable.
		button.setImageDrawable(button.getContext().getResources().getDrawable(R.drawable.spinner_w));
		button.setScaleType(ImageView.ScaleType.CENTER);
		((AnimationDrawable)button.getDrawable()).start();
	}
}
