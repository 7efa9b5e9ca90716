/*
 * Keeps the game's persistent data in SQLite tables, each wrapped by a DataCollection: placed
 * objects, purchases, key/value game state, server-supplied API data, inventory and received
 * items, price points, messages and gifts, plus object definitions loaded from a properties file.
 * init must run first, because it stores the context, creates every table and fills the collection
 * fields that the other methods read. Object properties come from API data keyed
 * "objectKey.property" first and fall back to the definitions file. Messages and gifts are
 * accepted only when their id exceeds a high-water mark kept in game state, and the stored records
 * are then renumbered.
 */
package managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;

import common.F;

import data.DataCollection;
import data.Database;

import engine.GameActivity;

import items.Item;
import items.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import objects.PricePoint;
import objects.StaticUnit;

public class DataCollectionManager {

	/**
	 * Static, so every instance shares the context passed to the most recent init; getContext
	 * returns null until init has run.
	 */
	private static Context context;
	
	/**
	 * Game-state key under which init records the version reported at first launch; it is written
	 * only once.
	 */
	public static String GAME_VERSION_ON_FIRST_PLAY = "GameVersionOnFirstPlay";

	/**
	 * All collections stay null until init assigns them. Some methods check for null and return
	 * early, while others use the field directly and need init to have run.
	 */
	protected DataCollection objects;
	protected DataCollection purchased;
	protected DataCollection gamestate;
	protected DataCollection apidata;
	protected DataCollection itemsInInventory;
	protected DataCollection itemsReceived;
	protected DataCollection messages;
	protected DataCollection gifts;
	protected DataCollection pricepoints;
	protected DataCollection objectDefinitions;
	
