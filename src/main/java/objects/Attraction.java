/*
 * Models an attraction that yields tourist points each time its profit timer runs out, as long as
 * the player's tourist points are below the terminal's passenger capacity. update keeps the timer
 * running while the object is active and clears it during building or upgrading. On expiry, update
 * fills the pending points and shows the tourist icon. A tap while a profit icon shows calls
 * collectProfit. That adds the points scaled by the hit number, and only if some were accepted
 * does it restart the timer and save. The expiry timestamp goes out through getObjectProperties
 * and comes back through setProfitTimeStamp.
 */
package objects;

import com.sparklingsociety.ciabasis.R;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.IsometricGame;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.HUD;

import java.util.ArrayList;
import java.util.HashMap;

import managers.RewardManager;

public class Attraction extends GridObject {

    /**
     * Counts down to the next payout. It is null until the first active update, and it is set to
     * null again while building or upgrading.
     */
    protected Alert profitTimer;
    /**
     * Points granted per cycle, read from the definition; 0 leaves the summary empty in the normal
     * state.
     */
    private int profitPoints = 0;
    private long profitTime = 0;
    /**
     * Points waiting for a tap. They are filled from profitPoints on expiry and cleared only when
     * addTouristPoints accepts some.
     */
    private int pointsToCollect = 0;
    /**
     * Lets update save once, the first time a timer exists.
     */
    private boolean saveToDB = true;

