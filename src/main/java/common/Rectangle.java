/*
 * Plain mutable rectangle whose contains test is half-open: the right and bottom edges lie
 * outside.
 */
package common;

/**
 * Axis-aligned rectangle from its upper left corner and size.
 */
public class Rectangle
{
  public int x, y, width, height;

  public Rectangle(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public int getX()
  {
    return x;
  }

  public int getY()
  {
    return y;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  /** True when the point lies inside (left and top edges included). */
  public boolean contains(int px, int py)
  {
    // With x=0 and width=10, px 9 is inside but 10 is not. A width or height of 0 or less contains
    // nothing.
    return px >= x && py >= y && px < x + width && py < y + height;
  }
}
