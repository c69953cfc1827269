// Stand-in for the game's score server, http://www.game-backend.example/backend/ (a game's server is not rebuilt):
// it keeps the submitted scores in memory and answers the world top list. Run: java stubs/backend/ScoreServer.java PORT
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    /** name and score pairs, by game and series */
    private final Map<String, List<String[]>> scores = new HashMap<String, List<String[]>>();

    public static HttpServer start(int port) throws IOException {
        final ScoreServer server = new ScoreServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/backend/scoresubmission.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                server.submit(query.get("game") + "/" + query.get("series"), query.get("name"), query.get("achko"));
                answer(exchange, "OK");
            }
        });
        http.createContext("/backend/globalhighscore.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                answer(exchange, server.top(query.get("game") + "/" + query.get("series"), Integer.parseInt(query.get("top"))));
            }
        });
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Score server stand-in on 127.0.0.1:" + args[0]);
    }

    private synchronized void submit(String board, String name, String score) {
        List<String[]> list = scores.get(board);
        if (list == null) {
            list = new ArrayList<String[]>();
            scores.put(board, list);
        }
        list.add(new String[]{name, score});
    }

    /** The best rows, highest first, as name~~score~~name~~score; exactly count rows, the missing ones named null. */
    private synchronized String top(String board, int count) {
        List<String[]> list = scores.containsKey(board) ? new ArrayList<String[]>(scores.get(board)) : new ArrayList<String[]>();
        Collections.sort(list, new Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                return Integer.parseInt(b[1]) - Integer.parseInt(a[1]);
            }
        });
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String[] row = i < list.size() ? list.get(i) : new String[]{"null", "0"};
            out.append(i == 0 ? "" : "~~").append(row[0]).append("~~").append(row[1]);
        }
        return out.toString();
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
