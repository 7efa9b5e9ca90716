/*
 * Models a player-owned airplane that cycles through hangar, runway loading, takeoff, flight,
 * landing, profit collection and repair. The constructor restores counters, destination and timers
 * from a saved property map, registers the plane with GameState, then derives its state.
 * checkState and onSceneUpdate keep the state in step with the timers and the on-screen movement,
 * while click, setDestination, takeOff and putInHangar drive the transitions and save after each
 * change. The hangar is resolved lazily from hangarId, and saves are skipped until
 * Game.isLoadingCompleted() is true.
 */
package vehicles;

import android.graphics.Bitmap;

import com.sparklingsociety.ciabasis.R;

import common.Alert;
import common.F;
import common.Point;

import data.DataCollection;

import definitions.ObjectDefinition;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.ErrorMessage;

import java.util.ArrayList;
import java.util.HashMap;

import managers.DataManager;
import managers.ObjectManager;
import managers.RewardManager;
import managers.SoundManager;

import objects.Destination;
import objects.DestinationForCargo;
import objects.DestinationForPassengers;
import objects.Hangar;
import objects.MoveModifier;
import objects.RepairFacility;
import objects.StaticUnit;

public class OwnAirplane extends Airplane {
	
	/**
	 * Database record id; null or 0 means not yet saved, and saveToDb then takes a new id from
	 * DataManager.planes.
	 */
	private Integer id;
	/**
	 * hangarId is the persisted link, while hangar caches the resolved object; setHangar resets
	 * the cache so getHangar looks it up again.
	 */
	private Integer hangarId;
	private Hangar hangar;
	
	private int flightCounter;
	private int repairCounter;
	private int totalFlightMinutes;

	/**
	 * Grows by the rounded-up flight minutes at each takeOff; once it reaches repairAfterMinutes,
	 * checkState marks the plane BROKEN, and it returns to 0 when a repair timer expires.
	 */
	private int flightMinutesSinceLastRepair;
	private int repairAfterMinutes;
	/**
	 * A non-null, unexpired repairTimer is what makes checkState report REPAIRING.
	 */
	private Alert repairTimer;
	
	/**
	 * Set and reset to 0 within a single click, so outside click they stay 0.
	 */
	private int cashToCollect = 0; 
	private int xpToCollect = 0;
	private boolean isCollecting = false;
	
	public OwnAirplane(Integer id, String key, HashMap<String, String> properties) {
		
		super(key);
		
		this.id = id;

		// Stays null when the property is missing; loadFromDb never builds a plane from such a
		// record.
		hangarId = F.toInt(properties.get("hangarId"), null);
		flightCounter = F.toInt(properties.get("flightCounter"), 0);
		repairCounter = F.toInt(properties.get("repairCounter"), 0);
		totalFlightMinutes = F.toInt(properties.get("totalFlightMinutes"), 0);
		flightMinutesSinceLastRepair = F.toInt(properties.get("flightMinutesSinceLastRepair"), 0);
		
		// Falls back to 86400 flight minutes when the definition has no value.
		repairAfterMinutes = F.toInt(ObjectDefinition.getProperty(getKey(), "repairAfterMinutes"), 86400);
		
		// Cargo keys are tested first and any other non-empty key is tried as a passenger
		// destination; an invalid one leaves destination null, so the plane restores as grounded.
		if (properties.get("destination") != null && !properties.get("destination").equals("")) {
			
			if (DestinationForCargo.isValidCargoDestination(properties.get("destination"))) {
				  DestinationForCargo dfc = DestinationForCargo.get(properties.get("destination"));
				  if (dfc != null && dfc.isValid()) {
					  destination = dfc;
				  }
				  
			} else {
				DestinationForPassengers dfp = new DestinationForPassengers(properties.get("destination"));
				if (dfp != null && dfp.isValid()) {
					destination = dfp;
				}
			}
		}
		GameState.addAirplane(this);
		long repairTimeStamp = F.toLong(properties.get("repairTimeStamp"), 0);	
		long arrivalTimeStamp = F.toLong(properties.get("arrivalTimeStamp"), 0);
		
		// An active repair takes precedence over any flight data; a repair timestamp already in
		// the past clamps to 0 seconds and counts as a finished repair, so wear is cleared.
		if (repairTimeStamp > 0) { 
			long secondsLeft = Math.max(0, F.getSecondsDiff(F.getYYYYMMDDHHSS(), repairTimeStamp));
			if (secondsLeft > 0) {
				repairTimer = Alert.setRelativeExpirationSeconds(secondsLeft); // keeps repairing counter
			
			} else {
				flightMinutesSinceLastRepair = 0;
			}
		} else if (destination != null && arrivalTimeStamp > 0) { // we left to destination
			// An overdue arrival gets a 5-second timer instead of an expired one, so the plane
			// still passes through startLanding in checkState.
			long secondsLeft = Math.max(0, F.getSecondsDiff(F.getYYYYMMDDHHSS(), arrivalTimeStamp));
			if (secondsLeft > 0) {
				arrivalTimer = Alert.setRelativeExpirationSeconds(secondsLeft);
			} else {
				arrivalTimer = Alert.setRelativeExpirationSeconds(5);
			}
			state = State.IN_AIR;
			
		} else if (destination != null && arrivalTimeStamp == 0) { // we were on runway out
			state = State.ON_RUNWAY_OUT;
			startLoading();
		}
		
		// Writes back the normalised properties; during the initial load saveToDb does nothing
		// because loading is not complete.
		saveToDb();
		checkState();
	}
	
