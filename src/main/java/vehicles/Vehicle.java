/*
 * Road-following moving unit whose image path is prefixed with "vehicles/".
 */
package vehicles;

import common.F;

import objects.MovingUnit;
import objects.Road;

public class Vehicle extends MovingUnit {

	public Vehicle(String imagePath) {
		super("vehicles/" + imagePath, F.getRandom(900, 1500), Road.class); 
	}
}