	public DataCollection getApiData() {
		return this.apidata;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Creates or opens each table in turn, loads the object definitions and records the first-play
	 * version, all under a relaxed thread policy.
	 */
	public void init(Context pContext) {
		context = pContext;

		// Allow disk access on the current thread while the tables are set up.
		StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(policy).permitDiskWrites().permitDiskReads().build());

		// Drops a table named purchases on every init; purchases are kept in the separate
		// purchased table created next.
		Database.instance.exec("DROP TABLE IF EXISTS purchases");

		//
		// Initialize tables.
		//
		this.purchased = DataCollection.fromSqLite("purchased", "id",
			"CREATE TABLE IF NOT EXISTS purchased\t\t\n" +
			"(\t\t\t\t\t\t\t\t\t\t\n" +
			"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
			"\t, sku TEXT\t\t\t\t\t\t\t\t\n" +
			"\t, orderId BLOB\t\t\t\t\t\t\t\n" +
			"\t, purchaseData BLOB\t\t\t\t\t\t\n" +
			"\t, signature BLOB\t\t\t\t\t\t\n" +
			")");

		// Every object column except id is TEXT, so levels, grid positions and timestamps are
		// stored and returned as strings.
		this.objects = DataCollection.fromSqLite("objects", "id",
			"CREATE TABLE IF NOT EXISTS objects\t\t\t\n" +
			"(\t\t\t\t\t\t\t\t\t\t\n" +
			"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
			"\t, key TEXT\t\t\t\t\t\t\t\t\n" +
			"\t, state TEXT\t\t\t\t\t\t\t\n" +
			"\t, constructionTimeStamp TEXT\t\t\t\n" +
			"\t, upgradeTimeStamp TEXT\t\t\t\t\t\n" +
			"\t, demolishTimeStamp TEXT\t\t\t\t\n" +
			"\t, profitTimeStamp TEXT\t\t\t\t\t\n" +
			"\t, currentLevel TEXT\t\t\t\t\t\t\n" +
			"\t, currentTenants TEXT\t\t\t\t\t\n" +
			"\t, currentEmployees TEXT\t\t\t\t\t\n" +
			"\t, powerConsumption TEXT\t\t\t\t\t\n" +
			"\t, blockSize TEXT\t\t\t\t\t\t\n" +
			"\t, mirrored TEXT\t\t\t\t\t\t\t\n" +
			"\t, gridX TEXT\t\t\t\t\t\t\t\n" +
			"\t, gridY TEXT\t\t\t\t\t\t\t\n" +
			")");

		// The collection is keyed on the property column, so each property name maps to a single
		// value row that setGameStateProperty overwrites.
		this.gamestate = DataCollection.fromSqLite("gamestate", "property",
			"CREATE TABLE IF NOT EXISTS gamestate\t\t\n" +
			"(\t\t\t\t\t\t\t\t\t\t\n" +
			"\t  property TEXT\t\t\t\t\t\t\t\n" +
			"\t, value TEXT\t\t\t\t\t\t\t\n" +
			")");

		// Same property/value layout as gamestate; saveApiProperties truncates and refills it as a
		// whole.
		this.apidata = DataCollection.fromSqLite("apidata", "property",
			"CREATE TABLE IF NOT EXISTS apidata\t\t\t\n" +
			"(\t\t\t\t\t\t\t\t\t\t\n" +
			"\t  property TEXT\t\t\t\t\t\t\t\n" +
			"\t, value TEXT\t\t\t\t\t\t\t\n" +
			")");

		this.itemsInInventory = DataCollection.fromSqLite("items", "id",
			"CREATE TABLE IF NOT EXISTS items\t\t\t\n" +
			"(\t\t\t\t\t\t\t\t\t\t\n" +
			"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
			"\t, key TEXT\t\t\t\t\t\t\t\t\n" +
			"\t, parameters TEXT\t\t\t\t\t\t\n" +
			")");

		this.itemsReceived = DataCollection.fromSqLite("items_received", "id",
			"CREATE TABLE IF NOT EXISTS items_received\t\n" +
			"(\t\t\t\t\t\t\t\t\t\t\n" +
			"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
			"\t, key TEXT\t\t\t\t\t\t\t\t\n" +
			"\t, parameters TEXT\t\t\t\t\t\t\n" +
			")");

		// Keyed by price-point name rather than a numeric id, which lets savePricePoints update
		// rows by name.
		this.pricepoints = DataCollection.fromSqLite("pricepoints", "name",
			"CREATE TABLE IF NOT EXISTS pricepoints\t\t\n" +
			"(\t\t\t\t\t\t\t\t\t\t\n" +
			"\t  name TEXT PRIMARY KEY\t\t\t\t\t\n" +
			"\t, dollar TEXT\t\t\t\t\t\t\t\n" +
			"\t, euro TEXT\t\t\t\t\t\t\t\t\n" +
			"\t, amount_cash TEXT\t\t\t\t\t\t\n" +
			"\t, amount_gold TEXT\t\t\t\t\t\t\n" +
			"\t, amount_diamonds TEXT\t\t\t\t\t\n" +
			")");
		

		// unread defaults to 1, so a new message counts as unread until setMessagesRead or
		// setMessageRead stores 0.
		this.messages = DataCollection.fromSqLite("messages", "id",
			"CREATE TABLE IF NOT EXISTS messages\t\t\n" +
			"(\t\t\t\t\t\t\t\t\t\t\n" +
			"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
			"\t, friend_id TEXT\t\t\t\t\t\t\n" +
			"\t, friend_name TEXT\t\t\t\t\t\t\n" +
			"\t, message TEXT\t\t\t\t\t\t\t\n" +
			"\t, unread INTEGER DEFAULT 1\t\t\t\t\n" +
			")");

		this.gifts = DataCollection.fromSqLite("gifts", "id",
			"CREATE TABLE IF NOT EXISTS gifts\t\t\t\n" +
			"(\t\t\t\t\t\t\t\t\t\t\n" +
			"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
			"\t, friend_id TEXT\t\t\t\t\t\t\n" +
			"\t, friend_name TEXT\t\t\t\t\t\t\n" +
			"\t, gift TEXT\t\t\t\t\t\t\t\t\n" +
			")");
		
		//
		// Initialize default data.
		//
		this.objectDefinitions = DataCollection.fromPropertiesFile("files/objects.properties", "key");
		// Runs only after gamestate exists. Writing only when the key is absent keeps the version
		// from the first launch on later launches.
		if(this.getGameStateProperty(GAME_VERSION_ON_FIRST_PLAY, null) == null) {
			this.setGameStateProperty(GAME_VERSION_ON_FIRST_PLAY, GameActivity.getVersion());
		}
		// Puts back the policy captured before the tables were set up.
		StrictMode.setThreadPolicy(policy);
	}

