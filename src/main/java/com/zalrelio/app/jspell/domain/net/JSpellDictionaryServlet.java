package com.zalrelio.app.jspell.domain.net;

import com.zalrelio.app.jspell.domain.JSpellDictionary;
import com.zalrelio.app.jspell.domain.JSpellDictionaryAccessor;
import com.zalrelio.app.jspell.domain.JSpellErrorInfo;
import com.zalrelio.app.jspell.domain.JSpellWordBundle;
import com.zalrelio.core.util.Messages;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Checks words against a remote servlet over HTTP GET, in batches; misspellings are queued in
 * errors and reported through getNextError.
 */
public class JSpellDictionaryServlet extends JSpellDictionary implements JSpellDictionaryAccessor
{
	protected URL url;
	protected URLConnection con;
	protected InputStream in;
	protected DataOutputStream out;
	protected Hashtable wordSequence;
	protected String urlName;
	boolean use102Methods;

	boolean useRedirect = false;

	/**
	* Constructor
	*/
	public JSpellDictionaryServlet()
	{
		// Must be set before setBatchSize is called, because setBatchSize reads it to cap the size
		// at 25.
		use102Methods = System.getProperty("java.version").startsWith("1.0");

		if (use102Methods)
			setBatchSize(25);
		else
			setBatchSize(100);
	}

	/**
	* Prepares the connection that checks the batched words
	*/
	protected final void checkResponse(StringBuffer text) throws IOException
	{
		try
		{
			if (use102Methods)
				System.out.println("java 1.02 not supported in this release of JSpell 2.1 beta");
			else
			{
				// Request format is "check" plus the batch text, URL-encoded, so the spaces in the
				// batch become '+'.
				url=new URL(urlName + "?text=check+" + URLEncoder.encode(text.toString()));
			}
		} catch (MalformedURLException e) { e.printStackTrace(); throw e; }
		con=url.openConnection();
		con.setUseCaches(false);
		con.setDoInput(true);
		con.setAllowUserInteraction(true);
	}

	/**
	* Checks if a word is present in the dictionary
	*/
	public final boolean checkWord(JSpellWordBundle word) throws Exception
	{
		// A word is sent to the server only when super.checkWord does not already know it.
		boolean cached = super.checkWord(word);

		if (cached) return(true);

		// Keys run from 0 to batchCount-1; sendBatch reads them in that order, and the server
		// names a misspelling by this index.
		wordSequence.put(new Integer(batchCount), word);
		batchCount++;

		// Returns true while a batch is still filling, so true here means "not yet found wrong",
		// not "correct".
		if (batchCount < batchSize)
			return(true);

		sendBatch();
		getResults();
		batchCount = 0;

		return(false);
	}

	/**
	* Closes connection to server
	*/
	public final void close()
	{
		// Only drops the references; no stream or socket is held open between requests.
		con = null;
		url = null;
	}

	/**
	* Returns specifics about the next misspelled word
	*/
	public final JSpellErrorInfo getNextError() throws Exception
	{
		// Sends a partly filled batch, so the last words of a text that never reach batchSize are
		// still checked.
		if (batchCount > 0)
		{
			this.sendBatch();
			this.getResults();
			batchCount = 0;
		}

		return(super.getNextError());
	}

