/*
 * Tests WordDatabase over four blank words w1 to w4 with ids 1 to 4. It checks the score rows, the
 * exposure and performance values, random and ordered word picks, and the upgrade from a version-2
 * database. open must run before any pick because it loads the words. query reads one value
 * straight from SQLite, so a test can inspect the scores table itself.
 */
package com.dalvirex.wordpic.core.model;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordDatabaseTest {
	private Context ctx = RuntimeEnvironment.getApplication();
	private List<Word> w = new ArrayList<Word>();
	private WordDatabase db = new WordDatabase(ctx);

	@After
	public void close() {
		db.close();
	}

	private void open() {
		// Only the id and the fifth argument vary; every other field is empty or zero.
		for (int i = 1; i <= 4; i++)
			w.add(new Word(i, "", "", "", "w" + i, "", 0, 0, "", "", "", "", ""));
		db.initializeWords(w);
	}

	private String query(String sql) {
		return DatabaseUtils.stringForQuery(db.getReadableDatabase(), sql, null);
	}

	@Test
	public void scoresFeedExposureAndPerformance() {
		open();
		// Before any answer, exposure is expected to be zero.
		assertEquals(0, db.getExposure(), 0);
		db.recordCorrect(w.get(0));
		db.recordCorrect(w.get(0));
		db.recordIncorrect(w.get(0));
		db.recordCorrect(w.get(1));
		db.recordIncorrect(w.get(1));
		// There is one row per answered word, however many answers it has; five answers still
		// leave two rows.
		assertEquals("2", query("SELECT COUNT(*) FROM scores"));
		assertEquals("2/1", query("SELECT correct_count || '/' || incorrect_count FROM scores WHERE word_id = 1"));
		// Two of the four words have been answered at this point, and exposure is expected to be
		// 0.5.
		assertEquals(0.5, db.getExposure(), 0);
		assertEquals(0.5, db.getPerformance(), 0);
	}

	@Test
	public void randomWordsSkipTheAvoidedWordAndTakeTheCount() {
		open();
		db.recordCorrect(w.get(0));
		// Asked words come first, so word 1 would be in every list that does not avoid it.
		assertEquals(w.get(0), db.getRandomWords(1, null).get(0));
		// Avoiding word 1 leaves three candidates, so both picks come from words 2 to 4.
		List<Word> some = db.getRandomWords(2, w.get(0));
		assertEquals(2, some.size());
		assertFalse(some.contains(w.get(0)));
		// Asking for as many words as there are returns every word.
		assertEquals(4, db.getRandomWords(4, null).size());
	}

	@Test
	public void leastAskedAndMostWrongOrders() {
		open();
		db.recordCorrect(w.get(0));
		db.recordIncorrect(w.get(0));
		db.recordIncorrect(w.get(0));
		db.recordCorrect(w.get(1));
		db.recordIncorrect(w.get(2));
		// 1: 1/2, 2: 1/0, 3: 0/1, 4: never asked
		assertEquals(w.get(3), db.getLeastAskedWord(null));
		// With word 4 avoided, word 3 is picked, although word 2 was also answered only once.
		assertEquals(w.get(2), db.getLeastAskedWord(w.get(3)));
		// Word 3 has no right answer and so leads the most-wrong order. With it avoided, word 1 (1
		// right, 2 wrong) leads instead.
		assertEquals(w.get(2), db.getMostWrongWord(null));
		assertEquals(w.get(0), db.getMostWrongWord(w.get(2)));
	}

	@Test
	public void upgradeKeepsScores() {
		// Builds the version-2 schema under the file name WordPic.db, with one score for word 2,
		// before WordDatabase first opens that file.
		SQLiteDatabase old = new SQLiteOpenHelper(ctx, "WordPic.db", null, 2) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE scores (id INTEGER PRIMARY KEY AUTOINCREMENT, word_id INTEGER, correct_count INTEGER, incorrect_count INTEGER)");
				db.execSQL("CREATE TABLE words (id INTEGER PRIMARY KEY, article TEXT, word TEXT, article_foreign TEXT, word_foreign TEXT, image_path TEXT)");
				db.execSQL("CREATE VIEW wordscores AS SELECT * FROM words LEFT OUTER JOIN scores ON words.id = scores.word_id");
			}

			// Empty because this helper creates the database fresh at version 2, so no upgrade
			// runs here.
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		old.execSQL("INSERT INTO scores (word_id, correct_count, incorrect_count) VALUES (2, 1, 0)");
		// Closed so that WordDatabase can open the file itself.
		old.close();
		open();
		// The one kept row (word 2, 1 right, 0 wrong) gives exposure 0.25 over the four words
		// loaded by open, and performance 1.
		assertEquals(0.25, db.getExposure(), 0);
		assertEquals(1, db.getPerformance(), 0);
	}
}
