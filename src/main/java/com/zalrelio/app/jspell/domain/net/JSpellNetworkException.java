/*
 * Carries network failures from the remote dictionaries; the socket dictionary's open throws it
 * with a message when its server cannot be reached.
 */
package com.zalrelio.app.jspell.domain.net;

import com.zalrelio.app.jspell.domain.JSpellException;

public class JSpellNetworkException extends JSpellException
{
	/**
	* Constructor
	*/
	public JSpellNetworkException() { super(); }

	/**
	* Constructor
	*/
	public JSpellNetworkException(String message)
	{
		super(message);
	}
}