	/**
	* Processes HTML response from word checker; try to store results in 'validWords' hashtable for quick lookups next time
	*/
	protected final void getResults() throws IOException
	{
		con.connect();
		in = con.getInputStream();

		int i=0;
		StringBuffer sb = new StringBuffer(250);

		i = in.read();
		while (i != -1)
		{
			sb.append((char)i);
			i = in.read();
		}

		in.close();
		in = null;

		String result = sb.toString();

		int start;
		int end=0;
		// The reply is cut from two characters after the first "|" up to the first "||", then
		// split on whitespace: an index token, its suggestions, then a lone "|" token, repeated.
		start=result.indexOf("|") + 2;
		end=result.indexOf("||");


		if (end != -1)
		{
			result=result.substring(start, end);
			StringTokenizer st = new StringTokenizer(result);
			String delimiter = "|";
			while (st.hasMoreTokens())
			{
				//Get the index of the word in the batch
				String index = st.nextToken();

				//Clear our suggestion array
				suggestions = new String[maxSuggestions];

				String str;
				// Position of the next suggestion inside this error's array.
				int suggestionIndex=0;

				//Now, get the suggestions up until | character
				while (st.hasMoreTokens())
				{
					str = st.nextToken();

					if (str != null && str.equals(delimiter))
						break;

					if (str == null || str.equals(""))
						continue;

					boolean isSplit = false;
					String firstWord = "";
					String secondWord = "";

					// A suggestion containing '_' is two words; each half is lowercased, stored as
					// valid, and shown with a space, e.g. "a_lot" becomes "a lot".
					for (int c=0; c <str.length(); c++)
					{
						if (str.charAt(c) == '_')
						{
							firstWord = str.substring(0, c).toLowerCase();
							secondWord = str.substring(c+1).toLowerCase();
							validWords.put(firstWord, "");
							validWords.put(secondWord, "");
							isSplit=true;
						}
					}


					if (isSplit)
						suggestions[suggestionIndex] = firstWord + " " + secondWord;
					else
						suggestions[suggestionIndex] = str;

					suggestionIndex++;
				}

				Integer key = Integer.valueOf(index);
				JSpellWordBundle word = (JSpellWordBundle)wordSequence.get(key);

				// suggestions was replaced with a new array for this entry, so no two errors share
				// one array.
				errors.addElement(new JSpellErrorInfo(word, suggestions));

				// Removing reported words first means the loop below marks only the words the
				// server did not report as valid.
				wordSequence.remove(key);
			}
		}

		Enumeration e = wordSequence.elements();

		while (e.hasMoreElements())
		{
			JSpellWordBundle w = (JSpellWordBundle)e.nextElement();
			validWords.put(w.getWord(), "");
		}

		// Leaves the map empty for the next batch, whose indexes start again at 0.
		wordSequence.clear();
	}

	/**
	* Return URL of server
	*/
	public final String getURL()
	{
		return(urlName);
	}
	/**
	* Sends response to learns a word from user; ignored if 'learnWords' is false
	*/
	protected final void learnResponse(StringBuffer text) throws IOException
	{
		try
		{
			if (use102Methods)
			{
				System.out.println("Java 1.02 not supported for Servlet communication.");
			}
			else
			{
				// Same request form as checkResponse, with "learn" in place of "check".
				url=new URL(urlName + "?text=learn+" + URLEncoder.encode(text.toString()));
			}
		} catch (MalformedURLException e) { e.printStackTrace(); throw e; }

		con=url.openConnection();
		con.setUseCaches(false);
		con.setDoOutput(false);
		con.setDoInput(true);
		con.setAllowUserInteraction(true);
		con.connect();

		// ignore the reply
		con.getInputStream().close();
	}

	/**
	* Adds a word to the user's dictionary; ignored if 'learnWords' is false
	*/
	public final void learnWord(String word)
	{
		super.learnWord(word);

		if (learnWords)
		{
			StringBuffer text = new StringBuffer();
			text.append(word);

			try { learnResponse(text);	}
			catch (IOException e) { Messages.error(e); }
		}
	}
	/**
	* Initializes the dictionary for use
	*/
	public final void open() throws JSpellNetworkException
	{
		init();
		setDictionaryReady(true);
	}

	/**
	* Sends a batch of words to suggestion server
	*/
	protected final void sendBatch() throws IOException
	{
		StringBuffer text = new StringBuffer();

		for (int i=0; i<batchCount; i++)
		{
			JSpellWordBundle w = (JSpellWordBundle)wordSequence.get(new Integer(i));
			text.append(w.getWord());

			if (w.getSpecialCase())
				text.append(" T ");
			else
				text.append(" F ");

			if (w.getForceUpperCase())
				text.append(" T ");
			else
				text.append(" F ");

			// Each word is written as word, special-case flag, force-upper flag, index, e.g. "teh
			// F  F 0 ".
			text.append(i + " ");
		}

		checkResponse(text);
	}

	/**
	* Sets batch size to number < 25 if running Java 1.02; otherwise the default value of 100 can be used
	*/
	public final void setBatchSize(int batchSize)
	{
		if (use102Methods)
		{
			if (batchSize > 25)
			{
				this.batchSize = 25;
				System.out.println("Using Java 1.02 Compatible BatchSize of 25");
			}
		}
		else
			this.batchSize = batchSize;

		super.setBatchSize(this.batchSize);
		// Replacing the map drops any words of a batch that has not been sent yet.
		wordSequence = new Hashtable(this.batchSize);
	}
	public final void setFollowRedirects(boolean follow)
	{
		useRedirect=follow;
	}

	/**
	* Sets the URL of the suggestion servlet
	*/
	public final void setURL(String urlName)
	{
		this.urlName = urlName;
	}
}
