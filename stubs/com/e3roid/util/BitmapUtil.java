// Stand-in for the e3roid game engine's bitmap loader (the engine is not served by any registry).
package com.e3roid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import engine.GameActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from the game's assets. A path starting with '/' is a file path instead.
 */
public class BitmapUtil
{
  /** The decoded image, or null if it cannot be read. */
  public static Bitmap getBitmapFromAsset(String path)
  {
    return decodeAsset(path, null);
  }

  /** The image's alpha alone (ALPHA_8: getPixel is 0 where it is transparent), or null. */
  public static Bitmap getAlphaBitmapFromAsset(String path)
  {
    Bitmap bitmap = decodeAsset(path, null);
    if (bitmap == null) {
      return null;
    }
    Bitmap alpha = bitmap.extractAlpha();
    bitmap.recycle();
    return alpha;
  }

  /**
   * Decodes with the given options (may be null); with inJustDecodeBounds only the options'
   * outWidth and outHeight are filled. Returns null on failure, after logging it.
   */
  public static Bitmap decodeAsset(String path, BitmapFactory.Options options)
  {
    InputStream in = null;
    try {
      in = path.startsWith("/") ? new FileInputStream(path) : GameActivity.instance.getAssets().open(path);
      return BitmapFactory.decodeStream(in, null, options);
    } catch (IOException e) {
      Debug.e("Failed to read image " + path, e);
      return null;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
      }
    }
  }
}
