/*
 * Base activity that publishes itself and the shared game services as static fields, so the rest
 * of the game reaches them without a reference. onCreate must run first: it sets instance, which
 * every lookup by name relies on, reads device data, and installs the crash handler. It also
 * prepares the database and data manager and shows the loading screen. onResume and onPause start
 * and stop the engine, sound, tasks and the away alarm. The pay methods record the product in
 * buyIndex, then hand it to PayRunnable or to carrier billing by code.
 */
package engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import carrier.CarrierBilling;

import com.sparklingsociety.ciabasis.R;

import data.Database;

import game.AlarmReceiver;
import game.Game;
import game.Tasks;

import gui.HUD;
import gui.Vip;

import managers.ApiManager;
import managers.DataCollectionManager;
import managers.DataManager;
import managers.SoundManager;
import managers.WindowManager;

/**
 * Base activity: holds the state shared by the whole game (data manager, game facade, HUD, engine,
 * loading screen), the resource lookups by name and the purchase entry point.
 */
public abstract class GameActivity extends Activity
{
  public enum Platform { GOOGLE, AMAZON }

  public static GameActivity instance;
  public static Context mContext;
  public static DataCollectionManager dcm;
  public static Game game;
  public static HUD hud;
  public static Engine mEngine;
  public static View mLoadingScreen;
  public static ProgressBar progressbar;
  public static boolean playButtonIsShown = false;
  protected static boolean mLoadingCompleted = false;
  protected static boolean mIsFingerDown = false;
  public static String TAG = "game";

  /** Carrier of the SIM: 1, 2 or 3 select the carrier billing, 0 none. */
  public static int simType = 0;
  /** Product and origin of the purchase in progress, set by payIndex. */
  public static int buyIndex = 0;
  public static int markNum = 0;
  public static boolean isUiOpen1 = true;
  public static boolean isUiOpen2 = true;
  public static boolean isDisPlayPrice = true;
  public static boolean isExit = false;
  public static boolean isGenuine = true;
  public static String IMEI = "";
  public static String channel = "default";
  public static String version = "1.0";
  public static String phoneType = android.os.Build.MODEL;
  public static Handler myHandler;

  /** Product names and prices (in fen) by buyIndex, as PayCallback grants them. */
  private static final String[] PRODUCT_NAMES = { "", "70 diamonds", "80 diamonds", "230 diamonds", "600 diamonds", "VIP", "Supreme VIP", "Resource pack", "Small resource pack", "VIP", "2000 fuel", "2000 passengers", "2000 tourist points", "2000 cargo" };
  /**
   * Both arrays have 14 entries, so valid indexes run from 0 to 13, and 0 is an empty entry.
   */
  private static final int[] PRODUCT_PRICES = { 0, 600, 800, 2000, 3000, 1000, 2000, 1500, 800, 1000, 600, 600, 600, 600 };

