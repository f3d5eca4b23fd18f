package com.zalrelio.app.jspell.domain;

/**
 * What JSpellParser asks of the dictionary it checks a text against.
 */
public interface JSpellDictionaryAccessor {
	boolean getDictionaryReady();

	boolean getLearnWords();

	boolean getIgnoreUpper();

	boolean getIgnoreIrregularCaps();

	boolean getIgnoreFirstCaps();

	boolean getIgnoreDoubleWords();

	boolean getIgnoreWordsWithNumbers();

	boolean getForceUpperCase();

	void setIgnoreUpper(boolean ignoreUpper);

	void setIgnoreIrregularCaps(boolean ignoreIrregularCaps);

	void setIgnoreDoubleWords(boolean ignoreDoubleWords);

	void setIgnoreWordsWithNumbers(boolean ignoreWordsWithNumbers);

	/**
	 * False when the word is misspelt and its error has been queued for getNextError; a
	 * dictionary that checks words in batches may also answer true before it knows.
	 */
	boolean checkWord(JSpellWordBundle word) throws Exception;

	/**
	 * The oldest queued error, or null.
	 */
	JSpellErrorInfo getNextError() throws Exception;

	void learnWord(String word);

	void learnWordManual(String word);

	void ignoreWord(String word);

	void resetErrors();

	void adjustErrorPositions(int delta);
}
