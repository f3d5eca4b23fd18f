/*
 * Drives JSpellValidator, which turns a list of text fields into a script block. The dictionary
 * location is static, so it is set once for the class from a copy kept for the whole class. Each
 * call to results builds a validator with the same six flags and passes lists of learned and
 * skipped words.
 */
package com.zalrelio.app.jspell.domain.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrelio.app.jspell.domain.JSpellParserTest;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JSpellValidatorTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void setDictionaryLocation() throws Exception {
		JSpellValidator.setDictionaryLocation(JSpellParserTest.copyDictionary(folder).getPath());
	}

	/**
	 * learned and wordSkip are comma-terminated lists such as "zorp,".
	 */
	private String results(String[] textFields, String learned, String wordSkip) {
		return JSpellValidator.getJSpellValidator(false, false, false, true, true, false)
			.getResults(textFields, "true", learned, false, true, wordSkip);
	}

	@Test
	public void writesScriptForMisspeltWords() {
		String html = results(new String[] {"Teh cat sat.", "I saw a zorp, not alot.", "Teh caf\u00e9."}, "", "");
		assertTrue(html, html.startsWith("<SCRIPT"));
		assertTrue(html, html.contains("er[ec]=new E(0,0,\"Teh\");\ner[ec].a(new Option(\"The\"));\n"));
		assertTrue(html, html.contains("er[ec]=new E(1,8,\"zorp\");\n"));
		assertTrue(html, html.contains("er[ec]=new E(1,18,\"alot\");\n"));
		assertTrue(html, html.contains("er[ec].a(new Option(\"a lot\"));\n"));
		assertTrue(html, html.contains("y9[y9.length]=decodeURIComponent('Teh%20cat%20sat.');\n"));
		assertTrue(html, html.contains("y9[y9.length]=decodeURIComponent('I%20saw%20a%20zorp%2C%20not%20alot.');\n"));
		// The é is expected as its UTF-8 bytes, %C3%A9, which is the form decodeURIComponent reads
		// back.
		assertTrue(html, html.contains("y9[y9.length]=decodeURIComponent('Teh%20caf%C3%A9.');\n"));
		assertTrue(html, html.contains("v[v.length]=\"The\";\n"));
		assertTrue(html, html.contains("v[v.length]=\"a lot\";\n"));
		assertTrue(html, html.endsWith("//--></SCRIPT>\n"));
	}

	@Test
	public void learnedSkippedAndUncheckedFields() {
		String html = results(new String[] {null, "I saw a zorp and a blorf and a snarg."}, "zorp,", "blorf,");
		assertFalse(html, html.contains("zorp\")"));
		assertFalse(html, html.contains("blorf\")"));
		assertTrue(html, html.contains("er[ec]=new E(1,31,\"snarg\");\n"));
		assertTrue(html, html.contains("y9[y9.length]=decodeURIComponent('NOT%20CHECKED');\n"));
		// A null field alone does not produce output: with no misspelt word, results is null.
		assertNull(results(new String[] {"The cat sat.", null}, "", ""));
		assertNull(results(new String[] {"I saw a zorp."}, "zorp,", ""));
	}
}
