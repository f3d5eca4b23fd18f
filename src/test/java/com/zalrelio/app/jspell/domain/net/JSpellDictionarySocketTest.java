/*
 * Checks text through JSpellDictionarySocket against a SocketDictionaryServer thread on a free
 * loopback port. The server reads a JSpellIndex over a private copy of the word list. Its expected
 * errors come from JSpellServletTest.assertSampleErrors, so the socket and servlet paths must
 * report the same results.
 */
package com.zalrelio.app.jspell.domain.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zalrelio.app.jspell.domain.JSpellParserTest.parse;

import com.zalrelio.app.jspell.domain.JSpellIndex;
import com.zalrelio.app.jspell.domain.JSpellParser;
import com.zalrelio.app.jspell.domain.JSpellParserTest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JSpellDictionarySocketTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File indexFile;
	private ServerSocket serverSocket;

	@Before
	public void startServer() throws Exception {
		indexFile = JSpellParserTest.copyDictionary(folder);
		// Port 0 lets the system pick a free port, and binding to loopback keeps the server
		// unreachable from other machines.
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// The server blocks while accepting, so it runs on its own thread and the test thread acts
		// as the client.
		new Thread(new SocketDictionaryServer(new JSpellIndex(indexFile.getPath()), serverSocket)).start();
	}

	@After
	public void stopServer() throws Exception {
		serverSocket.close();
	}

	private JSpellDictionarySocket open(int port) throws Exception {
		JSpellDictionarySocket dictionary = new JSpellDictionarySocket();
		dictionary.setHost(InetAddress.getLoopbackAddress().getHostAddress());
		dictionary.setPort(port);
		dictionary.open();
		return dictionary;
	}

	@Test
	public void checksThroughTheServer() throws Exception {
		JSpellServletTest.assertSampleErrors(parse(open(serverSocket.getLocalPort()), JSpellServletTest.SAMPLE));
	}

	@Test
	public void learnedWordReachesTheServer() throws Exception {
		JSpellDictionarySocket dictionary = open(serverSocket.getLocalPort());
		JSpellParser parser = parse(dictionary, "I saw a zorp.");
		parser.learnWord(parser.getError());
		// The server reads the connection in order, so the word is learned once this check is answered.
		assertEquals("teh", parse(dictionary, "I saw teh cat.").getError().getWord());
		assertTrue(Files.readAllLines(indexFile.toPath()).contains("zorp"));
		// A new connection proves the server kept the learned word, not only the connection that
		// sent it.
		assertNull(parse(open(serverSocket.getLocalPort()), "A zorp.").getError());
	}

	@Test(expected = IOException.class)
	public void droppedReplyIsAnError() throws Exception {
		final ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			public void run() {
				try {
					// Reads the batch up to its end marker '@', then hangs up without a reply.
					Socket socket = dropping.accept();
					InputStream in = socket.getInputStream();
					int b;
					// Waiting for the whole batch before hanging up means the request is fully
					// sent, so the failure surfaces while the client waits for the reply.
					do {
						b = in.read();
					} while ((b != '@') && (b != -1));
					socket.close();
				} catch (IOException e) {
				}
			}
		}).start();
		try {
			parse(open(dropping.getLocalPort()), "I saw teh cat.").getError();
		} finally {
			dropping.close();
		}
	}

	@Test(expected = JSpellNetworkException.class)
	public void openFailsWithNoServer() throws Exception {
		// Binding and then closing a socket yields a port with nothing listening, so open is
		// expected to fail at once with JSpellNetworkException.
		ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		closed.close();
		open(closed.getLocalPort());
	}
}
