/*
 * Stand-in for the app's backend and its ad server, which can't be had here: one small HTTP server
 * on this machine that keeps accounts, account details and ad turns in memory.
 * Start: java stubs/StubServer.java [port]   (port 8765 by default; the tests start it in process)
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {
   public static final int PORT = 8765;
   /** Accounts by user id: the sign-up form and the account's own refferal_code. */
   public static final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
   /** Account details (bank fields) by user id. */
   public static final Map<String, Map<String, String>> details = new HashMap<>();
   /** The ad inventory by banner type, handed out in turn; %s is this server's address. */
   static final Map<String, String[]> ADS = Map.of(
         "inappad", new String[] {
               "{\"type\":\"text\",\"text\":\"Fresh fruit, delivered daily\",\"url\":\"https://example.com/fruit\"}",
               "{\"type\":\"image\",\"image\":\"%s/ad.png\",\"url\":\"https://example.com/shoes\"}"},
         "medium_rectangle", new String[] {
               "{\"type\":\"image\",\"image\":\"%s/ad.png\",\"url\":\"https://example.com/travel\"}",
               "{\"type\":\"text\",\"text\":\"Learn to code in 30 days\",\"url\":\"https://example.com/code\"}"},
         "rich_media", new String[] {
               "{\"type\":\"rich_media\",\"html\":\"<a href='https://example.com/games'><b>Play now</b></a>\"}"});
   static final Map<String, Integer> turns = new HashMap<>();
   static HttpServer server;

   public static void main(String[] args) throws IOException {
      start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
      System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
   }

   /** Starts the server once; later calls keep the one that runs. */
   public static synchronized void start(int port) throws IOException {
      if (server != null) return;
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/signup", x -> answer(x, signUp(form(x))));
      server.createContext("/account_detail", x -> answer(x, accountDetail(form(x))));
      server.createContext("/ad.png", x -> answer(x, "image/png", Files.readAllBytes(Path.of("stubs/ad.png"))));
      server.createContext("/ad", x -> answer(x, ad(form(x), "http://" + x.getRequestHeaders().getFirst("Host"))));
      server.start();
   }

   static synchronized String signUp(Map<String, String> form) {
      String email = form.getOrDefault("email", "");
      String referral = form.getOrDefault("referralcode", "");
      boolean known = referral.isEmpty();
      for (Map<String, String> account : accounts.values()) {
         if (account.get("email").equalsIgnoreCase(email)) return status("2", "Email already registered");
         known |= account.get("refferal_code").equals(referral);
      }
      if (!known) return status("404", "Referral code not found");
      String id = String.valueOf(accounts.size() + 1);
      Map<String, String> account = new HashMap<>(form);
      account.put("email", email);
      account.put("refferal_code", "PYR" + (1000 + accounts.size() + 1));
      accounts.put(id, account);
      return "{\"status\":\"1\",\"info\":[{\"user_Id\":" + quote(id) + ",\"name\":" + quote(account.get("name"))
            + ",\"refferal_code\":" + quote(account.get("refferal_code")) + "}]}";
   }

   static synchronized String accountDetail(Map<String, String> form) {
      if (!accounts.containsKey(form.get("user_id"))) return status("0", "Unknown user");
      details.put(form.get("user_id"), form);
      return status("1", "Account details saved");
   }

   static synchronized String ad(Map<String, String> query, String base) {
      String[] inventory = ADS.get(query.get("type"));
      if (inventory == null) return status("404", "No ads for this banner type");
      int turn = turns.merge(query.get("type"), 1, Integer::sum) - 1;
      return String.format(inventory[turn % inventory.length], base);
   }

   static String status(String status, String msg) {
      return "{\"status\":" + quote(status) + ",\"msg\":" + quote(msg) + "}";
   }

   static String quote(String text) {
      return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
   }

   /** The form fields of a POST body and the query's parameters. */
   static Map<String, String> form(HttpExchange x) throws IOException {
      String text = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "&" + x.getRequestURI().getRawQuery();
      Map<String, String> fields = new HashMap<>();
      for (String pair : text.split("&")) {
         int eq = pair.indexOf('=');
         if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
               URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
      return fields;
   }

   static void answer(HttpExchange x, String json) throws IOException {
      answer(x, "application/json", json.getBytes(StandardCharsets.UTF_8));
   }

   static void answer(HttpExchange x, String type, byte[] body) throws IOException {
      x.getResponseHeaders().set("Content-Type", type);
      x.sendResponseHeaders(200, body.length);
      try (OutputStream out = x.getResponseBody()) {
         out.write(body);
      }
   }
}
