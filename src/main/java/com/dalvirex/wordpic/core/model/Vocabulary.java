/*
 * Loads the word list from the UTF-16 asset config.txt, but only when the file's first line joined
 * with the app version code differs from the value saved in preferences. Each later line becomes a
 * Word with zero guess counts. Callers read getWordList, and use hasNewWords to learn whether
 * anything was parsed this time.
 */
package com.dalvirex.wordpic.core.model;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Vocabulary {
	private final String WORD_FILE_VERSION = "WORD_FILE_VERSION";
	private boolean hasNewWords = false;
	private List<Word> words = new ArrayList<Word>();

	public Vocabulary(AssetManager assets, SharedPreferences prefs, int versionCode) throws IOException {
		InputStream wordStream = assets.open("config.txt");
		BufferedReader r = new BufferedReader(new InputStreamReader(wordStream, "UTF-16"));
		try {
			String versionLine = r.readLine();
			String newVersion = versionLine + "|" + versionCode;
			String wordFileVersion = prefs.getString(WORD_FILE_VERSION, "");
			if (newVersion != null && !newVersion.equals(wordFileVersion)) {
				Log.d("Vocabulary", String.format("Last word file version: %1$s, this file version: %2$s, reading...", wordFileVersion, newVersion));
				String line;
				while ((line = r.readLine()) != null) {
					String[] elems = line.split("\\|");
					// Fields are split on '|'. The first seven are required, and a line with fewer
					// throws. Fields eight to eleven default to empty strings, so a seven-field
					// line gets no avoid list and no overrides.
					words.add(new Word(Integer.parseInt(elems[0].trim()), //
							elems[1], elems[2], // Local article, name
							elems[3], elems[4], // Foreign article name
							elems[5], // Image path
							0, 0, // Guess result
							elems[6], // Keyword
							elems.length > 7 ? elems[7] : "", // Words to avoid, optional
							elems.length > 8 ? elems[8] : "", // Word override - foreign article
							elems.length > 9 ? elems[9] : "", // Word override - foreign name
							elems.length > 10 ? elems[10] : "" // Word override - gender
							));
				}
				// The version is saved only after every line has parsed, so a failure partway
				// through keeps the old version and the file is read again next time.
				hasNewWords = true;

				// Remember that this file is read
				prefs.edit().putString(WORD_FILE_VERSION, newVersion).commit();
			}
		} finally {
			r.close();
		}
	}

	public List<Word> getWordList() {
		return words;
	}

	public boolean hasNewWords() {
		return hasNewWords;
	}

}
