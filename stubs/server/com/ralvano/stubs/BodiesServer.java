package com.ralvano.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the bodies server named by MainActivity.BASE_URL: a static HTTP server on
 * 127.0.0.1, on a free port, that serves the files of one folder (organismes_lastupdate.txt and
 * organismes_xml.xml, kept in stubs/data) with their Content-Length, and 404 for any other name.
 */
public class BodiesServer {

	private final HttpServer server;

	public BodiesServer(final Path folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring(1);
			Path file = folder.resolve(name);
			if (name.isEmpty() || name.contains("/") || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] content = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, content.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(content);
				}
			}
			exchange.close();
		});
		server.start();
	}

	/** The base URL to give MainActivity.BASE_URL, ending with a slash. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
