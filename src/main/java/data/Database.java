/*
 * Wraps one lazily opened SQLiteDatabase behind a static instance that setContext creates. getDb
 * opens the database through OpenHelper, whose file name and schema version come from the app's
 * "databaseName" string and "databaseVersion" integer resources, and reopens it whenever it has
 * been closed. exec runs statements and logs failures instead of throwing, getCursor runs queries,
 * and version upgrades are handed to GameActivity.dcm.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import common.F;

import engine.GameActivity;

import java.util.ArrayList;

public class Database {

	private static final boolean DEBUG_QUERIES = false;

	public static Database instance;

	/**
	 * Writes each row of a table to the debug log as an Database.instance.exec INSERT call that
	 * would recreate it, leaving out null or empty columns; the caller must pass trusted table and
	 * column names since they are concatenated into the SQL.
	 */
	public static void print(String table, String idColumn) {

		Cursor c = Database.instance.getCursor("SELECT * FROM " + table + " ORDER BY " + idColumn, null);

		if (c == null) {
			return;
		}

		if (c.moveToFirst()) {
			boolean next = true;
			while (next) {
				ArrayList<String> names = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				ArrayList<String> pairs = new ArrayList<String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					String key = c.getColumnName(i);
					String val = c.getString(i);
					if (key == null || key.equals("") || val == null || val.equals("")) {
					} else {
						names.add(key);
						values.add(DataCollection.toSql(val));
						pairs.add(DataCollection.toSql(key) + ": " + DataCollection.toSql(val));
					}
				}
				if (names.size() > 0 && values.size() > 0) {
					F.debug("Database.instance.exec( \"INSERT INTO " + table + " (" + F.toString(names, ", ")
							+ ") VALUES (" + F.toString(values, ", ") + ")\" );");
				}
				next = c.moveToNext();
			}
		}
		c.close();
	}

	/**
	 * A new instance is created only for a different context; the previous instance is replaced
	 * without being disconnected.
	 */
	public static void setContext(Context context) {
		if (instance == null || instance.context != context) {
			instance = new Database(context);
		}
	}

	private Context context;
	private SQLiteDatabase db;
	private OpenHelper oh;

	private Database(Context context) {
		this.context = context;
	}

	public void disconnect() {
		try {
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
			if (oh != null) {
				oh.close();
			}
		} catch (Exception e) {
			F.debug(e);
		}
		db = null;
		oh = null;
		db.releaseMemory();
	}

	public void exec(String statement) {
		try {
			getDb().execSQL(statement);
		} catch (Exception e) {
			// Collapses whitespace in the statement so a multi-line query logs as one line; the
			// exception is not rethrown.
			Log.e("QUERY ERROR", statement.replaceAll("[\\s]+", " ").replaceAll("[\n]+", "").trim());
			e.printStackTrace();
		}
	}

	public void execAsynch(final String statement) {
		Thread t = new Thread() {
			@Override
			public void run() {
				exec(statement);
			}
		};
		t.run();
	}

	@Override
	public void finalize() throws Throwable {
		disconnect();
		super.finalize();
	}

	public Cursor getCursor(String statement, String[] args) {
		return getDb().rawQuery(statement, args);
	}

	/**
	 * Reuses the open handle, otherwise opens a writable one; the first open may run
	 * OpenHelper.onUpgrade when the resource version has increased.
	 */
	public SQLiteDatabase getDb() {
		if (db == null || !db.isOpen()) {
			if (oh == null) {
				oh = new OpenHelper(context);
			}
			db = oh.getWritableDatabase();
			// Ends any transaction still open on the reopened handle so later statements are not
			// held inside it.
			if (db.inTransaction()) {
				db.endTransaction();
			}
			return db;
		} else {
			return db;
		}
	}

	/**
	 * The database name and version are looked up by resource name at runtime, so both resources
	 * must exist in the app package or construction fails.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, context.getResources().getString(
					context.getResources().getIdentifier("databaseName", "string", context.getPackageName())),
					null,
					context.getResources().getInteger(
							context.getResources().getIdentifier("databaseVersion", "integer", context.getPackageName())));
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			F.debug("**** onUpgrade");
			// Schema migration is delegated entirely to the data collection manager held by
			// GameActivity; onCreate creates no tables.
			GameActivity.dcm.upgrade(db, oldVersion, newVersion);
		}
	}
}
