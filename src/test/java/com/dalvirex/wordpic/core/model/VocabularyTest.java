/*
 * Tests that Vocabulary reads the bundled word list again only when the word-file version or the
 * app version code differs from the WORD_FILE_VERSION preference. read also checks that
 * hasNewWords is true exactly when the list is non-empty, and returns the list's size.
 */
package com.dalvirex.wordpic.core.model;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VocabularyTest {
	private Context ctx = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

	private int read(int versionCode) throws IOException {
		Vocabulary v = new Vocabulary(ctx.getAssets(), prefs, versionCode);
		assertEquals(v.hasNewWords(), !v.getWordList().isEmpty());
		return v.getWordList().size();
	}

	@Test
	public void firstRunReadsTheWordList() throws IOException {
		// The first entry of the bundled list is dog with id 1; its words-to-avoid field parses to
		// cat and puppy.
		Word dog = new Vocabulary(ctx.getAssets(), prefs, 5).getWordList().get(0);
		assertEquals(1, dog.getId());
		assertEquals("dog", dog.getLocalWord());
		assertEquals("いぬ", dog.getForeignWord());
		assertEquals("inu", dog.getForeignWordR());
		assertEquals("dog.png", dog.getImagePath());
		assertEquals("[cat, puppy]", dog.getWordsToAvoidList().toString());
	}

	@Test
	public void readsAgainOnlyForANewVersion() throws IOException {
		assertEquals(24, read(5));
		// The preference stores the word-file version and the app version code, joined by a bar.
		assertEquals("1|5", prefs.getString("WORD_FILE_VERSION", null));
		// With the same file and the same version code there is nothing new, so the list is empty.
		assertEquals(0, read(5));
		// A different version code alone triggers a full reread.
		assertEquals(24, read(6));
		// The file's version line is 1: a stored 0 stands for an older file.
		prefs.edit().putString("WORD_FILE_VERSION", "0|6").commit();
		assertEquals(24, read(6));
	}
}
