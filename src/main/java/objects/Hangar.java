/*
 * Models an airplane hangar whose level comes from its key and which stores at most one
 * player-owned airplane. The static getFree methods scan GameState units for an empty hangar,
 * trying levels in ascending order from a starting level. Occupancy is resolved lazily in
 * getAirplane through the DataManager hangar-to-airplane mapping and cached, and isEmpty,
 * demolition marking and the door and attention visuals in update all depend on it.
 */
package objects;

import common.F;

import engine.GameActivity;
import engine.IsometricGame;

import game.GameState;

import managers.DataManager;

import vehicles.OwnAirplane;

public class Hangar extends GridObject {

	public static final String KEY = "hangar";

	private OwnAirplane airplane;
	private int level = 1;

	/*
	 * ============================================================================
	 * Public methods
	 * ============================================================================
	 */
	public Hangar(Integer id, String key, int state) {
		super(id, key, state);

		this.setDoorsClosed();
		// The level is the key with "hangar" removed, so "hangar3" gives 3; a key F.toInt cannot
		// parse falls back to 1.
		this.level = F.toInt(this.key.replace(KEY, ""), 1);
	}

	public static String getConstructionDetails() {
		return null;
	}
	
	/**
	 * Levels 0 to 9 are tried in order, so the lowest-level empty hangar is returned, or null when
	 * none is empty.
	 */
	public static Hangar getFree() {
		Hangar hangar = null;
		for (int i=0; i<10; i++) {						
			hangar = getFree(i);
			if (hangar != null) break;
		}
		return hangar;
	}

	public static Hangar getFree(int level) {
		Hangar hangar = null;
		// Every unit whose key starts with "hangar" is cast to Hangar, so such keys must only be
		// used for Hangar objects.
		for (StaticUnit unit : GameState.getUnits()) {
			if (unit.getKey().startsWith(KEY)
					&& ((Hangar) unit).isEmpty()
					&& ((Hangar) unit).getLevel() == level) {
				hangar = (Hangar) unit;
				break;
			}
		}
		return hangar;		
	}

	public static Hangar getFree(OwnAirplane a) {
		// First free hangar whose level is at least the plane's minimum runway level
		Hangar hangar = null;
		// Levels below the plane's minimum runway level are skipped, so a plane is never placed in
		// a smaller hangar.
		for (int i=a.getMinimumRunwayLevel(); i<10; i++) {						
			hangar = getFree(i);
			if (hangar != null) break;
		}
		return hangar;		
	}

	@Override
	public boolean allowUpgrades() {
		return false;
	}

	/**
	 * Outside destroy and relocate modes an active hangar opens its own screen; other cases fall
	 * back to GridObject's mode handling.
	 */
	public boolean click() {
		if (super.getState() == STATE_ACTIVE
				&& IsometricGame.getMode() != IsometricGame.Mode.DESTROY
				&& IsometricGame.getMode() != IsometricGame.Mode.RELOCATE) {
			gui.Hangar.open(this);
			return true;
		} else {
			return super.click();
		}
	}

	/**
	 * A cached airplane is returned directly; removeAirplane clears the cache so the next call
	 * asks DataManager again.
	 */
	public OwnAirplane getAirplane() {
		if (this.airplane != null) {
			return this.airplane;
		} else {
			Integer airplaneId = ((DataManager) GameActivity.dcm).getAirplaneIdByHangar(this);

			if (airplaneId != null) {

				// The airplane id is matched against the owned airplanes; if none matches, the
				// cache stays null and the hangar reads as empty.
				for (OwnAirplane a : GameState.getOwnAirplanes()) {
					if (a.getId().intValue() == airplaneId.intValue()) {
						this.airplane = a;
					}
				}
				return this.airplane;
			} else {
				this.airplane = null;
				return null;
			}
		}
	}

	public int getLevel() {
		return this.level;
	}

	public boolean isEmpty() {
		return this.getAirplane() == null;
	}

	public void removeAirplane() {
		this.airplane = null;
	}

	public void setDoorsClosed() {
		setImageIndex(0);
	}

	public void setDoorsOpen() {
		setImageIndex(1);
	}

	/**
	 * Marking and unmarking are both ignored while an airplane occupies the hangar.
	 */
	@Override
	public void setMarkForDemolishing(boolean mark) {
		if (this.isEmpty()) {
			super.setMarkForDemolishing(mark);
		}
	}

	@Override
	public void update(boolean forceFull) {
		super.update(forceFull);

		// An active, empty hangar is shown with closed doors and the attention icon on every
		// update.
		if (getState() == STATE_ACTIVE && this.getAirplane() == null) {
			this.setDoorsClosed();
			icon.setImagePath("images/icon_attention.png");

		}
	}
}
