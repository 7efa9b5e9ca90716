/*
 * Keeps the player's airplanes in a SQLite-backed planes collection, seeds a new game's starting
 * map, and migrates older databases. init must run before the other methods, because it assigns
 * planes. It creates the table if absent and inserts the starting objects only when the gamestate
 * has no xp, cash or gold. It then deletes any plane that shares a hangarId with a lower-id plane.
 * The other methods look up, save, delete and truncate planes records by string id, and upgrade
 * rewrites raw tables through the SQLiteDatabase it is given.
 */
package managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;

import common.F;

import data.DataCollection;
import data.Database;

import definitions.ExpansionDefinition;

import java.util.ArrayList;
import java.util.HashMap;

import objects.Hangar;

import vehicles.OwnAirplane;

public class DataManager extends DataCollectionManager {

	/**
	 * Static, so every DataManager shares one collection; it stays null until init assigns it.
	 */
	public static DataCollection planes;

	// Return the airplaneId associated with the hangar
	public Integer getAirplaneIdByHangar(Hangar hangar) {
		// Returns null for a null hangar, a hangar without an id, or when no plane points at that
		// hangar.
		if (hangar == null || hangar.getId() == null)
			return null;
		Integer airplaneId = null;
		ArrayList<DataCollection.Record> planesList = planes.getAllRecords();
		for (DataCollection.Record airplane : planesList) {
			if (airplane != null && airplane.getValue("hangarId") != null) {
				// hangarId is stored as TEXT, so the hangar's id is turned into a string before
				// comparing. The loop does not stop at a match, so if several planes share the
				// hangar, the last one in record order wins.
				if (airplane.getValue("hangarId").equals(String.valueOf(hangar.getId())))
					airplaneId = F.toInt(airplane.getId(), null);
			}
		}
		planesList.clear();
		return airplaneId;
	}

	public ArrayList<DataCollection.Record> getPlanes() {
		return planes.getAllRecords();
	}

