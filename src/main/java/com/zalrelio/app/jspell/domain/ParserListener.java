package com.zalrelio.app.jspell.domain;

/**
 * Told by JSpellParser when the text holds no more errors.
 */
public interface ParserListener {
	void parseComplete();
}
