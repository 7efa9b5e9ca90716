/*
 * A Vehicle whose only setup is handing the kind name "bus" to its superclass constructor.
 */
package vehicles;

/**
 * A bus driving on the roads (images/vehicles/bus_1..4.png).
 */
public class Bus extends Vehicle
{
  public Bus()
  {
    super("bus");
  }
}
