package engine;

import common.Point;

import interfaces.Grid;

import java.util.ArrayList;

import managers.ResourceManager;

import objects.StaticUnit;

/**
 * Helper class, holds the information about a single tile.
 */
public class Tile extends IsometricShape {

    public static final int WIDTH = 100, HEIGHT = 50;

    /**
     * Screen x of tile (x, y), measured from the horizontal middle of the grid: each x step adds
     * half a tile width and each y step subtracts one. For (2, 1) this gives getWidth()/2 + 100 -
     * 50 = getWidth()/2 + 50.
     */
    public static int getX(int x, int y) {
        return GameActivity.game.getGrid().getWidth() / 2 + (x * WIDTH / 2) - (y * WIDTH / 2);
    }

    public static int getY(int x, int y) {
        // Each step in x or y moves half a tile height down. For (2, 1) this gives 3 * 50 / 2 =
        // 75.
        return (x + y) * HEIGHT / 2;
    }

    private int		coordX, coordY;
    protected Type	type;
    public enum Type { LAND, BEACH, WATER, SHORE, UNAVAILABLE, CITY, AIRPORT }
    protected boolean unlocked = false;

    private ArrayList<TileNeighbour> neighbours;
    protected StaticUnit object;

    public enum Color { DEFAULT, GREEN }

    public Tile(int x, int y) {
        // Places the tile relative to the grid's top corner and shifts it left by half a tile. The
        // tile always spans a single 1x1 cell.
        this(x, y, GameActivity.game.getGrid().getTopCorner().x + (x - y) * WIDTH/2 - (WIDTH/2), GameActivity.game.getGrid().getTopCorner().y + (x + y) * HEIGHT/2, 1, 1);
    }

    /**
     * Isometric tile object
     * @param x Point of tile in x-plane of the grid
     * @param y Point of tile in y-plane of the grid
     * @param x_plane Pixel coordinate in x-plane of the location of the tile
     * @param y_plane Pixel coordinate in y-plane of the location of the tile
     */
    private Tile(int x, int y, int x_plane, int y_plane, int sizeX, int sizeY) {
        super(x_plane, y_plane, sizeX, sizeY);
        coordX = x;
        coordY = y;

        // Stays UNAVAILABLE for codes outside 0..5 and for coordinates beyond the type table.
        type = Type.UNAVAILABLE;

        int[][] gridTileTypes = GameActivity.game.getGridTileTypes();

        // The type table is indexed [y][x], the reverse of the grid's [x][y]. Every row is checked
        // against the first row's length.
        if(y < gridTileTypes.length && x < gridTileTypes[0].length) {
            int t = gridTileTypes[y][x];
            if(t == 0) {
                type = Type.WATER;
            } else if(t == 1) {
                type = Type.SHORE;
            } else if(t == 2) {
                type = Type.BEACH;
            } else if(t == 3) {
                type = Type.LAND;
            } else if(t == 4) {
                type = Type.CITY;
            }else if(t == 5) {
                type = Type.AIRPORT;
            }
        }

        int maxX = GameActivity.getBackgroundTotalWidth();
        int maxY = GameActivity.getBackgroundTotalHeight();

        // Surface visuals are made only for typed tiles whose pixel origin lies inside the
        // background, allowing up to 100 px past the left and top edges.
        if(type != Type.UNAVAILABLE && x_plane < maxX && x_plane > -100 && y_plane < maxY && y_plane > -100) {
            new SurfaceTile(this);
            // Uses GreenTile when the available-tile image is not among the assets.
            if(ResourceManager.assetExists("images/tile_available.png")) {
                new AvailableTile(this);
            }else{
                new GreenTile(this);
            }
        }
    }

    public int getCenterPixelX() {
        return x + WIDTH / 2;
    }

    public int getCenterPixelY() {
        return y + HEIGHT / 2;
    }

    public int getCoordX() {
        return coordX;
    }

    public int getCoordY() {
        return coordY;
    }

    public Point getCoordinates() {
        return new Point(coordX, coordY);
    }

    public ArrayList<TileNeighbour> getNeighbours() {
        // Built on first use and cached. An empty list is rebuilt on every call, and edge tiles
        // get fewer entries.
        if(neighbours == null || neighbours.size() == 0) {
            Grid grid = GameActivity.game.getGrid();
            neighbours = new ArrayList<TileNeighbour>();

            int tileCountX = grid.getTileCountX();
            int tileCountY = grid.getTileCountY();

            if(coordY > 0) {
                neighbours.add(new TileNeighbour(common.Constants.Direction.NORTH, grid.getTile(coordX, coordY - 1)));
            }
            if(coordX < tileCountX - 1) {
                neighbours.add(new TileNeighbour(common.Constants.Direction.EAST, grid.getTile(coordX + 1, coordY)));
            }
            if(coordY < tileCountY - 1) {
                neighbours.add(new TileNeighbour(common.Constants.Direction.SOUTH, grid.getTile(coordX, coordY + 1)));
            }
            if(coordX > 0) {
                neighbours.add(new TileNeighbour(common.Constants.Direction.WEST, grid.getTile(coordX - 1, coordY)));
            }
        }

        return neighbours;
    }

    public StaticUnit getObject() {
        return object;
    }

    public Type getType() {
        return type;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * This method sets the object on this tile.
     * When the object differs from the current one, performRoadCheck() of the object
     * is called before it is stored on this tile.
     *
     * @param obj the object to place on this tile
     */
    public void placeObject(StaticUnit obj) {
        // The road check runs only when a different, non-null object arrives. Placing the same
        // object again still refreshes its z-index.
        if(this.object != obj && obj != null) {
            obj.performRoadCheck();
        }
        this.object = obj;
        this.object.setZindex();
    }

    public void removeObject() {
        object = null;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    @Override
    public String toString() {
        return "[" + coordX + "," + coordY + "]";
    }
}
