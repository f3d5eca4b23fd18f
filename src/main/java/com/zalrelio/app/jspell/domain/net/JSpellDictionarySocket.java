package com.zalrelio.app.jspell.domain.net;

import com.zalrelio.app.jspell.domain.JSpellDictionary;
import com.zalrelio.app.jspell.domain.JSpellDictionaryAccessor;
import com.zalrelio.app.jspell.domain.JSpellErrorInfo;
import com.zalrelio.app.jspell.domain.JSpellWordBundle;
import com.zalrelio.core.util.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Checks words against a dictionary server over a plain socket, using DataInput/DataOutput
 * framing.
 */
public class JSpellDictionarySocket extends JSpellDictionary implements JSpellDictionaryAccessor
{
	/**
	* Host
	*/
	protected String host="localhost";

	/**
	* Port
	*/
	protected int port=5317;

    private Socket clientSocket = null;
	private DataInputStream in;
	private DataOutputStream out;

	private Hashtable wordSequence;


	/**
	* Constructor; default batch size is set to 100
	*/
	public JSpellDictionarySocket()
	{
		setBatchSize(100);
	}

	public void cancel() {  }

	/**
	* Checks if a word is present in the dictionary
	*/
	public boolean checkWord(JSpellWordBundle word) throws Exception
	{
		boolean cached = super.checkWord(word);

		if (cached) return(true);

		// Indexes 0 to batchCount-1 identify each word; the server answers with the same index.
		wordSequence.put(new Integer(batchCount), word);
		batchCount++;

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
	public void close()
	{
		// ':' tells the server the session is over; then the socket is closed.
		try { out.writeByte(':'); clientSocket.close(); } catch (IOException e) { System.out.println(e); e.printStackTrace(); }
	}
	/**
	* Gets host name
	*/
	public String getHost()
	{
		return(host);
	}

	/**
	* Returns specifics about the next misspelled word
	*/
	public JSpellErrorInfo getNextError() throws Exception
	{
		if (batchCount > 0)
		{
			this.sendBatch();
			this.getResults();
			batchCount = 0;
		}

		return(super.getNextError());
	}

	/**
	* Gets port number
	*/
	public int getPort()
	{
		return(port);
	}

	/**
	* Processes response from word suggestor
	*/
	private final void getResults() throws IOException
	{
		int index;

		try
		{
			// The reply is a series of entries, each an int index followed by UTF suggestions
			// ending with ":"; an index of -1 ends the batch.
			index = in.readInt();

			while (index != -1)
			{
				boolean done=false;
				int suggestionIndex=0;

				//Clear our suggestion array
				suggestions = new String[maxSuggestions];
				while (!done)
				{
					String str = in.readUTF();

					if (str.equals(":"))
						done=true;
					else
					{
						suggestions[suggestionIndex]=str;
						suggestionIndex++;
					}
				}

				Integer key = new Integer(index);
				JSpellWordBundle word = (JSpellWordBundle)wordSequence.get(key);

				for (int i=0; i<suggestions.length; i++)
				{
					String suggestion = suggestions[i];

					if (suggestion == null)
						break;

					// A suggestion containing a space is two words; both halves are lowercased and
					// stored as valid.
					for (int c=0; c <suggestion.length(); c++)
					{
						if (suggestion.charAt(c) == ' ')
						{
							validWords.put(suggestion.substring(0, c).toLowerCase(), "");
							validWords.put(suggestion.substring(c+1).toLowerCase(), "");
						}
					}
				}

				errors.addElement(new JSpellErrorInfo(word, suggestions));

				wordSequence.remove(key);

				index = in.readInt();
			}
		} catch (IOException e) { Messages.error(e); throw e; }

		Enumeration e = wordSequence.elements();

		while (e.hasMoreElements())
		{
			JSpellWordBundle w = (JSpellWordBundle)e.nextElement();
			validWords.put(w.getWord(), "");
		}

		wordSequence.clear();
	}

	/**
	* Adds a word to the user's dictionary; ignored if 'learnWords' is false
	*/
	public void learnWord(String word)
	{
		super.learnWord(word);

		if (learnWords)
		{
			try
			{
				// '!' followed by the word in UTF asks the server to learn it.
				out.writeByte('!');
				out.writeUTF(word);
			}
			catch (IOException e) { e.printStackTrace(); }
		}
	}

	/**
	* Initializes the dictionary for use
	*/
	public void open() throws JSpellNetworkException
	{
		init();
		// Clearing the socket makes openSocket connect again on every open.
		if (clientSocket != null) try { clientSocket.close(); } catch (IOException e) { Messages.error(e); }
		clientSocket=null;
		openSocket();
		setDictionaryReady(true);
	}

    /**
     * Attempt to open a socket with the remote host
     */
    private final void openSocket() throws JSpellNetworkException
    {
        if (clientSocket == null)
        {
            try
            {
				clientSocket = new Socket(host, port);
				in = new DataInputStream(clientSocket.getInputStream());
				out = new DataOutputStream(clientSocket.getOutputStream());
            } catch (Exception e) { throw(new JSpellNetworkException("Dictionary server is down. Please try again later.")); }
        }
    }

	/**
	* Sends a batch of words to suggestion server
	*/
	private final void sendBatch() throws IOException
	{
		try
		{
			for (int i=0; i<batchCount; i++)
			{
				JSpellWordBundle w = (JSpellWordBundle)wordSequence.get(new Integer(i));
				// Each word is '|', the word in UTF, two boolean flags and its int index; '@' ends
				// the batch.
				out.writeByte('|');
				out.writeUTF(w.getWord());
				out.writeBoolean(w.getSpecialCase());
				out.writeBoolean(w.getForceUpperCase());
				out.writeInt(i);
			}

			// flush socket
			out.writeByte('@');
			out.flush();
		}
		catch (IOException e) { Messages.error(e); throw e; }
	}

	/**
	* Sets batch size
	*/
	public void setBatchSize(int batchSize)
	{
		super.setBatchSize(batchSize);
		wordSequence = new Hashtable(batchSize);
	}

	/**
	* Sets host address; use fully qualified host names (e.g., "www.host.example")
	*/
	public void setHost(String host)
	{
		this.host = host;
	}


	/**
	* Sets port number
	*/
	public void setPort(int port)
	{
		this.port = port;
	}
}
