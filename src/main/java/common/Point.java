/*
 * Mutable integer pair with public fields; clone gives an independent copy.
 */
package common;

/**
 * Integer point in pixels or tile coordinates.
 */
public class Point
{
  public int x, y;

  public Point(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  /** Touch position; the fractions are dropped. */
  public Point(float x, float y)
  {
    // The casts truncate toward zero, so 3.9 becomes 3 and -0.5 becomes 0.
    this((int) x, (int) y);
  }

  @Override
  public Point clone()
  {
    return new Point(x, y);
  }
}
