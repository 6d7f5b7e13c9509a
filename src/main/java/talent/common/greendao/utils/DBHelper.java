/*
 * Persists SportData in one SQLite table keyed by the day string. Reads go through query(), which
 * maps the column order of COLUMNS onto setters. Writes go through values(), which puts every
 * field, nulls included. There is one helper per application context.
 */
package talent.common.greendao.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import talent.common.greendao.SportData;

/**
 * Stores SportData, one row per day keyed by its "yyyy-MM-dd" time.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TABLE = "sportdata";
	private static final String[] COLUMNS = { "time", "steps", "distance",
			"calorie", "sporttime", "deeptime", "lighttime", "resettime",
			"steptag" };
	private static DBHelper instance;
	/**
	 * The application context the helper was built for; getInstance compares it to decide whether
	 * to build a new helper.
	 */
	private final Context context;

	private DBHelper(Context context) {
		// Schema version 1; onUpgrade does nothing, so a higher version would leave the table as
		// it is.
		super(context, "sport.db", null, 1);
		this.context = context;
	}

	// One helper for the application; a new application (as in each test) gets its own.
	public static synchronized DBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Compares application contexts, so a new application gets a fresh helper and its own
		// database file.
		if (instance == null || instance.context != app) {
			instance = new DBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (time TEXT PRIMARY KEY, steps TEXT,"
				+ " distance TEXT, calorie TEXT, sporttime TEXT, deeptime TEXT,"
				+ " lighttime TEXT, resettime TEXT, steptag TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// The day's row, or null when that day has none.
	public SportData getOneSportData(String time) {
		// The day's key is the primary key, so at most one row matches.
		List<SportData> list = query("time = ?", new String[] { time });
		return list.isEmpty() ? null : list.get(0);
	}

	// Every stored day, newest first.
	public List<SportData> getAllSportData() {
		return query(null, null);
	}

	// Inserts the day's row, replacing the one stored.
	public void AddOrUpdateSportData(SportData data) {
		// CONFLICT_REPLACE deletes the old row and inserts the new one, so every column takes the
		// new object's value, nulls included.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values(data),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	// Updates the day's row, inserting it when the day has none.
	public void UpdateSportData(SportData data) {
		// update() returns the number of changed rows; 0 means the day has no row yet, so it is
		// inserted.
		if (getWritableDatabase().update(TABLE, values(data), "time = ?",
				new String[] { data.getTime() }) == 0) {
			AddOrUpdateSportData(data);
		}
	}

	private List<SportData> query(String selection, String[] args) {
		List<SportData> list = new ArrayList<SportData>();
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, args,
				null, null, "time DESC");
		while (c.moveToNext()) {
			SportData data = new SportData();
			data.setTime(c.getString(0));
			data.setSteps(c.getString(1));
			data.setDistance(c.getString(2));
			data.setCalorie(c.getString(3));
			data.setSporttime(c.getString(4));
			data.setDeeptime(c.getString(5));
			data.setLighttime(c.getString(6));
			data.setResettime(c.getString(7));
			data.setSteptag(c.getString(8));
			list.add(data);
		}
		c.close();
		return list;
	}

	private static ContentValues values(SportData data) {
		ContentValues values = new ContentValues();
		values.put("time", data.getTime());
		values.put("steps", data.getSteps());
		values.put("distance", data.getDistance());
		values.put("calorie", data.getCalorie());
		values.put("sporttime", data.getSporttime());
		values.put("deeptime", data.getDeeptime());
		values.put("lighttime", data.getLighttime());
		values.put("resettime", data.getResettime());
		values.put("steptag", data.getSteptag());
		return values;
	}
}
