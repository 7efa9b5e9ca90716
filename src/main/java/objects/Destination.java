/*
 * Base for flight destinations whose name, fuel, flight time and profits are read lazily from
 * ObjectDefinition by key. Each value is cached in a nullable field, where null means not loaded
 * yet. Subclasses decide which aircraft fit and what happens on completion.
 */
package objects;

import common.F;

import definitions.ObjectDefinition;

import vehicles.Airplane;

public abstract class Destination {
  private String key;
	private String name;
	private Integer fuel;
	private Integer flightTimeSeconds;
	private Integer profitCash;
	private Integer profitXP;

  public Destination(String key) {
    this.key = key;
  }

	public abstract boolean airplaneIsBigEnough(String aircraftKey);
	public abstract boolean airplaneIsBigEnough(Airplane a);
	public abstract void completed();

  public int getFlightTimeSeconds() {
		if(flightTimeSeconds == null) {
			flightTimeSeconds = F.toInt(ObjectDefinition.getProperty(key, "flightTimeSeconds"), 0);
		}
		return flightTimeSeconds;
	}
	/**
	 * Only the destination fuel is cached; the aircraft's fuel property is read on every call.
	 */
	public int getFuelCost(String aircraftKey) {
		if(fuel == null) {
			fuel = F.toInt(ObjectDefinition.getProperty(key, "fuel"), 0);
		}
		//If the airplane needs more fuel to fly, add that to the fuel cost.
		return (fuel + F.toInt(ObjectDefinition.getProperty(aircraftKey, "fuel"), 0));
	}
  
  public int getFuelCost(Airplane a) {
    if(fuel == null) {
			fuel = F.toInt(ObjectDefinition.getProperty(key, "fuel"), 0);
		}
		//If the airplane needs more fuel to fly, add that to the fuel cost.
		return (fuel + a.getExtraFuelNeedsPerFlight());
  }

  public String getKey() {
    return key;
  }
	public String getName() {
		if(name == null) {
			name = ObjectDefinition.getProperty(key, "name");
		}
		return name;
	}
  public int getProfitCash() {
		if(profitCash == null) {
			profitCash = F.toInt(ObjectDefinition.getProperty(key, "profitCash"), 0);
		}
		return profitCash;
	}
	public int getProfitXP() {
		if(profitXP == null) {
			profitXP = F.toInt(ObjectDefinition.getProperty(key, "profitXP"), 0);
		}
		return profitXP;
	}
  /**
   * Needs both a non-blank key and a non-blank name from the definitions.
   */
  public boolean isValid() {
    return (key != null && !key.trim().equals("") && getName() != null && !getName().trim().equals(""));
  }
}