	/**
	 * 100 per started minute of remaining flight, at least 100; 61 s left gives ceil(61/60)=2, so
	 * 200. Returns 0 without a running arrival timer.
	 */
	private int finishFlightCost() {
		int diamonds = 0;
		if (destination != null && arrivalTimer != null && arrivalTimer.getTimeLeftSeconds() > 0) {
			diamonds = Math.max(1, (int)Math.ceil(arrivalTimer.getTimeLeftSeconds() / 60.0)) * 100;
		}
		return diamonds;
	}
	/**
	 * Base time defaults to 14400 s (4 h) and is cut by the facility discount with integer
	 * division; 14400 at 25% gives 10800.
	 */
	public static int getRepairTimeSeconds(String key) {
		int seconds = F.toInt(ObjectDefinition.getProperty(key, "repairTime"), 4 * 60 * 60);
		return seconds * (100 - RepairFacility.getRepairDiscountPercentage()) / 100;
	}
	/**
	 * Only records with a parseable hangarId become airplanes; the constructor registers itself
	 * with GameState, so the new object is not lost.
	 */
	public static void loadFromDb(DataCollection.Record record) {
	
		Integer id = F.toInt(record.getId(), null);
		
		if (F.toInt(record.getValue("hangarId"), null) != null) {
			new OwnAirplane(id, record.getValue("key"), record.getData());
		}
	}
	@Override
	public void checkState() {
		// With no runway, destination, arrival or loading timer the plane is on the ground; an
		// unexpired repair wins, then the wear threshold decides between BROKEN and IN_HANGAR.
		if (runway == null && destination == null && arrivalTimer == null && loadingTimer == null) { // !IN_AIR
			if (repairTimer == null || repairTimer.isExpired()) {							
				if (flightMinutesSinceLastRepair >= repairAfterMinutes) {
					state = State.BROKEN;
				} else {
					state = State.IN_HANGAR;
				}
			} else {
				state = State.REPAIRING;
			}
		} else if (state == State.TAKING_OFF && moveModifier != null && moveModifier.isFinished() && (moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished())) {
			state = State.IN_AIR; // save to db not needed, already saved in takeOff()
			
		} else if (state == State.LOADING && loadingTimer != null && loadingTimer.isExpired()) {
			state = State.ON_RUNWAY_OUT;
			Sfx.readyForTakeoff();
			
		} else if (state == State.REPAIRING && repairTimer != null && repairTimer.isExpired()) {
			repairTimer = null;
			flightMinutesSinceLastRepair = 0;
			saveToDb(); // reset repairTimeStamp
			
		} else if (destination != null && destination.isValid()) {
			
			// On the first pass after arrival no animation exists, so startLanding creates one;
			// later passes switch to ON_RUNWAY_IN once that landing animation has ended.
			if (arrivalTimer != null && arrivalTimer.isExpired()) { // if (arrived)
				
				if (moveModifier == null) { // if (not moving on screen)
					startLanding();
					
				} else if (moveModifier.isFinished() && (moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished())) { // if (arrived)
					if (state != State.ON_RUNWAY_IN) {
						state = State.ON_RUNWAY_IN; // save to db not needed, already saved in startLanding()
					}
				}
			} else if (arrivalTimer != null && !arrivalTimer.isExpired()) {
				
				// Still en route with no animation running, so the plane is simply flying.
				if ((moveModifier == null || moveModifier.isFinished()) && (moveModifier == null || moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished())) {
					state = State.IN_AIR; // save to db not needed, already saved in takeOff()
				}
			}
		}
	}
	@Override
	public boolean click() {
		
		// Returns true whenever the click hit a runway state, even if a collection was already in
		// progress.
		boolean doneSomething = false;
		
		// The first click on a waiting plane starts loading; once loading has finished the state
		// is ON_RUNWAY_OUT again and the timer is still set, so the next click takes off.
		if (state == State.ON_RUNWAY_OUT) {
			if (loadingTimer == null) {
				startLoading();
			} else {
				takeOff();
			}
			doneSomething = true;
			
		} else if (state == State.ON_RUNWAY_IN && destination != null) {
			
			if (!isCollecting) {
				
				isCollecting = true; // prevent multiclick
				
				float hitNum = GameState.getHitNum();
				
				// Cash is scaled by the hit multiplier and truncated (profit 250 at hitNum 1.5
				// credits 375); XP is credited unscaled.
				int collectCash = (int)(destination.getProfitCash() * hitNum);
				
				ArrayList<ProfitLabel> profits = new ArrayList<ProfitLabel>();
				if (destination.getProfitCash() > 0) {
					Image cashIcon = Image.fromCache("images/icon_cash.png");
					profits.add(new ProfitLabel(cashIcon, destination.getProfitCash(), hitNum));
					cashToCollect = destination.getProfitCash();
				}
				if (destination.getProfitXP() > 0) {
					Image xpIcon = Image.fromCache("images/icon_xp.png");
					profits.add(new ProfitLabel(xpIcon, destination.getProfitXP(), 1));
					xpToCollect = destination.getProfitXP();
				}
				
				GameState.addCash(collectCash, true);
				GameState.addXP(xpToCollect);
				cashToCollect = 0;
				xpToCollect = 0;
				
				if (profits.size() > 0) {
					createLabels(profits);
					animateProfitLabels();
				}
				
				Sfx.collect();
				// The destination is completed and rewards are recorded before putInHangar clears
				// the destination and timers; the final save stores the grounded state.
				destination.completed();

				if (!isCargoPlane()) {
					RewardManager.ownPassengerAirplaneReceived();
				} else {
					RewardManager.ownCargoAirplaneReceived();
				}
				
				putInHangar();
				isCollecting = false;
				saveToDb();
			}
			doneSomething = true;
		}
		
		return doneSomething;
	}
	/**
	 * Before takeoff there is no arrival timer, so the full flight time is reported, which lets
	 * getSpeedupCostDiamonds quote a price for a plane still on the runway.
	 */
	public long getArrivalTimeSecondsLeft() {
		
		long timeLeft = 0;
		
		if (destination != null) {
			if (arrivalTimer != null) {
				timeLeft = Math.max(0, arrivalTimer.getTimeLeftSeconds());
				
			} else if (state == State.ON_RUNWAY_OUT) {
				timeLeft = destination.getFlightTimeSeconds();
			}
		}
		return timeLeft;
	}
	public int getFlightCount() {
		return flightCounter;
	}
	/**
	 * Scans every unit whose key starts with "hangar" for a matching id, keeping the last match;
	 * if none is found after loading, it claims a free hangar and saves so that the new hangarId
	 * is persisted.
	 */
	public Hangar getHangar() {
		
		if (hangar == null && hangarId != null) {
			
			for (StaticUnit unit : GameState.getUnits()) {
				if (unit.getKey().startsWith("hangar") && unit.getId().intValue() == hangarId.intValue()) {
					hangar = (Hangar) unit;
				}
			}
			if (hangar == null && Game.isLoadingCompleted()) {
				hangar = Hangar.getFree(this);
				if (hangar != null) {
					F.debug(" *** PUT IN NEW HANGAR ***");
					saveToDb();
				}
			}
		}
		return hangar;
	}
	public Integer getId() {
		return id;
	}
	@Override
	public Bitmap getPreviewBitmap() {
		// Broken and repairing planes show a gray preview.
		return (state == State.BROKEN || state == State.REPAIRING) ? 
				ObjectManager.getGrayPreviewBitmap(getKey()) : super.getPreviewBitmap();
	}
	/**
	 * Missing timers and destination are written as the literal string "null"; hangarId is written
	 * only when a hangar with an id resolves, and resolving it may claim a free hangar.
	 */
	public HashMap<String, String> getProperties() {
		
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("key", getKey());
		result.put("arrivalTimeStamp", arrivalTimer == null ? "null" : String.valueOf(arrivalTimer.getExpirationTimeStamp()));
		result.put("repairTimeStamp", repairTimer == null ? "null" : String.valueOf(repairTimer.getExpirationTimeStamp()));
		result.put("destination", destination == null ? "null" : String.valueOf(destination.getKey()));
		result.put("flightCounter", String.valueOf(flightCounter));
		result.put("totalFlightMinutes", String.valueOf(totalFlightMinutes));
		result.put("flightMinutesSinceLastRepair", String.valueOf(flightMinutesSinceLastRepair));
		result.put("repairCounter", String.valueOf(repairCounter));
		
		if (getHangar() != null && getHangar().getId() != null) {
			result.put("hangarId", String.valueOf(getHangar().getId()));
		}
		return result;
	}
	/**
	 * A quarter of the construction cash, reduced by the discount; 10000 at 20% gives 80 * 2500 /
	 * 100 = 2000.
	 */
	public int getRepairCostCash() {
		return (100 - RepairFacility.getRepairDiscountPercentage()) * (F.toInt(ObjectDefinition.getProperty(getKey(), "constructionCash"), 0) / 4) / 100;	
	}
	public int getRepairCount() {
		return repairCounter;
	}
	public long getRepairTimeSecondsLeft() {
		return repairTimer != null ? Math.max(0, repairTimer.getTimeLeftSeconds()) : 0;
	}
	/**
	 * One tenth of the construction cash, truncated; 10000 gives 1000.
	 */
	public int getSellPriceCash() {
		return F.toInt(ObjectDefinition.getProperty(getKey(), "constructionCash"), 0) / 10;
	}
	public int getSpeedupCostDiamonds() {
		// Uses whichever of the repair or arrival wait is longer, since only one is normally
		// running.
		long time = Math.max(getRepairTimeSecondsLeft(), getArrivalTimeSecondsLeft());
		
		// 0.19 diamonds per started 30 seconds
		double diamonds = 0;
		// Each started 30 s adds 0.19; 65 s loops three times (65, 35, 5), giving 0.57, rounded up
		// to 1; 300 s gives 1.9, rounded up to 2. The result is never below 1, even with nothing
		// left.
		while (time > 0) {
			diamonds += 0.19;
			time -= 30;
		}
		return Math.max(1, (int)Math.ceil(diamonds));
	}
	@Override
	public String getStateName() {
		String s = "";
		if (state == State.IN_HANGAR) {
			s = "IN_HANGAR";
		} else if (state == State.BROKEN) {
			s = "BROKEN";
		} else if (state == State.REPAIRING) {
			s = "REPAIRING";
		} else {
			s = super.getStateName();
		}
		return s;
	}
	@Override
	public String getSummary() {
		String s = "";
		if (state == State.BROKEN) {
			s = "This plane needs to be repaired";
		
		} else if (state == State.REPAIRING) {
			s = "Repair time left: " + F.timeFormat(repairTimer.getTimeLeftSeconds());

		} else if (state == State.IN_HANGAR) {
			s = "Ready for flight!";
			
		} else if (destination != null) {
			s += "Destination: " + destination.getName() + "\n";
			if (arrivalTimer != null) {	
				s += "Time left to arrival: " + F.timeFormat(arrivalTimer.getTimeLeftSeconds()) + "\n";
				s += "\nYou can finish this flight immediately for $ " + finishFlightCost();
			}
		}
		return s;
	}
	public int getTotalFlightMinutes() {
		return totalFlightMinutes;
	}
	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();
		
