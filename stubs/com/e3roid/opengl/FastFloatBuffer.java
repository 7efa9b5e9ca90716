// Stand-in for the e3roid game engine's float buffer (the engine is not served by any registry).
package com.e3roid.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Floats in native-order direct memory, as GL reads them, with the id and loaded flag of the GL
 * buffer they were uploaded to.
 */
public class FastFloatBuffer
{
  /** Read by GLHelper when the floats are handed to GL. */
  final FloatBuffer floats;
  private int bufferID = 0;
  private boolean loaded = false;

  private FastFloatBuffer(int capacity)
  {
    floats = ByteBuffer.allocateDirect(capacity * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
  }

  /** A buffer holding the given floats, positioned at 0. */
  public static FastFloatBuffer createBuffer(float[] values)
  {
    FastFloatBuffer buffer = new FastFloatBuffer(values.length);
    buffer.floats.put(values);
    buffer.floats.position(0);
    return buffer;
  }

  /** Number of floats. */
  public int capacity()
  {
    return floats.capacity();
  }

  /** Resets position and limit; the floats stay. */
  public void clear()
  {
    floats.clear();
  }

  public boolean isLoaded()
  {
    return loaded;
  }

  public void setLoaded(boolean loaded)
  {
    this.loaded = loaded;
  }

  public int getBufferID()
  {
    return bufferID;
  }

  public void setBufferID(int bufferID)
  {
    this.bufferID = bufferID;
  }
}