	public void initData() {

	}

	public void upgrade(SQLiteDatabase db, int pOldVersion, int pNewVersion) {

	}

	public int getNewIdForNewObject() {
		return this.objects.getNewId();
	}

	public boolean objectWithIdExists(int pId) {
		return (this.objects.getRecordById(String.valueOf(pId)) != null);
	}

	/**
	 * Counts the object rows whose key column equals pObjectKey; the temporary list is cleared
	 * once its size has been read.
	 */
	public int objectCount(String pObjectKey) {
		ArrayList<DataCollection.Record> recordlist = this.objects.getAllRecordsWherePropertyIsValue("key", pObjectKey);
		int count = recordlist.size();
		recordlist.clear();
		return count;
	}

	public int getObjectCount() {
		ArrayList<DataCollection.Record> recordlist = this.objects.getAllRecords();
		int count = recordlist.size();
		recordlist.clear();
		return count;
	}

	/**
	 * Writes the given properties under the unit's id through update. It does nothing before init.
	 */
	public void saveObject(StaticUnit pObject, HashMap<String, String> pProperties) {
		if(this.objects == null) {
			return;
		}

		DataCollection.Record r = new DataCollection.Record(String.valueOf(pObject.getId()), pProperties);
		this.objects.update(r);
	}

	public void saveObject(String pId, HashMap<String, String> pProperties) {
		if(this.objects == null) {
			return;
		}

		DataCollection.Record r = new DataCollection.Record(pId, pProperties);
		this.objects.update(r);
	}

	/**
	 * Skips units that have no id yet, since they have no row to delete.
	 */
	public void removeObject(StaticUnit pObject) {
		if(this.objects == null || pObject.getId() == null) {
			return;
		}

		this.objects.delete(String.valueOf(pObject.getId()));
	}

	/**
	 * Returns an empty map for a null id; otherwise it returns the data map of the stored record
	 * with that id.
	 */
	public HashMap<String, String> getObjectProperties(Integer pId) {
		HashMap<String, String> properties = new HashMap<String, String>();
		if(pId != null) {
			properties = this.objects.getRecordById(String.valueOf(pId)).getData();
		}

		return properties;
	}

	public ArrayList<DataCollection.Record> getObjects() {
		return this.objects.getAllRecords();
	}

	/**
	 * Builds the INSERT from only the columns that have values. For example, with only a sku it
	 * becomes "INSERT INTO purchased (id,sku) VALUES (<newId>,<sku>)", and each text value goes
	 * through DataCollection.toSql.
	 */
	public void addPurchase(String pSku, String pOrderId, String pPurchaseData, String pSignature) {
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		keys.add("id");
		values.add(String.valueOf(this.purchased.getNewId()));
		keys.add("sku");
		values.add(DataCollection.toSql(pSku));
		if(pOrderId != null) {
			keys.add("orderId");
			values.add(DataCollection.toSql(pOrderId));
		}
		if(pPurchaseData != null) {
			keys.add("purchaseData");
			values.add(DataCollection.toSql(pPurchaseData));
		}
		if(pSignature != null) {
			keys.add("signature");
			values.add(DataCollection.toSql(pSignature));
		}

		String sql = "INSERT INTO purchased (" + F.toString(keys, ",") + ") VALUES (" + F.toString(values, ",") + ")";
		// The row is written with raw SQL outside the collection, so collectCache runs afterwards
		// to bring the collection up to date with it.
		Database.instance.exec(sql);
		this.purchased.collectCache();
		this.purchased.print();
	}

	public void clearPurchases() {
		if(this.purchased != null) {
			this.purchased.truncateData();
		}
	}

	/**
	 * A null order id is ignored; otherwise the value is passed to delete as the record id.
	 */
	public void removePurchase(String pOrderId) {
		if(pOrderId != null) {
			this.purchased.delete(pOrderId);
		}
	}

	/**
	 * Returns null rather than an empty list before init.
	 */
	public ArrayList<DataCollection.Record> getPurchases() {
		if(this.purchased == null) {
			return null;
		}

		return this.purchased.getAllRecords();
	}

