/*
 * Contract the scene uses to draw a textured quad: size and texture id for binding, load and
 * unload hooks given the GL context, and the vertex, texture-coordinate and index buffers with
 * their generated ids.
 */
package drawables;

import com.e3roid.opengl.FastFloatBuffer;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A texture the Scene can bind and paint as a quad (BitmapSprite, Label, Image).
 */
public interface Sprite
{
  String getIdentifier();

  int getWidth();

  int getHeight();

  int getTextureID();

  void onLoadSurface(GL10 gl, boolean forceReload);

  void unloadBuffer(GL11 gl);

  int[] getGeneratedHardwareId();

  int[] getGeneratedTextureBufferId();

  FastFloatBuffer getVertexBuffer();

  FastFloatBuffer getCoordBuffer();

  Buffer getIndiceBuffer();
}
