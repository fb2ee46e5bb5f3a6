// Stand-in for the vendor's news and stats servers: see the class comment below.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the vendor's news and stats servers, which can't be had: one small HTTP server
 * (JDK only) for runs and tests on this machine. Start it from the project folder with
 * <pre>java stubs/standin/StandInServer.java 8085 [uploads folder]</pre>
 * and point AppConfig.newsUrl at http://localhost:8085/Feeds/AppNews and AppConfig.serviceHost at
 * localhost:8085.
 * <ul>
 * <li>/Feeds/AppNews answers the RSS file news_&lt;language&gt;.xml of stubs/standin for the
 * language of the Accept-Language asked (404 when it has none);</li>
 * <li>/A4K_Stat_Ask_Ws/AskForUpload?deviceId=&lt;name&gt; answers
 * &lt;response&gt;&lt;upload&gt;true&lt;/upload&gt;&lt;/response&gt; when it holds no file of that
 * name yet, else false;</li>
 * <li>/A4K_Stat_Ws/UploadFile?fileName=&lt;name&gt; stores the file of the multipart body under the
 * uploads folder (target/standin-uploads unless given).</li>
 * </ul>
 */
public class StandInServer {

	/**
	 * Avvia il server sulla porta data (0: una porta libera).
	 * @param port : porta
	 * @param feeds : cartella dei file news_xx.xml
	 * @param uploads : cartella dei file ricevuti
	 */
	public static HttpServer start(int port, File feeds, File uploads) throws IOException {
		uploads.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/Feeds/AppNews", ex -> {
			String lang = ex.getRequestHeaders().getFirst("Accept-Language");
			lang = lang == null ? "en" : lang.split("[-_,;]")[0].trim().toLowerCase();
			File feed = new File(feeds, "news_" + lang + ".xml");
			if (feed.isFile())
				reply(ex, "application/rss+xml; charset=UTF-8", Files.readAllBytes(feed.toPath()));
			else
				reply(ex, "text/plain", "no feed".getBytes(StandardCharsets.UTF_8), 404);
		});
		server.createContext("/A4K_Stat_Ask_Ws/AskForUpload", ex -> {
			boolean held = new File(uploads, param(ex, "deviceId")).exists();
			reply(ex, "text/xml; charset=UTF-8", ("<response><upload>" + !held + "</upload></response>").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/A4K_Stat_Ws/UploadFile", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] file = filePart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			if (file == null) {
				reply(ex, "text/plain", "no file".getBytes(StandardCharsets.UTF_8), 400);
				return;
			}
			Files.write(new File(uploads, param(ex, "fileName")).toPath(), file);
			reply(ex, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	/** Il valore di un parametro della query, ridotto a un nome di file. */
	private static String param(HttpExchange ex, String name) {
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith(name + "="))
				return new File(URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8)).getName();
		}
		return "_";
	}

	/** Il contenuto della prima parte con un filename del corpo multipart, o null. */
	private static byte[] filePart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String dash = "--" + boundary;
		for (int start = text.indexOf(dash); start >= 0; ) {
			int next = text.indexOf("\r\n" + dash, start + dash.length());
			int head = text.indexOf("\r\n\r\n", start);
			if (next < 0 || head < 0)
				return null;
			if (text.substring(start, head).contains("filename="))
				return text.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			start = next + 2;
		}
		return null;
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		reply(ex, type, body, 200);
	}

	private static void reply(HttpExchange ex, String type, byte[] body, int status) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		File uploads = new File(args.length > 1 ? args[1] : "target/standin-uploads");
		start(port, new File("stubs/standin"), uploads);
		System.out.println("Stand-in server on http://localhost:" + port + ", uploads in " + uploads.getAbsolutePath());
	}
}
