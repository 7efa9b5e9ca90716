// Stand-in for the e3roid game engine's bitmap texture (the engine is not served by any registry).
package com.e3roid.drawable.texture;

import android.graphics.Bitmap;

/**
 * A texture of a bitmap held in memory.
 */
public class BitmapTexture extends Texture
{
  private Bitmap bitmap;
  private boolean recycle = false;

  public BitmapTexture(Bitmap bitmap, Option option)
  {
    super(option);
    this.bitmap = bitmap;
    setImageSize(bitmap.getWidth(), bitmap.getHeight());
  }

  public Bitmap getBitmap()
  {
    return bitmap;
  }

  /** New pixels (and size); they are uploaded on the next load, as the texture is marked unloaded. */
  public void setBitmap(Bitmap bitmap)
  {
    this.bitmap = bitmap;
    setImageSize(bitmap.getWidth(), bitmap.getHeight());
    setLoaded(false);
  }

  /** True recycles the bitmap once it is uploaded. */
  public void recycleBitmap(boolean recycle)
  {
    this.recycle = recycle;
  }

  @Override
  Bitmap pixels()
  {
    return bitmap;
  }

  @Override
  void uploaded(Bitmap bitmap)
  {
    if (recycle) {
      bitmap.recycle();
    }
  }
}
