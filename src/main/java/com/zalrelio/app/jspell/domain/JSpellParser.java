/*
 * Scans a text buffer word by word and hands each candidate word to a JSpellDictionaryAccessor,
 * which judges the spelling and queues the errors that getError hands back one at a time. A ready
 * dictionary must be set first, because dictionaryChanged throws otherwise; it copies the option
 * flags from the dictionary, and most setters push them back to it. setTextString loads the text
 * and rewinds. getError drives the private getNextWord scanner, which keeps the position, the
 * sentence-start capital expectation and HTML entity state in fields across calls. replaceSingle
 * and replaceAll splice the buffer, move the position back to the edited word and reset or shift
 * the dictionary's queued errors.
 */
package com.zalrelio.app.jspell.domain;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class for spell checker parser. This class parses up a given text
 * contained in a string buffer. It is given its dictionary by the setDictionary
 * method. This is the dictionary accessor for the parser. The getError
 * method returns the next mis-spelled word in the text buffer.
 */
public class JSpellParser {
	/**
	 * Must be set and report ready before getError, learnWord or the replace methods run; the
	 * no-argument constructor leaves it null.
	 */
	private JSpellDictionaryAccessor dictionary;

	private StringBuffer textStringBuffer;

	private boolean learnWords;
	protected boolean ignoreUpper;

	protected boolean ignoreDoubleWords;
	protected boolean ignoreWordsWithNumbers;
	private boolean ignoreFirstCaps;
	private boolean ignoreIrregularCaps;
	/**
	 * True until the scanner reaches the end of the buffer; resetAll and the replace methods set
	 * it again so checking rescans.
	 */
	private boolean wordsToCheck;
	/**
	 * Whether the next word is expected to begin with a capital; getNextWord passes it as the
	 * bundle's special-case flag and sets it after '.', '!', '?' or a quote following a period.
	 */
	private boolean capsFlag;
	/**
	 * Stops the getError loop before the next word; only reset() clears it.
	 */
	private boolean canceled;
	private boolean forceUpperCase;

	/**
	 * Index of the next character getNextWord reads; it moves past the delimiter that ends each
	 * word, so between calls it never sits inside a word.
	 */
	private int curPos;
	private int textLength;

	/**
	 * Last non-space character before the current one, kept across calls so that a quote after a
	 * period still counts as a sentence end.
	 */
	private char prevChar;

	private PercentChangeListener listener;
	private Integer newPctComplete;
	private Integer prevPctComplete;

	protected Vector parserListeners;
	private boolean stopped;

	/**
	 * The last two words scanned in the current getError call, used to catch a repeated word.
	 */
	protected JSpellWordBundle nextWord;
	protected JSpellWordBundle prevWord;

	public JSpellParser() {
		parserListeners = new Vector();
		stopped = false;
	}

	public final void setDictionary(JSpellDictionaryAccessor dictionary) {
		this.dictionary = dictionary;
		dictionaryChanged();
	}

	public void stopped() {
		stopped = true;
		notifyListeners();
	}

	public boolean getStopped() {
		return stopped;
	}

	public final JSpellDictionaryAccessor getDictionary() {
		return this.dictionary;
	}

	/**
	 * Throws if there is no dictionary or it is not ready, then copies each option from it; the
	 * setters called here write the same values back to the dictionary.
	 */
	public final void dictionaryChanged() {
		if (dictionary == null || !dictionary.getDictionaryReady()) {
			throw new RuntimeException("Parser not created.  Dictionary has not been properly initialized.");
		}

		this.learnWords = dictionary.getLearnWords();
		this.setIgnoreUpper(dictionary.getIgnoreUpper());
		this.setIgnoreIrregularCaps(dictionary.getIgnoreIrregularCaps());
		this.setIgnoreFirstCaps(dictionary.getIgnoreFirstCaps());
		this.setIgnoreDoubleWords(dictionary.getIgnoreDoubleWords());
		this.setIgnoreWordsWithNumbers(dictionary.getIgnoreWordsWithNumbers());
		this.setForceUpperCase(dictionary.getForceUpperCase());
	}

	/** Creates a parser using the given dictionary and takes the
	 * options from it */
	public JSpellParser(JSpellDictionaryAccessor dictionary) {
		setDictionary(dictionary);
		parserListeners = new Vector();
	}

	/** Creates a parser using the given dictionary and takes the
	 * options from it. Uses the specified text as the string to be
	 * checked.
	 */
	public JSpellParser(JSpellDictionaryAccessor dictionary, String text) {
		this(dictionary);
		setTextString(text);
	}

