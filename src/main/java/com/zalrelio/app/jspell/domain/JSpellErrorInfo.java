package com.zalrelio.app.jspell.domain;

/**
 * A misspelt word, where it stands and what could replace it.
 */
public class JSpellErrorInfo {
	private JSpellWordBundle wordBundle;
	private String[] suggestions;

	/**
	 * The slots of suggestions after the last one are null.
	 */
	public JSpellErrorInfo(JSpellWordBundle wordBundle, String[] suggestions) {
		this.wordBundle = wordBundle;
		this.suggestions = suggestions;
	}

	public final JSpellWordBundle getWordBundle() {
		return wordBundle;
	}

	public final String getWord() {
		return wordBundle.getWord();
	}

	public final int getPosition() {
		return wordBundle.getPosition();
	}

	public final String[] getSuggestions() {
		return suggestions;
	}

	/**
	 * "| position suggestion suggestion ", as JSpellServlet sends it; the list of all errors ends
	 * with "||".
	 */
	public final String toTokenizedString() {
		StringBuffer sb = new StringBuffer("| " + getPosition() + " ");
		for (int i = 0; i < suggestions.length; i++) {
			if (suggestions[i] != null) {
				sb.append(suggestions[i]).append(' ');
			}
		}
		return sb.toString();
	}
}
