/*
 * Stores employees and their shifts in two SQLite tables and turns clock-in and clock-out times
 * into hours and pay. An employee row holds the current state "YES" or "NO" in clocked, while each
 * time row is one shift keyed by fullname with a yyyyMMdd workdate. clockIn inserts a time row
 * with clockedin set and clockedout left NULL, and clockOut closes that open row, so the two must
 * alternate. Write methods open and close the database themselves, but the query methods, and the
 * first read inside clockIn and clockOut, need a prior call to open().
 */
package com.JC.time_clock_free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DBaseConn {

	private static final String DBASE = "EmployeeTimefree";// Database name
	private static final String ETABLE = "Employeesfree";// Employee table name
	private static final String TTABLE = "Timefree";// Time table name
	/**
	 * Stays null until open() runs, and keeps pointing at the closed database after close().
	 */
	private SQLiteDatabase database;
	private DatabaseOpenHelper databaseOpenHelper;

	public DBaseConn(Context context) {
		// Version 3 is passed to the helper, so a database created under a lower version goes
		// through onUpgrade.
		databaseOpenHelper = new DatabaseOpenHelper(context, DBASE, null, 3);
	}

	public void open() throws SQLException {
		database = databaseOpenHelper.getWritableDatabase();
	}

	public void close() {
		if (database != null) {
			database.close();
		}
	}
	
	
	/**
	 * Inserts a manual time row for the employee, priced at the pay rate stored for that name, and
	 * swallows any failure, including an unknown name whose empty cursor throws on getFloat.
	 */
	public void adjust(String fullname, float hours, float mins, String adjdate) {
		
		open();
		Cursor payrates;
		try {
			payrates = database.query(ETABLE, new String[] { "payrate" }, "fullname=?", new String[] { fullname },
					null, null, null);
			payrates.moveToFirst();
			float payrate = payrates.getFloat(payrates.getColumnIndex("payrate"));
			payrates.close();
			
			
			Date thisday = new Date();
			SimpleDateFormat dayformat = new SimpleDateFormat("yyyyMMdd");

			// Minutes become a fraction of an hour rounded to two decimals, e.g. 7 hours 20
			// minutes gives 7.333…, then round(733.3)=733, so 7.33.
			float hoursworked = hours + (mins / 60) ;
			hoursworked = (float) Math.round(hoursworked * 100) / 100;

			ContentValues timevalue = new ContentValues();
			// Setting clockedin and clockedout to 0 rather than NULL keeps clockOut from treating
			// this row as an open shift.
			timevalue.put("clockedout", 0);
			timevalue.put("clockedin", 0);
			timevalue.put("hours", hoursworked);
			timevalue.put("pay", hoursworked * payrate);
			timevalue.put("workdate", adjdate);
			// A date shorter than eight characters cannot be yyyyMMdd, so today's date is used
			// instead.
			if (adjdate.length() < 8){
				timevalue.put("workdate", dayformat.format(thisday));
			}
			
			timevalue.put("fullname", fullname);
			database.insert(TTABLE, null, timevalue);
		} catch (Exception e) {

		}

		close();
	}
	

	/**
	 * Starts the employee as "NO", which clockIn needs before it will record a shift.
	 */
	public void
	insertEmployee(String fullname, String payrate, String dept, String pin) {
		ContentValues newItem = new ContentValues();
		newItem.put("fullname", fullname);
		newItem.put("clocked", "NO");
		// A pay rate that does not parse throws here, before the database is opened, so nothing is
		// written.
		newItem.put("payrate", Float.parseFloat(payrate));
		newItem.put("dept", dept);
		newItem.put("pin", pin);

		open();
		database.insert(ETABLE, null, newItem);
		close();
	}
	
	
	public void updateEmployee(long id, String fullname, String payrate, String dept) {
		ContentValues editItem = new ContentValues();
		editItem.put("fullname", fullname);
		editItem.put("payrate", payrate);
		editItem.put("dept", dept);

		open();
		database.update(ETABLE, editItem, "_id=" + id, null);
		close();
	}

	/**
	 * Needs open() first; on a failed query it returns null rather than throwing.
	 */
	public Cursor getAllEmployees() {
		Cursor results = null;
		try {
			results = database.query(ETABLE, new String[] { "_id", "fullname", "clocked", "payrate", "lastin", "lastout", "pin" },
					null, null, null, null, "fullname ASC");
		} catch (Exception e) {

		}
		return results;
	}
	
	public Cursor getOneEmployee(long id) {
		return database.query(ETABLE, null, "_id=" + id, null, null, null, null);
	}
	
	public void deleteEmployee(long id){
		open();
		// Time rows are removed first because the subquery finds the fullname through the employee
		// row, which is gone after the next delete.
		database.delete(TTABLE, "fullname IN (SELECT fullname FROM " + ETABLE + " WHERE _id=?)",
				new String[] { String.valueOf(id) });
		database.delete(ETABLE, "_id=" + id, null);
		close();
	}
	
	public Cursor getTimeBetween(String from, String to){

		// Because workdate is yyyyMMdd text, BETWEEN on strings matches date order, e.g.
		// "20240105" sorts between "20240101" and "20240131". Rows whose hours are NULL are open
		// shifts and are left out of the totals.
		return database.rawQuery("SELECT _id, SUM(hours) as totalhours, SUM(pay) as totalpay, workdate, fullname FROM "+TTABLE+" WHERE workdate BETWEEN ? AND ? AND hours IS NOT NULL GROUP BY fullname ORDER BY totalhours DESC",
				new String[] { from, to });
	}
	
	/**
	 * Returns "pinerror" when no employee matches the name and PIN, "error" on an exception, and
	 * otherwise the clocked value read before any change, so a successful clock-in returns "NO".
	 */
	public String clockIn(String fullname, String pin) {
		String clocked;
		try {
			// An employee with a NULL PIN matches any PIN given.
			Cursor pinvalue = database.query(ETABLE, new String[] { "clocked", "dept" }, "fullname=? AND (pin=? OR pin IS NULL)",
					new String[] { fullname, pin }, null, null, null);
			if (!pinvalue.moveToFirst()) {
				pinvalue.close();
				clocked = "pinerror";
				return clocked;
			}

			String deptstr = pinvalue.getString(pinvalue.getColumnIndex("dept"));
			clocked = pinvalue.getString(pinvalue.getColumnIndex("clocked"));
			pinvalue.close();

			if (clocked.equals("NO")) {
				ContentValues updates = new ContentValues();
				updates.put("clocked", "YES");
				Date thistime = new Date();
				updates.put("lastin", thistime.toLocaleString());

				SimpleDateFormat timeformat = new SimpleDateFormat("HH");
				// Time of day is stored as minutes since midnight, e.g. 09:45 gives 9*60+45=585.
				int thisminutes = Integer.parseInt(timeformat.format(thistime)) * 60;
				timeformat = new SimpleDateFormat("mm");
				thisminutes += Integer.parseInt(timeformat.format(thistime));

				Date thisday = new Date();
				SimpleDateFormat dayformat = new SimpleDateFormat("yyyyMMdd");

				 
				ContentValues timevalue = new ContentValues();
				timevalue.put("dept", deptstr);
				timevalue.put("fullname", fullname);
				timevalue.put("clockedin", thisminutes);
				timevalue.put("workdate", dayformat.format(thisday));

				open();
				database.update(ETABLE, updates, "fullname=? AND (pin=? OR pin IS NULL)", new String[] { fullname, pin });

				database.insert(TTABLE, null, timevalue);

				close();
			}
		} catch (Exception e) {
			clocked = "error";
			return clocked;
		}

		return clocked;
	}

	/**
	 * Returns "error" on an exception, including an unknown name, and otherwise the clocked value
	 * read before the update; an employee who is not "YES" gets that value back and nothing is
	 * changed.
	 */
	public String clockOut(String fullname) {
		Cursor clockedvalue;
		Cursor payrates;
		String clocked;
		try {
			payrates = database.query(ETABLE, new String[] { "clocked", "payrate" }, "fullname=?", new String[] { fullname },
					null, null, null);

			payrates.moveToFirst();
			float payrate = payrates.getFloat(payrates.getColumnIndex("payrate"));
			clocked = payrates.getString(payrates.getColumnIndex("clocked"));
			payrates.close();

			if (clocked.equals("YES")) {
				ContentValues updates = new ContentValues();
				updates.put("clocked", "NO");
				Date thistime = new Date();
				updates.put("lastout", thistime.toLocaleString());

				SimpleDateFormat timeformat = new SimpleDateFormat("HH");
				int thisminutes = Integer.parseInt(timeformat.format(thistime)) * 60;
				timeformat = new SimpleDateFormat("mm");
				thisminutes += Integer.parseInt(timeformat.format(thistime));

				Date thisday = new Date();
				SimpleDateFormat dayformat = new SimpleDateFormat("yyyyMMdd");

				// The most recent open shift by workdate supplies the start minute.
				clockedvalue = database.query(TTABLE, new String[] { "clockedin" }, "fullname=? AND clockedout IS NULL",
						new String[] { fullname }, null, null, "workdate DESC");
				clockedvalue.moveToFirst();

				float hoursworked;
				hoursworked = clockedvalue.getInt(clockedvalue.getColumnIndex("clockedin"));
				clockedvalue.close();
				hoursworked = thisminutes - hoursworked;
				// A negative difference means the shift crossed midnight, e.g. in at 22:30 (1350)
				// and out at 01:15 (75) gives -1275+1440=165 minutes, which is 2.75 hours.
				if (hoursworked < 0) {
					hoursworked = hoursworked + 1440;
				}
				hoursworked = hoursworked / 60;
				hoursworked = Math.round(hoursworked * 100);
				hoursworked = hoursworked / 100;

				ContentValues timevalue = new ContentValues();
				timevalue.put("clockedout", thisminutes);
				timevalue.put("hours", hoursworked);
				timevalue.put("pay", hoursworked * payrate);

				open();
				database.update(ETABLE, updates, "fullname=?", new String[] { fullname });
				// Every open row for this name is closed with the same minute, hours and pay.
				database.update(TTABLE, timevalue, "clockedout IS NULL AND fullname = ?", new String[] { fullname });

				close();
			}
		} catch (Exception e) {
			clocked = "error";
			return clocked;
		}
		return clocked;
	}
	
	/**
	 * Needs open() first; like getTimeBetween it leaves out open shifts and compares workdate as
	 * text.
	 */
	public Cursor exportTime(String from, String to){
		return database.rawQuery("SELECT * FROM "+TTABLE+" WHERE hours IS NOT NULL AND workdate BETWEEN ? AND ? ORDER BY fullname",
				new String[] { from, to });
	}
	
	public void clearTime(String cleardate){		
		// Deletes every time row dated before cleardate by string comparison; the database must
		// already be open.
		database.delete(TTABLE, "workdate<?", new String[] { cleardate });
	}
	
	private class DatabaseOpenHelper extends SQLiteOpenHelper {

		public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs only when no database file exists, creating both tables with every current column.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			String createQuery = "";
			try {
				// create Employee table in db
				createQuery = "CREATE TABLE "
						+ ETABLE
						+ "(_id INTEGER primary key autoincrement, fullname TEXT, clocked TEXT, payrate REAL, lastin TEXT, lastout TEXT, dept TEXT, pin TEXT);";

				db.execSQL(createQuery);

				// create time table in db
				createQuery = "CREATE TABLE "
						+ TTABLE
						+ "(_id INTEGER primary key autoincrement, fullname TEXT, clockedin INTEGER, clockedout INTEGER, hours REAL, pay REAL, workdate TEXT,dept TEXT);";

				db.execSQL(createQuery);
			} catch (SQLException e) {


			}
		}

		/**
		 * Each column is added in its own try, so one column that already exists does not stop the
		 * later ones.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String createQuery = "";

			// add columns missing from older tables; failures (column exists) are ignored
			createQuery = "ALTER TABLE " + ETABLE + " ADD COLUMN lastin TEXT;";
			try {

				db.execSQL(createQuery);
			} catch (SQLException e) {


			}

			createQuery = "ALTER TABLE " + ETABLE + " ADD COLUMN lastout TEXT;";
			try {

				db.execSQL(createQuery);
			} catch (SQLException e) {


			}

			createQuery = "ALTER TABLE " + ETABLE + " ADD COLUMN dept TEXT;";
			try {

				db.execSQL(createQuery);
			} catch (SQLException e) {


			}


			createQuery = "ALTER TABLE " + TTABLE + " ADD COLUMN dept TEXT;";
			try {

				db.execSQL(createQuery);
			} catch (SQLException e) {

			}


			createQuery = "ALTER TABLE " + ETABLE + " ADD COLUMN pin TEXT;";
			try {

				db.execSQL(createQuery);
			} catch (SQLException e) {


			}



		}

	}

}
