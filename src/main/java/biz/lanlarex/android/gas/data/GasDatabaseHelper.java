/*
 * Creates and versions the app's SQLite database: a LOG table of fill-up entries keyed to
 * vehicles, and a CAR table that starts with one vehicle.
 */
package biz.lanlarex.android.gas.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database helper class for the GasLogger app.
 */
public class GasDatabaseHelper extends SQLiteOpenHelper {
  private static final String TAG = GasDatabaseHelper.class.getSimpleName();
  /**
   * Raising this number makes onUpgrade run on existing installs.
   */
  private static final int DATABASE_VERSION = 12;
  private static final String DATABASE_NAME = "gaslogger.db";

  public GasDatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Create LOG table
    db.execSQL("CREATE TABLE LOG ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "entry_date DATETIME,"
        + "gallons REAL,"
        + "fuel_type TEXT,"
        + "amount_paid REAL,"
        + "odometer INTEGER,"
        + "partial_fillup BOOLEAN,"
        + "comments TEXT,"
        + "vehicle_id INTEGER);");
    // Create CAR table with a single row
    db.execSQL("CREATE TABLE CAR ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "description TEXT);");
    // Seeded so that a new database already has a vehicle, with id 1 from AUTOINCREMENT, that
    // entries can refer to.
    db.execSQL("INSERT INTO CAR (description) VALUES ('Vehicle1');");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // An upgrade from any older version drops both tables and rebuilds them, so all stored entries
    // and vehicles are lost.
    db.execSQL("DROP TABLE IF EXISTS LOG");
    db.execSQL("DROP TABLE IF EXISTS CAR");
    onCreate(db);
  }
}
