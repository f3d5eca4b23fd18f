package com.zalrelio.app.jspell.domain;

/**
 * Raised when a dictionary cannot be used, as when its file cannot be opened.
 */
public class JSpellException extends Exception {
	public JSpellException() {
		super();
	}

	public JSpellException(String message) {
		super(message);
	}
}