	/**
	 * Replaces all API data. A null argument leaves the table untouched, and entries whose value
	 * contains "entry corrupt" are skipped.
	 */
	public void saveApiProperties(Properties pProperties) {

		if(pProperties != null) {
			this.apidata.truncateData();

			for(Map.Entry<Object,Object> e : pProperties.entrySet()) {
				if(e.getValue().toString().contains("entry corrupt")) {
					continue;
				}
				this.setApiProperty(e.getKey().toString(), e.getValue().toString());
			}

			// Empties the caller's Properties object once its entries have been copied.
			pProperties.clear();
		}

	}

	/**
	 * String.valueOf on a null Long stores the text "null"; the Integer overload below does the
	 * same.
	 */
	public void setGameStateProperty(String pProperty, Long pValue) {
		this.setGameStateProperty(pProperty, String.valueOf(pValue));
	}

	public void setGameStateProperty(String pProperty, Integer pValue) {
		this.setGameStateProperty(pProperty, String.valueOf(pValue));
	}

	/**
	 * Builds a record whose id is the property name and upserts its value. It does nothing before
	 * init.
	 */
	public void setGameStateProperty(String pProperty, String pValue) {
		if(this.gamestate == null) {
			return;
		}

		DataCollection.Record r = new DataCollection.Record();
		r.setId("property", pProperty);
		r.setValue("value", pValue);
		this.gamestate.update(r);
	}

	public String getGameStateProperty(String pProperty) {
		return this.getGameStateProperty(pProperty, null);
	}

	/**
	 * Falls back to pDefault when the table is not ready, the property row is missing or its value
	 * is null.
	 */
	public String getGameStateProperty(String pProperty, String pDefault) {
		String result = null;

		if(this.gamestate != null) {

			DataCollection.Record r = this.gamestate.getRecordById(pProperty);
			if(r != null) {
				result = r.getValue("value");
			}

			if(result != null) {
				return result;
			}
		}

		return pDefault;
	}

	public void setApiProperty(String pProperty, String pValue) {
		DataCollection.Record r = new DataCollection.Record();
		r.setId("property", pProperty);
		r.setValue("value", pValue);
		this.apidata.update(r);
	}

	public String getApiProperty(String pProperty) {
		return this.getApiProperty(pProperty, null);
	}

	/**
	 * Unlike the game-state lookup, this returns null rather than pDefault when apidata has not
	 * been initialized.
	 */
	public String getApiProperty(String pProperty, String pDefault) {
		String result = null;

		if(this.apidata == null) {
			return null;
		}

		DataCollection.Record r = this.apidata.getRecordById(pProperty);
		if(r != null) {
			result = r.getValue("value");
		}

		if(result != null) {
			return result;
		}

		return pDefault;
	}

	public String getObjectProperty(String pObjectKey, String pProperty) {
		return this.getObjectProperty(pObjectKey, pProperty, "");
	}

	/**
	 * Checks two sources in order. For object key "house" and property "cost", it first looks up
	 * the API record "house.cost", then reads column "cost" of the definitions record "house", and
	 * returns pDefault if both are absent. The two-argument form uses "" as the default.
	 */
	public String getObjectProperty(String pObjectKey, String pProperty, String pDefault) {
		String result = null;

		if (this.apidata == null) {
			return pDefault;
		}

		String key = String.format("%s.%s", pObjectKey, pProperty);
		DataCollection.Record r = this.apidata.getRecordById(key);
		if (r != null) {
			result = r.getValue("value");
		}

		if (result != null) {
			return result;
		}

		if (this.objectDefinitions == null) {
			return pDefault;
		}

		r = this.objectDefinitions.getRecordById(pObjectKey);

		if (r == null) {
			return pDefault;
		}

		result = r.getValue(pProperty);

		if (result != null) {
			return result;
		}

		return pDefault;
	}

	/**
	 * Collects the key column of every definition whose pProperty column is not empty.
	 */
	public ArrayList<String> getKeysWithProperty(String pProperty) {
		ArrayList<String> list = new ArrayList<String>();

		ArrayList<DataCollection.Record> records = this.objectDefinitions.getAllRecordsWherePropertyIsNotEmpty(pProperty);
		for (DataCollection.Record record : records) {
			list.add(record.getValue("key"));
		}
		records.clear();

		return list;
	}

