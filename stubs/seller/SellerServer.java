/*
 * Stand-in for the ticket seller's server, which can't be had here. It serves HTTPS for the two
 * addresses the app posts to, eventList.php and xmlExporter.php, from a data folder:
 * users.properties (name=password) and, per user, a folder of that name with the user's event
 * XML files. JVM settings point vendor.example and tickets.example at this machine and trust its
 * certificate (stubs/hosts, stubs/seller.p12); the app's URLs stay as they are.
 *
 * Start alone (port 443 needs root): java -cp target/classes seller.SellerServer stubs/seller-data
 */
package seller;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SellerServer {

	public static final String KEYSTORE = "stubs/seller.p12";
	public static final String KEYSTORE_PASSWORD = "changeit";

	private final File dataFolder;
	private final HttpsServer server;

	private SellerServer(File dataFolder, HttpsServer server) {
		this.dataFolder = dataFolder;
		this.server = server;
	}

	/** Serves the data folder on 127.0.0.1 at the given port until stop. */
	public static SellerServer start(File dataFolder, int port) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		SellerServer seller = new SellerServer(dataFolder, https);
		https.createContext("/seller/application_web_interface/eventList.php", seller::eventList);
		https.createContext("/seller/export/xmlExporter.php", seller::xmlExporter);
		https.start();
		return seller;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start(new File(args[0]), 443);
		System.out.println("Seller stand-in serves " + args[0] + " on https://127.0.0.1:443");
	}

	private void eventList(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		File userFolder = login(exchange, form);
		if (userFolder == null)
			return;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><events>");
		long now = System.currentTimeMillis() / 1000L;
		for (File file : eventFiles(userFolder)) {
			Map<String, String> event = eventAttributes(file);
			boolean closed = Long.parseLong(event.get("saleEnd")) < now;
			xml.append("<event id=\"").append(escape(event.get("id")))
					.append("\" title=\"").append(escape(event.get("title")))
					.append("\" date=\"").append(escape(event.get("date")))
					.append("\" time=\"").append(escape(event.get("time")))
					.append("\" closed=\"").append(closed).append("\"/>");
		}
		answer(exchange, 200, xml.append("</events>").toString());
	}

	private void xmlExporter(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		File userFolder = login(exchange, form);
		if (userFolder == null)
			return;
		String eventId = form.get("eventid");
		for (File file : eventFiles(userFolder)) {
			if (eventAttributes(file).get("id").equals(eventId)) {
				answer(exchange, 200, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
				return;
			}
		}
		answer(exchange, 403, "");
	}

	/** The user's event folder when user and pwd match users.properties, else null after a 401. */
	private File login(HttpExchange exchange, Map<String, String> form) throws IOException {
		Properties users = new Properties();
		try (InputStream in = new FileInputStream(new File(dataFolder, "users.properties"))) {
			users.load(in);
		}
		String user = form.get("user");
		if (user == null || form.get("pwd") == null || !form.get("pwd").equals(users.getProperty(user))) {
			answer(exchange, 401, "");
			return null;
		}
		return new File(dataFolder, user);
	}

	private static File[] eventFiles(File userFolder) {
		File[] files = userFolder.listFiles((dir, name) -> name.endsWith(".xml"));
		return files == null ? new File[0] : files;
	}

	/** The attributes of the file's root event element. */
	private static Map<String, String> eventAttributes(File file) throws IOException {
		final Map<String, String> result = new HashMap<String, String>();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(file, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					if (result.isEmpty())
						for (int i = 0; i < attributes.getLength(); i++)
							result.put(attributes.getQName(i), attributes.getValue(i));
				}
			});
		} catch (SAXException | javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		}
		return result;
	}

	/** Form fields of the POST body, then those of the query string. */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		parseInto(fields, body.toString("UTF-8"));
		parseInto(fields, exchange.getRequestURI().getRawQuery());
		return fields;
	}

	private static void parseInto(Map<String, String> fields, String encoded) throws UnsupportedEncodingException {
		if (encoded == null || encoded.isEmpty())
			return;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!fields.containsKey(name))
				fields.put(name, value);
		}
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
