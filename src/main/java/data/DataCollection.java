/*
 * Keeps an in-memory cache of records, each a map of field names to string values keyed by id,
 * loaded either from an SQLite table through Database or from a properties asset file. A static
 * registry holds one instance per source, so repeated fromSqLite or fromPropertiesFile calls for
 * the same name return the same cache. Reads hand out Record objects that share the cached maps
 * rather than copies. Only table-backed instances act on delete, truncateData and update; these
 * change the cache first and then send the matching DELETE, INSERT or UPDATE statement to
 * Database.instance.
 */
package data;

import android.database.Cursor;
import android.util.Log;

import common.F;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import managers.DataCollectionManager;

public class DataCollection {

	public enum Source {
		TABLE, FILE
	}

	/**
	 * A mutable row with its id and field map; built by the collection around a cached map, or
	 * empty by the caller for a new row that update will insert.
	 */
	public static class Record {

		private HashMap<String, String> data = new HashMap<String, String>();
		private String id, idName;

		public Record() {

		}

		public Record(String id, HashMap<String, String> data) {
			this.id = id;
			this.data = data;
		}

		/**
		 * Builds a canonical form for comparison: blank values are dropped and "{key=value}"
		 * entries are sorted, so {b=2, a=1, c=" "} becomes "{a=1},{b=2}" regardless of map order.
		 */
		private String dataToString() {
			if (data != null) {
				ArrayList<String> result = new ArrayList<String>();
				for (String key : data.keySet()) {
					if (data.get(key) != null && !data.get(key).trim().equals("")) {
						result.add("{" + key + "=" + data.get(key) + "}");
					}
				}
				Collections.sort(result);
				String ret = F.toString(result, ",");
				result.clear();
				return ret;
			}
			return "";
		}

		public HashMap<String, String> getData() {
			return data;
		}

		public String getId() {
			return id;
		}

		public String getValue(String key) {
			return data == null ? null : data.get(key);
		}

		/**
		 * Ids are compared null-safely, then the canonical data strings, so a field set to blank
		 * counts the same as an absent field.
		 */
		public boolean isDifferent(Record previous) {
			return (id == null && previous.id != null) || (id != null && previous.id == null)
					|| (id != null && previous.id != null && !id.equals(previous.id))
					|| !dataToString().equals(previous.dataToString());
		}

		/**
		 * Stores the id under the given column name as well, so the id ends up in the inserted
		 * column list.
		 */
		public void setId(String key, String val) {
			data.put(key, val);
			id = val;
			idName = key;
		}

		public void setValue(String key, String val) {
			data.put(key, val);
		}

		/**
		 * Lists the id pair first, then every data pair, with values quoted as SQL literals; the
		 * id column appears twice when it is also a data field.
		 */
		@Override
		public String toString() {
			ArrayList<String> pairs = new ArrayList<String>();
			if (data != null) {
				pairs.add(idName + "=" + DataCollection.toSql(id));
				for (String key : data.keySet()) {
					pairs.add(key + "=" + DataCollection.toSql(data.get(key)));
				}
				return F.toString(pairs, ", ");
			} else {
				return idName + "=" + id + " {NO DATA}";
			}
		}

	}

	/**
	 * Registry searched linearly by source type and name; created lazily by the first factory
	 * call.
	 */
	private static ArrayList<DataCollection> LIST;

	/**
	 * Orders records by numeric id, so "10" sorts after "9"; an id that is not an integer makes
	 * Integer.valueOf throw.
	 */
	private static Comparator<Record> comparator = new Comparator<Record>() {
		@Override
		public int compare(Record lhs, Record rhs) {
			return (Integer.valueOf(lhs.getId()) < Integer.valueOf(rhs.getId())) ? -1 : (Integer.valueOf(lhs.getId())
					> Integer.valueOf(rhs.getId())) ? 1 : 0;
		}
	};

