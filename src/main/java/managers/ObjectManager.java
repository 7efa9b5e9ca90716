package managers;

import android.graphics.Bitmap;

import com.sparklingsociety.ciabasis.R;

import common.Alert;
import common.F;

import data.DataCollection;

import definitions.ObjectDefinition;

import engine.GameActivity;
import engine.Tile;

import game.Game;
import game.GameState;

import java.util.ArrayList;
import java.util.HashMap;

import objects.Accomodation;
import objects.Attraction;
import objects.CargoFacility;
import objects.Decoration;
import objects.DestinationForPassengers;
import objects.FuelDepot;
import objects.FuelPump;
import objects.FuelSilo;
import objects.GridObject;
import objects.Hangar;
import objects.House;
import objects.RepairFacility;
import objects.Road;
import objects.Runway;
import objects.StaticUnit;
import objects.Terminal;
import objects.TrafficTower;

/**
 * Manages all available game objects.
 * <ul>
 *  <li>to use a different image for a particular level of an object, add an image file "imagename_lvl3.png"</li>
 * </ul>
 * All files are loaded from the "/assets/images" folder.
 */
public class ObjectManager {

	//UI
	public static final int PREVIEW_SIZE = 150;
	
	
	/**
	 * Initialize an object and add it to the game.
	 * Should always be used instead of a direct call: {@code Game.grid.getTile(x,y).placeObject( unit );}
	 * @param unit - the object to be added to the game.
	 */
	public static void addToGame (StaticUnit unit) {
		// An invalid location is logged here and then rejected below.
		if (!unit.isValidLocation()) {
			F.debug(unit.getName() + ": !isValidLocation");
		}
		// Only the origin tile must exist. A rejected unit gets its sprite cleared and is neither
		// registered nor placed.
		if (Game.grid.getTile(unit.getGridX(), unit.getGridY()) == null || !unit.isValidLocation() ) {
			unit.setSprite(null);
		}
		else {
			// The unit is registered once and then referenced from every tile it covers. For
			// example, a 2x3 unit at (4,7) covers x 4..5 and y 7..9. Tiles outside the grid are
			// skipped one by one.
			GameState.addUnit(unit);
			for (int i = unit.getGridX(); i < unit.getGridX() + unit.getBlocksSizeX(); i++) {
				for (int j = unit.getGridY(); j < unit.getGridY() + unit.getBlocksSizeY(); j++) {
					if (Game.grid.getTile(i, j) != null) {
						Game.grid.getTile(i, j).placeObject(unit);
					}
				}
			}
		}
	}


	/**
	 * Returns how many bronze medals are needed for this facility, {@code 0} if none are needed.
	 * Medals are only required for landmarks of which none have been built yet.
	 */
	public static int bronzeMedalsNeededToBuild(String key) {
		// Medals are charged only for the first copy of a landmark. Once one exists, further
		// copies need none.
		if (isLandmark(key) && GameState.countFacilities(key) == 0) {
			return F.toInt(ObjectDefinition.getProperty(key, "bronzemedals"), 0);
		}
		return 0;
	}
	
	
	/**
	 * @return - whether or not an object with a provided key exists, and is available to the 
	 * player (premium objects require a premium game).
	 */
	public static boolean exists (String key) {
		// Premium keys are rejected in a non-premium game before any category check.
		if (!GameActivity.isPremium()) {
			if (isPremium(key)) {
				return false;
			}
		}
		// Only the exact key "road" counts here, while getObject accepts any key starting with
		// "road". Keys listed only as airplanes or destinations return false, so loadFromDb skips
		// them.
		if      (key.equals("road")) {
			return true;
		}
		else if (isAccomodation(key)) {return true;}
		else if (isAirport(key)) {return true;}
		else if (isAttraction(key)) {return true;}
		else if (isDecoration(key)) {return true;}
		else if (isHouse(key)) {return true;}
		else if (isLandmark(key)) {return true;}
		
		return false;
	}              

	                          
	/**
	 * Returns a list with all available game objects.
	 */
	public static ArrayList<String> getAllObjectKeys () {
		// Categories are appended in a fixed order. Premium keys are not filtered out, and a key
		// listed in two arrays appears twice.
		ArrayList<String> keys = new ArrayList<String>();

		for (int i = 0; i < GridObject.ACCOMODATION.length; i++) {
			keys.add(GridObject.ACCOMODATION[i]);
		}
		for (int i = 0; i < GridObject.AIRPLANE.length; i++) {
			keys.add(GridObject.AIRPLANE[i]);
		}
		for (int i = 0; i < GridObject.AIRPORT.length; i++) {
			keys.add(GridObject.AIRPORT[i]);
		}
		for (int i = 0; i < GridObject.ATTRACTION.length; i++) {
			keys.add(GridObject.ATTRACTION[i]);
		}
		for (int i = 0; i < GridObject.DECORATION.length; i++) {
			keys.add(GridObject.DECORATION[i]);
		}
		for (int i = 0; i < GridObject.HOUSE.length; i++) {
			keys.add(GridObject.HOUSE[i]);
		}
		for (int i = 0; i < GridObject.LANDMARK.length; i++) {
			keys.add(GridObject.LANDMARK[i]);
		}
		
		return keys;
	}
	
	
	/**
	 * Returns the raw alpha bitmap of the same size as the original image.
	 */
	public static Bitmap getAlphaBitmapUnscaled (String key, int state) {
		String sImages = ObjectDefinition.getProperty(key, "images");
		String sFrames = ObjectDefinition.getProperty(key, "frames");
		int images = (sImages == null) ? 1 : F.toInt(sImages, 1);
		int frames = (sFrames == null) ? 1 : F.toInt(sFrames, 1);
		// An image index or frame suffix of 1 is requested only when the definition declares more
		// than one image or frame. A missing or unparsable count counts as 1.
		String imageFileName = ObjectManager.getImageFileName (key, state, (images > 1) ? 1 : null, (frames > 1) ? 1 : null );

		return ResourceManager.getAlphaBitmapUnscaled(imageFileName);
	}
	
	
	/**
	 * Returns the scaled bitmap of object upgrade level {@code lvl0 }.
	 */
	public static Bitmap getBitmapSkipCache (String key) {
		
		String sImages = ObjectDefinition.getProperty(key, "images");
		String sFrames = ObjectDefinition.getProperty(key, "frames");
		int images = (sImages == null) ? 1 : F.toInt(sImages, 1);
		int frames = (sFrames == null) ? 1 : F.toInt(sFrames, 1);
		// Level 0 always resolves to the base image, scaled to PREVIEW_SIZE by PREVIEW_SIZE
		// (150x150).
		String imageFileName = ObjectManager.getImageFileName (key, 0, (images > 1) ? 1 : null, (frames > 1) ? 1 : null );

		return ResourceManager.getBitmap(imageFileName, ObjectManager.PREVIEW_SIZE, ObjectManager.PREVIEW_SIZE);
	}	
	