	public final boolean getForceUpperCase() {
		return this.forceUpperCase;
	}

	/**
	 * Copied into every word bundle that getNextWord builds.
	 */
	public final void setForceUpperCase(boolean forceUpperCase) {
		this.forceUpperCase = forceUpperCase;
	}

	/**
	 * Rewinds to the start; an empty text sets wordsToCheck false, so getError only returns what
	 * the dictionary has already queued.
	 */
	public final void setTextString(String text) {
		textStringBuffer = new StringBuffer(text);
		curPos = 0;
		newPctComplete = new Integer(0);
		prevPctComplete = new Integer(0);
		textLength = textStringBuffer.length();
		wordsToCheck = (textLength > 0);
	}

	public final void addParserListener(ParserListener l) {
		if ((parserListeners != null) && (!parserListeners.contains(l))) {
			parserListeners.addElement(l);
		}
	}

	/**
	 * Find the next mis-spelled word in the textStringBuffer.
	 *
	 * @return Returns a JSpellErrorInfo object representing the
	 * mis-spelled word.
	 */
	public final JSpellErrorInfo getError() throws Exception {
		// Both are cleared on each call, so a repeated word is never reported across two calls.
		prevWord = nextWord = null;

		// Errors the dictionary already has queued are returned before any more text is scanned.
		JSpellErrorInfo cachedInfo = dictionary.getNextError();
		if (cachedInfo != null) {
			return cachedInfo;
		}

		while (wordsToCheck && !canceled) {
			prevWord = nextWord;
			nextWord = getNextWord();

			// A word equal to the one before it (case-sensitive) is reported with no suggestions
			// before its spelling is checked; e.g. in "the the" the second "the" is returned.
			if (!ignoreDoubleWords && (prevWord != null) && (nextWord != null)) {
				if (prevWord.getWord().equals(nextWord.getWord())) {
					return new JSpellErrorInfo(nextWord, new String[0]);
				}
			}

			if (listener != null) {
				listener.percentChanged(getPercentComplete());
			}

			// A false result does not stop the loop by itself; only an error the dictionary has
			// queued ends it, otherwise scanning goes on.
			if ((nextWord != null) && !dictionary.checkWord(nextWord)) {
				JSpellErrorInfo error = dictionary.getNextError();
				if (error != null) {
					return error;
				}
			}
		}

		// Reached when the text is used up or cancel() was called; if no queued error is left,
		// listeners are told parsing is complete and null is returned.
		JSpellErrorInfo error = dictionary.getNextError();
		if (error == null) {
			notifyListeners();
		}

		return error;
	}

	public Vector getParserListeners() {
		return parserListeners;
	}

	public final void notifyListeners() {
		Enumeration elements = parserListeners.elements();
		while (elements.hasMoreElements()) {
			((ParserListener) elements.nextElement()).parseComplete();
		}
	}

	public final void cancel() {
		canceled = true;
	}

	public final boolean getCanceled() {
		return this.canceled;
	}

	/**
	 * Resets flags for finding mis-spelled words, but does not reset
	 * the current position in the method.
	 */
	public final void reset() {
		// Only at the very start of the text, and only with neither first-capital nor
		// irregular-capital checks ignored, is the first word expected to be capitalized;
		// otherwise capsFlag keeps its value.
		if (!ignoreFirstCaps && (curPos == 0) && !ignoreIrregularCaps) {
			capsFlag = true;
		}

		prevChar = ' ';
		canceled = false;
		// Drops a pending HTML entity so the next scan starts in normal text.
		htmlCode = false;
	}

	/**
	 * Calls reset() to reset flags associated with finding mis-spelled
	 * words and marks the text as having words left to check. The
	 * current position is kept.
	 */

	public final void resetAll() {
		reset();
		wordsToCheck = true;
	}

	public final void learnWord(JSpellErrorInfo errorInfo) {
		dictionary.learnWord(errorInfo.getWord());
	}

	public final boolean getLearnWords() {
		return learnWords;
	}

