// Stand-in for the conversion server behind MainActivity.URL_ejawi, which can't be reached here.
// It answers POST /get_jawi.php on 127.0.0.1:80: it reads the form's rumi field, transliterates it
// from Rumi to Jawi letter by letter with a small table (no dictionary) and replies {"target": "..."}.
package jawiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class JawiServer {
	// Digraphs stand before single letters so that they are matched first.
	private static final String[][] LETTERS = {
		{"ng", "ڠ"}, {"ny", "ڽ"}, {"sy", "ش"}, {"kh", "خ"}, {"gh", "غ"},
		{"a", "ا"}, {"b", "ب"}, {"c", "چ"}, {"d", "د"}, {"e", "ي"}, {"f", "ف"}, {"g", "ݢ"},
		{"h", "ه"}, {"i", "ي"}, {"j", "ج"}, {"k", "ک"}, {"l", "ل"}, {"m", "م"}, {"n", "ن"},
		{"o", "و"}, {"p", "ڤ"}, {"q", "ق"}, {"r", "ر"}, {"s", "س"}, {"t", "ت"}, {"u", "و"},
		{"v", "ۏ"}, {"w", "و"}, {"x", "کس"}, {"y", "ي"}, {"z", "ز"}
	};

	public static void main(String[] args) throws IOException {
		start();
	}

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/get_jawi.php", JawiServer::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String rumi = "";
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (field.startsWith("rumi=")) {
				rumi = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
			}
		}
		byte[] reply = ("{\"target\": \"" + toJawi(rumi.toLowerCase()) + "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	// Returns the Jawi for lower-case Rumi, escaped for a JSON string; other characters pass through.
	private static String toJawi(String rumi) {
		StringBuilder jawi = new StringBuilder();
		next:
		for (int i = 0; i < rumi.length(); i++) {
			for (String[] letter : LETTERS) {
				if (rumi.startsWith(letter[0], i)) {
					jawi.append(letter[1]);
					i += letter[0].length() - 1;
					continue next;
				}
			}
			char c = rumi.charAt(i);
			jawi.append(c < ' ' || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return jawi.toString();
	}
}
