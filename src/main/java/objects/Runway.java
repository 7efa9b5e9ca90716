/*
 * A runway grid object that reads its level from its key and hands clicks to the airplane parked
 * on it. A runway is occupied when some airplane in GameState reports it as its runway, and
 * getAirplane finds that plane by identity. The static isFree and getFree scan all units for
 * active, empty runways. getFree also requires a minimum level and returns the lowest-level match,
 * and getFree(Airplane) takes that minimum from the plane.
 */
package objects;

import common.F;

import engine.IsometricGame;

import game.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vehicles.Airplane;

public class Runway extends GridObject {
    public static final String KEY = "runway";

    public static String getConstructionDetails() {
        return null;
    }

    private int level = 1;

    public Runway(Integer id, String key, int state) {
        super(id, key, state);

        // KEY is stripped from the key, so "runway2" leaves "2". The level stays 1
        // unless the call below says otherwise.
        String alt = key.replace(KEY, "");
        level = F.toInt(alt, 1);
    }

    public void mirror() {
        // Prevent mirroring. This does nothing.
    }

    public boolean allowUpgrades() {
        return false;
    }

    public int getLevel() {
        return level;
    }

    public boolean isEmpty() {
        return getAirplane() == null;
    }

    public Airplane getAirplane() {
        Airplane result = null;

        for (Airplane plane : GameState.getAirplanes()) {
            // The runway is compared by identity, and the first plane in the list that points at
            // it wins.
            if (plane.getRunway() == this) {
                result = plane;
                break;
            }
        }

        return result;
    }

    public boolean clickIsRun() {
        Airplane plane = getAirplane();

        // An empty runway reports false.
        return plane != null ? plane.isTakeOff() : false;
    }

    public boolean click() {
        boolean result = false;

        Airplane plane = getAirplane();

        // A parked plane gets the click unless the player is in destroy or relocate mode.
        if (plane != null && plane.isOnRunway()
                && IsometricGame.getMode() != IsometricGame.Mode.DESTROY
                && IsometricGame.getMode() != IsometricGame.Mode.RELOCATE) {
            result = plane.click();
        } else if (plane == null
                    && (getState() != STATE_ACTIVE
                        || IsometricGame.getMode() == IsometricGame.Mode.DESTROY
                        || IsometricGame.getMode() == IsometricGame.Mode.RELOCATE)) {
            result = super.click();
        }

        return result;
    }

    /**
     * Level is ignored here, so this can be true while getFree with a higher minimum finds
     * nothing.
     */
    public static boolean isFree() {
        boolean result = false;

        ArrayList<StaticUnit> units = GameState.getUnits();

        for (StaticUnit unit : units) {
            // Only active runways with no plane assigned count as free.
            if (unit instanceof Runway
                    && unit.getState() == STATE_ACTIVE) {
                Runway r = (Runway) unit;
                if (r.isEmpty()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public static Runway getFree(int minLevel) {
        Runway result = null;

        Comparator<Runway> comparator = new Comparator<Runway>() {
            public int compare(Runway r1, Runway r2) {
                int result = 0;
                if (r1.getLevel() < r2.getLevel()) {
                    result = -1;
                } else if (r1.getLevel() == r2.getLevel()) {
                    result = 0;
                } else {
                    result = 1;
                }
                return result;
            }
        };

        ArrayList<Runway> array = new ArrayList<Runway>();

        ArrayList<StaticUnit> units = GameState.getUnits();

        for (StaticUnit unit : units) {
            if (unit instanceof Runway
                    && unit.getState() == STATE_ACTIVE) {
                Runway r = (Runway) unit;
                if (r.isEmpty() && r.getLevel() >= minLevel) {
                    array.add(r);
                }
            }
        }

        if (array.size() == 0) {
            // No suitable runway
        } else {
            // Prefer the lowest level runway that fits
            Collections.sort(array, comparator);
            result = array.get(0);
        }

        return result;
    }

    public static Runway getFree(Airplane plane) {
        // The plane supplies the minimum runway level it needs.
        return getFree(plane.getMinimumRunwayLevel());
    }
}
