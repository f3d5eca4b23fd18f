package com.zalrelio.app.jspell.domain.net;

import com.zalrelio.app.jspell.domain.JSpellDictionaryLocal;
import com.zalrelio.app.jspell.domain.JSpellErrorInfo;
import com.zalrelio.app.jspell.domain.JSpellParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* This is a Helper Class for the Sample JSpell HTML interface.
*/
public class JSpellValidator {

	JSpellDictionaryLocal dictionary = new JSpellDictionaryLocal();
	boolean dictionaryReady;

	static BitSet dontNeedEncoding;
	static final int caseDiff = ('a' - 'A');

	static {
		/* The list of characters that are represented as is in a query string
		 * That is the a-z,A-Z,0-9,-,_,. and * characters are represented as is.
		 */

		dontNeedEncoding = new BitSet(256);
		int i;
		for (i = 'a'; i <= 'z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = 'A'; i <= 'Z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = '0'; i <= '9'; i++) {
			dontNeedEncoding.set(i);
		}
		dontNeedEncoding.set('-');
		dontNeedEncoding.set('_');
		dontNeedEncoding.set('.');
		dontNeedEncoding.set('*');
	}

	/**
	 * URL-encodes the String: every character outside the set above is written
	 * as %XX escapes of its bytes in UTF-8.
	 */
	public static String encode(String s) {
		int initialBufferSize = 10;
		StringBuffer out = new StringBuffer(s.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(initialBufferSize);
		OutputStreamWriter writer = new OutputStreamWriter(buf, StandardCharsets.UTF_8);
		for (int i = 0; i < s.length(); i++) {
			int c = s.charAt(i);
			if (dontNeedEncoding.get(c)) {
				out.append((char)c);
			} else {
				// convert to external encoding before hex conversion
				try {
					writer.write(c);
					writer.flush();
				} catch (IOException e) {
					buf.reset();
					continue;
				}
				byte[] ba = buf.toByteArray();
				for (int j = 0; j < ba.length; j++) {
					// Converting each byte in the buffer
					out.append('%');
					char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
					// converting to use uppercase letter as part of
					// the hex value if ch is a letter.
					if (Character.isLetter(ch)) {
						ch -= caseDiff;
					}
					out.append(ch);
					ch = Character.forDigit(ba[j] & 0xF, 16);
					if (Character.isLetter(ch)) {
						ch -= caseDiff;
					}
					out.append(ch);
				}
				buf.reset();
			}
		}
		return out.toString();
	}

	/** Escapes a value for use inside a double-quoted JavaScript string in a SCRIPT block. */
	private static String jsEscape(String s) {
		if (s == null)
			return "null";
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': out.append("\\\\"); break;
				case '"': out.append("\\\""); break;
				case '<': out.append("\\x3C"); break;
				case '>': out.append("\\x3E"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\u2028':
				case '\u2029': out.append("\\u").append(Integer.toHexString(c)); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private static JSpellValidator validator;
	private static String dictionaryLocation = null;

	public static void setDictionaryLocation(String sDictionaryLocation) {
		dictionaryLocation = sDictionaryLocation;
	}

	public static String getDictionaryLocation() {
		return dictionaryLocation;
	}

	private JSpellValidator() {
		if (dictionaryLocation == null) {
			System.out.println("The JSpell dictionary has not been initialized.");
			System.out.println("Inside of the JSpell JSP file you must have the");
			System.out.println("Command JSpellValidator.setDictionaryLocation...");
			return;
		}
		dictionary.setDictionaryFileName(dictionaryLocation);
		dictionary.setIgnoreIrregularCaps(false);
		dictionary.setIgnoreFirstCaps(false);
		dictionary.setIgnoreUpper(true);
		dictionary.setIgnoreWordsWithNumbers(true);
		dictionary.setIgnoreDoubleWords(true);
		try {
			dictionary.open();
			dictionaryReady = true;
		} catch (Exception ex) {
			System.out.println("----------------------------------------");
			System.out.println("    JSpell Error - SNDSPELL.JDX File    ");
			System.out.println("    Dictionary is not properly setup!   ");
			System.out.println("----------------------------------------");
            ex.printStackTrace(System.out);
			dictionaryReady = false;
		}
	}

	// set and get for the ignore options that this validator can use
	public void setIgnoreIrregularCaps(boolean b) { dictionary.setIgnoreIrregularCaps(b); }
	public boolean getIgnoreIrregularCaps() { return dictionary.getIgnoreIrregularCaps(); }
	public void setIgnoreFirstCaps(boolean b) { dictionary.setIgnoreFirstCaps(b); }
	public boolean getIgnoreFirstCaps() { return dictionary.getIgnoreFirstCaps(); }
	public void setIgnoreUpper(boolean b) { dictionary.setIgnoreUpper(b); }
	public boolean getIgnoreUpper() { return dictionary.getIgnoreUpper(); }
	public void setIgnoreWordsWithNumbers(boolean b) { dictionary.setIgnoreWordsWithNumbers(b); }
	public boolean getIgnoreWordsWithNumbers() { return dictionary.getIgnoreWordsWithNumbers(); }
	public void setIgnoreDoubleWords(boolean b) { dictionary.setIgnoreDoubleWords(b); }
	public boolean getIgnoreDoubleWords() { return dictionary.getIgnoreDoubleWords(); }
	public void setForceUpperCase(boolean b) { dictionary.setForceUpperCase(b); }
	public boolean getForceUpperCase() { return dictionary.getForceUpperCase(); }

	public static JSpellValidator getJSpellValidator(boolean forceUpperCase,
			boolean ignoreIrregularCaps, boolean ignoreFirstCaps, boolean ignoreWordsWithNumbers,
			boolean ignoreUpper, boolean ignoreDoubleWords) {
		if ((validator == null) || !validator.dictionaryReady)
			validator = new JSpellValidator();
		validator.setForceUpperCase(forceUpperCase);
		validator.setIgnoreIrregularCaps(ignoreIrregularCaps);
		validator.setIgnoreFirstCaps(ignoreFirstCaps);
		validator.setIgnoreWordsWithNumbers(ignoreWordsWithNumbers);
		validator.setIgnoreUpper(ignoreUpper);
		validator.setIgnoreDoubleWords(ignoreDoubleWords);
		return validator;
	}

	/*
	* textFields -- group of texts to be checked
	* directEdit -- value written into the directEdit script variable
	* learned -- list of words that the user wants to add to the dictionary
	* confirmAfterLearn -- should the user be notified when a word has been added to the dictionary
	* confirmAfterReplace -- should the user be notified when a word has been corrected
	* wordSkip -- list of words that the user does not want to check
	*/
	public String getResults(String[] textFields, String directEdit, String learned, boolean confirmAfterLearn, boolean confirmAfterReplace, String wordSkip) {

		JSpellErrorInfo errorInfo = null;
		int i = 0;
		int suggestionIndex = 0;
		JSpellParser parser = null;
		Hashtable allSuggestions = null;

		StringBuffer html = null;
		boolean errorFound = false;
		boolean wroteTopStuff = false;

		// go through each of the textFields and scan them to find any misspelled words
		// store all of this data in html
		parser = new JSpellParser(dictionary);
		for (i = 0; i < textFields.length; i++) {
			if (textFields[i] != null) {
				parser.setTextString(textFields[i]);
				parser.reset();
				try {
					errorInfo = parser.getError();
				} catch (Exception ex) {
					ex.printStackTrace();
					errorInfo = null;
				}
				if (errorInfo != null) {
					if (wroteTopStuff == false) {
						html = new StringBuffer(2048);
						allSuggestions = new Hashtable();
						html.append("<SCRIPT type=\"text/javascript\"><!--\n");
						html.append("var directEdit=\""+jsEscape(directEdit)+"\";\n");
						html.append("var confirmAfterLearn="+confirmAfterLearn+";\n");
						html.append("var confirmAfterReplace="+confirmAfterReplace+";\n");
						html.append("var p2=0;\n");
						html.append("var ec=0;\n");
						html.append("var po=new Array();\n");
						html.append("var er=new Object();\n");
						html.append("var learned=\""+jsEscape(learned)+"\";\n");
						html.append("function E(fd,ho,s4) {\n");
						html.append(" this.fd=fd;\n");
						html.append("\tthis.s4=s4;\n");
						html.append("\tthis.ho=ho;\n");
						html.append("\tthis.a=a;\n");
						html.append("\tthis.b=new Object();\n");
						html.append("\tthis.c=0;\n");
						html.append("\tthis.replaced=false;\n");
						html.append("}\n");
						html.append("function a(s) {\n");
						html.append("\tthis.b[this.c]=s;\n");
						html.append("\tthis.c++;\n");
						html.append("}\n");
						wroteTopStuff = true;
					}
					while (errorInfo != null) {
						if (((("," + learned).indexOf(","+errorInfo.getWord()+",")==-1) && (("," + wordSkip).indexOf(","+errorInfo.getWord()+",")==-1))) {
							errorFound = true;
							html.append("er[ec]=new E(");
							html.append(i);
							html.append(",");
							html.append(errorInfo.getPosition());
							html.append(",\"");
							html.append(jsEscape(errorInfo.getWord()));
							html.append("\");\n");
							for (suggestionIndex = 0; suggestionIndex < errorInfo.getSuggestions().length; suggestionIndex++) {
								if (errorInfo.getSuggestions()[suggestionIndex] == null) break;
								html.append("er[ec].a(new Option(\"");
								html.append(jsEscape(errorInfo.getSuggestions()[suggestionIndex].replace('_', ' ')));
								allSuggestions.put(errorInfo.getSuggestions()[suggestionIndex].replace('_', ' '), "");
								html.append("\"));\n");
							}
							html.append("ec++;\n");
						}
						try {
							errorInfo = parser.getError();
						} catch (Exception ex) {
							ex.printStackTrace();
							errorInfo = null;
						}
					}
				}
			}
		}
				
		if (errorFound) {
			// stuff the string representation of all of the text fields into y9 that way the
			// JSP commands can stuff the new word(s) in during a replace command
			html.append("var y9=new Array();\n");
			for (i = 0; i < textFields.length; i++) {
				if (textFields[i] != null) {
					html.append("y9[y9.length]=decodeURIComponent('");
					html.append(encode(textFields[i]));
					html.append("');\n");
				} else {
					html.append("y9[y9.length]=decodeURIComponent('");
					html.append(encode("NOT CHECKED"));
					html.append("');\n");
				}
			}
			html.append("var v=new Array();\n");
			for (Enumeration e = allSuggestions.keys(); e.hasMoreElements();) {
				html.append("v[v.length]=\"");
				html.append(jsEscape((String)e.nextElement()));
				html.append("\";\n");
			}
			html.append("//--></SCRIPT>\n");
			return html.toString();
		}
		return null;
	}
}