	/**
	 * Same as above, but keeps only definitions whose pProperty equals pValue.
	 */
	public ArrayList<String> getKeysWithPropertyAndValue(String pProperty, String pValue) {
		ArrayList<String> list = new ArrayList<String>();

		ArrayList<DataCollection.Record> records = this.objectDefinitions.getAllRecordsWherePropertyIsValue(pProperty, pValue);
		for (DataCollection.Record record : records) {
			list.add(record.getValue("key"));
		}
		records.clear();

		return list;
	}

	/**
	 * Items without an id get a fresh one from the inventory collection. The id is returned so the
	 * caller can keep it, because this method does not set it on the item.
	 */
	public Integer saveItem(Item pItem) {
		DataCollection.Record r = new DataCollection.Record();
		Integer id = pItem.getId();
		if(id == null) {
			id = this.itemsInInventory.getNewId();
		}
		r.setId("id", String.valueOf(id));
		r.setValue("key", pItem.getKey());
		r.setValue("parameters", pItem.getParametersAsString());
		this.itemsInInventory.update(r);
		return id;
	}

	public void removeItem(Item pItem) {
		if(pItem.getId() != null) {
			this.itemsInInventory.delete(String.valueOf(pItem.getId()));
		}
	}

	/**
	 * Rebuilds items through Item.get. Record ids are parsed with Integer.valueOf, so a
	 * non-numeric id throws NumberFormatException.
	 */
	public ArrayList<Item> getItemsInInventory() {
		ArrayList<Item> list = new ArrayList<Item>();
		ArrayList<DataCollection.Record> records = this.itemsInInventory.getAllRecords();
		for(DataCollection.Record r : records) {
			list.add(Item.get(Integer.valueOf(r.getId()), r.getValue("key"), r.getValue("parameters")));
		}

		records.clear();

		return list;
	}

	/**
	 * Same id assignment as saveItem, but into items_received, and the id is not returned.
	 */
	public void saveItemReceived(Item pItem) {
		DataCollection.Record r = new DataCollection.Record();
		Integer id = pItem.getId();
		if(id == null) {
			id = this.itemsReceived.getNewId();
		}
		r.setId("id", String.valueOf(id));
		r.setValue("key", pItem.getKey());
		r.setValue("parameters", pItem.getParametersAsString());
		this.itemsReceived.update(r);
	}

	public ArrayList<Item> getItemsReceived() {
		ArrayList<Item> list = new ArrayList<Item>();
		ArrayList<DataCollection.Record> records = this.itemsReceived.getAllRecords();
		for(DataCollection.Record r : records) {
			list.add(Item.get(Integer.valueOf(r.getId()), r.getValue("key"), r.getValue("parameters")));
		}

		records.clear();

		return list;
	}

	/**
	 * Each key ending in ".name" supplies a price-point name, and that name is the prefix for the
	 * other fields. For example, "a.name=small" leads to reads of "small.dollar", "small.euro",
	 * "small.cash_value" and so on.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void savePricePoints(Properties pProperties) {
		ArrayList<String> pointList = new ArrayList<String>();

		for(String key : (Set<String>) (Set) pProperties.keySet()) {
			if(key.endsWith(".name")) {
				pointList.add(pProperties.getProperty(key));
			}
		}

		// When no names are found, the existing price points are kept instead of being truncated.
		if(pointList == null || pointList.size() == 0) {
			return;
		}

		this.pricepoints.truncateData();
		for(String pointName : pointList) {
			DataCollection.Record r = new DataCollection.Record();
			r.setId("name", pointName);
			r.setValue("dollar", pProperties.getProperty(pointName + ".dollar"));
			r.setValue("euro", pProperties.getProperty(pointName + ".euro"));
			r.setValue("amount_cash", pProperties.getProperty(pointName + ".cash_value"));
			r.setValue("amount_gold", pProperties.getProperty(pointName + ".gold_value"));
			r.setValue("amount_diamonds", pProperties.getProperty(pointName + ".diamonds_value"));
			this.pricepoints.update(pointName, r);
		}

		pointList.clear();
	}

	/**
	 * The amounts are read with F.toInt using 0 as the fallback argument, while dollar and euro
	 * prices stay as the stored text.
	 */
	public ArrayList<PricePoint> getPricePoints() {
		ArrayList<PricePoint> list = new ArrayList<PricePoint>();
		ArrayList<DataCollection.Record> records = this.pricepoints.getAllRecords();
		for(DataCollection.Record r : records) {

			PricePoint pricePoint = new PricePoint();
			pricePoint.name = r.getId();
			pricePoint.cashAmount = F.toInt(r.getValue("amount_cash"), 0);
			pricePoint.goldAmount = F.toInt(r.getValue("amount_gold"), 0);
			pricePoint.diamondsAmount = F.toInt(r.getValue("amount_diamonds"), 0);
			pricePoint.dollarPrice = r.getValue("dollar");
			pricePoint.euroPrice = r.getValue("euro");

			list.add(pricePoint);
		}

		records.clear();

		return list;
	}

