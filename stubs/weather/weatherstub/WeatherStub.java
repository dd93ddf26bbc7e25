/*
 * Stand-in for the outside weather service, which can't be reached here. A small HTTP server on
 * a free loopback port that answers GET /data/2.5/weather?q=CITY from the table in cities.tsv
 * beside it, in the service's JSON shape; an unknown city or an empty q gets HTTP 404 and
 * {"cod":"404"}. start() points the JVM's http.proxyHost/http.proxyPort at it, so the app's fixed
 * URLs reach it unchanged.
 */
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherStub {

	private static HttpServer server;

	/** Starts the server once per JVM and routes plain-http requests through it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			Map<String, String[]> table = readTable();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/data/2.5/weather", exchange -> answer(exchange, table));
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static Map<String, String[]> readTable() throws IOException {
		Map<String, String[]> table = new HashMap<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				WeatherStub.class.getResourceAsStream("cities.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				if (!line.startsWith("#") && !line.isBlank()) {
					String[] row = line.split("\t");
					table.put(row[0].toLowerCase(Locale.ROOT), row);
				}
			}
		}
		return table;
	}

	private static String query(String rawQuery, String name) {
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].equals(name) && kv.length == 2) {
					return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
				}
			}
		}
		return "";
	}

	private static void answer(HttpExchange exchange, Map<String, String[]> table) throws IOException {
		// Only q is read; mode and units are ignored, so numbers come back as the table holds
		// them, unlike the service, which reports kelvin unless units asks for metric or imperial.
		String city = query(exchange.getRequestURI().getRawQuery(), "q").trim();
		String[] row = table.get(city.toLowerCase(Locale.ROOT));
		int status;
		JSONObject body = new JSONObject();
		try {
			if (row == null) {
				status = 404;
				body.put("cod", "404").put("message", "city not found");
			} else {
				status = 200;
				body.put("coord", new JSONObject().put("lon", Double.parseDouble(row[2]))
						.put("lat", Double.parseDouble(row[1])));
				// The weather array always holds one entry, while the service can list several
				// conditions.
				body.put("weather", new JSONArray().put(new JSONObject().put("main", row[8])
						.put("description", row[9]).put("icon", row[10])));
				body.put("main", new JSONObject().put("temp", Double.parseDouble(row[3]))
						.put("temp_min", Double.parseDouble(row[4]))
						.put("temp_max", Double.parseDouble(row[5]))
						.put("humidity", Integer.parseInt(row[6])));
				body.put("wind", new JSONObject().put("speed", Double.parseDouble(row[7])));
				body.put("name", row[0]).put("cod", 200);
			}
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