		// Handles an expired repair here as well as in checkState, setting IN_HANGAR directly so
		// the badge below is correct in the same update.
		if (repairTimer != null && repairTimer.isExpired()) {
			flightMinutesSinceLastRepair = 0;
			
			repairTimer = null;
			saveToDb(); // reset repairTimeStamp in db
			
			state = State.IN_HANGAR;
		}
		
		Hangar hangar = getHangar();
		
		if (state == State.BROKEN && hangar != null && hangar.getId() != null) {
			hangar.getIcon().setImagePath("images/icon_broken.png");
			
		} else if (state == State.REPAIRING && hangar != null && hangar.getId() != null) {
			hangar.getIcon().setImagePath("images/icon_repairing.png");
			
		} else if (state == State.IN_HANGAR && hangar != null && hangar.getId() != null) {
			hangar.getIcon().setImagePath("images/icon_zzz.png");
			
		} else if (hangar != null && hangar.getId() != null) {
			hangar.getIcon().setImagePath("images/icon_transparent.png");
		}
		
		if (state == State.LOADING) {
			icon.setImagePath("images/icon_loading.png");
			
		} else if (state == State.ON_RUNWAY_IN) {
			icon.setImagePath("images/icon_cash.png");
			
		} else if (state == State.ON_RUNWAY_OUT) {
			icon.setImagePath("images/icon_attention.png");

		} else {
			icon.setImagePath("images/icon_transparent.png");	
		}
		
