/*
 * Runs a visiting airplane that arrives in the air, lands, is served and then leaves. Its
 * destination and all its costs and rewards come only from the flight data. The first click on the
 * runway pays the flight's fuel and tourist-point costs, grants its XP and starts the loading
 * timer. checkState derives the state from that timer and from the move modifier chain, and the
 * next click once loading has ended starts the takeoff. When the takeoff movement ends, the plane
 * returns to IN_AIR and is then removed from the game.
 */
package vehicles;

import common.Point;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;

import game.GameState;
import game.Sfx;

import gui.Exchange;

import java.util.ArrayList;

import managers.RewardManager;
import managers.SoundManager;

import objects.Destination;
import objects.GuestFlight;
import objects.MoveModifier;

/**
 * Guest airplane class. Its flight is determined only by a GuestFlight object.
 * 
 */
public class GuestAirplane extends Airplane {
	/**
	 * Once true, the plane is never charged again, and checkState puts it on ON_RUNWAY_OUT rather
	 * than ON_RUNWAY_IN.
	 */
	private boolean profitCollected = false;
	/**
	 * Set and reset within the same click, so it is zero between calls; without positive profit
	 * XP, addXP receives zero.
	 */
	private int xpToCollect = 0;
	private GuestFlight flightData;

	/**
	 * Construct an Airplane from guest flight data. It starts in the air.
	 * @param flightData guest flight data
	 */
	public GuestAirplane(GuestFlight flightData) {
		super(flightData.getAirplaneKey());
		
		this.flightData = flightData;

		profitCollected = false;
		
		// Destination comes from the flight data
		this.setDestination(flightData.getDestination());
		
		// checkState removes an IN_AIR plane whose movement is absent or finished.
		this.state = State.IN_AIR;
		
		updateImage();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void checkState() {
		// A running or expired loading timer overrides every movement branch, which is why takeOff
		// clears it.
		if (loadingTimer != null) {
			if (loadingTimer.isExpired()) {
				// Loading timer expired, can fly
				if (state!=State.ON_RUNWAY_OUT) {
					Sfx.readyForTakeoff();
				}
				state = State.ON_RUNWAY_OUT;
			} else {
				state = State.LOADING;
			}
		} else if (state == State.TAKING_OFF && moveModifier != null && moveModifier.isFinished() && (moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished())) {
			state = State.IN_AIR;
		} else if (moveModifier == null || moveModifier != null && moveModifier.isFinished() && (moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished())) {
			if (state == State.IN_AIR) {
				GameState.removeAirplane(this);
			} else if (!profitCollected){
				if (state != State.ON_RUNWAY_IN) {
					// Landed, now on the runway
					state = State.ON_RUNWAY_IN;
				}
			} else {
				// On ground waiting to take off
				state = State.ON_RUNWAY_OUT;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean click() {
			boolean consumed = false;
		
			if (state == State.ON_RUNWAY_OUT) {
				consumed = true;
				if (loadingTimer == null) {
					// First click, start loading
					startLoading();
				} else {
					// Second click, start takeoff
					takeOff();
				}
			} else if (state == State.ON_RUNWAY_IN) {
				consumed = true;
				
				if (!profitCollected) {
					int fuelCost = flightData.getFuelCost();
					int touristPointsCost = flightData.getTouristPointsCost();
					
					// Fuel is checked before tourist points and nothing is deducted until both
					// suffice; a fuel cost of 50 with 30 in stock opens the exchange for 20.
					if (fuelCost > GameState.getAmountFuel()) {		
						Exchange.show(Exchange.Currency.FUEL, fuelCost - GameState.getAmountFuel());
					} else if (touristPointsCost > GameState.getAmountTouristPoints()) {
						Exchange.show(Exchange.Currency.TOURISTPOINTS, touristPointsCost - GameState.getAmountTouristPoints());
					} else {
						profitCollected = true;
						
						state = State.ON_RUNWAY_OUT;
						
						ArrayList<ProfitLabel> profitLabels = new ArrayList<ProfitLabel>();
						if (flightData.getProfitXP() > 0) {
							xpToCollect = flightData.getProfitXP();
							profitLabels.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), flightData.getProfitXP(), 1.0F));
						}

						GameState.addXP(xpToCollect);
						xpToCollect = 0;
						GameState.substractFuel(fuelCost);
						GameState.substractTouristPoints(touristPointsCost);
						// Start loading timer immediately
						startLoading();
						
						if (profitLabels.size() > 0) {
							createLabels(profitLabels);				
							animateProfitLabels();
						}
						Sfx.collect();
						RewardManager.guestAirplaneReceived();
					}
				}
			}
		return consumed;
	}
	
	/**
	 * Accepts any destination, including null, and always reports success.
	 */
	@Override
	public boolean setDestination(Destination d) {
		this.destination = d;
		
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean startLanding() {			
		// The landing sound plays only when the base class accepted the landing.
		if (super.startLanding()) {
				Sfx.prepareForLanding();
				
				return true;
			} else {
				return false;
			}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void takeOff() {
		if (state == State.ON_RUNWAY_OUT) {
			// If no runway can be assigned, the takeoff is silently skipped.
			if (runway == null) {
				this.setOnRunway();
			}
			
			if (runway != null) {					
				Point locationOnRunwayStart = this.getLocationOnRunwayStart(runway);
				Point locationOnRunwayEnd = this.getLocationOnRunwayEnd(runway);
				
				// The climb ends at the background's right edge and rises one unit per unit of
				// remaining width; with width 1000 and a runway end at (800, 500), it ends at
				// (1000, 300), and the shadow ends at (1000, 400).
				Point locationRunwayCurveStart = new Point(GameActivity.getBackgroundTotalWidth(), 
						locationOnRunwayEnd.y - (GameActivity.getBackgroundTotalWidth() - locationOnRunwayEnd.x));
				Point shadowLocationRunwayCurveStart = new Point(GameActivity.getBackgroundTotalWidth(), 
						locationOnRunwayEnd.y - (GameActivity.getBackgroundTotalWidth() - locationOnRunwayEnd.x) / 2);
				
				// Show takeoff image
				this.setImageIndex(1);
				
				this.setLocation(locationOnRunwayStart);
				this.setZindex();
				// Each leg lasts ten times its horizontal length, so a run from x 200 to 800 takes
				// 6000.
				this.setMoveModifier(new MoveModifier(locationOnRunwayStart.x, locationOnRunwayStart.y, locationOnRunwayEnd.x, locationOnRunwayEnd.y,
						Math.abs(locationOnRunwayEnd.x - locationOnRunwayStart.x) * 10,
						new MoveModifier(locationOnRunwayEnd.x, locationOnRunwayEnd.y, locationRunwayCurveStart.x, locationRunwayCurveStart.y,
								Math.abs(locationRunwayCurveStart.x - locationOnRunwayEnd.x) * 10)));
				shadowNorth.setMoveModifier(new MoveModifier(locationOnRunwayStart.x, locationOnRunwayStart.y, locationOnRunwayEnd.x, locationOnRunwayEnd.y,
						Math.abs(locationOnRunwayEnd.x - locationOnRunwayStart.x) * 10,
						new MoveModifier(locationOnRunwayEnd.x, locationOnRunwayEnd.y, shadowLocationRunwayCurveStart.x, shadowLocationRunwayCurveStart.y,
								Math.abs(locationRunwayCurveStart.x - locationOnRunwayEnd.x) * 10)));
				// Clearing the timer lets checkState reach its TAKING_OFF branch.
				loadingTimer = null;
				state = State.TAKING_OFF;
				SoundManager.playSfx(getTakeOffSoundResourceId());
				
				// Remove click icon
				icon.setImagePath("images/icon_transparent.png");
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void updateImage() {
			// Key 3, imageIndex 1, frameCount 2 and frameIndex 0 give
			// "images/airplanes/guest3_i2_f1.png".
			this.setSprite(Image.fromCache(
					"images/airplanes/guest" + this.getKey() +
					"_i" + (this.imageIndex + 1) +
					(this.frameCount > 1 ? "_f" + (frameIndex + 1) : "") +
					".png"));
	}
}