	/**
	 * Returns the registered file-backed instance for this asset name if one exists; otherwise
	 * creates, registers and loads a new one.
	 */
	public static DataCollection fromPropertiesFile(String sourceName, String dbPrimaryKeyName) {
		if (LIST == null) {
			LIST = new ArrayList<DataCollection>();
		}
		for (DataCollection tmp : LIST) {
			if (tmp.source == Source.FILE && tmp.sourceName.equals(sourceName)) {
				return tmp;
			}
		}
		DataCollection newDc = new DataCollection(Source.FILE, sourceName, dbPrimaryKeyName);
		LIST.add(newDc);
		newDc.collectCache();
		return newDc;
	}

	/**
	 * The optional init statement runs on every call, even when the instance already exists, so it
	 * should be idempotent, for example a CREATE TABLE IF NOT EXISTS.
	 */
	public static DataCollection fromSqLite(String sourceName, String dbPrimaryKeyName, String sqlTableInit) {

		if (sqlTableInit != null) {
			Database.instance.exec(sqlTableInit);
		}

		if (LIST == null) {
			LIST = new ArrayList<DataCollection>();
		}
		for (DataCollection tmp : LIST) {
			if (tmp.source == Source.TABLE && tmp.sourceName.equals(sourceName)) {
				return tmp;
			}
		}
		DataCollection newDc = new DataCollection(Source.TABLE, sourceName, dbPrimaryKeyName);
		LIST.add(newDc);
		newDc.collectCache();
		return newDc;

	}

	public static ArrayList<DataCollection> getAll() {
		return LIST;
	}

	// Quotes a value as an SQL string literal, escaping embedded single quotes
	public static String toSql(String value) {
		return (value == null || value.equals("")) ? "null" : ("'" + value.replace("'", "''") + "'");
	}

	/**
	 * Cache from id to field map; for tables the id is the primary key column's value, for files
	 * the key prefix.
	 */
	private Hashtable<String, HashMap<String, String>> table;
	private Source source;
	private String sourceName, dbPrimaryKeyName;

	private boolean cacheCollected = false;

	private DataCollection(Source source, String sourceName, String dbPrimaryKeyName) {
		this.source = source;
		this.sourceName = sourceName;
		this.dbPrimaryKeyName = dbPrimaryKeyName;
		table = new Hashtable<String, HashMap<String, String>>();
		collectCache();
	}

	private void checkCache() {
		if (!cacheCollected) {
			cacheCollected = table != null && table.size() > 0;
		}
	}

	/**
	 * Rebuilds the cache from scratch, so records handed out earlier keep maps that are no longer
	 * in the table.
	 */
	public void collectCache() {

		table.clear();

		if (source == Source.TABLE) {

			Cursor c = Database.instance.getCursor("SELECT * FROM " + sourceName + " ORDER BY " + dbPrimaryKeyName,
					null);

			if (c == null) {
				return;
			}

			if (c.moveToFirst()) {
				boolean next = true;
				while (next) {
					HashMap<String, String> row = new HashMap<String, String>();
					for (int i = 0; i < c.getColumnCount(); i++) {
						String key = c.getColumnName(i);
						String val = c.getString(i);
						// Null or blank columns are left out of the row map, and a row with only
						// blank columns is skipped entirely.
						if (key == null || key.trim().equals("") || val == null || val.trim().equals("")) {
						} else {
							row.put(key, val);
						}
					}
					// A row whose primary key column is missing or null is logged and not cached;
					// a duplicate key replaces the earlier row.
					if (!row.isEmpty()) {
						if (table == null) {
							Log.e("DC INCONSISTENT", "table == null (" + sourceName + ")");
						} else if (c.getColumnIndex(dbPrimaryKeyName) < 0) {
							Log.e("DC INCONSISTENT", dbPrimaryKeyName + " not found in " + sourceName);
						} else if (c.getString(c.getColumnIndex(dbPrimaryKeyName)) == null) {
							Log.e("DC INCONSISTENT", dbPrimaryKeyName + " == null in " + sourceName);
						} else {
							table.put(c.getString(c.getColumnIndex(dbPrimaryKeyName)), row);
						}
					}
					next = c.moveToNext();
				}
			}
			c.close();
		}

		if (source == Source.FILE) {

			Properties props = new Properties();

			try {

				InputStream stream = DataCollectionManager.getContext().getAssets().open(sourceName);
				props.load(stream);
				stream.close();

				// Groups keys by the text before the first dot: "sword.name=Blade" and
				// "sword.damage=5" give record "sword" with {key=sword, name=Blade, damage=5};
				// "a.b.c" yields field "b.c" of record "a", and keys without a dot are ignored.
				ArrayList<String> topLevels = new ArrayList<String>();
				// Properties stores keys as Object, so the key set is cast to strings; each new
				// prefix triggers a full pass over all keys to collect its fields.
				for (String key : (Set<String>) (Set) props.keySet()) {
					int firstDot = key.indexOf(".");
					if (firstDot > -1) {
						key = key.substring(0, firstDot);
						if (!topLevels.contains(key)) {
							topLevels.add(key);

							// new record
							HashMap<String, String> row = new HashMap<String, String>();
							key += ".";
							row.put("key", key.substring(0, key.length() - 1));

							for (String fullKey : (Set<String>) (Set) props.keySet()) {
								if (fullKey.startsWith(key)) {
									String field = fullKey.substring(key.length());
									String value = props.getProperty(fullKey);
									if (field != null && !field.trim().equals("") && value != null
											&& !value.trim().equals("")) {
										row.put(field, value);
									}
								}
							}

							table.put(key.substring(0, key.length() - 1), row);
						}
					}
				}
				topLevels.clear();

			} catch (Exception e) {
				F.debug(e);
			}

		}
	}

