// Stand-in for the e3roid game engine's log helper (the engine is not served by any registry).
package com.e3roid.util;

import android.util.Log;

/**
 * Engine log lines, written through android.util.Log.
 */
public class Debug
{
  public static final String TAG = "Engine";

  public static void d(String message)
  {
    Log.d(TAG, message);
  }

  public static void e(String message, Throwable error)
  {
    Log.e(TAG, message, error);
  }
}
