/*
 * Runs a spell-check service over HTTP. service reads the "text" parameter, and its first token is
 * a command. "check" turns the following tokens into word bundles, searches each one in the index
 * and returns an HTML page listing the misspellings. "learn" adds each following token to the
 * index. init configures the servlet either from a properties file whose "log" and "index" keys
 * feed the setters, or from direct init parameters. The index, log stream and settings are static,
 * so every instance shares them, and index access is coordinated by a locked flag guarded by the
 * index's monitor.
 */
package com.zalrelio.app.jspell.domain.net;

import com.zalrelio.app.jspell.domain.JSpellErrorInfo;
import com.zalrelio.app.jspell.domain.JSpellIndex;
import com.zalrelio.app.jspell.domain.JSpellWordBundle;
import com.zalrelio.core.util.Messages;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JSpellServlet extends HttpServlet implements SingleThreadModel {

	//storage for suggestions
	protected String[] suggestions;
	/**
	 * Shared by all instances and must be opened before any request arrives, because search and
	 * learn synchronize on it and synchronizing on null throws NullPointerException.
	 */
	protected static JSpellIndex index;
	protected static RandomAccessFile ioStream;
	protected static File logFile;
	/**
	 * True only while ioStream is open, and logAccess checks it before every write.
	 */
	protected static boolean log;
	static Properties properties;
	protected SimpleDateFormat logDateFmt;

	public JSpellServlet() {
		System.out.println();
		System.out.println("JSpell 2.0b HTML Servlet");
		System.out.println("Instance: "+this);
		System.out.println("Copyright (c) 1999 Acme Lexicon Tools, Inc.");
		System.out.println("http://www.vendor.example/jspell.html");
		System.out.println("MAY NOT BE REDISTRIBUTED - LICENSED FOR USE ON ONE MACHINE ONLY");
		logDateFmt = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	}

	static String propertiesFile;
	static String indexFileName;
	static String logFileName;

	/**
	 * Loads into the Properties object that setPropertiesFile has just replaced, and turns any
	 * failure to open or read the file into a ServletException.
	 */
	protected void propertiesFileChanged() throws ServletException {
		try {
			if (propertiesFile != null) {
				BufferedInputStream propertiesStream = new BufferedInputStream(new FileInputStream(propertiesFile));
				properties.load(propertiesStream);
				propertiesStream.close();
			}
		} catch (Exception ex) {
			throw new ServletException("'propertiesFile' not initialized: " + ex);
		}
		// The log is applied before the index so that the index-open message is written to the
		// newly opened log.
		if (properties.getProperty("log") != null)
			setLogFileName(properties.getProperty("log"));
		if (properties.getProperty("index") != null)
			setIndexFileName(properties.getProperty("index"));
	}

	protected void indexFileNameChanged() throws ServletException {
		// Closes the old index before opening the new one; if the new one is not ready, the
		// exception leaves that unready object in the field.
		if (index != null)
			index.close();
		index = new JSpellIndex(indexFileName);
		if (!index.isIndexReady())
			throw new ServletException("Unable to open JSpellIndex using: "+indexFileName+
						   "\nCould be a file permission problem on JDX file or file might not exist.");
		logAccess("JSpellServlet indexFileNameChanged: "+indexFileName);
	}

	protected void logFileNameChanged() throws ServletException {
		if (log) {
			// The flag is cleared before closing so that logAccess stops writing to the stream
			// being closed.
			log = false;
			try {
				ioStream.close();
			} catch (IOException ex) {
				throw new ServletException("Error trying to change logFileName: "+ex);
			}
		}
		if (logFileName != null) {
			try {
				logFile = new File(logFileName);
				ioStream = new RandomAccessFile(logFile, "rw");
				// RandomAccessFile in "rw" mode starts at position 0, so seeking to the length
				// makes new lines append instead of overwriting old ones.
				ioStream.seek(ioStream.length()); // position at end of file
				log = true;
			} catch (IOException e) {
				throw new ServletException("Improperly formatted log parameter: "+logFileName);
			}
		}
		// This runs after log becomes true, so the message lands in the new file; with a null
		// name, logging stays off and nothing is written.
		logAccess("JSpellServlet logFileNameChanged: "+logFileName);
	}

	public void setPropertiesFile(String propertiesFile) throws ServletException {
		// A name equal to the current one is a no-op, so a file changed on disk is not reloaded
		// unless the name changes.
		if (!propertiesFile.equals(this.propertiesFile)) {
			// A fresh Properties object keeps keys from a previously loaded file from lingering.
			properties = new Properties();
			this.propertiesFile = propertiesFile;
			propertiesFileChanged();
		}
	}

	public String getPropertiesFile() {
		return propertiesFile;
	}

	public void setIndexFileName(String indexFileName) throws ServletException {
		if (!indexFileName.equals(this.indexFileName)) {
			this.indexFileName = indexFileName;
			indexFileNameChanged();
		}
	}

	public String getIndexFileName() {
		return indexFileName;
	}

	public void setLogFileName(String logFileName) throws ServletException {
		if (!logFileName.equals(this.logFileName)) {
			this.logFileName = logFileName;
			logFileNameChanged();
		}
	}

	public String getLogFileName() {
		return logFileName;
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		// A properties file takes precedence, and when it is given the indexFileName and
		// logFileName parameters are ignored.
		if (getInitParameter("propertiesFile") != null) {
			try { // to set the properties file
				setPropertiesFile(getInitParameter("propertiesFile"));
				logAccess("JSpellServlet started. Instance: "+this);
			} catch (ServletException ex) {
				System.out.println("PropertiesFile has not been initialized");
				throw new ServletException("propertiesFile not found.");
			}
		} else {
			String indexFile = getInitParameter("indexFileName");
			if (indexFile != null) {
				setIndexFileName(indexFile);
			}
			String logFile = getInitParameter("logFileName");
			if (logFile != null) {
				setLogFileName(logFile);
			}
		}


		suggestions = new String[10];
	}

	/** Processes the client data that was sent in the request.
	  * Each word bundle is checked against the index; the misspelled ones are
	  * written, with their suggestions, into the returned HTML page. */
	protected final byte[] processClientData(Vector bundles) {
		Vector errors = new Vector();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(bos);

		try {
			ds.writeBytes("<HTML><HEAD><TITLE>JSpell Results</TITLE></HEAD><BODY>");
			for (Enumeration e=bundles.elements();e.hasMoreElements();) {
				JSpellWordBundle bundle = (JSpellWordBundle)e.nextElement();
				// A fresh ten-slot array for each word means every JSpellErrorInfo is handed its
				// own array, not one that a later search would overwrite.
				suggestions = new String[10];
				if (!search(bundle.getWord(), suggestions, bundle.getSpecialCase(), bundle.getForceUpperCase())) {
					errors.addElement(new JSpellErrorInfo(bundle, suggestions));
				}
			}
			// The "||" marker follows the error records only when at least one word failed, so
			// all-correct input yields just the empty HTML body.
			if (!errors.isEmpty()) {
				for (Enumeration e=errors.elements();e.hasMoreElements();) {
					ds.writeBytes(((JSpellErrorInfo)e.nextElement()).toTokenizedString());
				}
				ds.writeBytes("||");
			}
			ds.writeBytes("</BODY></HTML>");
		} catch (Exception ex) {
			logAccess("Exception occurred: "+ex);
			ex.printStackTrace();
		}
		return bos.toByteArray();
	}

	public final void logAccess(String str) {
		if (log) {
			try {
				ioStream.writeBytes(logDateFmt.format(new Date())+" "+str+"\n");
			} catch (IOException ex) {
				// A write failure turns logging off until logFileNameChanged opens a log again.
				log = false;
			}
		}
	}

	public void destroy() {
		logAccess("Shutting down JSpellServlet.");
		if (log) {
			try {
				ioStream.close();
				log = false;
			} catch (IOException ex) {};
		}
		if (index != null) {
			index.close();
			index = null;
		}
	}

	public String getServletInfo() {
		return "JSpellHTMLServlet Copyright (c) 1999 Acme Lexicon Tools, All Rights Reserved. http://www.vendor.example/jspell.html";
	}

	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String text = req.getParameter("text");
		byte[] reply = new byte[0];


		// A missing parameter is treated as empty text, giving no command and a 200 reply with
		// zero length.
		StringTokenizer st = new StringTokenizer((text == null) ? "" : text);
		Vector bundles = new Vector();
		boolean specialCase;	// capital word
		boolean forceUpperCase;

		if (st.hasMoreTokens()) {
			String word;
			String command = st.nextToken();
			if (command.equals("check")) {
				// each word is sent as: word specialcase forceupper position
				while (st.hasMoreTokens()) {
					word = st.nextToken();
					if (st.nextToken().equals("T"))
						specialCase = true;
					else
						specialCase = false;
					if (st.nextToken().equals("T"))
						forceUpperCase = true;
					else
						forceUpperCase = false;

					int position = Integer.parseInt(st.nextToken());
					bundles.addElement(new JSpellWordBundle(word, position, specialCase, forceUpperCase));
				}
				reply = processClientData(bundles);
			}
			else if (command.equals("learn")) {
				// Learned words only change the index, so the reply stays empty.
				while (st.hasMoreTokens()) {
					word = st.nextToken();
					synchronized(index) {
						// wait releases the monitor while another holder has the flag set; the
						// holder clears it and calls notify to wake one waiter.
						try {if (index.getLocked()) index.wait();} catch (InterruptedException ex) {Messages.error(ex);}
						index.setLocked(true);

						index.add(word);
							logAccess("Learned Word: "+word);
						index.setLocked(false);
						index.notify();
					}
				}
			}
		}
		res.setContentType("text/html");
		// The length of the reply buffer becomes the Content-Length, including 0 for learn or
		// empty input.
		res.setContentLength(reply.length);
		res.setStatus(HttpServletResponse.SC_OK);

		OutputStream os = res.getOutputStream();
		os.write(reply);
		os.flush();
		os.close();
	}


	/** Controls access to the index.
	  */
	public final boolean search(String word, String[] suggestions, boolean special, boolean toupper) {
		// Uses the same lock protocol as learn. An IOException leaves found false, so a read
		// failure reports the word as misspelled, while the index fills the caller's suggestions
		// array.
		synchronized(index) {
			try {if (index.getLocked()) index.wait();} catch (InterruptedException ex) {
				Messages.error(ex);
			}
			index.setLocked(true);

			boolean found = false;
			try {
				found = index.search(word, suggestions, special, toupper);
			} catch (IOException e) {
				Messages.error(e);
			}
			index.setLocked(false);
			index.notify();
			return found;
		}
	}

}
