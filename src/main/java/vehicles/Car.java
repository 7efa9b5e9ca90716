/*
 * A Vehicle whose only setup is handing the kind name "car" to its superclass constructor.
 */
package vehicles;

/**
 * A car driving on the roads (images/vehicles/car_1..4.png).
 */
public class Car extends Vehicle
{
  public Car()
  {
    super("car");
  }
}