	/**
	 * Truncates every collection that DataCollection.getAll returns, not only the fields held
	 * here.
	 */
	public void truncateAllData() {
		ArrayList<DataCollection> list = DataCollection.getAll();
		if(list != null) {
			for(DataCollection dc : list) {
				dc.truncateData();
			}
		}
	}

	/**
	 * Accepts a message only if its id is above the stored max_message_id, which defaults to 0.
	 * The bundle is read for id, fbid, name and message, and the result tells the caller whether a
	 * new record was stored.
	 */
	public boolean storeMessage(Bundle pBundle) {
		boolean success = false;

		Long maxMessageId = F.toLong(this.getGameStateProperty("max_message_id"), 0L);
		Long messageId = F.toLong(pBundle.getString("id"), 0);
		
		// An id equal to or below the high-water mark is treated as already stored, and the method
		// returns false.
		if(messageId > maxMessageId) {

			// The high-water mark is advanced to the new id before the record is written.
			this.setGameStateProperty("max_message_id", messageId);
			F.debug("adding message with id " + messageId);

			DataCollection.Record r = new DataCollection.Record();
			r.setId("id", pBundle.getString("id"));
			r.setValue("friend_id", pBundle.getString("fbid"));
			r.setValue("friend_name", pBundle.getString("name"));
			r.setValue("message", pBundle.getString("message"));
			this.messages.update(r);
			success = true;

			ArrayList<DataCollection.Record> list = this.messages.getAllRecords();
			// Sorts the records by numeric id, newest first.
			Collections.sort(list, new Comparator<DataCollection.Record>() {
				@Override
				public int compare(DataCollection.Record pRecord1, DataCollection.Record pRecord2) {
					if(F.toInt(pRecord1.getId(), 0) > F.toInt(pRecord2.getId(), 0)) {
						return -1;
					}
					if(F.toInt(pRecord1.getId(), 0) < F.toInt(pRecord2.getId(), 0)) {
						return 1;
					}
					return 0;
				}
			});

			// Takes each record, highest id first, deletes it and rewrites it under an id that
			// counts down from the high-water mark read at the start of this call, not the id just
			// stored.
			for(DataCollection.Record record : list) {
				this.messages.delete(record.getId());
				record.setId("id", String.valueOf(maxMessageId));
				this.messages.update(record);
				maxMessageId--;
			}
		}
		else {
			F.debug("Already have message " + pBundle);
		}

		return success;
	}
	
	public void reloadMessages() {
		this.messages.reloadData();
	}
	
	/**
	 * Marks every message read directly in SQL, then reloads the collection so its cached records
	 * match the table.
	 */
	public void setMessagesRead() {
		Database.instance.exec("UPDATE messages SET unread = 0");
		this.messages.reloadData();
	}
	
	/**
	 * Deletes the message whose record id equals the given value.
	 */
	public void removeFriendMessage(Long pFriendId) {
		this.messages.delete(String.valueOf(pFriendId));
	}
	
	/**
	 * Missing records are ignored. Otherwise unread is set to "0" and written back through update.
	 */
	public void setMessageRead(Long pFriendId) {
		DataCollection.Record record = this.messages.getRecordById(String.valueOf(pFriendId));
		if(record != null) {
			record.setValue("unread", "0");
			this.messages.update(record);
		}
	}
	