	// Init DB if not done already
	@Override
	public void init(Context context) {
		// Runs the base initialisation before this class touches planes, objects or the gamestate.
		super.init(context);
		// This line allows me to read/write (disk access) from the main Thread
		StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
		// Builds a policy from the current one that allows disk reads and writes, so the table
		// creation and seed inserts below can run on the calling thread; the old policy stays in
		// policy.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(policy).permitDiskWrites().permitDiskReads().build());

		// Every column except id is TEXT, so counters and timestamps are kept as strings and
		// hangarId lookups compare strings.
		planes = DataCollection.fromSqLite("planes", "id",
					"CREATE TABLE IF NOT EXISTS planes\t\t\t\n" +
					"(\t\t\t\t\t\t\t\t\t\t\t\n" +
					"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
					"\t, key TEXT\t\t\t\t\t\t\t\t\n" +
					"\t, departureTimeStamp TEXT\t\t\t\t\n" +
					"\t, arrivalTimeStamp TEXT\t\t\t\t\t\n" +
					"\t, repairTimeStamp TEXT\t\t\t\t\t\n" +
					"\t, destination TEXT\t\t\t\t\t\t\n" +
					"\t, flightCounter TEXT\t\t\t\t\t\n" + // Total count of flights this plane has done
					"\t, totalFlightMinutes TEXT\t\t\t\t\n" + // Total count of flight minutes
					"\t, flightMinutesSinceLastRepair TEXT\t\t\n" + // Total count of flight minutes since last repair
					"\t, repairCounter TEXT\t\t\t\t\t\n" + // Total count of repairs
					"\t, hangarId TEXT\t\t\t\t\t\t\t\n" + // Hangar ID to which the plane belongs to
					")");


		// All three gamestate values missing is treated as a new game, so the starting map is
		// written only then; an existing save keeps its objects.
		if (getGameStateProperty("xp") == null && getGameStateProperty("cash") == null && getGameStateProperty("gold") == null) {
			// Objects
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '5','road','3','39','40');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '6','road','3','39','41');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '7','road','3','39','42');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '8','road','3','39','43');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '9','road','3','39','44');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('10','road','3','39','45');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('11','road','3','39','46');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('12','road','3','39','47');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('13','road','3','36','40');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('14','road','3','36','41');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('15','road','3','36','42');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('16','road','3','37','42');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('17','road','3','38','42');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('1','hangar1','3','0','0','51','45');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY,profitTimeStamp) VALUES ('2','bigpark','3','0','0','33','40','" + F.getYYYYMMDDHHSS(2 * 60) + "');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('3','fueldepot','3','0','0','48','40');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('4','resort1','3','0','0','37','40');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('18','terminal','3','0','0','48','44');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('19','traffictower','3','0','1','48','47');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('20','runway1','3','0','0','50','42');");

			// The rows above went in as raw SQL rather than through planes or objects, so both
			// collections collectCache afterwards.
			planes.collectCache();
			objects.collectCache();
		}

		// Restores the caller's thread policy, so the relaxation covers only the table creation
		// and seeding.
		StrictMode.setThreadPolicy(policy);

		// Fix duplicate hangarIds in the database
		ArrayList<DataCollection.Record> duplicates = new ArrayList<DataCollection.Record>();
		ArrayList<DataCollection.Record> planeRecords = planes.getAllRecords();
		// Pairwise scan: for any two planes with the same non-null hangarId, the one with the
		// larger id is queued, so the lowest id survives. For example, ids 3, 7 and 9 in one
		// hangar queue 7 and 9 and leave 3. A plane without a hangarId never matches.
		for (DataCollection.Record record1 : planeRecords) {
			String hangarId1 = record1.getValue("hangarId");
			for (DataCollection.Record record2 : planeRecords) {
				if (!record2.getId().equals(record1.getId())) {
					if (record2.getValue("hangarId") != null && record2.getValue("hangarId").equals(hangarId1) && F.toInt(record2.getId(), 0) > F.toInt(record1.getId(), 0)) {
						duplicates.add(record2);
					}
				}
			}
		}
		// Deleting only after both loops finish means every pair is judged against the full set of
		// records.
		for (DataCollection.Record record1 : duplicates) {
			planes.delete(record1.getId());
		}
		planeRecords.clear();
		duplicates.clear();
	}

	// Delete an airplane
	public void removeAirplane(OwnAirplane airplane) {
		// Planes are keyed by the string form of the airplane's id; a null airplane or id leaves
		// the table unchanged.
		if (airplane != null && airplane.getId() != null) {
			planes.delete(String.valueOf(airplane.getId()));
		}
	}

	public void saveAirplane(int id, HashMap<String, String> properties) {
		// The numeric id becomes the record's string key, the same form removeAirplane deletes by,
		// and planes.update stores the given properties under it.
		DataCollection.Record airplaneRecord = new DataCollection.Record(String.valueOf(id), properties);
		planes.update(airplaneRecord);
	}

	@Override
	public void truncateAllData() {
		super.truncateAllData();
		// planes belongs to this class, so it is truncated here after the base data.
		planes.truncateData();
	}

	@Override
	public void upgrade(SQLiteDatabase db, int from, int to) {
		// Version 7 migration, run only when moving from below 7 to exactly 7.
		if (from < 7 && to == 7) {
			F.debug("*** UPDATING DATABASE VERSION FROM " + from + " TO " + to + " ***");
			// Shift the grid by 8
			if (to == 7) {
				// gridX and gridY each grow by 8, so an object at 39, 40 ends up at 47, 48; rows
				// with negative ids are then removed.
				db.execSQL("UPDATE objects set gridX = CAST(gridX as integer)+8, gridY = CAST(gridY as integer)+8");
				db.execSQL("DELETE FROM objects WHERE id < 0");

				// Expansion entries are renamed from (x, y) to (x + 1, y + 1), highest coordinates
				// first. Each entry's name is therefore already moved on before a lower entry is
				// renamed onto it.
				for (int x = 6; x >= 0; x--) {
					for (int y = 7; y >= 0; y--) {
						db.execSQL("UPDATE gamestate SET property = '" + ExpansionDefinition.toGameStatePropertyName(x + 1, y + 1) + "' WHERE property = '" + ExpansionDefinition.toGameStatePropertyName(x, y) + "'");
					}
				}
			}
		}
		// Version 11 migration runs whenever to is 11, whatever from is, and moves the whole gold
		// balance into diamonds.
		if (to == 11) {
			int gold = 0;
			int diamonds = 0;
			boolean diamondsRow = false;

			// A missing gold or diamonds row leaves that value at 0.
			Cursor cursor = db.rawQuery("SELECT value FROM gamestate WHERE property = 'gold'", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					gold = F.toInt(cursor.getString(0), 0);
				}
				cursor.close();
			}

			cursor = db.rawQuery("SELECT value FROM gamestate WHERE property = 'diamonds'", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					diamonds = F.toInt(cursor.getString(0), 0);
					diamondsRow = true;
				}
				cursor.close();
			}

			if (gold > 0) {
				F.debug("ADDING " + gold + " DIAMONDS (" + diamonds + " >> " + (diamonds + gold) + ")");
				// Without a diamonds row the UPDATE below would change nothing, so the row is
				// created first. For example, gold 5 and diamonds 3 give diamonds 8 and gold 0;
				// gold 0 changes nothing.
				if (!diamondsRow) {
					db.execSQL("INSERT INTO gamestate (property) VALUES ('diamonds')");
				}
				db.execSQL("UPDATE gamestate SET value = '" + (diamonds + gold) + "' where property = 'diamonds'");
				db.execSQL("UPDATE gamestate SET value = '0' where property = 'gold'");

			}
		}
	}

}
