/*
 * Models a building that pays out a fixed cash amount each time its profit timer runs out and the
 * player taps it. update starts the timer once the object is active and clears it while building
 * or upgrading. When the timer expires, update copies the configured cash into a pending amount
 * and shows the cash icon. click hands a tap to collectProfit only while that icon shows.
 * Collecting credits the cash scaled by the game's hit number, restarts the timer and saves. The
 * timer's expiry timestamp leaves through getObjectProperties and comes back through
 * setProfitTimeStamp.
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

public class Accomodation extends GridObject {

    /**
     * Counts down to the next payout. It is null until the object first updates as active, and it
     * is set to null again while building or upgrading.
     */
    protected Alert profitTimer;
    /**
     * Cash waiting for a tap. update sets it from profitCash when the timer has expired, and
     * collectProfit resets it to 0.
     */
    private int cashToCollect = 0;
    private int profitCash = 0;
    private int profitTime = 0;
    /**
     * Makes update save once, the first time a timer exists, and then stays false for the life of
     * the object.
     */
    private boolean saveToDB = true;
    /**
     * Cleared for the duration of collectProfit, so a second call made while one is running
     * collects nothing.
     */
    private boolean enableCollecting = true;

    public Accomodation(Integer id, String key, int state) {
        super(id, key, state);

        profitCash = F.toInt(ObjectDefinition.getProperty(key, "profitCash"), 0);
        // A nonzero profitTime property is kept unchanged, because dividing an int by 1 and taking
        // the ceiling leave it as it is; otherwise the interval is 0 seconds.
        profitTime = (F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 0) != 0) ? (int) Math.ceil(F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 1) / 1) : 0;
    }

    private boolean isProfitIconVisible() {
        boolean visible = false;

        try {
            // True only when the icon is visible and shows the cash image, compared ignoring case;
            // any exception while reading the icon counts as not visible.
            if (this.icon != null && this.icon.isVisible() && this.icon.getImagePath() != null) {
                if (this.icon.getImagePath().equalsIgnoreCase("images/icon_cash.png")) {
                    visible = true;
                }
            }
        } catch (Exception e) {
        }

        return visible;
    }

    @Override
    public boolean allowUpgrades() {
        return false;
    }

    @Override
    public boolean click() {
        // Outside the active state, or in destroy or relocate mode, the tap always goes to the base
        // handling. If collecting fails, the tap also falls through to it.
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
        boolean collected = true;


        // Needs pending cash, the active state and no collection already running. Otherwise
        // nothing changes and false is returned, so click falls back to the base handling.
        if (enableCollecting && cashToCollect > 0 && getState() == STATE_ACTIVE) {
            enableCollecting = false;

            float hitNum = GameState.getHitNum();

            // The credited amount is scaled by the hit number and truncated: 100 pending at 1.5
            // gives 150, and 7 pending at 1.5 gives 10, not 10.5.
            int cashGain = (int) (cashToCollect * hitNum);

            ArrayList<ProfitLabel> list = new ArrayList<ProfitLabel>();
            if (this.cashToCollect > 0) {
                list.add(new ProfitLabel(Image.fromCache("images/icon_cash.png"), this.cashToCollect, hitNum));
            }


            if (list.size() > 0) {
                this.createLabels(list);
                this.animateProfitLabels();
            }

            // Restarting the timer here starts the next cycle. update does not restart an expired
            // timer, so no more than one payout is ever pending.
            this.profitTimer = Alert.setRelativeExpirationSeconds(this.profitTime);
            this.icon.setImagePath("images/icon_transparent.png");

            Sfx.collect();
            RewardManager.cashCollected();
            GameState.addCash(cashGain, true);

            HUD.addResInfo("自动收获了" + cashToCollect + "现金", hitNum, 0);

            enableCollecting = true;
            // Zeroed at the end so the next expiry refills it from profitCash instead of keeping
            // this amount.
            this.cashToCollect = 0;


            this.saveToDb();
        } else {
            collected = false;
        }

        return collected;
    }

    @Override
    public HashMap<String, String> getObjectProperties() {
        HashMap<String, String> properties = super.getObjectProperties();
        // A missing timestamp is written as the text "null" by the string concatenation.
        properties.put("profitTimeStamp", "" + getProfitExpirationTimeStamp());
        return properties;
    }

    public Long getProfitExpirationTimeStamp() {
        // Null with no timer, and while building or upgrading, where the summary shows construction or
        // upgrade time.
        return (this.profitTimer != null && getState() != STATE_UPGRADING && getState() != STATE_BUILDING) ? this.profitTimer.getExpirationTimeStamp() : null;
    }

    @Override
    public Alert getProfitTimer() {
        return this.profitTimer;
    }

    @Override
    public String getSummary() {
        String summary;
        // States are checked in order: building, upgrading, demolishing, missing road, and only
        // then the profit line.
        if (getState() == STATE_BUILDING) {
            summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
        } else if (getState() == STATE_UPGRADING) {
            // Shows the target level, one above the current level, followed by the upgrade time
            // left.
            summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, (getCurrentUpgradeLevel() + 1)) + "\n\n" + GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));

        } else if (getState() == STATE_DEMOLISHING) {
            summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));
        } else if (checkForRoad() && !hasRoad()) {
            summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
        } else {
            String cashText = F.numberFormat(profitCash, false) + " " + GameActivity.instance.getResources().getString(R.string.cash);

            summary = GameActivity.instance.getResources().getString(R.string.profit) + ": " + cashText + "\n" + GameActivity.instance.getResources().getString(R.string.time_until_profit, timeUntilProfit());


        }
        return summary;
    }

    public boolean isProfitCollectable() {
        // True once the timer has reached zero or below; false while no timer exists.
        return (this.profitTimer != null && this.profitTimer.getTimeLeftSeconds() <= 0);
    }

    @Override
    public void removeFromDb() {
        GameActivity.dcm.removeObject(this);
    }

    public void setProfitTimeStamp(Long timeStamp) {
        // A null timestamp leaves the current timer untouched, so update creates a fresh one if
        // none exists.
        if (timeStamp != null) {
            this.profitTimer = new Alert(timeStamp);
        }
    }

    @Override
    public void setProfitTimer(Alert profitTimer) {
        this.profitTimer = profitTimer;
    }

    public String timeUntilProfit() {
        // Without a timer, the full interval is shown, as if a cycle had just started.
        return F.timeFormat((this.profitTimer == null ? this.profitTime : this.profitTimer.getTimeLeftSeconds()));
    }

    @Override
    public void update(boolean forceUpdate) {
        if (Game.isLoadingCompleted() || forceUpdate) {
            // An active object with no timer starts a full cycle and is saved right away, so the
            // new timestamp is stored.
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

            // The base update runs after the timer is settled; the icon choices below read the
            // state it leaves.
            super.update(forceUpdate);
            if (getState() == STATE_ACTIVE) {
                // A demolition mark, or a required road that is missing, stops payouts and leaves
                // the icon as it was.
                if (!this.isMarkedForDemolishing() && (!checkForRoad() || hasRoad())) {
                    if (isProfitCollectable()) {
                        // Filled only when empty, so repeated updates after expiry keep a single
                        // payout rather than adding to it.
                        if (this.cashToCollect == 0) {
                            this.cashToCollect = this.profitCash;
                        }
                        if (this.profitTimer == null) {
                            this.profitTimer = Alert.setRelativeExpirationSeconds(this.profitTime);
                        }

                        if (cashToCollect > 0) {
                            this.icon.setImagePath("images/icon_cash.png");
                        } else if ((this.profitTimer == null || this.profitTimer.getTimeLeftSeconds() >= 0) && isProfitIconVisible()) {
                            this.icon.setImagePath("images/icon_transparent.png");
                        }
                    } else {
                        // Before expiry the icon stays transparent.
                        this.icon.setImagePath("images/icon_transparent.png");
                    }
                }
            }


        }
    }
}
