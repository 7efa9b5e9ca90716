/*
 * Receives the Play Store INSTALL_REFERRER broadcast, decodes its referrer query string and saves
 * the five utm_ parameters to a private SharedPreferences file. The static helpers read that file
 * back as a map, a single campaign value or a URL-encoded query string. They can be called at any
 * time; before the broadcast has stored data, the map they build is empty.
 */
package engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import common.F;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Broadcast receiver that listens for the INSTALL_REFERRER action from the Google Play Store.
 */
public class RefererCheckReceiver extends BroadcastReceiver {

    private final static String PREFS_FILE_NAME = "ReferralParamsFile";
    private final static String[] EXPECTED_PARAMETERS = { "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign" };
    
    /**
     * Convenience method to obtain the utm_campaign value
     * that was stored by the facility in this receiver.
     *
     * @param context the current context
     *
     * @return the campaign URL parameter; {@code null} if it does not exist
     */
    public static String retrieveCampaignParam(final Context context) {
    	
    	final Map<String,String> params = retrieveReferralParams(context);
    	String out = params.get("utm_campaign");
    	return out;
    }

    public static String retrieveRefererParamsAsQueryString(Context context) {
    	
    	final Map<String,String> params = retrieveReferralParams(context);
    	ArrayList<String> str = new ArrayList<String>();

    	for (String key : params.keySet()) {
    		// Values stored as the literal text null, in any letter case, are dropped. The rest
    		// are URL-encoded and emitted as key=value in HashMap iteration order, which is not
    		// fixed.
    		if (params.get(key) != null && !params.get(key).equalsIgnoreCase("null")) str.add(key + "=" + URLEncoder.encode(params.get(key)));
    	}
    	return F.toString(str, "&");
    }
    
    public static Map<String,String> retrieveReferralParams(final Context context) {
    	
    	final Map<String,String> params = new HashMap<String,String>();
    	final SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    	
    	// Only keys in EXPECTED_PARAMETERS are looked up, and missing ones are absent from the map
    	// rather than mapped to null.
    	for (String param : EXPECTED_PARAMETERS) {
    		String value = sharedPrefs.getString(param, null);
    		if (value != null) {
    			params.put(param, value);
    		}
    	}
    	return params;
    }
    
    public static void storeReferralParams(final Context context, final Map<String,String> params) {
    	
    	final SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    	final SharedPreferences.Editor editor = sharedPrefs.edit();
    	
    	// Keys outside EXPECTED_PARAMETERS are ignored, and expected keys absent from params keep
    	// whatever value an earlier call stored.
    	for (String param : EXPECTED_PARAMETERS) {
    		String value = params.get(param);
    		if (value != null) {
    			editor.putString(param, value);
    		}
    	}
    	editor.commit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	// Any exception while reading the extras ends handling before the intent is parsed.
    	try {
	        Bundle extras = intent.getExtras();
	        if (extras != null) {
		        if (extras.containsKey(null)) {
		        }
	        }
    	} catch (Exception e){
    		return;
    	}
        final Map<String,String> params = new HashMap<String,String>();
        String action = intent.getAction();
        if (action.equals( "com.android.vending.INSTALL_REFERRER")) {
            String referrer = intent.getStringExtra("referrer");
            if (referrer == null || referrer.length() == 0)
            	return; // we forbid empty referrer strings

            try {
            	// The whole string is decoded before splitting. An encoded referrer such as
            	// utm_source%3Dads%26utm_medium%3Dcpc therefore yields two pairs, utm_source=ads
            	// and utm_medium=cpc.
            	referrer = URLDecoder.decode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            	return;
            }
            final String[] keysAndValues = referrer.split("&");
            for (String keyOrValue : keysAndValues)
            {
            	String[] splits = keyOrValue.split("=");
            	// Pieces without a value are skipped, because split drops the trailing empty
            	// string of "key=". For "a=b=c", only b is kept.
            	if (splits.length > 1) params.put(splits[0], splits[1]);
            }
            // Now we store the received params to the app's preferences
            storeReferralParams(context, params);
        }
    }
}
