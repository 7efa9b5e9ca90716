/*
 * Represents one buyable block of 8 by 8 map tiles, with a buy sign drawn over it. Block state
 * lives in ExpansionDefinition records keyed by block coordinates. This class reads them to decide
 * whether the sign shows, to price the block in cash and diamonds by the number of expansions made
 * so far, and to unlock it. Unlocking executes the definition, refreshes the tile flags through
 * the grid and checks every block's sign again, since a new unlock can make its neighbours
 * buyable.
 */
package game;

import definitions.ExpansionDefinition;

import drawables.Image;

import engine.IsometricShape;

import gui.BuyLand;

import managers.ApiManager;

import objects.SpriteHolder;

public class ExpansionBlock extends IsometricShape {

    public static final int WIDTH = 800, HEIGHT = 400;
    public static final int TILES_X = 8, TILES_Y = 8;

    private int coordX, coordY;
    private SpriteHolder sign;
    private boolean unlocked;

    /**
     * X block, not tile.
     * Top-block would be coordinate (0,0)
     */
    protected ExpansionBlock(int coordX, int coordY) {
        // Block (0,0) is the top of the diamond; each step in x moves half a block down-right and
        // each step in y half a block down-left, plus fixed pixel offsets.
        super(
                // Mark grid expansion areas
                (coordX - coordY) * WIDTH /2 + 1920 - (WIDTH / 2),
                (coordX + coordY) * HEIGHT/2 + 130,
                TILES_X,
                TILES_Y
        );

        this.coordX = coordX;
        this.coordY = coordY;

        sign = new SpriteHolder();
        // A block with any invalid tile gets buy_land.png, and a full block gets buy_land_8x8.png.
        if(getNumberOfInvalidTiles() > 0) {
            sign.setSprite(Image.fromCache("images/buy_land.png"));
        }else{
            sign.setSprite(Image.fromCache("images/buy_land_8x8.png"));
        }
        // Centres the sign across the block and puts its bottom edge on the block's vertical
        // midpoint.
        sign.setLocation(
                getLeftCorner().x + (ExpansionBlock.WIDTH - sign.getWidth()) / 2,
                getTopCorner().y + (ExpansionBlock.HEIGHT / 2) - sign.getHeight()
        );
        sign.setVisible(isAvailableToUnlock());

        ExpansionDefinition expansionDefinition = new ExpansionDefinition(coordX, coordY);
        unlocked = expansionDefinition.isAlreadyExecuted();
    }

    /**
     * Counts tiles marked -1 in Game.GRID_TILETYPES inside this block's 8 by 8 range, so the
     * result runs from 0 to 64; the table is indexed [y][x].
     */
    private int getNumberOfInvalidTiles() {
        int invalidTiles = 0;
        for(int x = (coordX * ExpansionBlock.TILES_X); x < ((coordX + 1) * ExpansionBlock.TILES_X); x++) {
            for(int y = (coordY * ExpansionBlock.TILES_Y); y < ((coordY + 1) * ExpansionBlock.TILES_Y); y++) {
                if(Game.GRID_TILETYPES[y][x] == -1) {
                    invalidTiles++;
                }
            }
        }
        return invalidTiles;
    }

    /**
     * Only a visible sign takes clicks; a hit opens BuyLand for this block and returns true, so
     * the caller stops checking other blocks.
     */
    public boolean checkClick(int x, int y) {
        if(sign.isVisible() && sign.getNonScaledBounds().contains(x, y)) {
            BuyLand.open(this);
            return true;
        }
        return false;
    }

    public int getCoordX() {
        return coordX;
    }

    public int getCoordY() {
        return coordY;
    }

    public int getCostCash() {
        final int[] COSTS = new int[] {
                50000,
                100000,
                500000,
                1000000,
                2000000,
                3000000,
                4000000,
                5000000,
                6000000,
                7000000,
                8000000,
                9000000,
                10000000,
                12000000,
                14000000,
                16000000,
                18000000,
                20000000,
                22000000,
                24000000,
                26000000,
                28000000,
                30000000,
                33000000,
                36000000,
                39000000,
                42000000,
                45000000,
                48000000,
                54000000,
                60000000,
                60000000,
                60000000
        };
        // The price step depends on how many expansions have been executed, not on which block
        // this is, and once that count reaches the table length the block costs nothing. Example:
        // with two expansions done the price is 500000, or 250000 during a sale.
        if(ExpansionDefinition.expansionsExecuted() >= COSTS.length) {
            return 0;
        }
        int cost = COSTS[ExpansionDefinition.expansionsExecuted()];

        int invalidTiles = getNumberOfInvalidTiles();
        if(invalidTiles > 0) {
            // The cost scales by the valid tile count over 64, rounded down to whole percent. With
            // 16 invalid tiles: 48 * 100 / 64 = 75, so 100000 becomes 75000.
            int validTiles = 64 - invalidTiles;
            cost = cost * ((validTiles * 100) / 64) / 100;
        }

        if(ApiManager.isExpansionSale()) {
            cost = cost / 2;
        }

        return cost;
    }

    public int getCostDiamonds() {
        final int[] COSTS = new int[] {
                50,
                100,
                150,
                200,
                250,
                300,
                350,
                400,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500
        };
        if(ExpansionDefinition.expansionsExecuted() >= COSTS.length) {
            return 0;
        }
        // Example: with one expansion done the price is 100; 16 invalid tiles give 100 * 75 / 100
        // = 75, and a sale makes that 37 by integer division.
        int diamonds = COSTS[ExpansionDefinition.expansionsExecuted()];

        int invalidTiles = getNumberOfInvalidTiles();
        if(invalidTiles > 0) {
            int validTiles = 64 - invalidTiles;
            diamonds = diamonds * ((validTiles * 100) / 64) / 100;
        }

        if(ApiManager.isExpansionSale()) {
            diamonds = diamonds / 2;
        }

        return diamonds;
    }

    public boolean isAvailableToUnlock() {
        ExpansionDefinition expansionDefinition = new ExpansionDefinition(coordX, coordY);
        // Needs the block not yet bought, at least 16 valid tiles, and at least one block directly
        // next to it already bought; the neighbour checks stop at x 6 and y 7.
        return !expansionDefinition.isAlreadyExecuted() && getNumberOfInvalidTiles() <= 48
                && (
                    (coordX > 0					&& new ExpansionDefinition(coordX - 1, coordY).isAlreadyExecuted())		||
                    (coordX < 7 - 1				&& new ExpansionDefinition(coordX + 1, coordY).isAlreadyExecuted())	||
                    (coordY > 0					&&  new ExpansionDefinition(coordX, coordY - 1).isAlreadyExecuted())	||
                    (coordY < 8 - 1				&& new ExpansionDefinition(coordX, coordY + 1).isAlreadyExecuted())
                );
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean unlock() {
        if(isAvailableToUnlock()) {
            ExpansionDefinition expansionDefinition = new ExpansionDefinition(coordX, coordY);
            // The grid refresh, the unlocked flag and the sign updates all run whatever execute
            // returns, and only the return value reports it.
            boolean success = expansionDefinition.execute();
            Game.grid.expand();
            unlocked = true;
            sign.setVisible(false);

            // A new unlock can make adjacent blocks buyable, so the visibility of every sign is
            // worked out again.
            for(ExpansionBlock block : Grid.getBlocks()) {
                block.sign.setVisible(block.isAvailableToUnlock());
            }

            return success;
        }
        return false;
    }
}
