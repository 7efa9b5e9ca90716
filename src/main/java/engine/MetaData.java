/*
 * Gathers device and install details into a string map under keys such as country, model and
 * screen size, reading the active GameActivity, its engine and the stored referrer parameters. The
 * screen helpers read the default display of the given activity, and isNetworkAvailable reports
 * whether the connectivity service has any active network.
 */
package engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;

public class MetaData {

	@SuppressLint("NewApi")
	public static HashMap<String, String> getInfo() {
		HashMap<String, String> out = new HashMap<String, String>();
		TelephonyManager tm = ((TelephonyManager) GameActivity.instance.getSystemService(Context.TELEPHONY_SERVICE));
		String countryCode = tm.getSimCountryIso();
		// Country falls back from the SIM's ISO code to the network's, then to the default
		// locale's country in lower case. Each step is taken only when the previous one gave null
		// or an empty string.
		if (countryCode == null || countryCode.equals("")) countryCode = tm.getNetworkCountryIso(); 
		if (countryCode == null || countryCode.equals("")) countryCode = Locale.getDefault().getCountry().toLowerCase();
		out.put("country", countryCode);
		out.put("version_release", android.os.Build.VERSION.RELEASE);
		out.put("board", android.os.Build.BOARD);
		out.put("brand", android.os.Build.BRAND);
		out.put("device", android.os.Build.DEVICE);
		out.put("manufacturer", android.os.Build.MANUFACTURER);
		out.put("model", android.os.Build.MODEL);
		out.put("product", android.os.Build.PRODUCT);
		// Build.SERIAL exists from API level 9, so older devices omit the serial key.
		if (Build.VERSION.SDK_INT >= 9) out.put("serial", Build.SERIAL);
		if (GameActivity.instance != null) {
			out.put("screen_width", String.valueOf(getScreenWidthPixels(GameActivity.instance)));
			out.put("screen_height", String.valueOf(getScreenHeightPixels(GameActivity.instance)));
			out.put("screen_dpi", String.valueOf(getScreenDpi(GameActivity.instance)));
		}
		
		if (GameActivity.game != null) {
			// The OpenGL details are added only when the engine reports a non-empty string.
			if (GameActivity.mEngine != null && GameActivity.mEngine.getOpenGLDetails() != null && !GameActivity.mEngine.getOpenGLDetails().equals("")) {
				out.put("opengl_details", GameActivity.mEngine.getOpenGLDetails());
			}
			String referer = GameActivity.dcm.getGameStateProperty("INSTALL_REFERRER");
			// A referrer stored in the game state wins. Otherwise the parameters saved by
			// RefererCheckReceiver are joined into a query string, and the key is left out if both
			// sources give null.
			if (referer == null) {
				referer = RefererCheckReceiver.retrieveRefererParamsAsQueryString(GameActivity.instance);
			}
			if (referer != null) out.put("referer", referer);
		}
		return out;
	}

	public static int getScreenDpi(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}

	public static int getScreenHeightPixels(Activity act) {
		return act.getWindowManager().getDefaultDisplay().getHeight();
	}

	public static int getScreenWidthPixels(Activity act) {
		return act.getWindowManager().getDefaultDisplay().getWidth();
	}

	public static boolean isNetworkAvailable() {
		if (GameActivity.instance != null) {
			ConnectivityManager connMgr = (ConnectivityManager) GameActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
			return connMgr.getActiveNetworkInfo() != null;
		} else {
			return false;
		}
	}
}
