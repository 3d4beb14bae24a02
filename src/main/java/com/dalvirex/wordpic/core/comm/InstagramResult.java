/*
 * Holds one post from a tag feed and scores its fit to the keyword, where lower is better. The
 * score is cached after the first getRank call, so that call's wordsToAvoid fixes it.
 */
package com.dalvirex.wordpic.core.comm;

import android.util.Log;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramResult {
	String keyword;
	String imageUrl;
	String description;
	JSONArray tags;
	private Integer rank = null;
	
	public InstagramResult(JSONObject jo, String keyword) throws JSONException {
		this.keyword = keyword;
		this.imageUrl = jo.getJSONObject("images").getJSONObject("low_resolution").getString("url");
		this.description = jo.getJSONObject("caption").getString("text");
		this.tags = jo.getJSONArray("tags");
	}
	
	public int getRank(Collection<String> wordsToAvoid) {
		if (rank == null) {
			int exactTagMatch = 0;
			String s = description;
			for (int i=0; i<tags.length(); i++) {
				try {
					Object tag = tags.get(i);
					if (tag.toString().equals(keyword)) {
						exactTagMatch++;
					}
					// Removes hashtag text from the caption so the later counts see plain words;
					// each tag is used as a regex.
					s = s.replaceAll("#" + tags.get(i), "");
				} catch (JSONException e) {
					
				}
			}
			int exactWordMatch = s.split(keyword, -1).length - 1;
			int index = s.indexOf(keyword);
			
			// Example: 5 tags, 40 remaining chars, one exact tag and two keyword hits give 5 + 4 +
			// 100 - 20 = 89. The keyword's position is added when it is past index 0.
			rank = tags.length() + s.length() / 10 + exactTagMatch * 100 - exactWordMatch * 10;
			if (index > 0) {
				rank += index;
			}
			
			// Each avoided word adds 100 if it appears in the caption, plus 100 for every tag
			// containing it.
			for (String w : wordsToAvoid) {
				if (s.contains(w)) {
					rank += 100;
				}

				for (int i=0; i<tags.length(); i++) {
					try {
						Object tag = tags.get(i);
						if (tag.toString().contains(w)) {
							rank += 100;
						}
					} catch (JSONException e) {
						
					}
				}
			}
			Log.d("InstagramResult", "Keyword: " + keyword + ", Description: " + s + ", tags: " + tags + ", rank: " + rank);
		}
		
		return rank;
	}
}
