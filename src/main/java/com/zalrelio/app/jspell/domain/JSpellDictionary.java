package com.zalrelio.app.jspell.domain;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the dictionaries: the checking options, the words already known to be right and the
 * queue of errors found. Each subclass asks its own source about the other words.
 */
public abstract class JSpellDictionary {
	protected int batchSize;
	protected int batchCount;
	// word -> "" for every word known to be right
	protected Hashtable validWords = new Hashtable();
	// JSpellErrorInfo, oldest first
	protected Vector errors = new Vector();
	protected String[] suggestions;
	protected int maxSuggestions = 10;
	protected boolean learnWords = true;

	protected boolean ignoreUpper;
	protected boolean ignoreIrregularCaps;
	protected boolean ignoreFirstCaps;
	protected boolean ignoreDoubleWords;
	protected boolean ignoreWordsWithNumbers;
	protected boolean forceUpperCase;

	private boolean dictionaryReady;

	public void init() {
		errors.removeAllElements();
		validWords.clear();
		batchCount = 0;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	/**
	 * True when the word is known to be right. A word that should start with a capital and does
	 * not is never taken from the known words.
	 */
	public boolean checkWord(JSpellWordBundle word) throws Exception {
		if (word.getSpecialCase() && !word.isProper()) {
			return false;
		}
		return validWords.containsKey(word.getWord());
	}

	public JSpellErrorInfo getNextError() throws Exception {
		if (errors.isEmpty()) {
			return null;
		}
		JSpellErrorInfo error = (JSpellErrorInfo) errors.elementAt(0);
		errors.removeElementAt(0);
		return error;
	}

	public void learnWord(String word) {
		validWords.put(word, "");
	}

	public void learnWordManual(String word) {
		validWords.put(word, "");
	}

	public void ignoreWord(String word) {
		validWords.put(word, "");
	}

	public void resetErrors() {
		errors.removeAllElements();
	}

	/**
	 * Moves every queued error by delta characters, as after a replacement of another length
	 * before them.
	 */
	public void adjustErrorPositions(int delta) {
		Vector moved = new Vector();
		for (Enumeration e = errors.elements(); e.hasMoreElements();) {
			JSpellErrorInfo error = (JSpellErrorInfo) e.nextElement();
			JSpellWordBundle word = error.getWordBundle();
			moved.addElement(new JSpellErrorInfo(new JSpellWordBundle(word.getWord(),
				word.getPosition() + delta, word.getSpecialCase(), word.getForceUpperCase()),
				error.getSuggestions()));
		}
		errors = moved;
	}

	public boolean getLearnWords() {
		return learnWords;
	}

	public boolean getDictionaryReady() {
		return dictionaryReady;
	}

	public void setDictionaryReady(boolean dictionaryReady) {
		this.dictionaryReady = dictionaryReady;
	}

	public boolean getIgnoreUpper() {
		return ignoreUpper;
	}

	public void setIgnoreUpper(boolean ignoreUpper) {
		this.ignoreUpper = ignoreUpper;
	}

	public boolean getIgnoreIrregularCaps() {
		return ignoreIrregularCaps;
	}

	public void setIgnoreIrregularCaps(boolean ignoreIrregularCaps) {
		this.ignoreIrregularCaps = ignoreIrregularCaps;
	}

	public boolean getIgnoreFirstCaps() {
		return ignoreFirstCaps;
	}

	public void setIgnoreFirstCaps(boolean ignoreFirstCaps) {
		this.ignoreFirstCaps = ignoreFirstCaps;
	}

	public boolean getIgnoreDoubleWords() {
		return ignoreDoubleWords;
	}

	public void setIgnoreDoubleWords(boolean ignoreDoubleWords) {
		this.ignoreDoubleWords = ignoreDoubleWords;
	}

	public boolean getIgnoreWordsWithNumbers() {
		return ignoreWordsWithNumbers;
	}

	public void setIgnoreWordsWithNumbers(boolean ignoreWordsWithNumbers) {
		this.ignoreWordsWithNumbers = ignoreWordsWithNumbers;
	}

	public boolean getForceUpperCase() {
		return forceUpperCase;
	}

	public void setForceUpperCase(boolean forceUpperCase) {
		this.forceUpperCase = forceUpperCase;
	}
}
