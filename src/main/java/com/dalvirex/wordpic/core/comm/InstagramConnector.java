/*
 * Finds a picture for a word by querying an Instagram tag feed, ranking the returned posts and
 * downloading the best image on a background thread. useInstagramImage attaches a RemoteImage to
 * the word on the first call and starts the fetch; later calls only redisplay. Ranking pushes back
 * posts that mention the other words in play or the word's own avoid list.
 */
package com.dalvirex.wordpic.core.comm;

import android.util.Log;

import com.dalvirex.wordpic.core.model.Word;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramConnector {
	private static InstagramConnector _instance = null;
	
	public static InstagramConnector getInstance() {
		if (_instance == null) {
			_instance = new InstagramConnector();
		}
		return _instance;
	}
	
	private String getImageUrlByKeyword(String keyword, final Collection<String> wordsToAvoid) {
		String url = "";
		try {
			// The base URL can be overridden by the instagram.api system property. The keyword
			// goes into the path without encoding. A null response makes getJSONArray throw, which
			// is caught below.
			JSONObject jo = JsonClient.makeRequest(System.getProperty("instagram.api", "https://api.instagram.com") + "/v1/tags/" + keyword + "/media/recent?client_id=YOUR_CLIENT_ID");
			ArrayList<InstagramResult> result = new ArrayList<InstagramResult>();
			JSONArray resultArr = jo.getJSONArray("data");
			for (int i=0; i<resultArr.length(); i++) {
				// A post lacking images, caption or tags is skipped instead of failing the whole
				// list.
				try {
					result.add(new InstagramResult(resultArr.getJSONObject(i), keyword));
				} catch (JSONException e) {
					Log.e("InstagramConnector", "Malformed JSON response: " + jo.toString());
				}
			}
			Collections.sort(result, new Comparator<InstagramResult>() {
				@Override
				public int compare(InstagramResult lhs, InstagramResult rhs) {
					// A lower rank sorts first, so index 0 is the best match.
					return lhs.getRank(wordsToAvoid) - rhs.getRank(wordsToAvoid);
				}
			});
			// With no usable posts, get(0) throws, and the catch leaves url as the empty string.
			url = result.get(0).imageUrl;
		} catch (Exception e) {
			Log.e("InstagramConnector", "Error in getImageUrlByKeyword()", e);
		}
		
		return url;
	}
	
	public void useInstagramImage(final Word word, final Collection<Word> allWords) {
		if (word.getRemoteImage() == null) {
			// This is set before the thread starts, so a repeat call during the fetch takes the
			// else branch and does not start a second download.
			word.setRemoteImage(new RemoteImage());
			Runnable r = new Runnable() {
				@Override
				public void run() {
					//Network access happens off the calling thread
					word.getRemoteImage().setImageUrl(getImageUrlByKeyword(word.getKeyword(), getWordsToAvoid(allWords, word)));
					
					word.getRemoteImage().displayImage(word);
				}
			};
			(new Thread(r)).start();
		} else {
			word.getRemoteImage().displayImage(word);
		}
	}
	
	/**
	 * @param allWords - List of all words
	 * @param wordBeingShown - The literal Word object being shown
	 * @return All the "word strings" to avoid
	 */
	private Collection<String> getWordsToAvoid(Collection<Word> allWords, Word wordBeingShown) {
		Collection<String> result = new ArrayList<String>(allWords.size() - 1);
		// Combines the word's own avoid list with the keyword of every other word. The shown word
		// is excluded by equals, not by identity.
		result.addAll(wordBeingShown.getWordsToAvoidList());
		for (Word word : allWords) {
			if (!word.equals(wordBeingShown)) {
				result.add(word.getKeyword());
			}
		}
		return result;
	}
}
