/*
 * Highlight sprite pinned to one tile that decides its visibility each time it is asked. It checks
 * the global drag mode, the surface Game records for the dragged building, and the tile's lock and
 * occupancy.
 */
package engine;

import game.Game;

import objects.SpriteHolder;

/**
 * Marks a free, unlocked tile whose surface suits the building being dragged; shown only while
 * dragging.
 */
class AvailableTile extends SpriteHolder
{
  private final Tile tile;

  AvailableTile(Tile tile)
  {
    this(tile, "images/tile_available.png");
  }

  protected AvailableTile(Tile tile, String image)
  {
    this.tile = tile;
    createSprite(image);
    setLocation(tile.x, tile.y);
    // Priority 2 is one more than the priority of SurfaceTile's surface colour.
    setZpriority(2);
  }

  @Override
  public boolean isVisible()
  {
    // This is null when nothing is being dragged, which keeps every highlight hidden.
    Tile.Type wanted = Game.tileTypeOfDraggedBuilding;
    Tile.Type type = tile.getType();
    // Land buildings may also stand on city and airport tiles, as in StaticUnit.isValidLocation.
    return IsometricGame.getMode() == IsometricGame.Mode.DRAGGING && wanted != null
      && tile.isUnlocked() && tile.getObject() == null
      && (type == wanted || wanted == Tile.Type.LAND && (type == Tile.Type.CITY || type == Tile.Type.AIRPORT));
  }
}
