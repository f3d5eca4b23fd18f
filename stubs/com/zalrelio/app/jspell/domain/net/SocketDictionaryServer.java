package com.zalrelio.app.jspell.domain.net;

import com.zalrelio.app.jspell.domain.JSpellIndex;
import com.zalrelio.app.jspell.domain.JSpellWordBundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * STAND-IN for the socket dictionary server that JSpellDictionarySocket talks to; that server
 * is not part of this project. It speaks the client's protocol and answers through a JSpellIndex:
 * '|' word special forceUpper index adds a word to the batch, '@' checks the batch and replies
 * with index, suggestions, ":" for each misspelt word and -1 at the end; '!' word learns the
 * word; ':' ends the connection. A thread serves each connection.
 *
 * java -cp target/classes:target/test-classes com.zalrelio.app.jspell.domain.net.SocketDictionaryServer DICTIONARY [PORT]
 */
public class SocketDictionaryServer implements Runnable {
	private JSpellIndex index;
	private ServerSocket serverSocket;

	public SocketDictionaryServer(JSpellIndex index, ServerSocket serverSocket) {
		this.index = index;
		this.serverSocket = serverSocket;
	}

	public static void main(String[] args) throws IOException {
		JSpellIndex index = new JSpellIndex(args[0]);
		if (!index.isIndexReady()) {
			System.err.println("Unable to read the dictionary " + args[0]);
			System.exit(1);
		}
		int port = (args.length > 1) ? Integer.parseInt(args[1]) : 5317;
		new SocketDictionaryServer(index, new ServerSocket(port, 50, InetAddress.getLoopbackAddress())).run();
	}

	/**
	 * Accepts connections until the server socket is closed.
	 */
	public void run() {
		try {
			while (true) {
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}).start();
			}
		} catch (IOException e) {
			// the server socket was closed
		}
	}

	private void serve(Socket socket) {
		Vector batch = new Vector();
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			int command;
			while (((command = in.read()) != -1) && (command != ':')) {
				if (command == '|') {
					String word = in.readUTF();
					boolean special = in.readBoolean();
					boolean forceUpper = in.readBoolean();
					batch.addElement(new JSpellWordBundle(word, in.readInt(), special, forceUpper));
				} else if (command == '@') {
					for (Enumeration e = batch.elements(); e.hasMoreElements();) {
						JSpellWordBundle word = (JSpellWordBundle) e.nextElement();
						String[] suggestions = new String[10];
						boolean found;
						synchronized (index) {
							found = index.search(word.getWord(), suggestions, word.getSpecialCase(), word.getForceUpperCase());
						}
						if (!found) {
							out.writeInt(word.getPosition());
							for (int i = 0; (i < suggestions.length) && (suggestions[i] != null); i++) {
								out.writeUTF(suggestions[i].replace('_', ' '));
							}
							out.writeUTF(":");
						}
					}
					out.writeInt(-1);
					out.flush();
					batch.removeAllElements();
				} else if (command == '!') {
					String word = in.readUTF();
					synchronized (index) {
						index.add(word);
					}
				}
			}
		} catch (IOException e) {
			System.err.println("Connection ended: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
