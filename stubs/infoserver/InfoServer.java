// Small working replacement of the app's info server (JDK only), on localhost:8765 as the app's
// URL strings say. GET /info?i=<app code> answers the lines kept in answers/<app code> of its
// folder, 404 for a code with no file; /about and /privacy serve about.html and privacy.html.
// Start from the project's root: java stubs/infoserver/InfoServer.java
package infoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class InfoServer {
    public static void main(String[] args) throws IOException {
        start(Paths.get("stubs/infoserver"));
    }

    public static HttpServer start(final Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                reply(exchange, query == null || !query.startsWith("i=") ? null
                        : folder.resolve("answers").resolve(query.substring(2)));
            }
        });
        for (final String page : new String[] {"about", "privacy"}) {
            server.createContext("/" + page, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    reply(exchange, folder.resolve(page + ".html"));
                }
            });
        }
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, Path file) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
