/*
 * SQLite store for a picture-word quiz. A words table is replaced wholesale from a list, a scores
 * table keeps correct and incorrect counters per word, and a view joins the two with zero
 * defaults. Selection methods query words ordered by score expressions, while the recording
 * methods first create a missing score row and then increment it. Each read builds its Word
 * through getSingleWord(Cursor), which depends on one fixed 13-column order. Upgrades rebuild the
 * words table and the view but leave scores in place.
 */
package com.dalvirex.wordpic.core.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WordDatabase extends SQLiteOpenHelper {

	private final static String dbName = "WordPic.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already hold an
	 * older database.
	 */
	private final static int version = 3;
	
	/**
	 * Orders by fewest total attempts, with ties going to the word with more wrong answers. In
	 * getSingleWord's join an unscored word has NULL counts, and SQLite sorts NULL first in
	 * ascending order, so such a word is picked before one scored 1/0.
	 */
	public static final String ORDER_BY_LEAST_ASKED = "correct_count + incorrect_count, incorrect_count DESC";
	/**
	 * Orders by the largest wrong-minus-right margin, with ties going to fewer correct answers.
	 * For example, 2 wrong and 0 right (margin 2) comes before 3 wrong and 2 right (margin 1).
	 * Unscored words give NULL, which SQLite places last under DESC.
	 */
	public static final String ORDER_BY_MOST_WRONG = "incorrect_count - correct_count DESC, correct_count";
	
	public WordDatabase(Context context) {
		super(context, dbName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The scores table is created only here. word_id is not unique, and ensureScoreRecord is
		// what keeps one row per word.
		db.execSQL("CREATE TABLE scores (id INTEGER PRIMARY KEY AUTOINCREMENT, word_id INTEGER, correct_count INTEGER, incorrect_count INTEGER);");
		createWordTable(db);
		createViews(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("WordDatabase", "onUpgrade called: " + oldVersion + " -> " + newVersion);
		// Both objects are recreated from scratch, so the words table stays empty until
		// initializeWords runs again, while scores keep their word ids.
		db.execSQL("DROP VIEW wordscores;");
		db.execSQL("DROP TABLE words;");
		createWordTable(db);
		createViews(db);
	}
	
	private void createWordTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE words (id INTEGER PRIMARY KEY, article TEXT, word TEXT, article_foreign TEXT, word_foreign TEXT, image_path TEXT, keyword TEXT, wordsToAvoid TEXT, article_foreign_r TEXT, word_foreign_r TEXT, gender TEXT);");		
	}
	
	private void createViews(SQLiteDatabase db) {
		/** Selects all words, and attaches their scores if they have any */
		db.execSQL("CREATE VIEW wordscores AS "
				+ "SELECT words.id AS word_id, article, word, article_foreign, word_foreign, image_path, "
				+ "CASE WHEN correct_count IS NULL THEN 0 ELSE correct_count END AS correct_count, "
				+ "CASE WHEN incorrect_count IS NULL THEN 0 ELSE incorrect_count END AS incorrect_count, "
				+ "CASE WHEN scores.id IS NULL THEN 0 ELSE 1 END AS has_score, "
				+ "words.keyword AS keyword, words.wordsToAvoid AS wordsToAvoid, "				
				+ "words.article_foreign_r AS article_foreign_r, words.word_foreign_r AS word_foreign_r, words.gender AS gender "
				+ "FROM words LEFT OUTER JOIN scores ON words.id = scores.word_id;");				
	}
	
	/**
	 * Column indexes are looked up once, before the loop, and then reused for each row.
	 */
	public void initializeWords(List<Word> words) {
		SQLiteDatabase mDb = this.getWritableDatabase();
		// Only the words are cleared; score rows remain and reattach to any reinserted word with
		// the same id.
		mDb.delete("words", null, null);
		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(mDb, "words");

		final int idColumn = ih.getColumnIndex("id");
		final int articleColumn = ih.getColumnIndex("article");
		final int wordColumn = ih.getColumnIndex("word");
		final int articleForeignColumn = ih.getColumnIndex("article_foreign");
		final int wordForeignColumn = ih.getColumnIndex("word_foreign");
		final int imagePathColumn = ih.getColumnIndex("image_path");
		final int keywordColumn = ih.getColumnIndex("keyword");
		final int wordsToAvoidColumn = ih.getColumnIndex("wordsToAvoid");
		final int articleForeignRColumn = ih.getColumnIndex("article_foreign_r");
		final int wordForeignRColumn = ih.getColumnIndex("word_foreign_r");
		final int genderColumn = ih.getColumnIndex("gender");

		try {
			// If any bind or execute throws, setTransactionSuccessful is skipped and
			// endTransaction rolls back the inserts.
			mDb.beginTransaction();
			for (Word w : words) {
				// Resets the bindings so that no value carries over from the previous word.
				ih.prepareForInsert();
				ih.bind(idColumn, w.getId());
				ih.bind(articleColumn, w.getLocalArticle());
				ih.bind(wordColumn, w.getLocalName());
				ih.bind(articleForeignColumn, w.getForeignArticle());
				ih.bind(wordForeignColumn, w.getForeignName());
				ih.bind(imagePathColumn, w.getImagePath());
				ih.bind(keywordColumn, w.getKeyword());
				ih.bind(wordsToAvoidColumn, w.getWordsToAvoid());
				ih.bind(articleForeignRColumn, w.getForeignArticleR());
				ih.bind(wordForeignRColumn, w.getForeignNameR());
				ih.bind(genderColumn, w.getGender());
				ih.execute();
			}
			mDb.setTransactionSuccessful();
		} finally {
			ih.close();
			mDb.endTransaction();
		}
	}
	
	/**
	 * A null avoidWord means no word is excluded.
	 */
	public Word getMostWrongWord(Word avoidWord) {
		return getSingleWord(ORDER_BY_MOST_WRONG, avoidWord);
	}

	public Word getLeastAskedWord(Word avoidWord) {
		return getSingleWord(ORDER_BY_LEAST_ASKED, avoidWord);
	}
	
	public void recordCorrect(Word word) {
		// This must run first, because an UPDATE on a word without a score row would change
		// nothing.
		this.ensureScoreRecord(word);
		this.getWritableDatabase().execSQL("UPDATE scores SET correct_count = correct_count + 1 WHERE word_id = ?", new String[] { String.valueOf(word.getId()) });
	}
	
	public void recordIncorrect(Word word) {
		this.ensureScoreRecord(word);
		this.getWritableDatabase().execSQL("UPDATE scores SET incorrect_count = incorrect_count + 1 WHERE word_id = ?", new String[] { String.valueOf(word.getId()) });
	}

	public List<Word> getAllWords() {
		List<Word> result = new ArrayList<Word>();
		// The literal zeros fill the two count positions, so these Word objects carry no scores.
		Cursor c = this.getReadableDatabase().rawQuery(
			"SELECT word_id AS id, article, word, article_foreign, word_foreign, image_path, 0, 0, keyword, wordsToAvoid, "
			+ "article_foreign_r, word_foreign_r, gender FROM wordscores", null);
		while (c.moveToNext()) {
			result.add(getSingleWord(c));
		}
		c.close();
		return result;
	}

	public List<Word> getRandomWords(int numberOfWords, Word avoidWord) {
		List<Word> result = new ArrayList<Word>();
		// A request for zero words returns an empty list without touching the database.
		if (numberOfWords == 0) {
			return result;
		}
		// The parameter order follows the placeholders: the excluded id first, then the limit.
		String[] params = null;
		if (avoidWord != null) {
			params = new String[] { String.valueOf(avoidWord.getId()),
					String.valueOf(numberOfWords) };		
		} else {
			params = new String[] { String.valueOf(numberOfWords) };
		}		
		// Already asked words sort before unasked ones, and the order is random within each group.
		// For example, asking for 3 words when 2 have been asked returns those 2 plus one random
		// unasked word.
		Cursor c = this.getReadableDatabase().rawQuery("SELECT word_id AS id, article, word, article_foreign, word_foreign, image_path, 0, 0, keyword, wordsToAvoid, "
										   + "article_foreign_r, word_foreign_r, gender "
			                               + "FROM wordscores "  
			                               + (avoidWord != null ? "WHERE id <> ? " : "")
			                               + "ORDER BY CASE WHEN correct_count + incorrect_count > 0 THEN 0 ELSE 1 END, RANDOM() LIMIT ?", params);
		while (c.moveToNext()) {
			result.add(getSingleWord(c));
		}
		c.close();
		return result;
	}
	
	/**
	 * Returns null when no word has this id.
	 */
	public Word getWord(int id) {
		Word result = null;
		String[] params = new String[] { String.valueOf(id) };
		Cursor c = this.getReadableDatabase().rawQuery("SELECT words.id, article, word, article_foreign, word_foreign, image_path, 0, 0, keyword, wordsToAvoid, "
				+ "article_foreign_r, word_foreign_r, gender FROM words WHERE words.id = ?", params);
		if (c.moveToNext()) {
			result = getSingleWord(c);
		}
		c.close();
		return result;		
	}
	
	/**
	 * Without avoidWord, params stays null and the WHERE clause is left out. The order string is
	 * pasted into the SQL, and the callers pass one of the two constants.
	 */
	private Word getSingleWord(String orderByString, Word avoidWord) {
		String[] params = null;
		if (avoidWord != null) { 
			params = new String[] { String.valueOf(avoidWord.getId()) };
		}
		Cursor c = this.getReadableDatabase().rawQuery(
				"SELECT words.id, article, word, article_foreign, word_foreign, image_path, "
			  + "CASE WHEN correct_count IS NULL THEN 0 ELSE correct_count END, CASE WHEN incorrect_count IS NULL THEN 0 ELSE incorrect_count END, "
			  + "words.keyword, words.wordsToAvoid, article_foreign_r, word_foreign_r, gender "
			  + "FROM words LEFT OUTER JOIN scores ON words.id = scores.word_id "
			  + (params != null ? "WHERE words.id <> ? " : "")
			  + "ORDER BY " + orderByString + " LIMIT 1", params);
		c.moveToFirst();
		Word result = getSingleWord(c); 
		c.close();
		return result;
	}

	private Word getSingleWord(Cursor c) {
		// Positions 0 to 12 are id, local article, local word, foreign article, foreign word,
		// image path, correct count, incorrect count, keyword, wordsToAvoid, article_foreign_r,
		// word_foreign_r and gender. Every query above selects columns in this order.
		return new Word(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
				c.getString(4), c.getString(5), c.getInt(6), c.getInt(7), c.getString(8), c.getString(9), 
				c.getString(10), c.getString(11), c.getString(12));
	}
	
	/** Safeguard assures that the word is inserted into scores and can therefore be scored as 0 if unscored */
	private void ensureScoreRecord(Word word) {
		String wordId = String.valueOf(word.getId());
		// The NOT EXISTS guard makes repeated calls leave a single 0/0 row. The id is bound twice,
		// once for the insert and once for the check.
		this.getWritableDatabase().execSQL("INSERT INTO scores(word_id, correct_count, incorrect_count) "
				+ "SELECT ?, 0, 0 WHERE NOT EXISTS (SELECT 1 FROM scores WHERE word_id = ?)", new String[] { wordId, wordId });
	}

	/**
	 * Returns the fraction of words that have a score row. For example, 10 scored out of 40 words
	 * gives 0.25.
	 */
	public double getExposure() {
		Cursor c = this.getReadableDatabase().rawQuery(
			"SELECT COUNT(*) AS total, SUM(CASE WHEN s.word_id IS NULL THEN 0 ELSE 1 END) AS shown "
			+ "FROM words w LEFT OUTER JOIN scores s ON w.id = s.word_id", null);				
		c.moveToFirst();
		int total = c.getInt(0);
		int shown = c.getInt(1);
		c.close();
		// With no words the total is 0 and the SUM is NULL, read as 0, so the division 0 / 0.0
		// yields NaN.
		return shown / (double) total;
	}

	/**
	 * Returns the fraction of scored words with more correct than incorrect answers, where ties do
	 * not count. For example, 3 of 4 rows gives 0.75, and an empty scores table gives NaN.
	 */
	public double getPerformance() {
		Cursor c = this.getReadableDatabase().rawQuery(
				"SELECT COUNT(*) AS total, SUM(CASE WHEN s.correct_count > s.incorrect_count THEN 1 ELSE 0 END) AS shown "
				+ "FROM scores s", null);				
			c.moveToFirst();
			int total = c.getInt(0);
			int shown = c.getInt(1);
			c.close();
			return shown / (double) total;
	}
	
	/**
	 * Only the counters are removed and the words remain, so exposure drops to 0.
	 */
	public void resetProgress() {
		this.getWritableDatabase().delete("scores", null, null);
	}
		
}
