/*
 * Overlay sprite for one tile whose image is picked from the tile's type once, at construction. It
 * is visible only while the game is in the SURFACES view.
 */
package engine;

import java.util.Locale;

import objects.SpriteHolder;

/**
 * Colours a tile by its surface type (images/tiles/surface_&lt;type&gt;.png); shown only in the
 * SURFACES view.
 */
class SurfaceTile extends SpriteHolder
{
  SurfaceTile(Tile tile)
  {
    // Locale.ROOT keeps the lower-casing independent of the device language, so LAND always maps
    // to surface_land.png.
    createSprite("images/tiles/surface_" + tile.getType().name().toLowerCase(Locale.ROOT) + ".png");
    setLocation(tile.x, tile.y);
    // Above the background at the same z-index, below every unit.
    setZpriority(1);
  }

  @Override
  public boolean isVisible()
  {
    return IsometricGame.getViewType() == IsometricGame.ViewType.SURFACES;
  }
}