	public void delete(String recordId) {
		checkCache();
		if (source == Source.TABLE) {
			table.remove(recordId);
			Database.instance.execAsynch("DELETE FROM " + sourceName + " WHERE " + dbPrimaryKeyName + " = "
					+ DataCollection.toSql(recordId));
		}
	}

	/**
	 * Each Record wraps the live cached map, so setValue on it changes the cache without touching
	 * the database until update is called; order follows the Hashtable and is unspecified.
	 */
	public ArrayList<Record> getAllRecords() {
		checkCache();
		ArrayList<Record> ret = new ArrayList<DataCollection.Record>();
		ArrayList<String> keys = new ArrayList<String>();
		keys.addAll(table.keySet());
		for (String key : keys) {
			ret.add(new Record(key, table.get(key)));
		}
		keys.clear();
		return ret;
	}

	public ArrayList<Record> getAllRecordsWherePropertyIsNotEmpty(String key) {
		checkCache();
		ArrayList<Record> ret = new ArrayList<DataCollection.Record>();
		ArrayList<String> keys = new ArrayList<String>();
		keys.addAll(table.keySet());
		for (String id : keys) {
			HashMap<String, String> h = table.get(id);
			if (h.containsKey(key)) {
				if (h.get(key) != null && !h.get(key).trim().equals("")) {
					ret.add(new Record(id, h));
				}
			}
		}
		keys.clear();
		return ret;
	}

	/**
	 * A null value returns an empty list, and comparison is exact and case-sensitive.
	 */
	public ArrayList<Record> getAllRecordsWherePropertyIsValue(String key, String value) {
		checkCache();
		ArrayList<Record> ret = new ArrayList<DataCollection.Record>();
		if (value != null) {
			ArrayList<String> keys = new ArrayList<String>();
			keys.addAll(table.keySet());
			for (String id : keys) {
				HashMap<String, String> h = table.get(id);
				if (h != null) {
					if (h.get(key) != null && h.get(key).equals(value)) {
						ret.add(new Record(id, h));
					}
				}
			}
			keys.clear();
		}
		return ret;
	}

	private int lastNewId = 0;