	public final void setPercentChangeListener(PercentChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Truncated integer percent of characters consumed: curPos 25 of 200 gives 12. With an empty
	 * text 0/0 is NaN, which casts to 0.
	 */
	public final int getPercentComplete() {
		return (int) (100.0 * ((double) curPos / textLength));
	}

	public final void ignoreWord(String word) {
		dictionary.ignoreWord(word);
	}

	/**
	 * Updates the length with the buffer but leaves curPos unchanged; callers set it.
	 */
	private final void setTextStringBuffer(StringBuffer textStringBuffer) {
		this.textStringBuffer = textStringBuffer;
		this.textLength = textStringBuffer.length();
	}

	/**
	 * Set when '&' is followed by a non-space; it lasts across passes and calls so that the
	 * entity's remaining characters go into htmlCodeBuffer instead of a word.
	 */
	boolean htmlCode = false;

	String htmlCodeBuffer = "";

	/**
	 * Scans the text from curPos for the next word to check, skipping HTML
	 * tags and entities as well as .com/.net/.edu/.mil/.gov addresses, and
	 * tracks whether the next word should start with a capital.
	 */
	private final JSpellWordBundle getNextWord() {
		boolean hasAtDot = false;
		boolean wordDone = false;
		boolean foundWord = false;
		boolean hasAlpha = false;
		boolean hasLower = false;
		boolean hasNum = false;
		boolean atFirstWord = true;
		boolean inTag = false;
		char lastChar = ' ';
		char curChar = ' ';
		char nextChar;
		String word = "";

		JSpellWordBundle newWord = null;

		// Each pass scans one token; a token that is not a checkable word is dropped and the next
		// pass starts at the updated curPos.
		while (!foundWord) {
			int wordStart = curPos;

			while (!wordDone) {
				if (curPos < textLength) {
					if (curChar != ' ') {
						prevChar = curChar;
					}

					lastChar = curChar;
					curChar = textStringBuffer.charAt(curPos);
					// Past the end nextChar is a space, so the apostrophe, '.' and '&' tests treat
					// the end of the text like whitespace.
					if ((curPos + 1) < textLength) {
						nextChar = textStringBuffer.charAt(curPos + 1);
					} else {
						nextChar = ' ';
					}

					// Characters inside a tag are skipped until '>', which ends the token; letters
					// gathered before the '<' stay in word, so "ab<i>" yields "ab".
					if (inTag) {
						if (curChar == '>') {
							wordDone = true;
							inTag = false;
						}
					} else if (htmlCode) {
						if ((curChar == ' ') || (curChar == '\t') || (curChar == '\r') || (curChar == '\n')) {
							htmlCode = false;
							word = htmlCodeBuffer;
							wordDone = true;
						} else if (curChar == ';') {
							word = "";
							htmlCodeBuffer = "";
							wordDone = true;
							htmlCode = false;
						} else {
							htmlCodeBuffer += curChar;
						}
					} else if ((curChar >= 'a') && (curChar <= 'z')) {
						word = word + curChar;
						hasAlpha = true;
						hasLower = true;
						atFirstWord = false;
					} else if ((curChar >= 'A') && (curChar <= 'Z')) {
						word = word + curChar;
						hasAlpha = true;
					} else if ((curChar == '\'') && (lastChar != ' ') && (((nextChar >= 'a') && (nextChar <= 'z')) || ((nextChar >= 'A') && (nextChar <= 'Z')))) {
						word = word + curChar;
						hasAlpha = true;
						if ((nextChar >= 'a') && (nextChar <= 'z')) {
							atFirstWord = false;
						}
					} else if (((curChar == '@') || (curChar == '.'))) {
						if (hasAtDot || (Character.isLetterOrDigit(nextChar) && Character.isLetterOrDigit(lastChar))) {
							word = word + curChar;
							hasAtDot = true;
						} else {
							wordDone = true;
						}
					} else if ((curChar >= '0') && (curChar <= '9')) {
						word = word + curChar;
						hasNum = true;
					} else if (curChar == '<') {
						inTag = true;
					} else if (curChar == '&') {
						if ((nextChar == ' ') || (nextChar == '\t') || (nextChar == '\r') || (nextChar == '\n')) {
							wordDone = true;
						} else {
							htmlCode = true;
							htmlCodeBuffer = "&";
							wordDone = true;
						}
					} else {
						wordDone = true;
					}

					// The ending character is consumed as well, so afterwards curChar is the
					// delimiter that the sentence-end tests below look at.
					curPos++;
				} else {
					// At the end of the text foundWord is forced true, so this pass returns
					// whatever it classifies, or null when the last token is not checkable.
					wordDone = true;
					wordsToCheck = false;
					foundWord = true;
				}
			}

			int wordLen = word.length();
			// Dotted tokens longer than three characters that end in .com, .net, .edu, .mil or
			// .gov, in any case, are dropped; shorter ones such as "a.b" fall through to the
			// normal tests.
			if (hasAtDot && wordLen > 3) {
				String extension = word.substring(wordLen - 4, wordLen).toLowerCase();

				if (extension.equals(".com") || extension.equals(".net")
						|| extension.equals(".edu") || extension.equals(".mil")
						|| extension.equals(".gov")) {
					wordDone = false;
					word = "";
				} else {
					newWord = new JSpellWordBundle(word, wordStart, capsFlag,
						forceUpperCase);
					foundWord = true;
				}
			} else if (hasAlpha && (!hasNum || !ignoreWordsWithNumbers)
						&& (!ignoreUpper || hasLower) && word.length() != 1) {
				// When irregular capitals are ignored, the flag records whether the word is
				// already capitalized instead of whether a capital is expected.
				if (!ignoreIrregularCaps) {
					newWord = new JSpellWordBundle(word, wordStart, capsFlag,
						forceUpperCase);
				} else {
					newWord = new JSpellWordBundle(word, wordStart,
						JSpellWordBundle.isProper(word), forceUpperCase);
				}

				if ((curChar == '.') || (curChar == '!') || (curChar == '?')
						|| ((prevChar == '.') && (curChar == '"'))) {
					capsFlag = true;
				} else {
					capsFlag = false;
				}

				foundWord = true;
			} else if ((word.length() == 1) && !hasNum && hasAlpha) {
				if (hasLower) {
					if (!ignoreIrregularCaps) {
						// A lowercase single letter followed by '.' is flagged as expecting a
						// capital, whatever capsFlag holds.
						if (curChar == '.') {
							newWord = new JSpellWordBundle(word, wordStart, true,
								forceUpperCase);
						} else {
							newWord = new JSpellWordBundle(word, wordStart, capsFlag,
								forceUpperCase);
						}
					} else {
						newWord = new JSpellWordBundle(word, wordStart,
							JSpellWordBundle.isProper(word), forceUpperCase);
					}
				} else {
					if (!ignoreIrregularCaps) {
						newWord = new JSpellWordBundle(word, wordStart, capsFlag,
							forceUpperCase);
					} else {
						newWord = new JSpellWordBundle(word, wordStart,
							JSpellWordBundle.isProper(word), forceUpperCase);
					}
				}

				if ((curChar == '.') || (curChar == '!') || (curChar == '?')
						|| ((prevChar == '.') && (curChar == '"'))) {
					capsFlag = true;
				} else {
					capsFlag = false;
				}

				foundWord = true;
			} else {
				wordDone = false;
				word = "";
			}

			// This runs for dropped tokens too. A token that ends at a space and has no digits
			// keeps the flag, so in "Done.  next" the empty tokens from the spaces leave it set
			// and "next" is built expecting a capital; "42 " clears it.
			if (((curChar == '.') || (curChar == '!') || (curChar == '?')
					|| ((prevChar == '.') && (curChar == '"')))) {
				capsFlag = true;
			} else {
				if ((curChar != ' ') || hasNum) {
					capsFlag = false;
				}
			}

			hasAlpha = hasNum = hasAtDot = hasLower = false;
		}

		return newWord;
	}

	/**
	 * Replaces only the word occurrence within the bundle error info passed in with
	 * the word passed in, calling learnWordManual on the dictionary if the new word
	 * is one of the suggestions for the given word.
	 */
	public final void replaceSingle(JSpellErrorInfo bundle, String newWord) {
		// Rewinds to the replaced word's start so scanning resumes there.
		curPos = bundle.getPosition();

		// Splices the new word over exactly the old word's length, so "teh cat" with "the" at 0
		// becomes "the cat".
		StringBuffer newText = new StringBuffer(getTextStringBuffer().
			toString().substring(0, curPos));
		newText.append(newWord);
		newText.append(getTextStringBuffer().toString().substring(curPos + bundle.
				getWord().length()));
		setTextStringBuffer(newText);

		String[] sug = bundle.getSuggestions();
		boolean inList = false;

		for (int i = 0; i < sug.length; i++) {
			if (newWord.equals(sug[i])) {
				inList = true;
				dictionary.learnWordManual(newWord);

				break;
			}
		}

		reset();
		// A replacement that is not a suggestion drops the queued errors and rescans from the new
		// word; a chosen suggestion keeps the queue and shifts the queued positions by the change
		// in length, e.g. +1 when a 7-letter word becomes 8 letters.
		if (!inList) {
			wordsToCheck = true;
			dictionary.resetErrors();
		} else if ((newWord.length() - bundle.getWord().length()) != 0) {
			dictionary.adjustErrorPositions(newWord.length() -
				bundle.getWord().length());
		}

		// Overrides reset()'s value so that the rescan judges the new word's capital the same way
		// as the word it replaced.
		capsFlag = bundle.getWordBundle().getSpecialCase();
	}

	/**
	 * Replaces the occurrence of the word within the bundle error info and
	 * every occurance of the word after that in the text string buffer.
	 */
	public final void replaceAll(JSpellErrorInfo bundle, String newWord) {
		String oldWord = bundle.getWord();
		curPos = bundle.getPosition();

		int startIndex = curPos;
		int indexOfText = startIndex;

		String textString = getTextStringBuffer().toString();
		StringBuffer newText = new StringBuffer(getTextStringBuffer().
			toString().substring(0, curPos));
		newText.append(newWord);

		// Each later match is found from one past the previous match; the text between the
		// previous match's end and this match is copied, followed by the new or the old word.
		indexOfText = textString.indexOf(oldWord, startIndex + 1);
		while (indexOfText > 0) {
			String replacementWord = newWord;

			char preChar = ' ';
			char postChar = ' ';

			// A match at the very end makes the postChar lookup throw, and the catch leaves it as
			// a space, so that match counts as whole.
			try {
				preChar = textString.charAt(indexOfText - 1);
				postChar = textString.charAt(indexOfText + oldWord.length());
			} catch (StringIndexOutOfBoundsException e) {
			}

			// Only whole-word matches are replaced, meaning both neighbours are not ASCII letters
			// or digits: replacing "teh" with "the" turns "teh cat teh tehran" into "the cat the
			// tehran".
			if (!(((preChar >= 'A') && (preChar <= 'Z')) ||
					((preChar >= 'a') && (preChar <= 'z')) ||
					((preChar >= '0') && (preChar <= '9'))) &&
					!(((postChar >= 'A') && (postChar <= 'Z')) ||
					((postChar >= 'a') && (postChar <= 'z')) ||
					((postChar >= '0') && (postChar <= '9')))) {
				replacementWord = newWord;
			} else {
				replacementWord = oldWord;
			}

			newText.append(textString.substring(startIndex + oldWord.length(),
					indexOfText));
			newText.append(replacementWord);

			startIndex = indexOfText;
			indexOfText = textString.indexOf(oldWord, startIndex + 1);
		}

		newText.append(textString.substring(startIndex + oldWord.length()));

		setTextStringBuffer(newText);
		reset();
		// All queued errors are dropped and scanning resumes at the first replaced word, since
		// later positions may have shifted.
		dictionary.resetErrors();
		wordsToCheck = true;
		capsFlag = bundle.getWordBundle().getSpecialCase();
	}

	public final int getCurPos() {
		return curPos;
	}

	public final void setCurPos(int curPos) {
		this.curPos = curPos;
	}

	public final int getTextLength() {
		return textLength;
	}

	public final StringBuffer getTextStringBuffer() {
		return textStringBuffer;
	}

	public final void setIgnoreIrregularCaps(boolean ignoreIrregularCaps) {
		this.ignoreIrregularCaps = ignoreIrregularCaps;
		if (dictionary != null) {
			dictionary.setIgnoreIrregularCaps(ignoreIrregularCaps);
		}
	}

	public final void setIgnoreWordsWithNumbers(boolean ignoreWordsWithNumbers) {
		this.ignoreWordsWithNumbers = ignoreWordsWithNumbers;
		if (dictionary != null) {
			dictionary.setIgnoreWordsWithNumbers(ignoreWordsWithNumbers);
		}
	}

	public final void setIgnoreDoubleWords(boolean ignoreDoubleWords) {
		this.ignoreDoubleWords = ignoreDoubleWords;
		if (dictionary != null) {
			dictionary.setIgnoreDoubleWords(ignoreDoubleWords);
		}
	}

	/**
	 * Not passed to the dictionary; it only decides whether reset() expects the first word to be
	 * capitalized.
	 */
	public final void setIgnoreFirstCaps(boolean ignoreFirstCaps) {
		this.ignoreFirstCaps = ignoreFirstCaps;
	}

	public final void setIgnoreUpper(boolean ignoreUpper) {
		this.ignoreUpper = ignoreUpper;
		if (dictionary != null) {
			dictionary.setIgnoreUpper(ignoreUpper);
		}
	}

	public final boolean getIgnoreIrregularCaps() {
		return ignoreIrregularCaps;
	}

	public final boolean getIgnoreWordsWithNumbers() {
		return ignoreWordsWithNumbers;
	}

	public final boolean getIgnoreDoubleWords() {
		return ignoreDoubleWords;
	}

	public final boolean getIgnoreFirstCaps() {
		return ignoreFirstCaps;
	}

	public final boolean getIgnoreUpper() {
		return ignoreUpper;
	}
}
