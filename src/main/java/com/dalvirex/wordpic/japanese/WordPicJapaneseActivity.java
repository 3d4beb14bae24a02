/*
 * Subclasses WordPicActivity with an empty body, so all behavior is inherited.
 */
package com.dalvirex.wordpic.japanese;

import com.dalvirex.wordpic.core.WordPicActivity;

public class WordPicJapaneseActivity extends WordPicActivity {

}
