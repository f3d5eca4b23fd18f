/*
 * Runs the spell checker against a private copy of the english.jdx word list. Before each test,
 * openDictionary opens a JSpellDictionaryLocal over that copy. The test then feeds text to a
 * JSpellParser and calls getError until it returns null. The static copyDictionary and parse
 * helpers are also used by the network test classes, so every path is checked against the same
 * word list.
 */
package com.zalrelio.app.jspell.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JSpellParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File dictionaryFile;
	private JSpellDictionaryLocal dictionary;

	/** A copy of english.jdx in the temporary folder, so that learning leaves the original. */
	public static File copyDictionary(TemporaryFolder folder) throws Exception {
		File file = new File(folder.getRoot(), "english.jdx");
		Files.copy(new File("src/main/resources/english.jdx").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	@Before
	public void openDictionary() throws Exception {
		dictionaryFile = copyDictionary(folder);
		dictionary = new JSpellDictionaryLocal();
		dictionary.setDictionaryFileName(dictionaryFile.getPath());
		// open must come after setDictionaryFileName, because open builds the JSpellIndex from
		// whatever name is set at that moment.
		dictionary.open();
	}

	/** A parser over the text, set to start checking, as JSpellValidator sets it. */
	public static JSpellParser parse(JSpellDictionaryAccessor dictionary, String text) {
		JSpellParser parser = new JSpellParser(dictionary);
		parser.setTextString(text);
		parser.reset();
		return parser;
	}

	private JSpellParser parse(String text) {
		return parse(dictionary, text);
	}

	@Test
	public void checksTextAndReportsEachError() throws Exception {
		JSpellParser parser = parse("Teh cat sat on teh mat.");
		// Anonymous classes can only capture final locals, so the counts live in one-element
		// arrays that the listeners write into.
		final int[] completed = new int[1];
		final int[] percent = new int[1];
		parser.addParserListener(new ParserListener() {
			public void parseComplete() {
				completed[0]++;
			}
		});
		parser.setPercentChangeListener(new PercentChangeListener() {
			public void percentChanged(int percentComplete) {
				percent[0] = percentComplete;
			}
		});

		JSpellErrorInfo first = parser.getError();
		assertEquals("Teh", first.getWord());
		assertEquals(0, first.getPosition());
		assertEquals("The", first.getSuggestions()[0]);
		JSpellErrorInfo second = parser.getError();
		assertEquals("teh", second.getWord());
		// Positions are character offsets into the whole text: "Teh cat sat on " is 15 characters.
		assertEquals(15, second.getPosition());
		assertEquals("the", second.getSuggestions()[0]);
		// parseComplete must not fire while errors remain; it is expected exactly once, on the
		// getError that returns null.
		assertEquals(0, completed[0]);
		assertNull(parser.getError());
		assertEquals(1, completed[0]);
		assertEquals(100, percent[0]);
		// The two-argument constructor is expected to be ready to check without setTextString or
		// reset.
		assertEquals("teh", new JSpellParser(dictionary, "I saw teh cat.").getError().getWord());
	}

	@Test
	public void capitalExpectedAfterFullStop() throws Exception {
		JSpellErrorInfo error = parse("The cat sat. then it ran.").getError();
		assertEquals("then", error.getWord());
		// "The cat sat. " is 13 characters; a listed word in lower case still fails where a
		// capital is expected, and its capitalised form is suggested first.
		assertEquals(13, error.getPosition());
		assertEquals("Then", error.getSuggestions()[0]);
	}

	@Test
	public void doubleWordIsReported() throws Exception {
		JSpellErrorInfo error = parse("I saw the the cat.").getError();
		assertEquals("the", error.getWord());
		assertEquals(10, error.getPosition());
		assertEquals(0, error.getSuggestions().length);
	}

	@Test
	public void tagsEntitiesAndAddressesAreNotChecked() throws Exception {
		assertNull(parse("I like <blink>the</blink> sea &nbsp; at example.com now.").getError());
		assertEquals("nbsq", parse("I like the sea nbsq now.").getError().getWord());
	}

	@Test
	public void replaceThenCheckingGoesOn() throws Exception {
		JSpellParser parser = parse("Teh cat saw teh dog and teh cow.");
		parser.replaceSingle(parser.getError(), "The");
		JSpellErrorInfo error = parser.getError();
		// Replacing "Teh" with "The" keeps the length, so the next error stays at 12, the offset
		// of "teh" in "The cat saw ".
		assertEquals(12, error.getPosition());
		parser.replaceAll(error, "the");
		assertNull(parser.getError());
		assertEquals("The cat saw the dog and the cow.", parser.getTextStringBuffer().toString());
	}

	@Test
	public void learnedWordIsKeptInTheFile() throws Exception {
		JSpellParser parser = parse("I saw a zorp.");
		parser.learnWord(parser.getError());
		assertNull(parse("A zorp.").getError());
		// A fresh JSpellIndex rereads the file, so this proves the word was written to the file
		// and not only kept in memory.
		assertTrue(new JSpellIndex(dictionaryFile.getPath()).search("zorp", new String[10], false, false));
	}

	@Test
	public void ignoredWordIsNotFlaggedAgain() throws Exception {
		JSpellParser parser = parse("I saw a zorp.");
		parser.ignoreWord(parser.getError().getWord());
		assertNull(parse("A zorp and a zorp.").getError());
		// ignoreWord only marks the word as right in memory, so a fresh read of the file still
		// rejects it.
		assertTrue(!new JSpellIndex(dictionaryFile.getPath()).search("zorp", new String[10], false, false));
	}

	@Test(expected = JSpellException.class)
	public void openFailsOnMissingFile() throws Exception {
		JSpellDictionaryLocal missing = new JSpellDictionaryLocal();
		missing.setDictionaryFileName(new File(folder.getRoot(), "missing.jdx").getPath());
		missing.open();
	}

	@Test
	public void indexSuggestsBestFirst() throws Exception {
		JSpellIndex index = new JSpellIndex(dictionaryFile.getPath());
		String[] suggestions = new String[10];
		// "more" is nearer the top of the file, but "mother" is nearer the word.
		assertTrue(!index.search("moter", suggestions, false, false));
		assertEquals("mother", suggestions[0]);
		// Equal distances keep the file's order.
		index.search("hwo", suggestions, false, false);
		assertArrayEquals(new String[] {"how", "two"}, new String[] {suggestions[0], suggestions[1]});
		index.search("alot", suggestions, false, false);
		assertTrue(java.util.Arrays.asList(suggestions).contains("a_lot"));
		index.search("paris", suggestions, false, false);
		assertEquals("Paris", suggestions[0]);
		assertTrue(index.search("PARIS", suggestions, false, false));
		assertTrue(!index.search("paris", suggestions, true, false));
		String[] few = new String[2];
		// With toupper, listed words not already capitalised come back upper-cased, while "Paris"
		// keeps its own form; a two-slot array keeps only the best two.
		index.search("paris", few, false, true);
		assertArrayEquals(new String[] {"Paris", "PART"}, few);
	}
}
