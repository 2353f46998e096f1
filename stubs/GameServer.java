import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's server, on this machine only (127.0.0.1). It serves a small data file,
 * one endgame a line: id,name,level,recommended (1 or 0),board.
 *   qihun/listgame.aspx?startId=&pageSize=[&type=2]  at most pageSize endgames with an id of
 *       startId or more, in id order (type=2: only the recommended ones), one "id,name,level" line
 *       each
 *   qihun/getgame.aspx?id=  that endgame's board
 * Usage: java GameServer [port [data file]], by default 8089 and stubs/games.txt.
 */
public class GameServer {
   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
      HttpServer server = start(port, args.length > 1 ? args[1] : "stubs/games.txt");
      System.out.println("Game server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
   }

   public static HttpServer start(int port, String dataFile) throws IOException {
      final List<String[]> games = new ArrayList<String[]>();
      for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
         if (!line.trim().isEmpty()) {
            games.add(line.trim().split(","));
         }
      }

      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/qihun/listgame.aspx", exchange -> {
         Map<String, String> query = query(exchange);
         int startId = Integer.parseInt(query.get("startId"));
         int pageSize = Integer.parseInt(query.get("pageSize"));
         StringBuilder answer = new StringBuilder();
         int count = 0;
         for (String[] game : games) {
            boolean wanted = Integer.parseInt(game[0]) >= startId && (!"2".equals(query.get("type")) || game[3].equals("1"));
            if (wanted && count < pageSize) {
               answer.append(game[0]).append(',').append(game[1]).append(',').append(game[2]).append('\n');
               ++count;
            }
         }
         reply(exchange, 200, answer.toString());
      });
      server.createContext("/qihun/getgame.aspx", exchange -> {
         String id = query(exchange).get("id");
         for (String[] game : games) {
            if (game[0].equals(id)) {
               reply(exchange, 200, game[4]);
               return;
            }
         }
         reply(exchange, 404, "no such endgame");
      });
      server.start();
      return server;
   }

   private static Map<String, String> query(HttpExchange exchange) {
      Map<String, String> query = new HashMap<String, String>();
      String raw = exchange.getRequestURI().getRawQuery();
      for (String pair : (raw == null ? "" : raw).split("&")) {
         int eq = pair.indexOf('=');
         if (eq > 0) {
            query.put(pair.substring(0, eq), pair.substring(eq + 1));
         }
      }
      return query;
   }

   private static void reply(HttpExchange exchange, int status, String text) throws IOException {
      byte[] body = text.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
      exchange.sendResponseHeaders(status, body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body);
      out.close();
   }
}
