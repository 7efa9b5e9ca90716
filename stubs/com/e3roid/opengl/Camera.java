// Stand-in for the e3roid game engine's camera (the engine is not served by any registry).
package com.e3roid.opengl;

/**
 * The size of the scene area shown on screen, in scene pixels.
 */
public class Camera
{
  private int width;
  private int height;

  public Camera(int width, int height)
  {
    setView(width, height);
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  /** Changes the shown area, e.g. when zooming. */
  public void setView(int width, int height)
  {
    this.width = width;
    this.height = height;
  }
}
