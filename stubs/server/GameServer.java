// Stand-in for the game's servers, which cannot be reached from here: the game server the code names
// game-server.example:8090 (activation codes, player statistics, crash reports, and ApiManager's API:
// sales, latest version, purchases, friends) and the ranking server ranking.example (port 80). It
// listens on 127.0.0.1; the JVM's hosts file (-Djdk.net.hosts.file) points both names there.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Both servers in one: what they receive is kept in the public fields, for whoever runs them to
 * read, and the operator's settings (codes, API properties, sales) are set the same way.
 */
public class GameServer implements HttpHandler
{
  /** Names the ranking takes: letters, digits and CJK (the game keeps renames to 8 of them). */
  private static final Pattern NAME = Pattern.compile("[a-zA-Z0-9\u4E00-\u9FA5]+");
  private static final List<String> OFFENSIVE = Arrays.asList("fuck", "shit");

  /** Unused activation codes with what each grants: the digit the game reads (1-4 diamonds, 5-6 VIP, 7 resources). */
  public final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
  /** Posted player statistics, crash reports and purchases, as their form fields. */
  public final List<Map<String, String>> stats = Collections.synchronizedList(new ArrayList<Map<String, String>>());
  public final List<Map<String, String>> crashes = Collections.synchronizedList(new ArrayList<Map<String, String>>());
  public final List<Map<String, String>> purchases = Collections.synchronizedList(new ArrayList<Map<String, String>>());
  /** User keys the server has seen; a friend exists when its key is among them. */
  public final Set<String> users = Collections.synchronizedSet(new HashSet<String>());
  /** The API properties the game stores in its apidata table. */
  public final Properties api = new Properties();
  /** Ranking entries by device id: name, score, vip. */
  private final Map<String, Object[]> players = new LinkedHashMap<String, Object[]>();

  private HttpServer game;
  private HttpServer ranking;

  public GameServer()
  {
    String[] grants = { "DIAMOND60", "1", "DIAMOND150", "2", "DIAMOND200", "3", "DIAMOND300", "4", "VIP1", "5", "VIP2", "6", "RESOURCES", "7" };
    for (int i = 0; i < grants.length; i += 2)
    {
      codes.put(grants[i], grants[i + 1]);
    }
    api.setProperty("latest_version", "1.0");
    players.put("rival-1", new Object[] { "Skyline", 90000L, 2 });
    players.put("rival-2", new Object[] { "Harbour", 1500L, 1 });
    players.put("rival-3", new Object[] { "Lagoon", 40L, 0 });
  }

  /** Starts both servers on 127.0.0.1: the game server on 8090, the ranking server on 80. */
  public static GameServer start() throws IOException
  {
    GameServer server = new GameServer();
    server.game = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
    for (String path : new String[] { "/opcode/Daoyu", "/csdy/userinfo", "/crash", "/api", "/purchase", "/friend" })
    {
      server.game.createContext(path, server);
    }
    server.ranking = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
    server.ranking.createContext("/rank/Update", server);
    server.game.start();
    server.ranking.start();
    return server;
  }

  public void stop()
  {
    game.stop(0);
    ranking.stop(0);
  }

  /** Runs a sale of the given kinds (sale_diamonds, sale_expansions, ...) for the given seconds. */
  public void sale(long seconds, String... kinds)
  {
    api.setProperty("sale_end", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + seconds * 1000)));
    for (String kind : kinds)
    {
      api.setProperty(kind, "1");
    }
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException
  {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
    form.putAll(form(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
    if (form.get("userKey") != null) users.add(form.get("userKey"));
    String answer = "1";
    if (path.equals("/opcode/Daoyu"))
    {
      String grant = codes.remove(form.get("opcode"));
      answer = grant == null ? "0" : grant;
    }
    else if (path.equals("/csdy/userinfo")) stats.add(form);
    else if (path.equals("/crash")) crashes.add(form);
    else if (path.equals("/purchase")) purchases.add(form);
    else if (path.equals("/friend")) answer = users.contains(form.get("friendId")) ? "1" : "0";
    else if (path.equals("/api"))
    {
      StringWriter text = new StringWriter();
      api.store(text, null);
      answer = text.toString();
    }
    else answer = rank(form);
    byte[] body = answer.getBytes("UTF-8");
    exchange.sendResponseHeaders(200, body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  /**
   * Stores the player's name, score and vip, then answers its rank and the list by score. A name
   * that is not letters, digits or CJK, or is another player's, is refused with rank -1, an
   * offensive one with -2; a refused name changes nothing.
   */
  private synchronized String rank(Map<String, String> form)
  {
    String id = form.get("imei"), name = form.get("name");
    Object[] me = players.get(id);
    boolean taken = false;
    for (Map.Entry<String, Object[]> player : players.entrySet())
    {
      taken |= !player.getKey().equals(id) && player.getValue()[0].equals(name);
    }
    int refused = name == null || !NAME.matcher(name).matches() || taken ? -1 : 0;
    for (String word : OFFENSIVE)
    {
      if (refused == 0 && name.toLowerCase().contains(word)) refused = -2;
    }
    if (refused == 0)
    {
      me = new Object[] { name, Long.parseLong(form.get("score")), Integer.parseInt(form.get("vip")) };
      players.put(id, me);
    }
    List<Object[]> list = new ArrayList<Object[]>(players.values());
    Collections.sort(list, (a, b) -> Long.compare((Long) b[1], (Long) a[1]));
    StringBuilder top = new StringBuilder();
    for (Object[] player : list.subList(0, Math.min(20, list.size())))
    {
      top.append(top.length() > 0 ? "," : "").append("{\"name\":").append(JSONObject.quote((String) player[0]))
          .append(",\"score\":").append(player[1]).append(",\"vip\":").append(player[2]).append('}');
    }
    return "{\"my\":{\"rank\":" + (refused != 0 ? refused : list.indexOf(me) + 1) + ",\"name\":"
        + JSONObject.quote(me == null ? name : (String) me[0]) + "},\"list\":[" + top + "]}";
  }

  /** Fields of a URL-encoded form or query. */
  private static Map<String, String> form(String encoded) throws IOException
  {
    Map<String, String> fields = new LinkedHashMap<String, String>();
    if (encoded == null) return fields;
    for (String pair : encoded.split("&"))
    {
      int eq = pair.indexOf('=');
      if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    return fields;
  }
}
