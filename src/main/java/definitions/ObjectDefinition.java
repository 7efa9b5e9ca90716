package definitions;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.Tutorial;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ObjectManager;

/**
 * 
 * Reads object properties, applying game calculations to some of them.
 * 
 */
public class ObjectDefinition {

	public static ArrayList<String> getKeysWithPropertyName( String name ) {
		return GameActivity.dcm.getKeysWithProperty(name);
	}

	/**
	 * Returns the property with the use of calculations for a given objectKey.
	 * Returns NULL when the property wasn't found in either the db or our custom calculations.
	 */
	public static String getProperty( String objectKey, String propertyName ) {
		// Applies calculations and the sale discount.
		return getProperty(objectKey, propertyName, false);
	}
	private static String getProperty( String objectKey, String propertyName, boolean normal ) {
		return getProperty(objectKey, propertyName, normal, true);
	}
	private static String getProperty( String objectKey, String propertyName, boolean normal, boolean discount ) {
		String result;
		// Yields an empty string here, not null.
		if( objectKey == null ) {
			// Without an object key there is no property to read.
			result = "";
		} else if( normal ) {		// Normal means ignoring calculations and reading the property from the dcm directly.
			// Reads raw values, so the discount flag has no effect in this branch.
			result = GameActivity.dcm.getObjectProperty(objectKey, propertyName);
		} else if( propertyName.equals("name") ) {
			/**
			 * Uses a special property called stringReference to translate an object key
			 * to a reference for the translation service.
			 */
			if( ObjectManager.isAirplane(objectKey) ) {
				result = "";
			} else {
				String overwritten = objectKey;
				// Resort keys share the string references of other objects.
				if( objectKey.equals("hotel_resort_1") ) {
					overwritten = "resort1";
				} else if( objectKey.startsWith("hotel_resort") ) {
					overwritten = "hotel1";
				}
				String stringReferenceKey = Game.dcm.getObjectProperty(overwritten, "stringReference");
				// A missing or empty stringReference falls back to the object key itself.
				String key = stringReferenceKey == null || stringReferenceKey.equals("") ? overwritten : stringReferenceKey;
				// Without a running game instance the name is read from the dcm under the resolved
				// key.
				result = Game.instance != null ? GameActivity.string(key) : GameActivity.dcm.getObjectProperty(key,propertyName);
			}
		/**
		 * ##### CONSTRUCTION PROPERTIES #########
		 */
		} else if( propertyName.equals("constructionGold") ) {
			/**
			 * Gold is always forced to 0.
			 */
			result = "0";
		} else if( propertyName.equals("constructionCash") ) {
			/**
			 * Take the given constructionCash property; for objects that are neither attractions nor decorations
			 * increase the base cost by 12.5% per facility of that key already built.
			 * 
			 * For example, base cost is: 10.000, if you have 2 facilities already then the cost will be:
			 * 10.000 + (2/8 × 10.000) = 10.000 + 2.500 = 12.500.
			 * 
			 */
			/**
			 * EXCEPTION FOR FUEL DEPOT
			 * cost if 0 facilities: 20K
			 * cost if 1 facility already: 35K
			 * cost if 2 facilities alraedy: 50K
			 */
			if( objectKey.equalsIgnoreCase("fueldepot") ) {
				int amountFacilities = GameState.countFacilities("fueldepot");
				// With three or more depots already built the cash cost is 0.
				result = amountFacilities == 0 ? "20000" : 
					amountFacilities == 1 ? "35000" : 
						amountFacilities == 2 ? "50000" : "0";
			} else {
				
				/**
				 * Basic cash value before calculations:
				 */
				long baseCash = 0;
				/**
				 * Attractions & Decorations use the base cost as is.
				 */
				if( ObjectManager.isAttraction(objectKey) ) {
					baseCash = F.toLong(GameActivity.dcm.getObjectProperty(objectKey, propertyName),0);
				} else if( ObjectManager.isDecoration(objectKey) ) {
					baseCash = F.toLong(GameActivity.dcm.getObjectProperty(objectKey, propertyName),0);
				} else {
					baseCash = F.toLong(GameActivity.dcm.getObjectProperty(objectKey, propertyName),0);
					// Multiplying before dividing rounds once, e.g. 3 facilities at base 1000
					// gives 3000 / 8 = 375 extra.
					long cashIncrease = GameState.countFacilities(objectKey) * baseCash / 8;
					baseCash += cashIncrease;
				}
				
				/**
				 * Items on sale cost 75% of the calculated value.
				 */
				if( discount && ApiManager.isItemOnSale(objectKey) ) {
					// Integer arithmetic rounds down, e.g. 999 becomes 749.
					result = String.valueOf(baseCash * 75 / 100);
				} else {
					result = String.valueOf(baseCash);
				}
				
			}
		} else if( propertyName.equals("constructionDiamonds") ) {
			long baseDiamonds = 0;
			/**
			 * Base diamond cost as defined for the object.
			 */
			baseDiamonds = F.toLong(GameActivity.dcm.getObjectProperty(objectKey, propertyName),0);
			/**
			 * EXCEPTION FOR FUEL DEPOT
			 * cost if 0 facilities: 0
			 * cost if 1 facility already: 0
			 * cost if 2 facilities alraedy: 0
			 * cost if 3 facilities alraedy: 150
			 * cost if 4 facilities alraedy: 200
			 */
			if( objectKey.equalsIgnoreCase("fueldepot") ) {
				int amountFacilities = GameState.countFacilities("fueldepot");
				// With four or more depots the diamond cost stays 200.
				if( amountFacilities <= 2 ) {
					baseDiamonds = 0L;
				} else if( amountFacilities == 3 ) {
					baseDiamonds = 150L;
				} else {
					baseDiamonds = 200L;
				}
			}
			/**
			 * Items on sale cost 75% of the diamond value.
			 */
			if( discount && ApiManager.isItemOnSale(objectKey) ) {
				result = String.valueOf(baseDiamonds * 75 / 100);
			} else {
				result = String.valueOf(baseDiamonds);
			}
			
			
		/**
		 * ##### CONSTRUCTION PROPERTIES #########
		 */
		} else if( propertyName.equals("constructionTime") && !Tutorial.isFinished() && GameState.getLevel() < 4 ){
			/**
			 * While the tutorial isn't finished and the level is below 4,
			 * cap the construction time to 30 seconds.
			 * 
			 */
			long time = F.toLong(GameActivity.dcm.getObjectProperty(objectKey, propertyName),0);
			// A missing or unparsable time reads as 0 and stays 0.
			result = String.valueOf( Math.min( 30, time ) );
		} else {
			result = GameActivity.dcm.getObjectProperty(objectKey, propertyName);
		}
		return result; 
	}

	public static String getPropertySafe( String objectKey, String propertyName ) {
		// Reads raw values; behaves like getPropertySafeWithoutMultiplier, since the raw branch
		// ignores the discount.
		return getProperty( objectKey, propertyName, true );
	}

	/**
	 * Reads the property directly from the dcm, without calculations or sale discount.
	 */
	public static String getPropertySafeWithoutMultiplier( String objectKey, String propertyName ) {
		return getProperty( objectKey, propertyName, true, false );
	}
	
	/**
	 * Same as getProperty, but without the sale discount.
	 */
	public static String getPropertyWithoutMultiplier( String objectKey, String propertyName ) {
		return getProperty( objectKey, propertyName, false, false );
	}
	
}