	/**
	 * Returns the unscaled bitmap of object upgrade level {@code state }.
	 */
	public static Bitmap getBitmapUnscaled (String key, int state) {
		String sImages = ObjectDefinition.getProperty(key, "images");
		String sFrames = ObjectDefinition.getProperty(key, "frames");
		int images = (sImages == null) ? 1 : F.toInt(sImages, 1);
		int frames = (sFrames == null) ? 1 : F.toInt(sFrames, 1);
		String imageFileName = ObjectManager.getImageFileName (key, state, (images > 1) ? 1 : null, (frames > 1) ? 1 : null );

		return ResourceManager.getBitmapUnscaled(imageFileName);
	}

    /**
     * Returns object details for UI.
     */
    public static String getConstructionDetails (String key) {
        System.out.println("Key === " + key);
        long cashCost = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
        long diamonds = F.toLong(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0);
        int ctime = F.toInt(ObjectDefinition.getProperty(key, "constructionTime"), 0);
        System.out.println("F.timeFormat(ctime) = " + F.timeFormat(ctime) +
                ",  ctime = " + ctime);
        int maxFacilities = F.toInt(ObjectDefinition.getProperty(key, "maxFacilities"), 0);
        int blocksSizeX = F.toInt(ObjectDefinition.getProperty(key, "blocksX"), 0);
        int blocksSizeY = F.toInt(ObjectDefinition.getProperty(key, "blocksY"), 0);
        int unlockLevel = F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0);
        int profitPoints = F.toInt(ObjectDefinition.getProperty(key, "profitPoints"), 0);
        int profitCash = F.toInt(ObjectDefinition.getProperty(key, "profitCash"), 0);
        int profitTime = F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 0);

        int bronzemedals = bronzeMedalsNeededToBuild(key);
        int silvermedals = silverMedalsNeededToBuild(key);
        int goldmedals = goldMedalsNeededToBuild(key);

        // Once the limit is reached, the cash price is dropped and the diamond price is replaced
        // by the computed one.
        if (ObjectManager.maximumFacilitiesReached(key)) {
            cashCost = 0;
            diamonds = ObjectManager.getDiamondsCostWhenMaximumReached(key);
        }

        String priceString = GameActivity.instance.getResources().getString(R.string.free);
        String diamondsString = GameActivity.instance.getResources().getString(R.string.diamonds);
        String cashString = GameActivity.instance.getResources().getString(R.string.cash);
        // Only one price is shown, in this priority: bronze, silver, gold, diamonds, cash, then
        // free.
        if(bronzemedals > 0) {
            priceString = F.numberFormat(bronzemedals, false) + " " + GameActivity.instance.getResources().getString(R.string.bronze_stars);
        }else if(silvermedals >0){
            priceString = F.numberFormat(silvermedals, false) + " " + GameActivity.instance.getResources().getString(R.string.silver_stars);
        }else if(goldmedals >0){
            priceString = F.numberFormat(goldmedals, false) + " " + GameActivity.instance.getResources().getString(R.string.gold_stars);
        }else if (diamonds > 0) {
            priceString = F.numberFormat(diamonds, false) + " " + diamondsString;
        } else if (cashCost > 0) {
            priceString = F.numberFormat(cashCost, false) + " " + cashString;
        }else{
            priceString = GameActivity.instance.getResources().getString(R.string.free);
        }


        String profitDetail = "";
        // Cash profit takes precedence over points. Points are labelled only for houses,
        // attractions and landmarks. Otherwise the string stays empty and the profit line is
        // omitted.
        if(profitCash >0){
            profitDetail = F.numberFormat(profitCash, false) + " " + cashString;
        }else if(profitPoints > 0 && ObjectManager.isHouse(key)){
            profitDetail = F.numberFormat(profitPoints, false) + " " + GameActivity		.instance.getResources().getString(R.string.passengers);
        }else if(profitPoints > 0 && ObjectManager.isAttraction(key)){
            profitDetail = F.numberFormat(profitPoints, false) + " " + GameActivity		.instance.getResources().getString(R.string.tourist_points);
        }else if(profitPoints > 0 && ObjectManager.isLandmark(key)){
            profitDetail = F.numberFormat(profitPoints, false) + " " + GameActivity		.instance.getResources().getString(R.string.tourist_points);
        }

        String extra = "";

        // The unlock-level line replaces the facility-limit line. A key locked only by medals with
        // unlock level 0 shows the limit instead.
        if (ObjectManager.isLocked(key) && unlockLevel > 0) {
            extra = "\n"+GameActivity.instance.getResources().getString(R.string.building_unlocked_at, unlockLevel);
        } else if (maxFacilities > 0) {
            extra = "\n"+GameActivity.instance.getResources().getString(R.string.building_max_facilities, maxFacilities);
        }

        // LAND, the default surface, adds no line.
        if(getTileType(key) == Tile.Type.BEACH){
            extra += "\n"+GameActivity.instance.getResources().getString(R.string.building_tile_type_beach);
        }else if(getTileType(key) == Tile.Type.SHORE){
            extra += "\n"+GameActivity.instance.getResources().getString(R.string.building_tile_type_shore);
        }else if(getTileType(key) == Tile.Type.WATER){
            extra += "\n"+GameActivity.instance.getResources().getString(R.string.building_tile_type_water);
        }else if(getTileType(key) == Tile.Type.AIRPORT){
            extra += "\n"+GameActivity.instance.getResources().getString(R.string.building_tile_type_airport);
        }else if(getTileType(key) == Tile.Type.CITY){
            extra += "\n"+GameActivity.instance.getResources().getString(R.string.building_tile_type_city);
        }

        String details =
                GameActivity.instance.getResources().getString(R.string.price) + ": " + priceString + "\n"
                ;

        if(key.equalsIgnoreCase("cargofacility")){
            details += GameActivity.instance.getResources().getString(R.string.cargofacility_description,
                    125,
                    F.timeFormat(1200L), 200) + "\n";
        }else if(key.equalsIgnoreCase("repairfacilitity")){
            details += GameActivity.instance.getResources().getString(R.string.repairfacility_description,
                               "30%",RepairFacility.getMaxRepairDiscountPercentage()+"%")
                    + "\n";
        }else if(key.equalsIgnoreCase("fueldepot")){
            details += GameActivity.instance.getResources().getString(R.string.fuel_within,
                    profitPoints, F.timeFormat(profitTime)) + "\n";

            details += GameActivity.instance.getResources().getString(R.string.fuel_storage_increase,
                    200) + "\n";
        }else if(key.equalsIgnoreCase("fuelpump")){
            details += GameActivity.instance.getResources().getString(R.string.fuel_profit_details,
                    profitPoints, F.timeFormat(profitTime), 0) + "\n";

            details += GameActivity.instance.getResources().getString(R.string.fuel_profit_details,
                    FuelPump.getMaxProfit(), F.timeFormat(profitTime), 8) + "\n";
        }else if(key.equalsIgnoreCase("fuelsilo")){
            details += GameActivity.instance.getResources().getString(R.string.fuel_storage_details,
                    800, 0) + "\n";

            details += GameActivity.instance.getResources().getString(R.string.fuel_storage_details,
                    FuelSilo.getMaxStorage(), 8) + "\n";
        }

        // The construction time line carries no trailing newline and is omitted when ctime is 0.
        return details +

                (profitDetail != null && !profitDetail.equals("")?
                        GameActivity.instance.getResources().getString(R.string.profit_within,
                                profitDetail,
                                F.timeFormat(profitTime)) + "\n" : "") +
                GameActivity.instance.getResources().getString(R.string.size) + ": " + blocksSizeX + "x" + blocksSizeY + "\n" +
                (ctime > 0 ? GameActivity.instance.getResources().getString(R.string.construction_time) + ": " +F.timeFormat(ctime)+"，提升VIP等级可大量缩短时间" : "") +
                extra;
    }

	/**
	 * Returns the diamond cost of an object once the maximum number of its facilities is reached.
	 */
	public static int getDiamondsCostWhenMaximumReached(String key) {
		// The cost grows with unlock level, and an unlock level of 0 or missing counts as 1. For
		// example, unlockLevel 0 costs 35 + 4*1 = 39 and unlockLevel 5 costs 35 + 20 = 55.
		return 35 + 4*((Math.max(1, F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0))));
	}

	/**
	 * Returns the scaled bitmap of object upgrade level {@code lvl0 }.
	 */
	public static Bitmap getGrayBitmap (String key) {
		return ResourceManager.getBitmap(getGrayImageFileName(key), ObjectManager.PREVIEW_SIZE, ObjectManager.PREVIEW_SIZE);
	}	
	
	/**
	 * Returns the scaled bitmap of object upgrade level {@code state }.
	 */
	public static Bitmap getGrayBitmap (String key, int state) {
		return ResourceManager.getBitmap(getGrayImageFileName(key, state), ObjectManager.PREVIEW_SIZE, ObjectManager.PREVIEW_SIZE);
	}

	
	/**
	 * Resolves a grayscale version of the object's or upgrade icon to file address
	 */
	public static String getGrayImageFileName (String key) {
		return getImageFileName (key, null, null, null, false, true);
	}

	
	/**
	 * Resolves a grayscale version of the object's or upgrade icon to file address
	 */
	public static String getGrayImageFileName (String key, int lvl) {
		return getImageFileName (key, (lvl == 0) ? null : lvl, null, null, false, true);
	}
	

	/**
	 * Returns the grayscale preview of object upgrade level {@code lvl0 }.
	 */
	public static Bitmap getGrayPreviewBitmap (String key) {
		return F.toGrayscale(ResourceManager.getBitmap(getPreviewImageFileName(key), ObjectManager.PREVIEW_SIZE, ObjectManager.PREVIEW_SIZE), 255);
	}

	
	/**
	 * Returns the grayscale preview of object upgrade level {@code lvl}.
	 */
	public static Bitmap getGrayPreviewBitmap (String key, int lvl) {
		return F.toGrayscale(ResourceManager.getBitmap(getPreviewImageFileName(key, lvl), ObjectManager.PREVIEW_SIZE, ObjectManager.PREVIEW_SIZE), 255);
	}
	
	
	/**
	 * Resolves an object to a file address.
	 */
	public static String getImageFileName (String key) {
		return getImageFileName (key, null, null, null, false, false);
	}
	
	
	/**
	 * Resolves an object's upgrade icon to file address
	 */
	public static String getImageFileName (String key, int lvl) {
		// Level 0 maps to null, so the base image is used and no "_lvl0" suffix is ever produced.
		return getImageFileName (key, (lvl == 0) ? null : lvl, null, null, false, false);
	}

	
	/**
	 * Resolves an object to a file address.
	 */
	public static String getImageFileName (String key, int lvl, Integer numb, Integer frame) {
		return getImageFileName (key, (lvl == 0) ? null : lvl, numb, frame, false, false);
	}

	
	/**
	 * Resolves an object's upgrade icon to file address
	 */
	public static String getImageFileName (String key, Integer numb) {
		// Because the second parameter is a boxed Integer, calls with a primitive int resolve to
		// the int overload instead.
		return getImageFileName (key, null, numb, null, false, false);
	}
	
	
	/**
	 * Resolves an object to a file address.
	 */
	public static String getImageFileName (String key, Integer numb, Integer frame) {
		return getImageFileName (key, null, numb, frame, false, false);
	}
	
	
	/**
	 * Resolves an object to a file address.
	 * @param key - The key of the object for which we're getting a file address. Required.
	 * @param lvl - The upgrade level of the object we're getting the file address for. If no upgrade
	 * level is specified, the base image is used.
	 * @param numb - Image index. If {@code null} or {@code 0}, no suffix is added.
	 * @param frame - Animation frame index. If {@code null}, no suffix is added.
	 * @param preview - {@code true} if we're generating the filename preview image (logo). {@code false}
	 * if we're getting the filename when loading the actual game image.
	 * @param gray - {@code true} to resolve the grayscale version of the image.
	 */
	public static String getImageFileName (String key, Integer lvl, Integer numb, Integer frame, boolean preview, boolean gray) {
		String directory = "";
			// The first matching category wins, and landmarks share the attractions folder. A key
			// in no category leaves the directory empty, giving "images/<key>...".
			if (isAccomodation(key)) {directory =  preview ? "small/preview_" + "accomodations" + "_" : "accomodations/";}
			else if (isAirport(key)) {directory =  	preview ? "small/preview_" + "airport" + "_" : "airport/";}
			else if (isAirplane(key)) {directory =  preview ? "small/preview_" + "airplanes" + "_" : "airplanes/";}
			else if (       isAttraction(key) ||
							isLandmark(key)) {directory =  preview ? "small/preview_" + "attractions" + "_" : "attractions/";}
			else if (isDecoration(key)) {directory =  preview ? "small/preview_" + "decorations" + "_" : "decorations/";}
			else if (isHouse(key)) {directory =  	preview ? "small/preview_" + "houses" + "_" : "houses/";}
			else if (isDestination(key)) {
				// Destinations return early and ignore lvl, numb, frame, preview and gray. In the
				// Asia variant, every "asia_" in the path is removed.
				String destinationImage = "images/destinations/" + key + ".png";
				if (Game.ASIA_VARIANT) {
					destinationImage = destinationImage.replace("asia_", "");			
				}
				return destinationImage;
			}
		
		
		// Preview images never carry an image index or frame suffix.
		if (preview) {
			numb = null;
			frame = null;
		}
		
		// The suffix order is level, image index, frame, gray. For example, key "k" in
		// accomodations with lvl 2, numb 1, frame 0 and gray gives
		// "images/accomodations/k_lvl2_i1_f0_gray.png". The preview form is
		// "images/small/preview_accomodations_k.png".
		String imageFile = F.toString(  "images/",
										directory,
										key,
										(lvl == null || useSameImageForAllUpgrades(key)) ? "" : F.toString("_lvl", String.valueOf(lvl)),
										(numb != null && numb != 0) ? F.toString("_i", String.valueOf(numb)) : "",
										(frame == null) ? "" : F.toString("_f", String.valueOf(frame)),
										gray ? "_gray" : "",
										".png");
		
		// fall back to the image without upgrade level if the specific one is missing
		if (!ResourceManager.assetExists(imageFile)) {
			// When the file is missing and both lvl and frame are set, the lookup retries without
			// lvl but keeps the frame. With only lvl set, it retries without lvl. Without lvl, the
			// missing path is returned unchanged. Each retry passes lvl as null, so the recursion
			// stops after one step. For example, "images/houses/k_lvl2_f3.png" falls back to
			// "images/houses/k_f3.png".
			if (frame == null || lvl == null) {
				if (lvl != null) {
					imageFile = getImageFileName (key, null, numb, null, preview, gray);
				}
			} else {
				imageFile = getImageFileName (key, null, numb, frame, preview, gray);
			}
		}
		
		return imageFile;
	}
	

	/**
	 * Returns object's name
	 */
	public static String getName (String key) {
		
		return ObjectDefinition.getProperty(key, "name");
	}
	
	
	/**
	 * When loading from DB or object's parameters, use this method:
	 * @param properties - The parameters of the object to be loaded.
	 */
	public static StaticUnit getObject (int state, DataCollection.Record properties) {
		
		StaticUnit building = null;
		int unitId = F.toInt(properties.getId(), 0);
		String key = properties.getValue("key");
		if      (key.startsWith("road")) {
			// Roads are built only from "id", "gridX" and "gridY". State, level, mirroring and
			// timers are not applied to them.
			building = getRoad(properties);
		} else {
			System.out.println("选取一个建筑   key = " + key);
			
			// Keys with their own classes are checked before the category lookups, so they get
			// those classes even if a category array also lists them. Hangars and runways match by
			// prefix. A key matching nothing leaves building null.
			if (key.equalsIgnoreCase("cargofacility")) {
				building = new CargoFacility (unitId, key, state);
			}else if (key.equalsIgnoreCase("repairfacilitity")) {
				building = new RepairFacility (unitId, key, state);
			}else if (key.equalsIgnoreCase("fueldepot")) {
				building = new FuelDepot (unitId, key, state);
			}else if (key.equalsIgnoreCase("fuelpump")) {
				building = new FuelPump (unitId, key, state);
			}else if (key.equalsIgnoreCase("fuelsilo")) {
				building = new FuelSilo (unitId, key, state);
			}else if (key.startsWith("hangar")) {
				building = new Hangar (unitId, key, state);
			}else if (key.startsWith("runway")) {
				building = new Runway (unitId, key, state);
			}else if (key.equalsIgnoreCase("terminal")) {
				building = new Terminal (unitId, key, state);
			}else if (key.equalsIgnoreCase("traffictower")) {
				building = new TrafficTower (unitId, key, state);
			}else if (isAccomodation(key)) {
				building = new Accomodation (unitId, key, state);
			}else if (isAttraction(key) || isLandmark(key)){
				building = new Attraction (unitId, key, state);
			}else if (isDecoration(key)) {
				building = new Decoration (unitId, key, state);
			}else if (isHouse(key)) {
				building = new House (unitId, key, state);
			}

			// Coordinates are set only when both gridX and gridY are present.
			if (properties.getValue("gridX") != null && properties.getValue("gridY") != null) {
				building.setCoordinates(F.toInt(properties.getValue("gridX"), 0), F.toInt(properties.getValue("gridY"), 0));
			}

			if (properties.getValue("currentLevel") != null) {
				building.setCurrentUpgradeLevel(F.toInt(properties.getValue("currentLevel"), 0));
			}


			if (building != null) {
				System.out.println("设置建筑属性！！！！！！！！！");
				building.setState(state);

				System.out.println("building.getState() = " +building.getState());

				if (F.toInt(properties.getValue("mirrored"), 0) == 1) {
					building.mirror();
				}

				if (building.getState() == StaticUnit.STATE_BUILDING) {
					long constructionEndTimestamp = F.toLong(properties.getValue("constructionTimeStamp"), 0);

					if (constructionEndTimestamp > 0) {
						building.setConstructionTimer(new Alert(constructionEndTimestamp));
					} else {
						building.setConstructionTimer(Alert.setRelativeExpirationSeconds(building.getConstructionTime()));
					}
				} else if (building.getState() == StaticUnit.STATE_UPGRADING) {
					if (F.toLong(properties.getValue("upgradeTimeStamp"), 0) > 0) {
						building.setUpgradeTimer(new Alert(F.toLong(properties.getValue("upgradeTimeStamp"), 0)));
					} else {
						building.setUpgradeTimer(Alert.setRelativeExpirationSeconds(building.getUpgradeTime()));
					}
				} else if (building.getState() == StaticUnit.STATE_DEMOLISHING) {
					long demolitionEndTimestamp = F.toLong(properties.getValue("demolishTimeStamp"), 0);
					if (demolitionEndTimestamp > 0) {
						building.setDemolishTimer(new Alert(demolitionEndTimestamp));
					} else {
						building.setDemolishTimer(Alert.setRelativeExpirationSeconds(building.getDemolishTime()));
					}
				}


				long secondsSinceConstruction = 0;


				if (building.getState() == StaticUnit.STATE_BUILDING) {
					if (building.checkConstruction()) {
						// construction finished meanwhile: remember the elapsed seconds and mark as done
						secondsSinceConstruction = F.getSecondsDiff( F.toLong(properties.getValue("constructionTimeStamp"), 0), F.getYYYYMMDDHHSS());
						building.setState(StaticUnit.STATE_ACTIVE);
					}
				}

				if (building.getState() == StaticUnit.STATE_UPGRADING) {
					if (building.checkUpgrade()) {
						secondsSinceConstruction = F.getSecondsDiff( F.toLong(properties.getValue("upgradeTimeStamp"), 0), F.getYYYYMMDDHHSS());
						building.setState(StaticUnit.STATE_ACTIVE);
					}
				}


				// if object has profit points or profit cash, start its profit timer, where it will earn these profits
				// the timer is shortened by the seconds elapsed since construction or upgrade finished
				if (F.toInt(ObjectDefinition.getProperty(key, "profitPoints"), 0) > 0 ||
						F.toInt(ObjectDefinition.getProperty(key, "profitCash"), 0) > 0 ||
						key.equalsIgnoreCase("fueldepot") ||
						key.equalsIgnoreCase("fuelpump") ||
						key.equalsIgnoreCase("cargofacility")

				) {

					if (building.getState() == StaticUnit.STATE_ACTIVE) {
						long profitEndTimestamp = F.toLong(properties.getValue("profitTimeStamp"), 0);
						if (profitEndTimestamp > 0) {
							if (secondsSinceConstruction == 0) {
								((GridObject) building).setProfitTimer(new Alert(profitEndTimestamp));
							} else {
								// This branch runs only when construction or an upgrade finished
								// while the game was not running. The stored profit end time is
								// offset by the seconds elapsed since that finish.
								((GridObject) building).setProfitTimer(Alert.setRelativeExpirationSeconds(Math.max(1L, new Alert(F.toLong(properties.getValue("profitTimeStamp"), 0)).getTimeLeftSeconds() - secondsSinceConstruction)));
							}
						} else {
							// With no stored profit end, the full profit time is reduced by the
							// elapsed seconds. For example, a profitTime of 3600 and a finish 600
							// seconds ago leave 3000 seconds.
							((GridObject) building).setProfitTimer(Alert.setRelativeExpirationSeconds(((GridObject) building).getProfitTime() - secondsSinceConstruction));
						}
					}
				}

			}
		}
		return building;
	}

	/**
	 * Returns properties of this object, based on which this object can be rebuilt.
	 */
	public static HashMap<String, String> getObjectProperties (StaticUnit unit) {
		
		// The keys written here are the same ones getObject, getRoad and loadFromDb read back.
		// Mirroring is stored as "1" or "0" to match the check on load.
		HashMap<String, String> result = new HashMap<String, String>();
		
		result.put("state",			String.valueOf(unit.getState()));
		result.put("currentLevel",	String.valueOf(unit.getCurrentUpgradeLevel()));
		result.put("blocksX",		String.valueOf(unit.getBlocksSizeX()));
		result.put("blocksY",		String.valueOf(unit.getBlocksSizeY()));
		result.put("mirrored",		(unit.isMirrored() ? "1" : "0"));
		
		// An id of 0 or null is omitted, so reloading falls back to 0 through F.toInt.
		if (unit.getId() != null && unit.getId() != 0) {
			result.put("id",				String.valueOf(unit.getId()));
		}
		
		if (unit.getKey() != null) {
			result.put("key",				unit.getKey());
		}
		
		if (unit.getConstructionExpirationTimeStamp() != null) {
			result.put("constructionTimeStamp", String.valueOf(unit.getConstructionExpirationTimeStamp()));
		}
		
		if (unit.getUpgradeExpirationTimeStamp() != null) {
			result.put("upgradeTimeStamp", String.valueOf(unit.getUpgradeExpirationTimeStamp()));
		}
		
		if (unit.getDemolishExpirationTimeStamp() != null) {
			result.put("demolishTimeStamp", String.valueOf(unit.getDemolishExpirationTimeStamp()));
		}
		
		if (unit.getGridX() != null) {
			result.put("gridX",				String.valueOf(unit.getGridX()));
		}
		
		if (unit.getGridY() != null) {
			result.put("gridY",				String.valueOf(unit.getGridY()));
		}

        // Only these classes persist a profit end timestamp. Other units restart their profit
        // timer on load.
        if (unit instanceof Accomodation) {
            Accomodation accomodation = (Accomodation) unit;
            if (accomodation.getProfitExpirationTimeStamp() != null) {
                result.put("profitTimeStamp", String.valueOf(accomodation.getProfitExpirationTimeStamp()));
            }
        }

        if (unit instanceof Attraction) {
            Attraction attraction = (Attraction) unit;
            if (attraction.getProfitExpirationTimeStamp() != null) {
                result.put("profitTimeStamp", String.valueOf(attraction.getProfitExpirationTimeStamp()));
            }
        }

        if (unit instanceof House) {
            House house = (House) unit;
            if (house.getProfitExpirationTimeStamp() != null) {
                result.put("profitTimeStamp", String.valueOf(house.getProfitExpirationTimeStamp()));
            }
        }

        if (unit instanceof FuelDepot) {
            FuelDepot fuelDepot = (FuelDepot) unit;
            if (fuelDepot.getProfitExpirationTimeStamp() != null) {
                result.put("profitTimeStamp", String.valueOf(fuelDepot.getProfitExpirationTimeStamp()));
            }
        }

        if (unit instanceof FuelPump) {
            FuelPump fuelPump = (FuelPump) unit;
            if (fuelPump.getProfitExpirationTimeStamp() != null) {
                result.put("profitTimeStamp", String.valueOf(fuelPump.getProfitExpirationTimeStamp()));
            }
        }

        if (unit instanceof CargoFacility) {
            CargoFacility cargoFacility = (CargoFacility) unit;
            if (cargoFacility.getProfitExpirationTimeStamp() != null) {
                result.put("profitTimeStamp", String.valueOf(cargoFacility.getProfitExpirationTimeStamp()));
            }
        }

		return result;
	}

	/**
	 * Returns the scaled bitmap of object upgrade level {@code lvl0 }.
	 */
	public static Bitmap getPreviewBitmap (String key) {
		
		return ResourceManager.getBitmap(getPreviewImageFileName(key), ObjectManager.PREVIEW_SIZE, ObjectManager.PREVIEW_SIZE);
	}

	
	/**
	 * Returns the scaled preview bitmap of object upgrade level {@code state }.
	 */
	public static Bitmap getPreviewBitmap (String key, int state) {
		
		return ResourceManager.getBitmap(getPreviewImageFileName(key, state), ObjectManager.PREVIEW_SIZE, ObjectManager.PREVIEW_SIZE);
	}
	
	
	/**
	 * Resolves an object to a file address.
	 */
	public static String getPreviewImageFileName (String key) {
		return getImageFileName (key, null, null, null, true, false);
	}
	
	
	/**
	 * Resolves an object's upgrade icon to file address
	 */
	public static String getPreviewImageFileName (String key, int lvl) {
		return getImageFileName (key, (lvl == 0) ? null : lvl, null, null, true, false);
	}

	
	/**
	 * Returns a new road at {@code properties.getValue("gridX"), properties.getValue("gridY") } grid coordinates.
	 * @param properties - record read from the database.
	 */
	public static Road getRoad (DataCollection.Record properties) {
		
		Road road = new Road(F.toInt(properties.getValue("id"), 0));
		road.setCoordinates(F.toInt(properties.getValue("gridX"), 0), F.toInt(properties.getValue("gridY"), 0));
		
		return road;
	}
	
	
	/**
	 * Returns the type of surface that the object should be placed on.
	 */
	public static Tile.Type getTileType (String key) {
		
		// A missing or unrecognised surface counts as LAND, and matching ignores case.
		Tile.Type type = Tile.Type.LAND;
		String surface = ObjectDefinition.getProperty(key, "surface");
		if (surface != null) {
			if (surface.equalsIgnoreCase("water")) {
				type = Tile.Type.WATER;
			}
			else if (surface.equalsIgnoreCase("beach")) {
				type = Tile.Type.BEACH;
			}
			else if (surface.equalsIgnoreCase("shore")) {
				type = Tile.Type.SHORE;
			}
		}
		
		return type;
	}

	
	/**
	 * Returns the level to which the {@code player } must reach to unlock {@code object }.
	 * unlockLevel of {@code 0 } means the object is already unlocked.
	 */
	public static int getUnlockLevel (String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0);
	}
	
	
	/**
	 * Returns how many medals of type 'gold' are needed for this facility, {@code 0} if none are needed.
	 * Medals are only required for landmarks of which none have been built yet.
	 */
	public static int goldMedalsNeededToBuild (String key) {
		if (isLandmark(key) && GameState.countFacilities(key) == 0) {
			return F.toInt(ObjectDefinition.getProperty(key, "goldmedals"), 0);
		}
		return 0;
	}

	
	/**
	 * The match ignores case. The same linear scan pattern is used by the other array-based
	 * category checks.
	 */
	public static boolean isAccomodation (String key) {
		
		for (int i = 0; i < GridObject.ACCOMODATION.length; i++) {
			if (GridObject.ACCOMODATION[i].equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	
	public static boolean isAirplane (String key) {
		
		for (int i = 0; i < GridObject.AIRPLANE.length; i++) {
			if (GridObject.AIRPLANE[i].equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	
	public static boolean isAirport (String key) {
		
		// Several airport keys match by fixed name or prefix before the AIRPORT array is searched.
		if ("repairfacilitity".equalsIgnoreCase(key) ||
				"fueldepot".equalsIgnoreCase(key) ||
				key.startsWith("hangar") ||
				key.startsWith("runway") ||
				"terminal".equalsIgnoreCase(key) ||
				"traffictower".equalsIgnoreCase(key)
		){
			return true;
		}
		
		for (int i = 0; i < GridObject.AIRPORT.length; i++) {
			if (GridObject.AIRPORT[i].equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	
	public static boolean isAttraction (String key) {
		
		for (int i = 0; i < GridObject.ATTRACTION.length; i++) {
			if (GridObject.ATTRACTION[i].equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}


	public static boolean isAvailableForSale (String key) {
		// A maxFacilities of 0 means no limit. A limit blocks sale only when strictMax, trimmed,
		// is "1" or "true" in any case. Otherwise the object stays for sale beyond its limit.
		if (GameActivity.isPremium() || !isPremium(key)) {
			int maxFacilities = F.toInt(ObjectDefinition.getProperty(key, "maxFacilities"), 0);
			
			if (maxFacilities == 0) {
				return true;
			} else {
				String strictMax = ObjectDefinition.getProperty(key, "strictMax");
				
				if (!strictMax.trim().equals("1") && !strictMax.trim().equalsIgnoreCase("true")) {
					return true;
				}
				
				if (GameState.countFacilities(key) < maxFacilities) {
					return true;
				}
			}
		}
		return false;
	}

	
	public static boolean isDecoration (String key) {
		
		for (int i = 0; i < GridObject.DECORATION.length; i++) {
			if (GridObject.DECORATION[i].equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	
	public static boolean isDestination (String key) {
		for (String name:DestinationForPassengers.getListOfNames()) {
			// This match is case-sensitive, unlike the other category checks, which ignore case.
			if (key.equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	
	
	public static boolean isHouse (String key) {
		
		for (int i = 0; i < GridObject.HOUSE.length; i++) {
			if (GridObject.HOUSE[i].equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	
	public static boolean isLandmark (String key) {
		
		for (int i = 0; i < GridObject.LANDMARK.length; i++) {
			if (GridObject.LANDMARK[i].equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * The key is locked if any required medal count exceeds the player's stock, or if the player's
	 * level is below unlockLevel. Medal requirements apply only to unbuilt landmarks.
	 */
	public static boolean isLocked (String key) {
		
		int bronzemedals = bronzeMedalsNeededToBuild(key);
		if (bronzemedals > 0) {
			if (bronzemedals > GameState.getAmountBronzeMedals()) {
				return true;
			}
		}
		
		int silvermedals = silverMedalsNeededToBuild(key);
		if (silvermedals > 0) {
			if (silvermedals > GameState.getAmountSilverMedals()) {
				return true;
			}
		}
		
		int goldmedals = goldMedalsNeededToBuild(key);
		if (goldmedals > 0) {
			if (goldmedals > GameState.getAmountGoldMedals()) {
				return true;
			}
		}
		
		if (F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0) > GameState.getLevel()) {
			return true;
		}
		
		return false;
	}
	
	
	public static boolean isPremium (String key) {
		
		for (int i = 0; i < GridObject.PREMIUM.length; i++) {
			if (GridObject.PREMIUM[i].equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}
		
	
	/**
	 * Adds an object to the grid based on its set of properties encoded in the {@code DataCollection.Record } 
	 * syntax.
	 */
	public static void loadFromDb (DataCollection.Record properties) {

		if (properties.getValue("key") != null) {
			if (exists(properties.getValue("key"))) {
				// Only the origin tile is checked. A record whose origin is off the grid or
				// already occupied is skipped, so reloading the same record does not place it
				// twice.
				Tile tile = Game.grid.getTile(F.toInt(properties.getValue("gridX"), 0), F.toInt(properties.getValue("gridY"), 0));
				if (tile != null && tile.getObject() == null) {
					int state = F.toInt(properties.getValue("state"), StaticUnit.STATE_ACTIVE);
					// A stored state of 1 is loaded as state 3, the same state getObject assigns
					// once construction or an upgrade is done. A missing state defaults to 3.
					ObjectManager.addToGame(ObjectManager.getObject((state == StaticUnit.STATE_DRAGGING) ? StaticUnit.STATE_ACTIVE : state, properties));
				}
			}
		}
	}
	
	
	/**
	 * Returns if there is a limit on how many of these objects a player may have, and whether or not that 
	 * limit was reached.
	 */
	public static boolean maximumFacilitiesReached (String key) {
		int maxFacilities = F.toInt(ObjectDefinition.getProperty(key, "maxFacilities"), 0);
		// A maxFacilities of 0 means unlimited. Reaching the limit exactly already counts as
		// reached.
		if (maxFacilities != 0 && GameState.countFacilities(key) >= maxFacilities) {
			return true;
		}
		return false;
	}

	
	/**
	 * Returns how many medals of type 'silver' are needed for this facility, {@code 0} if none are needed.
	 * Medals are only required for landmarks of which none have been built yet.
	 */
	public static int silverMedalsNeededToBuild (String key) {
		if (isLandmark(key) && GameState.countFacilities(key) == 0) {
			return F.toInt(ObjectDefinition.getProperty(key, "silvermedals"), 0);
		}
		return 0;
	}


	/**
	 * Returns if the image file that represents the object's original state can also be used
	 * to represent the object state after its upgrades.
	 */
	public static boolean useSameImageForAllUpgrades (String key) {
		// For these keys, file names never carry a level suffix, so one image serves every upgrade
		// level.
		return key.equalsIgnoreCase("repairfacilitity") ||
				key.equalsIgnoreCase("fueldepot") ||
				key.equalsIgnoreCase("fuelpump") ||
				key.equalsIgnoreCase("fuelsilo");
	}
}
