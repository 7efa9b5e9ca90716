/*
 * Tile lookup, occupancy tests and hit testing, in both tile coordinates and scene points, that
 * callers use without depending on the implementing class; the pixel width and top corner tie tile
 * positions to scene positions.
 */
package interfaces;

import common.Point;

import engine.Tile;

/**
 * The tile grid of the map (implemented by game.Grid).
 */
public interface Grid
{
  /** @return the tile at (x, y), or null off the grid */
  Tile getTile(int x, int y);

  int getTileCountX();

  int getTileCountY();

  /** @return the tile whose diamond contains the scene point, or null */
  Tile inside(Point p);

  /** Off-grid coordinates count as occupied. */
  boolean isOccupied(int x, int y);

  boolean isUnavailable(int x, int y);

  boolean isWithinBounds(int x, int y);

  boolean isWithinBounds(int x, int y, boolean ignoreExpansions);

  /** Pixel width of the grid. */
  int getWidth();

  /** Pixel position of the grid's top corner. */
  Point getTopCorner();
}