		// The doors follow isInHangar and are changed only when the hangar has an id.
		if (hangar != null && hangar.getId() != null) {
			if (isInHangar()) {
				hangar.setDoorsOpen();
			} else {
				hangar.setDoorsClosed();
			}
		}
	}
	/**
	 * Flight data is cleared only when a hangar resolves, but checkState runs in every case to
	 * recompute the state.
	 */
	public void putInHangar() {
		
		if (getHangar() != null) {
			setVisible(false); // hide on scene
			runway = null;
			destination = null;
			loadingTimer = null;
			repairTimer = null;
			arrivalTimer = null;
			saveToDb();
		}
		checkState();
	}
	@Override
	public void removeFromDb() {
		((DataManager)GameActivity.dcm).removeAirplane(this);
	}
	@Override
	public void saveToDb() {
		if (Game.isLoadingCompleted()) {
			
			// The id is assigned lazily on the first save after loading.
			if (id == null || id == 0) {
				id = DataManager.planes.getNewId();
			}
			((DataManager)GameActivity.dcm).saveAirplane(id, getProperties());
		}
	}
	@Override
	public boolean setDestination(Destination destination) {
		boolean ok = false;
		
		if (destination instanceof DestinationForPassengers) {
			
			DestinationForPassengers dfp = (DestinationForPassengers)destination;
			
			// Passengers and fuel are deducted only after a runway has been claimed; if no runway
			// is free, an error is shown and the plane is returned to the hangar without any cost.
			if (isInHangar() && dfp != null && dfp.isValid() && dfp.isUnlocked() && dfp.airplaneIsBigEnough(this) && dfp.enoughPassengersAvailable()) {

				if (setOnRunway()) { // claims a runway
					this.destination = dfp;
					GameState.substractPassengers(dfp.getPassengers());
					GameState.substractFuel(dfp.getFuelCost(this));
					startLoading();
					// Sending the plane drops any repair timer, so a repair cannot overlap a
					// flight.
					repairTimer = null;
					saveToDb();
					ok = true;
	
				} else {
					String err = GameActivity.instance.getResources().getString(R.string.no_runway_of_type_n_or_higher_available);
					ErrorMessage.show(err);
					putInHangar();
				}
			}
		
		} else if (destination instanceof DestinationForCargo) {
			
			DestinationForCargo dfc = (DestinationForCargo)destination;
			
			if (isInHangar() && dfc != null && dfc.isValid() && dfc.isUnlocked() && dfc.airplaneIsBigEnough(this) && dfc.enoughCargoAvailable()) { 
				
				if (setOnRunway()) { // claims a runway
					this.destination = dfc;
					GameState.substractCargo(dfc.getCargoCost());
					GameState.substractFuel(dfc.getFuelCost(this));
					startLoading();
					repairTimer = null;
					saveToDb();
					ok = true;
					
				} else {
					String err = GameActivity.instance.getResources().getString(R.string.no_runway_of_type_n_or_higher_available);
					ErrorMessage.show(err);
					putInHangar();
				}
			}
		}	
		return ok;
	}
	/**
	 * Clearing the cache makes the next getHangar look the hangar up by its new id.
	 */
	public void setHangar(Hangar hangar) {
		hangarId = hangar.getId();
		this.hangar = null;
		saveToDb();
	}
	public void speedUp() {
		
		long repairTimeSecondsLeft = getRepairTimeSecondsLeft();
		long arrivalTimeSecondsLeft = getArrivalTimeSecondsLeft();
		
		if (repairTimeSecondsLeft > 0) {
			repairTimer.speedUpSeconds(repairTimeSecondsLeft);
		}
		// The arrival seconds can come from the flight time of a plane still on the runway with no
		// timer, hence the null check.
		if (arrivalTimeSecondsLeft > 0 && arrivalTimer != null) {
			arrivalTimer.speedUpSeconds(arrivalTimeSecondsLeft);
		}
		saveToDb();
		
		RewardManager.speedUpExecuted();
	}
	@Override
	public boolean startLanding() {
		if (super.startLanding()) {
			saveToDb();
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Does nothing while a repair timer exists, so repeated calls neither stack timers nor count
	 * twice.
	 */
	public void startRepairing() {
		if (repairTimer == null) {
			repairTimer = Alert.setRelativeExpirationSeconds(getRepairTimeSeconds(getKey()));
			repairCounter++;
			saveToDb();
		}
	}
	@Override
	public void takeOff() {
		if (state == State.ON_RUNWAY_OUT) {
			// A plane restored from the database in ON_RUNWAY_OUT holds no runway, so it tries to
			// claim one and goes back to the hangar if that fails.
			if (runway == null) {
				setOnRunway(); // when plane is loading on startup from db, we don't have runway
			}
			if (runway == null) {
				putInHangar(); // no runway could be taken
			}
			if (runway != null) {
			
				Point startPoint = getLocationOnRunwayStart(runway);
				Point endPoint = getLocationOnRunwayEnd(runway);
				
				if (startPoint != null && endPoint != null) {
					// The timer and counters are set only when no arrival timer exists, so a
					// repeated takeOff does not count the flight twice; minutes round up with a
					// minimum of 1, so 90 s adds 2.
					if (arrivalTimer == null) {
						arrivalTimer = Alert.setRelativeExpirationSeconds(destination.getFlightTimeSeconds());
						int minutes = (int) Math.max(1, Math.ceil(destination.getFlightTimeSeconds() / 60.0)); // round up
						flightCounter += 1;
						totalFlightMinutes += minutes;
						flightMinutesSinceLastRepair += minutes;
					}
					// The climb leg rises one y unit per x unit to the right edge of the
					// background, and the shadow rises half as much; both legs take 10 per pixel
					// of horizontal distance, so the plane and its shadow finish together.
					Point endPoint2 = new Point(GameActivity.getBackgroundTotalWidth(), endPoint.y - (GameActivity.getBackgroundTotalWidth() - endPoint.x));
					Point endPointS = new Point(GameActivity.getBackgroundTotalWidth(), endPoint.y - (GameActivity.getBackgroundTotalWidth() - endPoint.x) / 2);
					setImageIndex(1);
					setLocation(startPoint);
					setZindex();
					setMoveModifier(new MoveModifier(startPoint.x, startPoint.y, endPoint.x, endPoint.y, Math.abs(endPoint.x - startPoint.x) * 10, new MoveModifier(endPoint.x, endPoint.y, endPoint2.x, endPoint2.y, Math.abs(endPoint2.x - endPoint.x) * 10)));
					shadowNorth.setMoveModifier(new MoveModifier(startPoint.x, startPoint.y, endPoint.x, endPoint.y, Math.abs(endPoint.x - startPoint.x) * 10, new MoveModifier(endPoint.x, endPoint.y, endPointS.x, endPointS.y, Math.abs(endPoint2.x - endPoint.x) * 10)));
					
					loadingTimer = null;
					state = State.TAKING_OFF;
					
					saveToDb();
					RewardManager.ownAirplaneSent();
					SoundManager.playSfx(getTakeOffSoundResourceId());
					
					icon.setImagePath("images/icon_transparent.png");
				}
			}
		}
	}
}
