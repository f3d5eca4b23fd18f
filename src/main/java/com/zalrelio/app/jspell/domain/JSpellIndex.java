package com.zalrelio.app.jspell.domain;

import com.zalrelio.core.util.Messages;
import com.zalrelio.core.util.Orderable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The word list of a dictionary file, one word a line, most common first. Answers whether a word
 * is spelt right and, when it is not, which listed words come closest.
 */
public class JSpellIndex {
	private String fileName;
	// listed words in the file's order, and the same words -> ""
	private Vector words = new Vector();
	private Hashtable wordTable = new Hashtable();
	private boolean indexReady;
	private boolean locked;

	/**
	 * Reads the file; when it cannot be read, isIndexReady() is false.
	 */
	public JSpellIndex(String fileName) {
		this.fileName = fileName;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if ((line.length() > 0) && !wordTable.containsKey(line)) {
						words.addElement(line);
						wordTable.put(line, "");
					}
				}
			} finally {
				reader.close();
			}
			indexReady = true;
		} catch (IOException e) {
			Messages.error(e);
			indexReady = false;
		}
	}

	public final boolean isIndexReady() {
		return indexReady;
	}

	public final void close() {
		words.removeAllElements();
		wordTable.clear();
		indexReady = false;
	}

	public final boolean getLocked() {
		return locked;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Appends the word to the file and to the words in memory, unless it is listed already.
	 */
	public final void add(String word) {
		if (wordTable.containsKey(word)) {
			return;
		}
		words.addElement(word);
		wordTable.put(word, "");
		try {
			FileWriter writer = new FileWriter(fileName, true);
			try {
				writer.write(word + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Messages.error(e);
		}
	}

	/**
	 * True when the word is listed as it is, or is the capitalised or all-upper form of a listed
	 * word; a word that should start with a capital (special) and does not is wrong. When wrong,
	 * suggestions is filled best first and the rest of its slots set to null.
	 */
	public final boolean search(String word, String[] suggestions, boolean special, boolean toupper) throws IOException {
		String lower = word.toLowerCase();
		boolean proper = JSpellWordBundle.isProper(word);
		if ((proper || !special) && (wordTable.containsKey(word) || isFormOf(word, lower)
				|| isFormOf(word, JSpellWordBundle.getProper(lower)))) {
			return true;
		}

		// Candidates within distance 2, each placed after those that order before it or tie
		// with it, so that ties keep the file's order.
		Vector scored = new Vector();
		Hashtable seen = new Hashtable();
		for (int i = 0; i < words.size(); i++) {
			String listed = (String) words.elementAt(i);
			int distance = distance(lower, listed.toLowerCase());
			if (distance <= 2) {
				addSuggestion(scored, seen, word, listed, distance, proper || special, toupper);
			}
		}
		for (int i = 1; i < lower.length(); i++) {
			String left = lower.substring(0, i);
			String right = lower.substring(i);
			if (wordTable.containsKey(left) && wordTable.containsKey(right)) {
				addSuggestion(scored, seen, word, left + "_" + right, 1, proper || special, toupper);
			}
		}

		for (int i = 0; i < suggestions.length; i++) {
			suggestions[i] = (i < scored.size()) ? ((ScoredSuggestion) scored.elementAt(i)).getSuggestion() : null;
		}
		return false;
	}

	private final boolean isFormOf(String word, String listed) {
		return wordTable.containsKey(listed)
			&& (word.equals(JSpellWordBundle.getProper(listed)) || word.equals(listed.toUpperCase()));
	}

	private final void addSuggestion(Vector scored, Hashtable seen, String word, String listed,
			int distance, boolean capital, boolean toupper) {
		String suggestion = listed;
		if (!JSpellWordBundle.isProper(listed)) {
			if (toupper) {
				suggestion = listed.toUpperCase();
			} else if (capital) {
				suggestion = JSpellWordBundle.getProper(listed);
			}
		}
		if (suggestion.equals(word) || seen.containsKey(suggestion)) {
			return;
		}
		seen.put(suggestion, "");

		ScoredSuggestion s = new ScoredSuggestion(suggestion, 1.0 / (1 + distance));
		int at = 0;
		while ((at < scored.size()) && (s.compare((Orderable) scored.elementAt(at)) >= 0)) {
			at++;
		}
		scored.insertElementAt(s, at);
	}

	/**
	 * Damerau distance: insertions, deletions, changes and swaps of two adjacent letters each
	 * cost 1. Any distance over 2 is given as 3.
	 */
	private static int distance(String a, String b) {
		if (Math.abs(a.length() - b.length()) > 2) {
			return 3;
		}
		int[][] d = new int[a.length() + 1][b.length() + 1];
		for (int i = 0; i <= a.length(); i++) {
			d[i][0] = i;
		}
		for (int j = 0; j <= b.length(); j++) {
			d[0][j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			for (int j = 1; j <= b.length(); j++) {
				int cost = (a.charAt(i - 1) == b.charAt(j - 1)) ? 0 : 1;
				d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
				if ((i > 1) && (j > 1) && (a.charAt(i - 1) == b.charAt(j - 2)) && (a.charAt(i - 2) == b.charAt(j - 1))) {
					d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
				}
			}
		}
		return Math.min(d[a.length()][b.length()], 3);
	}
}
