/*
 * Sale state is never cached: every query reads the stored apidata through api() and compares
 * sale_end with the current time, so a sale left in storage simply runs out. refresh,
 * sendPurchaseSuccessToServer and checkIfFriendExists start their own threads, which do all
 * network I/O through post. Only refresh hands its result back to the UI thread; the other two
 * write to GameActivity.dcm from their background thread. While serverUrl is null, no call reaches
 * the network.
 */
package managers;

import common.Alert;
import common.F;

import data.DataCollection;

import engine.GameActivity;

import gui.ItemSaleNotification;
import gui.SaleNotification;
import gui.UpdateAvailable;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * What the game server tells the game: sales, updates and beta state, read from the
 * {@code apidata} table (GameActivity.dcm.getApiProperty), and the reports sent back to it.
 * <p>
 * apidata properties read here:
 * <ul>
 * <li>{@code sale_end}: yyyyMMddHHmmss end of the server sales; no sale runs without it or after it.</li>
 * <li>{@code sale_diamonds}, {@code sale_gold}, {@code sale_cash}, {@code sale_offerwall},
 * {@code sale_expansions}: "1" while that sale runs.</li>
 * <li>{@code sale_items}: comma-separated object keys on sale.</li>
 * <li>{@code social_bonus}: "1" while the social bonus is active.</li>
 * <li>{@code latest_version}: newest game version name (dotted numbers).</li>
 * <li>{@code beta}: "1" when the server runs a beta test.</li>
 * </ul>
 * Game-state properties kept here: {@code daysPlayed}, {@code lastDayPlayed} (yyyyMMdd) and
 * {@code lastApiCall} (yyyyMMddHHmmss of the last server call, 0 = call the server next time).
 * <p>
 * The apidata properties come from {@link #serverUrl} + "api" (an answer in properties format), at
 * most once an hour. Reports are POSTed to {@link #serverUrl} + path: "purchase" (userKey, sku, orderId,
 * purchaseData, signature; a purchase leaves the ledger once answered with status 200) and
 * "friend" (friendId; the answer "0" removes that friend's messages and gifts).
 */
public class ApiManager
{
  /** Base URL of the game server, ending in "/"; null sends nothing. */
  public static String serverUrl = null;

  /** Seconds between two calls for the apidata. */
  private static final long API_INTERVAL = 3600;

  /** Local private sale, started by activatePrivateSale. */
  private static Alert privateSale = null;

  private static String api(String name)
  {
    // Callers use "1".equals or check for null, so a property the server never sent reads as off.
    return GameActivity.dcm.getApiProperty(name);
  }

  /** Seconds until sale_end, 0 when there is none. */
  private static long serverSaleSecondsLeft()
  {
    // The default 0 stands for no sale_end and so for no server sale.
    long end = F.toLong(api("sale_end"), 0);
    // The order (now, end) gives the seconds from now until the end; the max with 0 turns an end
    // already passed into 0 rather than a negative count.
    return end == 0 ? 0 : Math.max(0, F.getSecondsDiff(F.getYYYYMMDDHHSS(), end));
  }

  private static boolean serverSale(String name)
  {
    // Both are needed: a flag still at "1" after sale_end no longer counts.
    return "1".equals(api(name)) && serverSaleSecondsLeft() > 0;
  }

  public static boolean isDiamondsSale()
  {
    return serverSale("sale_diamonds");
  }

  public static boolean isGoldSale()
  {
    return serverSale("sale_gold");
  }

  public static boolean isCashSale()
  {
    return serverSale("sale_cash");
  }

  public static boolean isOfferwallSale()
  {
    return serverSale("sale_offerwall");
  }

  public static boolean isExpansionSale()
  {
    return serverSale("sale_expansions");
  }

  public static boolean isPrivateSale()
  {
    // An expired alert stays in the field but no longer counts.
    return privateSale != null && !privateSale.isExpired();
  }

  /** @return whether the server runs a currency sale (then no private sale is started) */
  public static boolean saleAvailable()
  {
    // Item and expansion sales are not counted here.
    return isDiamondsSale() || isGoldSale() || isCashSale() || isOfferwallSale();
  }

  /** Starts, or resumes after a restart, a private sale lasting the given seconds. */
  public static void activatePrivateSale(long seconds)
  {
    // Replaces any private sale already running.
    privateSale = Alert.setRelativeExpirationSeconds(seconds);
  }

  /** Seconds left of the running sale (the longer of private and server sale). */
  public static int saleSecondsLeft()
  {
    long privateLeft = isPrivateSale() ? privateSale.getTimeLeftSeconds() : 0;
    // A private sale with 600 s left and a server sale with 120 s left give 600; with neither
    // running, 0.
    return (int) Math.max(privateLeft, serverSaleSecondsLeft());
  }

  /** Time left of the running sale as [hh:]mm:ss. */
  public static String saleTimeLeft()
  {
    return F.timeFormat(saleSecondsLeft());
  }

  /** @return the object keys on sale, empty when there is no sale */
  public static ArrayList<String> getItemsOnSale()
  {
    ArrayList<String> keys = new ArrayList<String>();
    String items = api("sale_items");
    // The sale_end check applies to items too, so without a running sale_end no item is on sale.
    if (items != null && serverSaleSecondsLeft() > 0)
    {
      for (String key : items.split(","))
      {
        // Entries are trimmed and empty ones dropped, so "a, b,,c" yields a, b and c.
        if (key.trim().length() > 0) keys.add(key.trim());
      }
    }
    return keys;
  }

  public static boolean isItemSale()
  {
    // Each call parses sale_items again; nothing is kept between calls.
    return !getItemsOnSale().isEmpty();
  }

  public static boolean isItemOnSale(String key)
  {
    return getItemsOnSale().contains(key);
  }

  public static boolean isSocialBonusActive()
  {
    return "1".equals(api("social_bonus"));
  }

  /** @return whether the server names a newer version than the running one */
  public static boolean updateAvailable()
  {
    String latest = api("latest_version");
    String current = GameActivity.getVersion();
    if (latest == null || current == null) return false;
    // Parts compare as numbers and the shorter version is padded with 0: latest 1.10 against
    // current 1.9 gives 10 - 9 > 0, true; 2.0 against 2 differs nowhere, false. A part that
    // F.toInt cannot read takes its default 0.
    String[] a = latest.split("\\."), b = current.split("\\.");
    for (int i = 0; i < Math.max(a.length, b.length); i++)
    {
      int diff = (i < a.length ? F.toInt(a[i], 0) : 0) - (i < b.length ? F.toInt(b[i], 0) : 0);
      if (diff != 0) return diff > 0;
    }
    return false;
  }

  /** @return whether the server reports a beta test (unlike GameActivity.isBeta, the build) */
  public static boolean isBeta()
  {
    return "1".equals(api("beta"));
  }

  /** Makes the next API call go to the server instead of waiting for its interval. */
  public static void forceNextApiCallToServer()
  {
    // 0 is the value refresh reads as no earlier call.
    GameActivity.dcm.setGameStateProperty("lastApiCall", "0");
  }

  /**
   * Called by the game loop: once the interval since the last call has passed (or after
   * forceNextApiCallToServer), fetches the apidata in the background, stores it and has the sale
   * and update notices check again. A failed call waits for the next interval.
   */
  public static void refresh()
  {
    // A missing lastApiCall defaults to 0, the same as a forced call.
    long last = F.toLong(GameActivity.dcm.getGameStateProperty("lastApiCall", null), 0);
    // With lastApiCall at 10:00:00, a refresh at 10:59:59 returns (3599 < 3600), and one at
    // 11:00:00 calls the server.
    if (serverUrl == null || (last != 0 && F.getSecondsDiff(last, F.getYYYYMMDDHHSS()) < API_INTERVAL)) return;
    // The time is stored before the request starts, so a failed or slow call is not repeated until
    // the next interval, and further refreshes meanwhile do not start a second thread.
    GameActivity.dcm.setGameStateProperty("lastApiCall", F.getYYYYMMDDHHSS());
    new Thread()
    {
      @Override
      public void run()
      {
        String answer = post("api", new ArrayList<NameValuePair>());
        final Properties properties = new Properties();
        // A null answer, from a status other than 200 or an exception in post, leaves the stored
        // apidata as it was.
        if (answer == null) return;
        try
        {
          properties.load(new StringReader(answer));
        }
        catch (IOException e)
        {
          F.debug(e);
          return;
        }
        // Saving and the three rechecks run together on the UI thread, so the notices read the new
        // properties.
        GameActivity.executeOnUiThread(new Runnable()
        {
          public void run()
          {
            GameActivity.dcm.saveApiProperties(properties);
            SaleNotification.recheck();
            ItemSaleNotification.recheck();
            UpdateAvailable.recheck();
          }
        });
      }
    }.start();
  }

  /** Calendar days on which the game was played, each counted when first asked that day. */
  public static int getDaysPlayed()
  {
    String today = String.valueOf(F.getYYYYMMDD());
    int days = F.toInt(GameActivity.dcm.getGameStateProperty("daysPlayed", null), 0);
    // Repeated calls on one day count it once; days with no call are not counted, and any change
    // of date, even back to an earlier day, counts as a new one.
    if (!today.equals(GameActivity.dcm.getGameStateProperty("lastDayPlayed", null)))
    {
      days++;
      GameActivity.dcm.setGameStateProperty("daysPlayed", days);
      GameActivity.dcm.setGameStateProperty("lastDayPlayed", today);
    }
    return days;
  }

  /**
   * Reports the purchases of the ledger to the server in the background; each one answered with
   * status 200 is removed from the ledger. activity may be null (alarm without the game).
   */
  public static void sendPurchaseSuccessToServer(GameActivity activity)
  {
    // The ledger is read on the calling thread; the background thread works through that list.
    final ArrayList<DataCollection.Record> purchases = GameActivity.dcm.getPurchases();
    // With no serverUrl the purchases stay in the ledger for a later call.
    if (serverUrl == null || purchases == null || purchases.isEmpty()) return;
    final String userKey = GameActivity.dcm.getGameStateProperty("userKey", "");
    new Thread()
    {
      @Override
      public void run()
      {
        for (DataCollection.Record purchase : purchases)
        {
          List<NameValuePair> params = new ArrayList<NameValuePair>();
          params.add(new BasicNameValuePair("userKey", userKey));
          // Each field is sent under its ledger column name.
          for (String column : Arrays.asList("sku", "orderId", "purchaseData", "signature"))
          {
            params.add(new BasicNameValuePair(column, purchase.getValue(column)));
          }
          // A failed purchase does not stop the loop; the others are still sent, each in its own
          // request, and the failed one stays for the next call.
          if (post("purchase", params) != null) GameActivity.dcm.removePurchase(purchase.getId());
        }
      }
    }.start();
  }

  /** Asks the server in the background whether a friend still exists; drops its messages and gifts if not. */
  public static void checkIfFriendExists(final String friendId)
  {
    if (serverUrl == null) return;
    new Thread()
    {
      @Override
      public void run()
      {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("friendId", friendId));
        // Any other answer, including null from a failed call, keeps the friend's messages and
        // gifts.
        if ("0".equals(post("friend", params)))
        {
          // A friendId that F.toLong cannot read takes its default 0 here.
          GameActivity.dcm.removeFriendMessage(F.toLong(friendId, 0));
          GameActivity.dcm.removeFriendGift(F.toLong(friendId, 0));
        }
      }
    }.start();
  }

  /** POSTs the form to serverUrl + path; @return the body of a 200 answer, else null. */
  private static String post(String path, List<NameValuePair> params)
  {
    if (serverUrl == null) return null;
    // A new client for each call; its connection manager is shut down in finally, whatever the
    // outcome.
    HttpClient client = new DefaultHttpClient();
    try
    {
      HttpPost request = new HttpPost(serverUrl + path);
      // The form fields are URL-encoded as UTF-8.
      request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
      HttpResponse response = client.execute(request);
      // Any status other than 200 returns null even with a body, so callers cannot tell a refusal
      // from a network failure.
      return response.getStatusLine().getStatusCode() == 200 ? EntityUtils.toString(response.getEntity()) : null;
    }
    catch (Exception e)
    {
      // Exceptions, network failures included, are logged and turned into null.
      F.debug(e);
      return null;
    }
    finally
    {
      client.getConnectionManager().shutdown();
    }
  }
}
