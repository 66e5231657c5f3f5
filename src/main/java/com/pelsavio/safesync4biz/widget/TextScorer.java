/*
 * Abstract scorer that maps a piece of text to an integer score.
 */
package com.pelsavio.safesync4biz.widget;

public abstract class TextScorer {

	public abstract int getScore(CharSequence source);
    
}
