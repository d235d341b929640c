// Stand-in for the survey server that the app posts its survey answers and click logs to; it
// is not compiled into the app. Start it with `java stubs/SurveyServer.java PORT` and point the
// app's server_url setting at http://127.0.0.1:PORT/.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Takes POSTs on /data-survey/ and /data-click/, prints each path and body, answers 200; else 404. */
public class SurveyServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SurveyServer::handle);
        server.start();
        System.out.println("survey server on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean known = path.equals("/data-survey/") || path.equals("/data-click/");
        byte[] answer;
        if (known && exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(path + " " + body);
            answer = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
        } else {
            answer = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, answer.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
