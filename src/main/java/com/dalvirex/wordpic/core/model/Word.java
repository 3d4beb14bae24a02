/*
 * Holds one vocabulary entry: local and foreign article and name, an image path, guess counters, a
 * keyword, a list of words to avoid, an optional foreign override ("R" fields) and a gender. The
 * display getters join article and name, following the static useArticles switch. Two Words are
 * equal when their ids match. The constructor goes through the setters, so the avoid list is built
 * from the raw string at creation.
 */
package com.dalvirex.wordpic.core.model;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalvirex.wordpic.core.comm.RemoteImage;
import com.dalvirex.wordpic.core.pictures.Pictures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class Word {
	private int id;
	private String localArticle, localName, foreignArticle, foreignName, imagePath;
	private String foreignArticleR, foreignNameR;
	private int correctCount, incorrectCount;
	private RemoteImage remoteImage = null;
	private String wordsToAvoid, keyword;
	private String gender;
	/**
	 * Static, so changing it alters how every Word builds its display text.
	 */
	public static boolean useArticles = true;

	/**
	 * Derived from wordsToAvoid and rebuilt only by setWordsToAvoid.
	 */
	private Collection<String> wordsToAvoidList;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getWordsToAvoid() {
		return wordsToAvoid;
	}

	public Collection<String> getWordsToAvoidList() {
		return wordsToAvoidList;
	}

	/**
	 * A null argument gives an empty list and an empty string. Otherwise the text is split on ';',
	 * so "a;b" gives ["a","b"] and "" gives a single empty entry. The list from Arrays.asList is
	 * fixed-size.
	 */
	public void setWordsToAvoid(String wordsToAvoid) {
		if (wordsToAvoid == null) {
			wordsToAvoidList = new ArrayList<String>();
			this.wordsToAvoid = "";
		} else {

			String[] split = wordsToAvoid.split(";");
			wordsToAvoidList = Arrays.asList(split);
			this.wordsToAvoid = wordsToAvoid;
		}
	}

	public Word(int id, //
			String localArticle, String localName, // 
			String foreignArticle, String foreignName, //
			String imagePath, int correctCount, int incorrectCount, //
			String keyword, String wordsToAvoid, //
			String foreignArticleR, String foreignNameR,//
			String gender) {
		super();
		this.id = id;
		setLocalArticle(localArticle);
		setLocalName(localName);
		setForeignArticle(foreignArticle);
		setForeignName(foreignName);
		setImagePath(imagePath);
		setCorrectCount(correctCount);
		setIncorrectCount(incorrectCount);
		setKeyword(keyword);
		setWordsToAvoid(wordsToAvoid);
		setForeignArticleR(foreignArticleR);
		setForeignNameR(foreignNameR);
		setGender(gender);
	}

	public RemoteImage getRemoteImage() {
		return remoteImage;
	}

	public void setRemoteImage(RemoteImage remoteImage) {
		this.remoteImage = remoteImage;
	}

	public String getLocalArticle() {
		return localArticle;
	}

	private void setLocalArticle(String localArticle) {
		this.localArticle = localArticle;
	}

	/**
	 * The local article must not be null here, since equals is called on it. An empty article
	 * returns the name alone.
	 */
	public String getLocalWord() {
		if (useArticles && !this.getLocalArticle().equals(""))
			return this.getLocalArticle() + " " + this.getLocalName();
		else
			return this.getLocalName();
	}

	/**
	 * An article ending in an apostrophe is joined with no space, so "l'" and "arbre" give
	 * "l'arbre", while "der" and "Hund" give "der Hund".
	 */
	public String getForeignWord() {
		if (useArticles && !this.getForeignArticle().equals(""))
			return this.getForeignArticle() + (foreignArticle.endsWith("'") ? "" : " ") + this.getForeignName();
		else
			return this.getForeignName();
	}

	/**
	 * Same joining rule for the override fields; the override article must not be null.
	 * hasForeignWordR tells callers whether an override name exists.
	 */
	public String getForeignWordR() {
		if (useArticles && !this.getForeignArticleR().equals(""))
			return this.getForeignArticleR() + (foreignArticleR.endsWith("'") ? "" : " ") + this.getForeignNameR();
		else
			return this.getForeignNameR();
	}

	public boolean hasForeignWordR() {
		return foreignNameR != null && !foreignNameR.equals("");
	}

	/**
	 * Identity is the id alone, matching hashCode, so list lookups such as contains and indexOf
	 * find a Word by id even when the objects differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Word) {
			Word other = (Word) o;
			return other.getId() == this.getId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public int getId() {
		return id;
	}

	public String getLocalName() {
		return localName;
	}

	private void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getForeignArticle() {
		return foreignArticle;
	}

	private void setForeignArticle(String foreignArticle) {
		this.foreignArticle = foreignArticle;
	}

	public String getForeignName() {
		return foreignName;
	}

	private void setForeignName(String foreignName) {
		this.foreignName = foreignName;
	}

	public String getForeignArticleR() {
		return foreignArticleR;
	}

	public void setForeignArticleR(String foreignArticleR) {
		this.foreignArticleR = foreignArticleR;
	}

	public String getForeignNameR() {
		return foreignNameR;
	}

	public void setForeignNameR(String foreignNameR) {
		this.foreignNameR = foreignNameR;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getImagePath() {
		return imagePath;
	}

	private void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public void setCorrectCount(int correctCount) {
		this.correctCount = correctCount;
	}

	public int getIncorrectCount() {
		return incorrectCount;
	}

	public void setIncorrectCount(int incorrectCount) {
		this.incorrectCount = incorrectCount;
	}

	/**
	 * A downloaded bitmap takes priority once the remote image holds one; until then the local
	 * picture at imagePath is loaded.
	 */
	public Drawable getImage(Context c) {
		if (remoteImage != null && remoteImage.getImage() != null)
			return new BitmapDrawable(c.getResources(), remoteImage.getImage());
		else
			return Pictures.loadDrawable(c, imagePath);

	}

	/**
	 * A word with a pending remote image can't be selected until that image reports it has
	 * finished.
	 */
	public boolean isSelectable() {
		return remoteImage == null || remoteImage.isFinished();
	}

}
