/*
 * Checks the relative order of InstagramResult.getRank for the keyword dog, where a lower rank
 * wins. Each assertion builds two results from minimal JSON that differ in one aspect and checks
 * which one ranks lower.
 */
package com.dalvirex.wordpic.core.comm;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstagramResultTest {

	/** Rank for the keyword dog; lower wins. tags is a comma-separated list. */
	private static int rank(String caption, String tags, String... avoid) throws Exception {
		// org.json accepts single quotes and unquoted values, so the tags are pasted in bare.
		// Because of this, a caption must not contain a single quote.
		JSONObject jo = new JSONObject("{images:{low_resolution:{url:'u'}},caption:{text:'" + caption
				+ "'},tags:[" + tags + "]}");
		return new InstagramResult(jo, "dog").getRank(Arrays.asList(avoid));
	}

	@Test
	public void captionUsingKeywordRanksBetterTheEarlierTheBetter() throws Exception {
		assertTrue(rank("dog in a park", "dog") < rank("in a dog park", "dog"));
		assertTrue(rank("in a dog park", "dog") < rank("in a cow park", "dog"));
	}

	@Test
	public void mentionOfWordToAvoidRanksWorse() throws Exception {
		assertTrue(rank("a cow", "dog,pig", "cat") < rank("a cat", "dog,pig", "cat"));
		// A tag of cats counts as a mention of the avoided word cat and ranks worse than pig.
		assertTrue(rank("a cow", "dog,pig", "puppy", "cat") < rank("a cow", "dog,cats", "puppy", "cat"));
	}

	@Test
	public void moreTagsOrLongerCaptionRanksWorse() throws Exception {
		// In each assertion, only the tag count or the caption length differs between the two
		// sides.
		assertTrue(rank("a cow", "dog") < rank("a cow", "dog,pet"));
		assertTrue(rank("a cow", "dog") < rank("a cow grazing in the field", "dog"));
	}
}
