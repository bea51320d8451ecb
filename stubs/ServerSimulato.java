/*
 * Stand-in for the two web servers that Main's URLs name, which can't be had here; the app reaches it
 * on loopback through the JVM's http.proxyHost/http.proxyPort.
 * - /RTCalculator/DatiCovidRest.aspx?dps=…&dfs=…[&regione=…]: the data service, for real from a CSV
 *   file of daily counts (data,denominazione_regione,nuovi_positivi): the sum of nuovi_positivi of
 *   the days after dps up to and including dfs, for regione (apostrophes doubled, as in SQL) or for
 *   all regions. A missing or unreadable date answers "ERROR: …".
 * - /GetADV.asp: a plain ad server: the content of the HTML file given, else an empty body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerSimulato {
	private final HttpServer server;
	private final Path dati;
	/** The query of the last request, as it came. */
	public volatile String ultimaQuery;

	/** adv may be null: then the ad server answers an empty body. */
	public ServerSimulato(Path dati, Path adv) throws IOException {
		this.dati = dati;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/RTCalculator/DatiCovidRest.aspx", s -> Rispondi(s, Somma(Parametri(s))));
		server.createContext("/GetADV.asp", s -> Rispondi(s, adv == null ? "" : Files.readString(adv)));
		server.start();
	}

	public int getPorta() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private Map<String, String> Parametri(HttpExchange s) {
		Map<String, String> par = new HashMap<>();
		ultimaQuery = s.getRequestURI().getRawQuery();
		if (ultimaQuery != null)
			for (String coppia : ultimaQuery.split("&")) {
				String[] kv = coppia.split("=", 2);
				par.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return par;
	}

	private String Somma(Map<String, String> par) {
		try {
			LocalDate dps = LocalDate.parse(par.get("dps"));
			LocalDate dfs = LocalDate.parse(par.get("dfs"));
			String regione = par.containsKey("regione") ? par.get("regione").replace("''", "'") : null;
			List<String> righe = Files.readAllLines(dati, StandardCharsets.UTF_8);
			long somma = 0;
			for (String riga : righe.subList(1, righe.size())) {
				if (riga.isBlank())
					continue;
				String[] c = riga.split(",");
				LocalDate d = LocalDate.parse(c[0].trim());
				if (d.isAfter(dps) && !d.isAfter(dfs) && (regione == null || regione.equals(c[1].trim())))
					somma += Long.parseLong(c[2].trim());
			}
			return "{\"features\":[{\"attributes\":{\"value\":" + somma + "}}]}";
		} catch (Exception e) {
			return "ERROR: " + e;
		}
	}

	private static void Rispondi(HttpExchange s, String testo) throws IOException {
		byte[] body = testo.getBytes(StandardCharsets.UTF_8);
		s.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		s.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = s.getResponseBody()) {
			out.write(body);
		}
	}
}
