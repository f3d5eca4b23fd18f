package com.zalrelio.app.jspell.domain;

/**
 * Checks words against a word-list file on this machine, read by JSpellIndex.
 */
public class JSpellDictionaryLocal extends JSpellDictionary implements JSpellDictionaryAccessor {
	protected String dictionaryFileName;
	protected JSpellIndex index;

	public final void setDictionaryFileName(String dictionaryFileName) {
		this.dictionaryFileName = dictionaryFileName;
	}

	public void open() throws JSpellException {
		init();
		index = new JSpellIndex(dictionaryFileName);
		if (!index.isIndexReady()) {
			throw new JSpellException("Unable to open the dictionary file: " + dictionaryFileName);
		}
		setDictionaryReady(true);
	}

	public void close() {
		setDictionaryReady(false);
		index.close();
	}

	/**
	 * A misspelt word queues its error, with the index's suggestions, for getNextError.
	 */
	public boolean checkWord(JSpellWordBundle word) throws Exception {
		if (super.checkWord(word)) {
			return true;
		}
		suggestions = new String[maxSuggestions];
		if (index.search(word.getWord(), suggestions, word.getSpecialCase(), word.getForceUpperCase())) {
			return true;
		}
		errors.addElement(new JSpellErrorInfo(word, suggestions));
		return false;
	}

	/**
	 * Also kept in the dictionary file when learnWords is set.
	 */
	public void learnWord(String word) {
		super.learnWord(word);
		if (learnWords) {
			index.add(word);
		}
	}
}
