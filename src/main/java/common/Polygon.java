/*
 * Keeps corners in insertion order and tests points with the even-odd rule, closing the shape from
 * the last corner back to the first.
 */
package common;

import java.util.ArrayList;

/**
 * Closed polygon of integer corners, in the order they are added.
 */
public class Polygon
{
  private final ArrayList<Point> points = new ArrayList<Point>();

  public void addPoint(int x, int y)
  {
    points.add(new Point(x, y));
  }

  /** Even-odd ray casting: true when the point lies inside the polygon. */
  public boolean contains(Point p)
  {
    boolean inside = false;
    for (int i = 0, j = points.size() - 1; i < points.size(); j = i++)
    {
      Point a = points.get(i), b = points.get(j);
      // The straddle test ensures a.y != b.y, so the division never divides by zero. The double
      // avoids integer truncation of the crossing x.
      if ((a.y > p.y) != (b.y > p.y) && p.x < (double) (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x)
      {
        inside = !inside;
      }
    }
    return inside;
  }
}
