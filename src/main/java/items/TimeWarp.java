package items;

import common.F;

import engine.GameActivity;

import java.util.ArrayList;

import objects.StaticUnit;

public class TimeWarp extends Item {

    private static final String LENGTH_SECONDS = "LENGTH_SECONDS";

    public TimeWarp(Integer id, String params) {
        super(id, TimeWarp.class.getSimpleName(), params);
    }

    /**
     * Stores the length as LENGTH_SECONDS with id 0, so the item stays unsaved until
     * storeInInventory runs.
     */
    public static TimeWarp get(int seconds) {
        return new TimeWarp(0, LENGTH_SECONDS + "=" + seconds);
    }

    /**
     * Parsed through F.toLong with a fallback of 0.
     */
    public long getLengthInSeconds() {
        return F.toLong(getParameter(LENGTH_SECONDS), 0);
    }

    /**
     * Advances each unit in the game by the stored seconds, then removes this item from storage.
     */
    public void use() {
        long seconds = getLengthInSeconds();
        // Tracks ids already warped, so a unit that appears twice in getUnits is advanced only
        // once.
        ArrayList<Integer> progressedIds = new ArrayList<>();
        for (StaticUnit unit : GameActivity.game.getUnits()) {
            if (unit != null) {
                Integer id = unit.getId();
                // units without an id are identified by their grid position
                if (id == null) {
                    // Example: grid (3, 7) gives -30008, below every real id. Keys stay distinct
                    // only while gridY is below 10000.
                    id = -1 - ((unit.getGridX() * 10000) + unit.getGridY());
                }
                if (!progressedIds.contains(id)) {
                    unit.warpSeconds(seconds);
                    progressedIds.add(id);
                }
            }
        }
        progressedIds.clear();
        // Runs only after every unit has been processed, so the item is consumed once per use.
        delete();
    }

}
