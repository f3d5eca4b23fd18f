/*
 * Holds one word the parser scanned, with its start offset and two flags fixed at construction:
 * specialCase, which carries the parser's capital expectation, and forceUpperCase. Helpers derive
 * forms that change only the first letter's case.
 */
package com.zalrelio.app.jspell.domain;

/**
 * Represents certain properties of the word passed in,
 * expanding out to represent multiple forms of the word.
 *
 */
public class JSpellWordBundle {
	private String word;
	private int position;
	private boolean specialCase;
	private boolean upperCase;
	private boolean forceUpperCase;



	public JSpellWordBundle(String word, int position, boolean specialCase, boolean forceUpperCase) {
		this.word = word;
		this.position = position;
		this.specialCase = specialCase;
		this.forceUpperCase = forceUpperCase;
	}

	public final boolean getForceUpperCase() {
		return this.forceUpperCase;
	}
	public final void setForceUpperCase(boolean forceUpperCase) {
		this.forceUpperCase = forceUpperCase;
	}
	public final String getWord() {
		return word;
	}

	public final String getLower() {
		return this.word.toLowerCase();
	}

	/**
	 * charAt(0) throws on an empty word; the parser only builds bundles from non-empty words.
	 */
	public final boolean isProper() {
		return Character.isUpperCase(word.charAt(0));
	}

	public final static boolean isProper(String word) {
		return Character.isUpperCase(word.charAt(0));
	}

	/**
	 * Only the first character changes, so "hello" gives "Hello" and "hELLO" gives "HELLO".
	 */
	public final String getProper() {
		return Character.toUpperCase(word.charAt(0)) + word.substring(1);
	}

	public final static String getProper(String word) {
		return Character.toUpperCase(word.charAt(0)) + word.substring(1);
	}

	/**
	 * "Dog" gives "dog" but "DOG" gives "dOG".
	 */
	public final String getLower_FirstCharOnly() {
		return Character.toLowerCase(word.charAt(0)) + word.substring(1);
	}

	public final static String getLower_FirstCharOnly(String word) {
		return Character.toLowerCase(word.charAt(0)) + word.substring(1);
	}

	public final static String getUpper_FirstCharOnly(String word) {
		return Character.toUpperCase(word.charAt(0)) + word.substring(1);
	}

	public final boolean getSpecialCase() {
		return specialCase;
	}

	public final boolean getUpperCase() {
		return this.upperCase;
	}

	public final void setSpecialCase(boolean specialCase) {
		this.specialCase = specialCase;
	}

	public final void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	public final int getPosition() {
		return position;
	}

	public String toString() {
		return this.word + "\t" + this.position + "\t Caps Check: " +
		this.getSpecialCase();
	}

}
