/*
 * Immutable pair of a direction and the tile found that way. The tile is null at the grid's edge,
 * so callers must check it before use.
 */
package engine;

import common.Constants;

/**
 * A neighbouring tile of a tile, with the direction it lies in.
 */
public class TileNeighbour
{
  private final Constants.Direction direction;
  private final Tile tile;

  /** @param tile may be null off the grid */
  public TileNeighbour(Constants.Direction direction, Tile tile)
  {
    this.direction = direction;
    this.tile = tile;
  }

  public Constants.Direction getDirection()
  {
    return direction;
  }

  /** @return the neighbouring tile, or null off the grid */
  public Tile getTile()
  {
    return tile;
  }
}
