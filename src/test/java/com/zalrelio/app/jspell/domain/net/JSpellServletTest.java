/*
 * Checks text through JSpellDictionaryServlet over HTTP against JSpellServlet running in an
 * embedded Jetty server. The servlet is set up either from the indexFileName and logFileName init
 * parameters, or from a propertiesFile whose keys are index and log. Each parse opens a new client
 * dictionary over the same URL, so a word learned earlier can only be known again through the
 * servlet. assertSampleErrors is also used by the socket test.
 */
package com.zalrelio.app.jspell.domain.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrelio.app.jspell.domain.JSpellErrorInfo;
import com.zalrelio.app.jspell.domain.JSpellParser;
import com.zalrelio.app.jspell.domain.JSpellParserTest;

import java.io.File;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JSpellServletTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static final String SAMPLE = "Teh cat sat on teh mat. I think alot.";

	private File indexFile;
	private Server server;
	private String url;

	@Before
	public void copyDictionary() throws Exception {
		indexFile = JSpellParserTest.copyDictionary(folder);
	}

	/** Starts JSpellServlet at /jspell in Jetty on a free port of this machine. */
	private void start(String name, String value, String name2, String value2) throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = context.addServlet(JSpellServlet.class, "/jspell");
		holder.setInitParameter(name, value);
		if (name2 != null) {
			holder.setInitParameter(name2, value2);
		}
		server.setHandler(context);
		server.start();
		// The URL is built only after start, because getLocalPort reports the chosen port only
		// once the connector is running.
		url = "http://127.0.0.1:" + connector.getLocalPort() + "/jspell";
	}

	@After
	public void stop() throws Exception {
		// The server is null when a test never called start, such as initFailsWithoutIndexFile.
		if (server != null) {
			server.stop();
		}
	}

	private JSpellParser parse(String text) throws Exception {
		JSpellDictionaryServlet dictionary = new JSpellDictionaryServlet();
		dictionary.setURL(url);
		dictionary.open();
		return JSpellParserTest.parse(dictionary, text);
	}

	/** The errors of SAMPLE, as a dictionary over english.jdx finds them. */
	static void assertSampleErrors(JSpellParser parser) throws Exception {
		JSpellErrorInfo error = parser.getError();
		assertEquals("Teh", error.getWord());
		assertEquals(0, error.getPosition());
		assertEquals("The", error.getSuggestions()[0]);
		error = parser.getError();
		assertEquals(15, error.getPosition());
		assertEquals("the", error.getSuggestions()[0]);
		error = parser.getError();
		assertEquals("alot", error.getWord());
		assertEquals(32, error.getPosition());
		// The local index suggests "a_lot" for this word, but through the network the suggestion
		// is expected as "a lot", with a space.
		assertTrue(Arrays.asList(error.getSuggestions()).contains("a lot"));
		assertNull(parser.getError());
	}

	@Test
	public void checksThroughTheServlet() throws Exception {
		start("indexFileName", indexFile.getPath(), "logFileName", new File(folder.getRoot(), "jspell.log").getPath());
		assertSampleErrors(parse(SAMPLE));
	}

	@Test
	public void learnedWordReachesTheServlet() throws Exception {
		start("indexFileName", indexFile.getPath(), null, null);
		JSpellParser parser = parse("I saw a zorp.");
		parser.learnWord(parser.getError());
		// The file holds the word as soon as learnWord returns, so the servlet writes it before
		// answering.
		assertTrue(Files.readAllLines(indexFile.toPath()).contains("zorp"));
		assertNull(parse("A zorp.").getError());
	}

	@Test
	public void setUpFromPropertiesFile() throws Exception {
		File log = new File(folder.getRoot(), "jspell.log");
		File properties = folder.newFile("jspell.properties");
		FileWriter writer = new FileWriter(properties);
		// Only the index and log keys are written, so every other setting comes from the servlet's
		// own handling.
		writer.write("index=" + indexFile.getPath() + "\nlog=" + log.getPath() + "\n");
		writer.close();
		start("propertiesFile", properties.getPath(), null, null);

		JSpellParser parser = parse("Teh zorp.");
		assertEquals("Teh", parser.getError().getWord());
		parser.learnWord(parser.getError());
		String logText = new String(Files.readAllBytes(log.toPath()));
		assertTrue(logText, logText.contains("JSpellServlet started"));
		// The log must record both the servlet's start and each word learned through it.
		assertTrue(logText, logText.contains("Learned Word: zorp"));
	}

	@Test
	public void propertiesFileWithoutLog() throws Exception {
		File properties = folder.newFile("index.properties");
		Files.write(properties.toPath(), ("index=" + indexFile.getPath() + "\n").getBytes());
		start("propertiesFile", properties.getPath(), null, null);
		assertEquals("teh", parse("I saw teh cat.").getError().getWord());
	}

	@Test(expected = MalformedURLException.class)
	public void malformedUrlIsAnError() throws Exception {
		start("indexFileName", indexFile.getPath(), null, null);
		JSpellDictionaryServlet dictionary = new JSpellDictionaryServlet();
		dictionary.setURL(url);
		dictionary.open();
		assertNull(JSpellParserTest.parse(dictionary, "The cat.").getError());
		dictionary.setURL("no-such-url");
		// The URL is changed after open, and the next check is expected to fail on the malformed
		// URL, so later checks use the new setting.
		JSpellParserTest.parse(dictionary, "I saw teh cat.").getError();
	}

	@Test(expected = ServletException.class)
	public void initFailsWithoutIndexFile() throws Exception {
		final String missing = new File(folder.getRoot(), "missing.jdx").getPath();
		// init is called with no container: the config has no context and no parameter names, and
		// only indexFileName is answered, naming a file that does not exist.
		new JSpellServlet().init(new ServletConfig() {
			public String getServletName() {
				return "jspell";
			}

			public ServletContext getServletContext() {
				return null;
			}

			public String getInitParameter(String name) {
				return "indexFileName".equals(name) ? missing : null;
			}

			public Enumeration<String> getInitParameterNames() {
				return null;
			}
		});
	}
}
