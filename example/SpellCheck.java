import com.zalrelio.app.jspell.domain.JSpellDictionaryAccessor;
import com.zalrelio.app.jspell.domain.JSpellDictionaryLocal;
import com.zalrelio.app.jspell.domain.JSpellErrorInfo;
import com.zalrelio.app.jspell.domain.JSpellParser;
import com.zalrelio.app.jspell.domain.net.JSpellDictionaryServlet;
import com.zalrelio.app.jspell.domain.net.JSpellDictionarySocket;

/**
 * Checks a text and prints each misspelt word with its position and suggestions.
 *
 * java -cp target/classes example/SpellCheck.java DICTIONARY TEXT
 *
 * DICTIONARY is a .jdx word-list file, the http:// URL of a JSpellServlet, or host:port of a
 * socket dictionary server.
 */
public class SpellCheck {
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java -cp target/classes example/SpellCheck.java DICTIONARY TEXT");
			System.exit(2);
		}
		String location = args[0];
		JSpellDictionaryAccessor dictionary;
		if (location.startsWith("http://")) {
			JSpellDictionaryServlet servlet = new JSpellDictionaryServlet();
			servlet.setURL(location);
			servlet.open();
			dictionary = servlet;
		} else if (location.endsWith(".jdx")) {
			JSpellDictionaryLocal local = new JSpellDictionaryLocal();
			local.setDictionaryFileName(location);
			local.open();
			dictionary = local;
		} else {
			JSpellDictionarySocket socket = new JSpellDictionarySocket();
			int colon = location.lastIndexOf(':');
			socket.setHost(location.substring(0, colon));
			socket.setPort(Integer.parseInt(location.substring(colon + 1)));
			socket.open();
			dictionary = socket;
		}

		JSpellParser parser = new JSpellParser(dictionary);
		parser.setTextString(args[1]);
		parser.reset();
		JSpellErrorInfo error;
		while ((error = parser.getError()) != null) {
			StringBuffer line = new StringBuffer(error.getWord() + " at " + error.getPosition() + ":");
			String[] suggestions = error.getSuggestions();
			for (int i = 0; i < suggestions.length && suggestions[i] != null; i++) {
				line.append(i == 0 ? " " : ", ").append(suggestions[i]);
			}
			System.out.println(line);
		}
	}
}
