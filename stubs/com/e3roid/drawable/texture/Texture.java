// Stand-in for the e3roid game engine's texture base class (the engine is not served by any registry).
package com.e3roid.drawable.texture;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * An image uploaded as a GL texture whose sides are the next powers of two, the image in its top
 * left corner. Loaded textures are registered so that unloadUnusedTextures can free those that
 * were not kept alive lately.
 */
public abstract class Texture
{
  /** How texture coordinates outside 0..1 wrap. */
  public enum Option
  {
    REPEATING_BILINEAR(GL10.GL_REPEAT);

    final int wrap;

    Option(int wrap)
    {
      this.wrap = wrap;
    }
  }

  /** A texture not kept alive for this long is unused. */
  private static final long UNUSED_MILLIS = 5000;
  private static final HashSet<Texture> loadedTextures = new HashSet<Texture>();

  protected int width;
  protected int height;
  private int glWidth;
  private int glHeight;
  private final Option option;
  private boolean antiAliasing = true;
  private boolean loaded = false;
  private int textureID = 0;
  private long lastUsed;

  Texture(Option option)
  {
    this.option = option;
  }

  /** Unloads (through unload) each loaded texture that was not kept alive lately. */
  public static void unloadUnusedTextures(GL10 gl)
  {
    long now = System.currentTimeMillis();
    for (Texture texture : new ArrayList<Texture>(loadedTextures)) {
      if (now - texture.lastUsed > UNUSED_MILLIS) {
        texture.unload(gl);
      }
    }
  }

  /** The image's pixels, for the upload. */
  abstract Bitmap pixels();

  /** Called with the bitmap from pixels() once it is uploaded. */
  abstract void uploaded(Bitmap bitmap);

  /** A pixel (ARGB) as it is uploaded. */
  int filterPixel(int argb)
  {
    return argb;
  }

  /** Sets the image size, and the GL size from it. */
  void setImageSize(int width, int height)
  {
    this.width = width;
    this.height = height;
    glWidth = nextPowerOfTwo(width);
    glHeight = nextPowerOfTwo(height);
  }

  private static int nextPowerOfTwo(int n)
  {
    int p = 1;
    while (p < n) {
      p <<= 1;
    }
    return p;
  }

  /** Marks the texture as used now. */
  public void keepAlive()
  {
    lastUsed = System.currentTimeMillis();
  }

  /** Changes the size drawn, not the GL size. */
  protected void setSize(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  public int getGLWidth()
  {
    return glWidth;
  }

  public int getGLHeight()
  {
    return glHeight;
  }

  /** Textures here are never stored upside down. */
  public boolean isFlipped()
  {
    return false;
  }

  public float getCoordStartX()
  {
    return 0;
  }

  public float getCoordStartY()
  {
    return 0;
  }

  public float getCoordEndX()
  {
    return (float) width / glWidth;
  }

  public float getCoordEndY()
  {
    return (float) height / glHeight;
  }

  /** The GL texture name, 0 before the first load. */
  public int getTextureID()
  {
    return textureID;
  }

  public boolean isLoaded()
  {
    return loaded;
  }

  protected void setLoaded(boolean loaded)
  {
    this.loaded = loaded;
  }

  /** No texture here keeps its GL memory when unloaded. */
  public boolean isReusable()
  {
    return false;
  }

  /** False draws with nearest filtering from the next load on (no seams between tiles). */
  public void setAntiAliasing(boolean antiAliasing)
  {
    this.antiAliasing = antiAliasing;
  }

  public String describe()
  {
    return getClass().getName() + " texture " + textureID + " (" + width + "x" + height + ")";
  }

  /** A fresh GL texture name. */
  protected int generateTextureID(GL10 gl)
  {
    int[] names = new int[1];
    gl.glGenTextures(1, names, 0);
    return names[0];
  }

  /** Loads the texture unless it is loaded; forced, it is unloaded first. */
  public void onLoadSurface(GL10 gl, boolean forceReload)
  {
    if (forceReload && loaded) {
      unloadTexture(gl);
    }
    if (!loaded) {
      loadTexture(gl);
    }
  }

  /** The same as onLoadSurface(GL10, boolean), which subclasses override. */
  public void onLoadSurface(GL11 gl, boolean forceReload)
  {
    onLoadSurface((GL10) gl, forceReload);
  }

  /** Uploads the pixels into this texture's GL name (a new one if it has none) and registers it. */
  public void loadTexture(GL10 gl)
  {
    if (textureID == 0) {
      int[] names = new int[1];
      gl.glGenTextures(1, names, 0);
      textureID = names[0];
    }
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
    int filter = antiAliasing ? GL10.GL_LINEAR : GL10.GL_NEAREST;
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, option.wrap);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, option.wrap);
    Bitmap bitmap = pixels();
    gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, glWidth, glHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgba(bitmap));
    uploaded(bitmap);
    loaded = true;
    keepAlive();
    loadedTextures.add(this);
  }

  /**
   * RGBA bytes of the GL size, alpha premultiplied (the engine blends with GL_ONE,
   * GL_ONE_MINUS_SRC_ALPHA); transparent where the bitmap is missing or does not reach.
   */
  private ByteBuffer rgba(Bitmap bitmap)
  {
    ByteBuffer bytes = ByteBuffer.allocateDirect(glWidth * glHeight * 4);
    if (bitmap != null) {
      int w = bitmap.getWidth();
      int h = bitmap.getHeight();
      int[] argb = new int[w * h];
      bitmap.getPixels(argb, 0, w, 0, 0, w, h);
      for (int y = 0; y < h; y++) {
        bytes.position(y * glWidth * 4);
        for (int x = 0; x < w; x++) {
          int c = filterPixel(argb[y * w + x]);
          int a = c >>> 24;
          bytes.put((byte) ((c >> 16 & 0xff) * a / 255));
          bytes.put((byte) ((c >> 8 & 0xff) * a / 255));
          bytes.put((byte) ((c & 0xff) * a / 255));
          bytes.put((byte) a);
        }
      }
    }
    bytes.position(0);
    return bytes;
  }

  /** Deletes the GL texture, marks it unloaded and drops it from the registry. */
  public void unloadTexture(GL10 gl)
  {
    if (textureID != 0) {
      gl.glDeleteTextures(1, new int[] { textureID }, 0);
      textureID = 0;
    }
    loaded = false;
    loadedTextures.remove(this);
  }

  /** Frees the texture when it is no longer used (see unloadUnusedTextures). */
  protected void unload(GL10 gl)
  {
    if (!isReusable() && loaded) {
      unloadTexture(gl);
    }
    loaded = false;
  }

  /** Frees the texture for good. */
  public void remove(GL10 gl)
  {
    unloadTexture(gl);
  }
}
