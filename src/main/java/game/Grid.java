/*
 * Holds the map as a 56 by 64 array of tiles indexed [x][y], plus one ExpansionBlock per entry of
 * ExpansionDefinition.unlocked, both in static fields that every instance shares. The constructor
 * only makes the empty array and the blocks, so addTiles must fill the array. After a purchase,
 * expand reads each tile's unlocked flag again from the definition of the 8 by 8 block it lies in.
 * Lookups find the tile under a point by scanning every tile, and bounds checks rely on each
 * block's unlocked flag.
 */
package game;

import common.Point;
import common.Polygon;

import definitions.ExpansionDefinition;

import engine.GameActivity;
import engine.IsometricShape;
import engine.Tile;

import java.util.ArrayList;

import objects.StaticUnit;

/**
 * Grid holds the game map.
 */
public class Grid extends IsometricShape implements interfaces.Grid {

    private static Tile[][] grid; // grid[x][y]
    private static ArrayList<ExpansionBlock> blocks;

    static {
        blocks = new ArrayList<ExpansionBlock>();
    }

    /**
     * Constructor
     * @param x Pixel location of the grid
     * @param y Pixel location of the grid
     */
    public Grid(int x, int y) {
        super(x - 3200, y, 56, 64);
        grid = new Tile[56][64];
        // Clearing first keeps blocks from an earlier Grid out of the list alongside the new ones.
        blocks.clear();

        for(int row = 0; row < ExpansionDefinition.unlocked.length; row++) {
            for(int column = 0; column < ExpansionDefinition.unlocked[row].length; column++) {
                ExpansionBlock block = new ExpansionBlock(column, row);
                blocks.add(block);
            }
        }
    }

    public static ExpansionBlock getBlock(int x, int y) {
        for(ExpansionBlock block : blocks) {
            if(block.getCoordX() == x && block.getCoordY() == y) {
                return block;
            }
        }
        return null;
    }

    /**
     * Matches division by 8 for non-negative input, so 17 gives 2; negative input gives 0.
     */
    private static int getBlockCoordinate(int coordinate) {
        int newCoord = 0;
        while(coordinate >= 8) {
            coordinate -= 8;
            newCoord++;
        }
        return newCoord;
    }

    public static ArrayList<ExpansionBlock> getBlocks() {
        return blocks;
    }

    /**
     * Counts only unlocked tiles and returns the percentage with no object, rounded down; at least
     * one tile must be unlocked, since totalSpace is the divisor.
     */
    public static int getPercentageFreeSpace() {
        int freeSpace = 0;
        int totalSpace = 0;
        for(int x = 0, xx = grid.length; x < xx; x++) {
            for(int y = 0, yy = grid[x].length; y < yy; y++) {
                if(grid[x][y] == null || !grid[x][y].isUnlocked()) {
                    continue;
                }
                totalSpace++;
                if(grid[x][y].getObject() == null) {
                    freeSpace++;
                }
            }
        }
        return freeSpace * 100 / totalSpace;
    }

    /**
     * Tile's constructor reads GameActivity.game.getGrid(), so the game must already hold a grid
     * when this runs.
     */
    public void addTiles() {
        for(int x = 0, xx = grid.length; x < xx; x++) {
            for(int y = 0, yy = grid[x].length; y < yy; y++) {
                grid[x][y] = new Tile(x, y);
                int blockX = getBlockCoordinate(x);
                int blockY = getBlockCoordinate(y);
                ExpansionDefinition expansionDefinition = new ExpansionDefinition(blockX, blockY);
                grid[x][y].setUnlocked(expansionDefinition.isAlreadyExecuted());
            }
        }
    }

    public boolean checkClick(int x, int y) {
        for(ExpansionBlock block : blocks) {
            if(block.checkClick(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flags again without creating new tiles, so objects already placed on tiles stay.
     */
    public void expand() {
        for(int x = 0, xx = grid.length; x < xx; x++) {
            for(int y = 0, yy = grid[x].length; y < yy; y++) {
                int blockX = getBlockCoordinate(x);
                int blockY = getBlockCoordinate(y);
                ExpansionDefinition expansionDefinition = new ExpansionDefinition(blockX, blockY);
                grid[x][y].setUnlocked(expansionDefinition.isAlreadyExecuted());
            }
        }
    }

    public StaticUnit getClickedObject(Point point) {
        Tile tile = inside(point);
        if(tile == null) {
            return null;
        }
        // A tile in a block that is not unlocked yields null even when an object is placed on it.
        if(isWithinBounds(tile.getCoordX(), tile.getCoordY())) {
            return tile.getObject();
        } else {
            return null;
        }
    }

    public int getHeight() {
        return 6000;
    }

    public Tile getTile(int x, int y) {
        if(x < 0 || x >= grid.length)
            return null;
        if(y < 0 || y >= grid[x].length)
            return null;
        return grid[x][y];
    }

    public int getTileCountX() {
        return grid.length;
    }

    public int getTileCountY() {
        return grid[0].length;
    }

    public ArrayList<Tile> getTiles() {
        ArrayList<Tile> list = new ArrayList<Tile>();
        for(int x = 0, xx = grid.length; x < xx; x++) {
            for(int y = 0, yy = grid[x].length; y < yy; y++) {
                list.add(grid[x][y]);
            }
        }
        return list;
    }

    public int getWidth() {
        return 12000;
    }

    /**
     * The cheap rectangle test runs before the exact shape test, and the first tile whose shape
     * contains the point is returned.
     */
    public Tile inside(Point p) {
        if(p == null) {
            return null;
        }
        for(int x = 0, xx = grid.length; x < xx; x++) {
            for(int y = 0, yy = grid[x].length; y < yy; y++) {
                Tile tile = grid[x][y];
                if(tile == null) {
                    continue;
                }
                if(p.x > tile.x && p.y > tile.y && p.x < (tile.x + Tile.WIDTH) && p.y < (tile.y + Tile.HEIGHT)) {
                    Polygon polygon = tile.getShape();
                    if(polygon != null && polygon.contains(p)) {
                        return tile;
                    }
                }
            }
        }
        return null;
    }

    public boolean isOccupied(int x, int y) {
        Tile tile = getTile(x, y);
        // Coordinates off the grid count as occupied, so callers never see them as free.
        return tile == null || tile.getObject() != null;
    }

    /**
     * The coordinates must be on the grid, since getTile returns null otherwise. Returns true when
     * the tile's corners touch or cross any edge of the background.
     */
    public boolean isUnavailable(int x, int y) {
        Tile tile = getTile(x, y);
        return (tile.getTopCorner().y <= 0 || tile.getBottomCorner().y >= GameActivity.getBackgroundTotalHeight() || tile.getLeftCorner().x <= 0 || tile.getRightCorner().x >= GameActivity.getBackgroundTotalWidth());
    }

    public boolean isWithinBounds(int x, int y) {
        // Negative x maps to block 0, and the range check then rejects it.
        ExpansionBlock block = getBlock(x / 8, y / 8);
        return block != null && block.isUnlocked() && (x >= 0 && x < 56 && y >= 0 && y < 64);
    }

    /**
     * The flag is not used, so this gives the same answer as the two-argument form.
     */
    public boolean isWithinBounds(int x, int y, boolean ignoreexpansions) {
        return isWithinBounds(x, y);
    }
}
