/*
 * Same highlight and visibility rule as AvailableTile, with a different image.
 */
package engine;

/**
 * AvailableTile drawn with a plain green tile, used when images/tile_available.png is missing.
 */
class GreenTile extends AvailableTile
{
  GreenTile(Tile tile)
  {
    super(tile, "images/tiles/tile_green.png");
  }
}
