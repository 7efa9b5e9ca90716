// Stand-in for the e3roid game engine's GL helper (the engine is not served by any registry).
package com.e3roid.opengl;

import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Short forms of the GL calls used to bind and fill vertex, texture coordinate and index data.
 * Every call goes to the GL object passed in.
 */
public class GLHelper
{
  /** Binds an array buffer; 0 unbinds. */
  public static void bindBuffer(GL11 gl, int bufferId)
  {
    gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferId);
  }

  /** Binds an element (index) buffer; 0 unbinds. */
  public static void bindElementBuffer(GL11 gl, int bufferId)
  {
    gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, bufferId);
  }

  /** Vertices (3 floats each) come from the bound array buffer. */
  public static void vertexZeroPointer(GL11 gl)
  {
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
  }

  /** Texture coordinates (2 floats each) come from the bound array buffer. */
  public static void texCoordZeroPointer(GL11 gl)
  {
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
  }

  /** Vertices (3 floats each) come from client memory. */
  public static void vertexPointer(GL10 gl, FastFloatBuffer buffer)
  {
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, buffer.floats);
  }

  /** Texture coordinates (2 floats each) come from client memory. */
  public static void texCoordPointer(GL10 gl, FastFloatBuffer buffer)
  {
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer.floats);
  }

  /** Throws if GL reports an error. */
  public static void checkError(GL10 gl)
  {
    int error = gl.glGetError();
    if (error != GL10.GL_NO_ERROR) {
      throw new RuntimeException("GLError 0x" + Integer.toHexString(error));
    }
  }

  public static void switchToModelViewMatrix(GL10 gl)
  {
    gl.glMatrixMode(GL10.GL_MODELVIEW);
  }

  /** Uploads floatCount floats into the bound array buffer. */
  public static void bufferFloatData(GL11 gl, int floatCount, FastFloatBuffer buffer, int usage)
  {
    gl.glBufferData(GL11.GL_ARRAY_BUFFER, floatCount * 4, buffer.floats, usage);
  }

  /** Uploads shortCount shorts into the bound element buffer. */
  public static void bufferElementShortData(GL11 gl, int shortCount, ShortBuffer buffer, int usage)
  {
    gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, shortCount * 2, buffer, usage);
  }

  public static void deleteBuffer(GL11 gl, int bufferId)
  {
    gl.glDeleteBuffers(1, new int[] { bufferId }, 0);
  }

  public static void deleteElementBuffer(GL11 gl, int bufferId)
  {
    gl.glDeleteBuffers(1, new int[] { bufferId }, 0);
  }
}
