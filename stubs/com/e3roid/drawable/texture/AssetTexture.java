// Stand-in for the e3roid game engine's asset texture (the engine is not served by any registry).
package com.e3roid.drawable.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.e3roid.util.BitmapUtil;

/**
 * A texture of an image asset. Its size is read when it is made; the pixels are decoded, passed
 * through the filter and uploaded at each load.
 */
public class AssetTexture extends Texture
{
  /** Colour changes applied to the pixels when they are loaded. */
  public enum Filter
  {
    BLUE, GRAY, GREEN, RED, SEMI_TRANSPARENT
  }

  /** Applied from the next load on; null leaves the pixels as they are. */
  protected Filter filter;
  private final String assetPath;

  public AssetTexture(String assetPath, Option option)
  {
    super(option);
    this.assetPath = assetPath;
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    BitmapUtil.decodeAsset(assetPath, bounds);
    setImageSize(bounds.outWidth, bounds.outHeight);
  }

  @Override
  Bitmap pixels()
  {
    return BitmapUtil.getBitmapFromAsset(assetPath);
  }

  @Override
  void uploaded(Bitmap bitmap)
  {
    if (bitmap != null) {
      bitmap.recycle();
    }
  }

  /** Colours are tinted halfway to the filter's colour; GRAY keeps the brightness alone. */
  @Override
  int filterPixel(int argb)
  {
    if (filter == null) {
      return argb;
    }
    int a = argb >>> 24;
    int r = argb >> 16 & 0xff;
    int g = argb >> 8 & 0xff;
    int b = argb & 0xff;
    switch (filter) {
      case RED:
        r = (r + 255) / 2; g /= 2; b /= 2;
        break;
      case GREEN:
        r /= 2; g = (g + 255) / 2; b /= 2;
        break;
      case BLUE:
        r /= 2; g /= 2; b = (b + 255) / 2;
        break;
      case GRAY:
        r = g = b = (r * 77 + g * 150 + b * 29) >> 8;
        break;
      case SEMI_TRANSPARENT:
        a /= 2;
        break;
    }
    return a << 24 | r << 16 | g << 8 | b;
  }
}