    public Attraction(Integer id, String key, int state) {
        super(id, key, state);

        profitPoints = F.toInt(ObjectDefinition.getProperty(key, "profitPoints"), 0);
        // A nonzero profitTime property is kept unchanged, because integer division by 1 and the
        // ceiling do not alter it; otherwise the interval is 0.
        profitTime = F.toLong(ObjectDefinition.getProperty(key, "profitTime"), 0) != 0 ? (int) Math.ceil(F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 1) / 1) : 0;
    }

    private boolean isProfitIconVisible() {
        boolean visible = false;

        try {
            if (this.icon != null && this.icon.isVisible() && this.icon.getImagePath() != null) {
                // Any of the four profit images counts, compared ignoring case; an exception while
                // reading the icon counts as not visible.
                if (this.icon.getImagePath().equalsIgnoreCase("images/icon_cash.png") || this.icon.getImagePath().equalsIgnoreCase("images/icon_diamond.png") || this.icon.getImagePath().equalsIgnoreCase("images/icon_tourist.png") || this.icon.getImagePath().equalsIgnoreCase("images/icon_passengers.png")) {
                    visible = true;
                }
            }
        } catch (Exception e) {
        }

        return visible;
    }

    private boolean showDiamondIconForWatchingVideos() {
        // Matches only the cinema key, ignoring case; every other key gives false.
        if (getKey().equalsIgnoreCase("cinema")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean allowUpgrades() {
        return false;
    }

    @Override
    public boolean click() {
        // Outside the active state, or in destroy or relocate mode, the tap goes to the base handling. It
        // also does so when nothing is collected.
        if (getState() == STATE_ACTIVE && (IsometricGame.getMode() != IsometricGame.Mode.DESTROY && IsometricGame.getMode() != IsometricGame.Mode.RELOCATE)) {
            if (isProfitIconVisible() && collectProfit()) {
                return true;
            } else {
                return super.click();
            }
        } else {

            return super.click();
        }
    }

    public boolean collectProfit() {
        boolean collected = false;

        // Returns true whenever points are pending in the active state, even if none were added. In that
        // case the points stay pending, the timer is not restarted and the tap is still used up.
        if (this.pointsToCollect > 0) {
            if (getState() == STATE_ACTIVE) {

                float hitNum = GameState.getHitNum();

                // Asks for pending points times the hit number, truncated, so 30 at 1.5 asks for
                // 45. The returned count is what was actually added.
                long pointsAdded = GameState.addTouristPoints((int) (this.pointsToCollect * hitNum));


                // The message is shown only when points were added.
                if (pointsAdded > 0) HUD.addResInfo("自动收获了" + pointsToCollect + "游客", hitNum, 2);

                if (pointsAdded > 0) {
                    ArrayList<ProfitLabel> list = new ArrayList<ProfitLabel>();
                    list.add(new ProfitLabel(Image.fromCache("images/icon_tourist.png"), pointsToCollect, hitNum));

                    // Cleared only after the HUD message and the label have already taken the
                    // amount.
                    pointsToCollect = 0;


                    // The next cycle starts only after a successful add, so a refused add leaves
                    // the old, expired timer in place.
                    this.profitTimer = Alert.setRelativeExpirationSeconds(this.profitTime);

                    if (list.size() > 0) {
                        this.createLabels(list);
                        this.animateProfitLabels();
                    }

                    // The icon is hidden only on success; after a refused add the profit icon
                    // stays visible.
                    this.icon.setImagePath("images/icon_transparent.png");

                    Sfx.collect();
                    RewardManager.touristPointsCollected();


                    // Saving follows the timer restart, so the stored timestamp reflects the new
                    // cycle.
                    this.saveToDb();
                }
                collected = true;
            }
        }


        return collected;
    }

    public int getCurrentProfitPoints() {
        return pointsToCollect;
    }

    @Override
    public HashMap<String, String> getObjectProperties() {
        HashMap<String, String> properties = super.getObjectProperties();
        properties.put("profitTimeStamp", "" + getProfitExpirationTimeStamp());
        return properties;
    }

    public Long getProfitExpirationTimeStamp() {
        // Null with no timer, and while building or upgrading, where the summary shows construction or
        // upgrade time.
        return (this.profitTimer != null && getState() != STATE_UPGRADING && getState() != STATE_BUILDING) ? this.profitTimer.getExpirationTimeStamp() : null;
    }

    @Override
    public long getProfitTime() {
        // The interval in seconds fixed at construction.
        return profitTime;
    }

    @Override
    public Alert getProfitTimer() {
        return this.profitTimer;
    }

    @Override
    public String getSummary() {
        String summary = "";
        if (getState() == STATE_BUILDING) {
            summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
        } else if (getState() == STATE_UPGRADING) {
            summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, (getCurrentUpgradeLevel() + 1)) + "\n\n" + GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));

        } else if (getState() == STATE_DEMOLISHING) {
            summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));
        } else if (checkForRoad() && !hasRoad()) {
            summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
        } else {

            // With profitPoints at 0 no profit text is built, and the summary stays empty.
            if (profitPoints > 0) {
                // Once tourist points have reached terminal capacity, the summary reports the
                // terminal as full instead of a countdown, matching isProfitCollectable, which
                // refuses payouts then.
                if (GameState.getTouristPoints() >= Terminal.getMaxPassengers()) {

                    summary = GameActivity.instance.getResources().getString(R.string.profit) + ": " + F.numberFormat(profitPoints, false) + " " + GameActivity.instance.getResources().getString(R.string.tourist_points) + "\n\n" + GameActivity.instance.getResources().getString(R.string.terminal_is_full) + "!";

                } else {

                    summary = GameActivity.instance.getResources().getString(R.string.profit) + ": " + F.numberFormat(profitPoints, false) + " " + GameActivity.instance.getResources().getString(R.string.tourist_points) + "\n" + GameActivity.instance.getResources().getString(R.string.time_until_profit, timeUntilProfit());
                }
                System.out.println(" summary222222 = " + summary);
            }


            System.out.println(" summary33333 = " + summary);

        }
        return summary;
    }

    public boolean isProfitCollectable() {
        // Needs an expired timer and free terminal capacity; either missing gives false.
        return ((this.profitTimer != null && this.profitTimer.getTimeLeftSeconds() <= 0) && (GameState.getTouristPoints() < Terminal.getMaxPassengers()));
    }

    @Override
    public void removeFromDb() {
        GameActivity.dcm.removeObject(this);
    }

    public void setProfitTimeStamp(Long timeStamp) {
        // A null timestamp keeps the existing timer, and update creates one if none exists.
        if (timeStamp != null) {
            this.profitTimer = new Alert(timeStamp);
        }
    }

    @Override
    public void setProfitTimer(Alert profitTimer) {
        this.profitTimer = profitTimer;
    }

    public String timeUntilProfit() {
        // Without a timer, the full interval is shown.
        return F.timeFormat((this.profitTimer == null ? this.profitTime : this.profitTimer.getTimeLeftSeconds()));
    }

    @Override
    public void update(boolean forceUpdate) {
        if (Game.isLoadingCompleted() || forceUpdate) {
            // An active object with no timer starts a full cycle and is saved at once, so the
            // timestamp is stored.
            if (getState() == STATE_ACTIVE && this.profitTimer == null) {
                this.profitTimer = Alert.setRelativeExpirationSeconds(this.profitTime);


                this.saveToDb();
            } else if (getState() == STATE_UPGRADING || getState() == STATE_BUILDING) {
                this.profitTimer = null;
            }

            if (this.saveToDB && this.profitTimer != null) {
                this.saveToDb();

                this.saveToDB = false;
            }

            // The base update runs after the timer is settled; the checks below read the state it
            // leaves.
            super.update(forceUpdate);
            if (getState() == STATE_ACTIVE) {
                // A demolition mark, or a required road that is missing, blocks payouts and leaves
                // the icon untouched.
                if (!this.isMarkedForDemolishing() && (!checkForRoad() || hasRoad())) {
                    // False when the terminal is full, even after expiry, so the icon is hidden
                    // and nothing is filled until capacity frees up.
                    if (isProfitCollectable()) {
                        // Filled only when empty, so repeated updates after expiry never stack
                        // more than one cycle's points.
                        if (this.pointsToCollect == 0) {
                            this.pointsToCollect = this.profitPoints;
                        }

                        if (this.profitTimer == null) {
                            this.profitTimer = Alert.setRelativeExpirationSeconds(this.profitTime);
                        }

                        if (pointsToCollect > 0) {
                            this.icon.setImagePath("images/icon_tourist.png");
                        } else if ((this.profitTimer == null || this.profitTimer.getTimeLeftSeconds() >= 0) && isProfitIconVisible()) {
                            this.icon.setImagePath("images/icon_transparent.png");
                        }
                    } else {

                        // Covers both an unexpired timer and a full terminal: the icon stays
                        // transparent.
                        this.icon.setImagePath("images/icon_transparent.png");
                    }
                }
            }
        }
    }
}