	/**
	 * Takes the larger of highest id + 1 and last issued id + 1, so an id is not handed out twice
	 * by this instance even after a delete. With ids 3 and 7 and lastNewId 0 it returns 8; after
	 * deleting 7 it returns max(4, 9) = 9. Every id must parse as an int.
	 */
	public int getNewId() {
		ArrayList<Record> records = getAllRecords();
		if (records.size() > 0) {
			Collections.sort(records, comparator);
			lastNewId = Math.max((Integer.valueOf(records.get(records.size() - 1).getId()) + 1),
					(lastNewId + 1));
			records.clear();
		} else {
			lastNewId++;
		}
		return lastNewId;
	}

	/**
	 * Returns null when the id is not cached; the returned record shares the cached map.
	 */
	public Record getRecordById(String id) {
		checkCache();
		return table.get(id) == null ? null : new Record(id, table.get(id));
	}

	public void print() {
		for (String key : table.keySet()) {
			F.debug(new Record(key, table.get(key)).toString());
		}
	}

	public void reloadData() {
		collectCache();
	}

	public long size() {
		checkCache();
		return table.size();
	}

	/**
	 * Clears the cache and runs the DELETE synchronously; file-backed instances are left
	 * untouched.
	 */
	public void truncateData() {
		checkCache();
		if (source == Source.TABLE) {
			table.clear();
			Database.instance.exec("DELETE FROM " + sourceName);
		}
	}

	/**
	 * Uses the record's own id, so a record built without one, or with "0", is inserted under a
	 * new id.
	 */
	public void update(Record newRecord) {
		checkCache();
		update(newRecord.id, newRecord);
	}

	/**
	 * Synchronized so concurrent inserts cannot get the same id from getNewId.
	 */
	public synchronized void update(String _id, Record newRecord) {
		checkCache();

		if (source == Source.TABLE) {

			// Nothing to write when there is neither an existing id nor any data.
			if ((_id == null || _id.equals("0")) && (newRecord == null || newRecord.data == null || newRecord.data.size() == 0)) {
				return;
			}

			String id = _id;
			// Snapshot of the cached row used to decide whether an UPDATE is needed; its data is
			// null when the id is not cached.
			Record previous = new Record(_id, _id == null ? null : table.get(_id));

			boolean creation = false;

			// An id of null or "0" means a new row: a fresh numeric id is assigned and written
			// into the record's data under the primary key column.
			if (id == null || id.equals("0")) {
				creation = true;
				id = getNewId() + "";
				newRecord.setId(dbPrimaryKeyName, id);
			}

			// An unknown id is also inserted, with the caller's id, rather than updated.
			boolean insert = creation || table.get(id) == null;

			if (insert) {
				// The caller's map becomes the cached map, so later changes to newRecord show up
				// in the cache.
				table.put(id, newRecord.data);
				ArrayList<String> _names = new ArrayList<String>();
				ArrayList<String> _values = new ArrayList<String>();
				ArrayList<String> _fields = new ArrayList<String>();
				_fields.addAll(newRecord.data.keySet());
				for (String field : _fields) {
					_names.add(field);
					_values.add(toSql(newRecord.data.get(field)));
				}
				_fields.clear();
				Database.instance.execAsynch("INSERT INTO " + sourceName + " (" + F.toString(_names, ",") + ") VALUES ("
						+ F.toString(_values, ",") + ")");
				_names.clear();
				_values.clear();

			} else {
				// A record fetched from this collection shares the cached map, so previous holds its changes.
				if (newRecord.data == previous.data || newRecord.isDifferent(previous)) {
					table.put(id, newRecord.data);
					ArrayList<String> _updates = new ArrayList<String>();
					ArrayList<String> _fields = new ArrayList<String>();
					_fields.addAll(newRecord.data.keySet());
					for (String field : _fields) {
						// The primary key is left out of SET because the WHERE clause already
						// identifies the row by it.
						if (!field.equals(dbPrimaryKeyName)) {
							_updates.add(field + " = " + toSql(newRecord.data.get(field)));
						}
					}
					_fields.clear();

					Database.instance.execAsynch("UPDATE " + sourceName + " SET " + F.toString(_updates, ",") + " WHERE "
							+ dbPrimaryKeyName + " = " + toSql(id));
					_updates.clear();
				}
			}
		}

	}
}
