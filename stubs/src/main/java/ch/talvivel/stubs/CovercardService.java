/*
 * Replacement of the card service and of the workstation's proxy to it: answers on loopback the
 * request that Covercard.doRequest sends through the proxy, from a card file, in CP850.
 * Usage: CovercardService [cardfile] [port], defaults stubs/cards.txt and 5016.
 */
package ch.talvivel.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CovercardService {
	private static final Pattern CARD_NUMBER = Pattern.compile("[?&]carte=([^&]*)");
	
	public static void main(String[] args) throws IOException{
		HttpServer server = start(Path.of(args.length > 0 ? args[0] : "stubs/cards.txt"),
			args.length > 1 ? Integer.parseInt(args[1]) : 5016);
		System.out.println("Covercard service on " + server.getAddress());
	}
	
	public static HttpServer start(Path cardFile, int port) throws IOException{
		List<Map<String, String>> cards = readCards(cardFile);
		HttpServer server =
			HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Matcher m = CARD_NUMBER.matcher(exchange.getRequestURI().toString());
			byte[] body = answer(cards, m.find() ? m.group(1) : "").getBytes(Charset.forName("CP850"));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
	
	/** Blocks of KEY=VALUE lines, a blank line between; lines starting with # are comments. */
	private static List<Map<String, String>> readCards(Path cardFile) throws IOException{
		List<Map<String, String>> cards = new ArrayList<>();
		Map<String, String> card = new LinkedHashMap<>();
		for (String line : Files.readAllLines(cardFile)) {
			if (line.isBlank()) {
				card = new LinkedHashMap<>();
			} else if (!line.startsWith("#")) {
				if (card.isEmpty()) {
					cards.add(card);
				}
				String[] kv = line.split("=", 2);
				card.put(kv[0], kv[1]);
			}
		}
		return cards;
	}
	
	/**
	 * 69 for an empty or non-digit number, 60 for an unknown card, the card's own KEY for a card
	 * marked with one (67: blocked), else 00 and the card's lines.
	 */
	private static String answer(List<Map<String, String>> cards, String number){
		if (!number.matches("[0-9]+")) {
			return "KEY=69\n";
		}
		for (Map<String, String> card : cards) {
			if (number.equals(card.get("NUM_CARTE")) || number.equals(card.get("NUM_UE"))) {
				if (card.containsKey("KEY")) {
					return "KEY=" + card.get("KEY") + "\n";
				}
				StringBuilder sb = new StringBuilder("KEY=00\n");
				card.forEach((key, value) -> sb.append(key + "=" + value + "\n"));
				return sb.toString();
			}
		}
		return "KEY=60\n";
	}
}