	/**
	 * Returns an empty list before init. Otherwise messages come back newest first by numeric id.
	 */
	public ArrayList<Message> getFriendMessages() {
		ArrayList<Message> list = new ArrayList<Message>();
		if(this.messages != null) {
			
			final ArrayList<String> updateList = new ArrayList<String>();
			ArrayList<DataCollection.Record> records = this.messages.getAllRecords();

			Collections.sort(records, new Comparator<DataCollection.Record>() {
				@Override
				public int compare(DataCollection.Record pRecord1, DataCollection.Record pRecord2) {
					if(F.toLong(pRecord1.getId(), 0) > F.toLong(pRecord2.getId(), 0)) {
						return -1;
					}
					if(F.toLong(pRecord1.getId(), 0) < F.toLong(pRecord2.getId(), 0)) {
						return 1;
					}
					return 0;
				}
			});
			
			for(DataCollection.Record r : records) {
				// A message counts as unread unless its unread column is exactly "0", so a null
				// value also reads as unread.
				list.add(Message.get(F.toLong(r.getId(), 0), r.getValue("friend_id"), r.getValue("friend_name"), r.getValue("message"), !"0".equals(r.getValue("unread"))));
			}
			records.clear();
			
			for(String friendId : updateList) {
				ApiManager.checkIfFriendExists(friendId);
			}
		}
		
		return list;
	}
	
	/**
	 * Works like storeMessage, but uses the max_gift_id high-water mark, the gifts table and the
	 * bundle's gift field.
	 */
	public boolean storeGift(Bundle pBundle) {
		boolean success = false;

		Long maxGiftId = F.toLong(this.getGameStateProperty("max_gift_id"), 0L);
		Long giftId = F.toLong(pBundle.getString("id"), 0);
		
		if(giftId > maxGiftId) {

			this.setGameStateProperty("max_gift_id", giftId);
			F.debug("adding gift with id " + giftId);

			DataCollection.Record r = new DataCollection.Record();
			r.setId("id", pBundle.getString("id"));
			r.setValue("friend_id", pBundle.getString("fbid"));
			r.setValue("friend_name", pBundle.getString("name"));
			r.setValue("gift", pBundle.getString("gift"));
			this.gifts.update(r);
			success = true;

			ArrayList<DataCollection.Record> list = this.gifts.getAllRecords();
			Collections.sort(list, new Comparator<DataCollection.Record>() {
				@Override
				public int compare(DataCollection.Record pRecord1, DataCollection.Record pRecord2) {
					if(F.toInt(pRecord1.getId(), 0) > F.toInt(pRecord2.getId(), 0)) {
						return -1;
					}
					if(F.toInt(pRecord1.getId(), 0) < F.toInt(pRecord2.getId(), 0)) {
						return 1;
					}
					return 0;
				}
			});

			for(DataCollection.Record record : list) {
				this.gifts.delete(record.getId());
				record.setId("id", String.valueOf(maxGiftId));
				this.gifts.update(record);
				maxGiftId--;
			}
		}
		else {
			F.debug("Already have gift " + pBundle);
		}

		return success;
	}
	
	public void reloadGifts() {
		this.gifts.reloadData();
	}
	
	public void removeFriendGift(Long pFriendId) {
		this.gifts.delete(String.valueOf(pFriendId));
	}
	
	/**
	 * Builds the full message list only to read its size.
	 */
	public long countAllMessages() {
		ArrayList<Message> messages = this.getFriendMessages();
		long count = messages.size();
		messages.clear();
		return count;
	}
	
	/**
	 * Counts the messages whose unread flag is set, using the same list as getFriendMessages.
	 */
	public long countUnreadMessages() {
		ArrayList<Message> messages = this.getFriendMessages();
		long count = 0;
		if(messages != null) {
			for(Message message : messages) {
				if(message.unread) {
					count++;
				}
			}
			messages.clear();
		}
		
		return count;
	}
	
	/**
	 * pDelimiter is a regular expression for String.split. A missing property yields "", which
	 * splits into a single empty string.
	 */
	public ArrayList<String> getGameStatePropertyAsArrayList(String pProperty, String pDelimiter) {
		return F.toArrayList(this.getGameStateProperty(pProperty, "").split(pDelimiter));
	}
	
}
