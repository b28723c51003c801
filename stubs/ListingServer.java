// Stand-in for the app's listing server, not the real one: serves the files in stubs/data under
// /stellenanzeigen_neu/app/ and answers countView.php?stellenId=N with N's view count, counted
// in memory. Run from the project's root: java stubs/ListingServer.java

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListingServer {

    private static final String APP_PATH = "/stellenanzeigen_neu/app/";

    public static void main(String[] args) throws IOException {
        Map<String, Integer> views = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext(APP_PATH, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(APP_PATH.length());
            Path file = Paths.get("stubs", "data", name);
            byte[] body;
            if (name.equals("countView.php")) {
                String stellenId = "";
                for (String parameter : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                    if (parameter.startsWith("stellenId=")) {
                        stellenId = parameter.substring("stellenId=".length());
                    }
                }
                body = String.valueOf(views.merge(stellenId, 1, Integer::sum)).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
            } else if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
            } else {
                body = new byte[0];
                exchange.sendResponseHeaders(404, -1);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Listing server stand-in on http://localhost:8080" + APP_PATH);
    }
}
