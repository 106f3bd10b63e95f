/*
 * Stand-in for the config server at config.example, which can't be reached here. It listens on
 * 127.0.0.1 port 80 and answers the POST to /ffcalcfg.php with the rate interval that it was started
 * with. stubs/hosts points config.example at this machine.
 *
 * Run: java stubs/config/ConfigServer.java 7
 */
package config;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ConfigServer {
	private ConfigServer() {
	}

	public static HttpServer start(int rateInterval) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/ffcalcfg.php", exchange -> {
			byte[] body = String.valueOf(rateInterval).getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("config server: serving rate interval " + args[0] + " on 127.0.0.1:80");
	}
}