  private static long timePassedMillis = 0;
  /**
   * lastFrameMillis of 0 means no frame has been counted yet.
   */
  private static long lastFrameMillis = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Set first, because string, integer, getVersion and every other lookup by name go through
    // instance.
    instance = this;
    mContext = this;
    mLoadingCompleted = false;
    playButtonIsShown = false;
    version = getVersion();
    simType = getSimType(this);
    IMEI = getDeviceId(this);
    // Bound to the main looper, so messages sent from any thread are handled on the UI thread.
    myHandler = new Handler(Looper.getMainLooper())
    {
      @Override
      public void handleMessage(Message msg)
      {
        // 1000 follows a paid purchase; 1001-1003 follow a cancelled one with the offer that sells
        // the same product.
        if (msg.what == 1000 && hud != null) {
          // Before Game creates the HUD there is nothing to refresh.
          hud.upDateUI();
        } else if (msg.what == 1001) {
          Vip.open(2, msg.arg1);
        } else if (msg.what == 1002) {
          Vip.open(4, msg.arg1);
        } else if (msg.what == 1003) {
          Vip.open(3, msg.arg1);
        }
      }
    };
    String crashUrl = string("CRASH_REPORT_URL");
    // A missing or empty CRASH_REPORT_URL makes string return "", which is passed on as null.
    Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(crashUrl.equals("") ? null : crashUrl));
    ApiManager.serverUrl = string("API_URL");

    Database.setContext(this);
    dcm = new DataManager();
    dcm.init(this);

    mLoadingScreen = inflate(com.sparklingsociety.isoengine.R.layout.loading_screen);
    progressbar = mLoadingScreen.findViewById(com.sparklingsociety.isoengine.R.id.progressbar);
    // The loading screen is the whole content view here. Game later adds its GL view at index 0,
    // underneath it.
    setContentView(mLoadingScreen);
    LoadingScreenProgress.startProgress();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Returning to the app cancels the away alarm that onPause scheduled.
    AlarmReceiver.schedule(this, false);
    if (mEngine != null)
    {
      mEngine.start();
      // The engine loop restarts in any case, but the scene resumes only once loading has
      // completed.
      if (mLoadingCompleted) {
        mEngine.getScene().onResume();
      }
    }
    // While the loading screen is up, sound and tasks stay paused; startGame resumes them when
    // Play is tapped.
    if (!isLoadingscreenVisible()) {
      SoundManager.resume();
      Tasks.gameResumed();
    }
  }

  @Override
  protected void onPause()
  {
    if (mEngine != null)
    {
      // The engine loop stops before scene.onPause, so no update pass runs while the scene pauses.
      mEngine.stop();
      mEngine.getScene().onPause();
    }
    SoundManager.pause();
    Tasks.gamePaused();
    if (hud != null) {
      hud.saveCountTime();
    }
    // Schedules the away alarm once the state is stored; super.onPause comes last.
    AlarmReceiver.schedule(this, true);
    super.onPause();
  }

  @Override
  public void onBackPressed()
  {
    // Back first closes the focused window; only when no window is open does it ask to leave.
    if (WindowManager.isAnyWindowVisible()) {
      WindowManager.hideFocusedWindow();
    } else {
      OutGameAlert();
    }
  }

  /** Enters gameplay once Play is tapped. */
  public abstract void startGame();

  /** Asks whether to leave the game; leaving saves the exit time and finishes. */
  public void OutGameAlert()
  {
    new AlertDialog.Builder(this).setMessage(R.string.exit_game).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        killApp();
      }
    }).setNegativeButton(android.R.string.cancel, null).show();
  }

  public void killApp()
  {
    Tasks.quit();
    finish();
  }

  public View inflate(int layoutId)
  {
    return getLayoutInflater().inflate(layoutId, null);
  }

  public View inflate(String layoutName)
  {
    return inflate(getLayoutResourceID(layoutName));
  }

  public View findViewByName(View root, String idName)
  {
    // The id is looked up by name at runtime, and an unknown name yields id 0.
    return root.findViewById(getResources().getIdentifier(idName, "id", getPackageName()));
  }

  private static int resourceID(String name, String type)
  {
    // getIdentifier returns 0 when no resource has that name and type; the shortcuts below apply
    // it to layouts, drawables and raw files.
    return instance.getResources().getIdentifier(name, type, instance.getPackageName());
  }

  public static int getLayoutResourceID(String name)
  {
    return resourceID(name, "layout");
  }

  public static int getDrawableResourceID(String name)
  {
    return resourceID(name, "drawable");
  }

  public static int getRawResourceID(String name)
  {
    return resourceID(name, "raw");
  }

  /** String resource by name, formatted with args; "" when there is none. */
  public static String string(String name, Object... args)
  {
    int id = resourceID(name, "string");
    return id == 0 ? "" : instance.getResources().getString(id, args);
  }

  public static int integer(String name)
  {
    // There is no zero check here: a missing name passes id 0, which Resources.getInteger rejects
    // with NotFoundException.
    return instance.getResources().getInteger(resourceID(name, "integer"));
  }

  public static void executeOnUiThread(Runnable runnable)
  {
    instance.runOnUiThread(runnable);
  }

  public static boolean isLoadingCompleted()
  {
    return mLoadingCompleted;
  }

  public static boolean isLoadingscreenVisible()
  {
    // Null until onCreate inflates the loading screen.
    return mLoadingScreen != null && mLoadingScreen.getVisibility() == View.VISIBLE;
  }

  public static int getBackgroundTotalWidth()
  {
    // Fixed world size in pixels that Game passes to its Viewport.
    return 3840;
  }

  public static int getBackgroundTotalHeight()
  {
    return 3000;
  }

  /** Game clock in ms, advanced once per rendered frame; starts above 0. */
  public static long getTimePassedMillis()
  {
    return timePassedMillis + 1;
  }

  public static void updateTimePassedMillis()
  {
    // The first call only records a baseline. After that each call adds the gap, so frames at 1000
    // and 1033 add 33. uptimeMillis does not advance during deep sleep.
    long now = SystemClock.uptimeMillis();
    if (lastFrameMillis > 0) {
      timePassedMillis += now - lastFrameMillis;
    }
    lastFrameMillis = now;
  }

  public static String getVersion()
  {
    try {
      return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
    } catch (Exception e) {
      // If the package info cannot be read, the earlier value is kept, initially "1.0".
      return version;
    }
  }

  public static String getAppId()
  {
    return instance.getPackageName();
  }

  public static Platform getPlatform()
  {
    return Platform.GOOGLE;
  }

  public static boolean isBeta()
  {
    return false;
  }

  public static boolean isPremium()
  {
    return false;
  }

  public static boolean isTablet()
  {
    // A smallest width of 600 dp is Android's common tablet threshold.
    return instance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
  }

  public static boolean disableSparkSocFeatures()
  {
    return false;
  }

  public static boolean isNetAvailable(Context context)
  {
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    // No active network, or one that is not connected, counts as unavailable.
    return info != null && info.isConnected();
  }

  /** The telephony device id where the app may read it, else the device's ANDROID_ID. */
  private static String getDeviceId(Context context)
  {
    String id = null;
    try {
      // Reading the telephony id without the phone-state permission throws SecurityException. That
      // is swallowed, and the ANDROID_ID fallback is used, as it is for a null or empty id.
      id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    } catch (SecurityException e) {}
    return id != null && id.length() > 0 ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /** 1, 2 or 3 by the SIM operator's carrier, 0 for any other. */
  private static int getSimType(Context context)
  {
    // getSimOperator gives the SIM's MCC+MNC digits, which are matched against three fixed groups.
    // An empty or unlisted code yields 0.
    String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
    if (operator == null) {
      return 0;
    }
    if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
      return 1;
    }
    if (operator.equals("46001") || operator.equals("46006")) {
      return 2;
    }
    if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
      return 3;
    }
    return 0;
  }

  /** Starts the purchase of a product (buyIndex 1..13) from an origin on the UI thread. */
  public static void payIndex(int product, int origin)
  {
    // JdPay, LtPayIndex and EGamePay read buyIndex again later, so this must run before them.
    buyIndex = product;
    markNum = origin;
    executeOnUiThread(new PayRunnable(PRODUCT_NAMES[product], PRODUCT_PRICES[product]));
  }

  public static void JdPay(int code)
  {
    // Charges through carrier billing with the given code, naming the product chosen by the last
    // payIndex; LtPayIndex and EGamePay do the same through their own channels.
    CarrierBilling.pay("jd", code, new PayCallback(null, PRODUCT_NAMES[buyIndex]));
  }

  public static void LtPayIndex(int code)
  {
    CarrierBilling.pay("lt", code, new PayCallback(null, PRODUCT_NAMES[buyIndex]));
  }

  public static void EGamePay(int code)
  {
    CarrierBilling.pay("egame", code, new PayCallback(null, PRODUCT_NAMES[buyIndex]));
  }

  public static void showMessageInStatusbar(final String message)
  {
    executeOnUiThread(new Runnable()
    {
      public void run()
      {
        // Posted to the UI thread, so callers on any thread can show a message.
        Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
      }
    });
  }

  public static void trackClickEvent(String name) {}

  public static void trackGameEvent(String category, String name) {}

  public static void trackDiamondsEvent(String name, long amount) {}

  public static void trackCashEvent(String name, long amount) {}

  public static void trackGoldEvent(String name, long amount) {}

  public static void trackWindowEvent(String name) {}
}
