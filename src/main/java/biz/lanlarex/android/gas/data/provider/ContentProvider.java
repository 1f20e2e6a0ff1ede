/*
 * Exposes the fill-up database through content URIs, mapping each path to a code and then to a
 * table operation or a raw SQL query. GasDatabaseHelper is created in onCreate and opened for each
 * call, so every operation depends on onCreate having run first. Paths the matcher does not know
 * raise SQLException, and the JSON export path returns a null cursor. Vehicle deletion is refused
 * while any log entry still refers to that vehicle.
 */
package biz.lanlarex.android.gas.data.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import biz.lanlarex.android.gas.data.GasDatabaseHelper;
import biz.lanlarex.check.Guard;

/**
 * A content provider to store gas entries
 */
public class ContentProvider extends android.content.ContentProvider {

  private GasDatabaseHelper dbHelper;
  /**
   * Maps incoming URIs to the codes below; URIs that match nothing give NO_MATCH and reach each
   * method's default branch.
   */
  private static final UriMatcher URI_MATCHER;

  private static final int ALL_CSV_FILLUPS_URI = 1;
  private static final int ALL_STATS_FILLUPS_URI = 2;
  private static final int ALL_JSON_FILLUPS_URI = 3;
  private static final int CAR_URI = 4;
  private static final int LOG_ENTRY_URI = 5;
  private static final int MAIN_LOG_QUERY_URI = 6;

  /*
   * Static initializer block to finish setting up the Uri->provider
   * association.
   */
  static {
    // Create and initialize URI matcher.
    URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    URI_MATCHER.addURI("org.example.android.gas.provider.ContentProvider", "csv_export/",
                       ALL_CSV_FILLUPS_URI);
    URI_MATCHER.addURI("org.example.android.gas.provider.ContentProvider", "stats/",
                       ALL_STATS_FILLUPS_URI);
    URI_MATCHER.addURI("org.example.android.gas.provider.ContentProvider", "json_export/",
                       ALL_JSON_FILLUPS_URI);
    URI_MATCHER.addURI("org.example.android.gas.provider.ContentProvider", "vehicle/",
                       CAR_URI);
    URI_MATCHER.addURI("org.example.android.gas.provider.ContentProvider", "logentry/",
                       LOG_ENTRY_URI);
    URI_MATCHER.addURI("org.example.android.gas.provider.ContentProvider", "mainlogquery/",
                       MAIN_LOG_QUERY_URI);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    Guard.check(uri);

    int count = 0;
    switch(URI_MATCHER.match(uri)) {
    case LOG_ENTRY_URI:
      // Allow deletion of an entry
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      count = db.delete("LOG", selection, selectionArgs);
      break;

    // The caller must pass a selection whose first argument is the vehicle id, because
    // selectionArgs[0] is parsed below; a non-numeric id throws NumberFormatException.
    case CAR_URI:
      if (null == selection) {
        // Disallow deletion of an entire table
        throw new UnsupportedOperationException("deleting all vehicles is unsupported");
      }

      int vehicleId = Integer.valueOf(selectionArgs[0]);
      boolean vehicleHasEntries = false;

      // If the vehicle is in the LOG table, the car cannot be deleted.
      // The vehicle id is bound as an argument to prevent SQL injection.
      Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
          "select vehicle_id from LOG where vehicle_id = ? limit 1", new String[]{ String.valueOf(vehicleId) });

      // Check if there is a row
      vehicleHasEntries = cursor.getCount() == 1;
      cursor.close();

      if (vehicleHasEntries) {
        // A count of -1 tells the caller that the vehicle still has entries and nothing was
        // deleted.
        count = -1;  // Deletion failure
      }
      else {
        // There were no rows with this vehicle id, so delete it.
        db = dbHelper.getReadableDatabase();
        // The deletion uses the caller's own selection, not just the parsed id.
        count = db.delete("CAR", selection, selectionArgs);
      }
      break;

    default:
      throw new SQLException("Failed to delete for uri " + uri);
    }

    return count;
  }

  @Override
  public synchronized String getType(Uri uri) {
    // Returns null for every URI, so no MIME type is reported.
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues initialValues) {
    Guard.check(uri);

    long rowId;
    switch (URI_MATCHER.match(uri)) {
    case CAR_URI:
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      rowId = db.insert("CAR", null, initialValues);
      break;

    case LOG_ENTRY_URI:
      db = dbHelper.getWritableDatabase();
      rowId = db.insert("LOG", null, initialValues);
      break;

    default:
      throw new SQLException("Failed to insert for uri " + uri);
    }

    Uri returnValue = null;
    // SQLiteDatabase.insert returns -1 on failure, which becomes a null result; success appends
    // the row id, e.g. .../vehicle/7.
    if (rowId != -1) {
      returnValue = ContentUris.withAppendedId(uri, rowId);
    }
    return returnValue;
  }

  @Override
  public boolean onCreate() {
    // Only builds the helper; the database file is opened or created on the first
    // getReadableDatabase or getWritableDatabase call.
    dbHelper = new GasDatabaseHelper(getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    Cursor cursor = null;
    Guard.check(uri);
    SQLiteDatabase db;
    switch (URI_MATCHER.match(uri)) {
    // Returns a null cursor, so callers must handle null.
    case ALL_JSON_FILLUPS_URI:
      break;

    case ALL_CSV_FILLUPS_URI:
      db = dbHelper.getWritableDatabase();
      // Ignores projection, selection and sort order. The inner join leaves out log rows whose
      // vehicle_id has no CAR row.
      String viewSql = "SELECT entry_date, gallons, fuel_type, amount_paid, odometer, partial_fillup, comments, "
          + "vehicle_id, description from LOG INNER JOIN CAR on LOG.vehicle_id = CAR._id "
          + "ORDER BY vehicle_id, entry_date;";

      cursor = db.rawQuery(viewSql, null);
      break;

    case ALL_STATS_FILLUPS_URI:
      db = dbHelper.getReadableDatabase();
      cursor = db.query("LOG", projection, selection,
                        selectionArgs, null, null, sortOrder);
      break;

    case CAR_URI:
      db = dbHelper.getReadableDatabase();
      cursor = db.query("CAR", projection, selection, selectionArgs,
                        null, null, sortOrder);
      break;

    case LOG_ENTRY_URI:
      db = dbHelper.getReadableDatabase();
      // An optional ?limit= parameter on the URI caps the row count; getPreviousOdometer passes 1,
      // and without it no limit is applied.
      String limit = uri.getQueryParameter("limit");
      cursor = db.query("LOG", projection, selection, selectionArgs,
                        null, null, sortOrder, limit);
      break;

    case MAIN_LOG_QUERY_URI:
      // Only selectionArgs[0] (the vehicle id) and the sort direction are used. Projection and
      // selection are ignored.
      int vehicleId = Integer.valueOf(selectionArgs[0]);
      db = dbHelper.getReadableDatabase();
      // There are a lot of nested SELECTs, and one of these is for the MPG
      // Do NOT remove whitespace from this - need it for SQL syntax.
      String mainLogSql = "select log1._id, log1.entry_date, log1.gallons, log1.fuel_type, log1.amount_paid, log1.odometer, "
          + "\tCASE partial_fillup \t  WHEN 1 THEN "
          + "\t\t\tCASE (select partial_fillup from log as log4 \t\t\t\t\twhere log4.entry_date < log1.entry_date and vehicle_id = ?"
          + "\t\t\t\t\torder by log4.entry_date DESC limit 1)      \t\t\t\tWHEN 0 THEN '---' "
          + "\t\t\t\tWHEN 1 THEN \t\t\t\t\tifnull(round((log1.odometer - "
          + "\t\t\t\t\t\t(select log2.odometer from LOG as log2 \t\t\t\t\t\t\twhere log2.entry_date < log1.entry_date and vehicle_id = ?"
          + "\t\t\t\t\t\t\torder by log2.entry_date DESC limit 1)) / log1.gallons, 1),'-') "
          + "\t\t\t\tELSE '-' \t\t\tEND \t  WHEN 0 THEN '--' \tEND as mpg, "
          + "\t(log1.odometer - (select log4.odometer from LOG as log4 \t\t\twhere log4.entry_date < log1.entry_date and vehicle_id = ?"
          + "\t\t\torder by log4.entry_date DESC limit 1)) as miles, "
          + "\tround(amount_paid/gallons,3) as price, comments, partial_fillup, "
          + "\t(select log3.odometer from LOG as log3 \t\t\twhere log3.entry_date < log1.entry_date and vehicle_id = ?"
          + "\t\t\torder by log3.entry_date DESC limit 1) as prev_odometer,    log1.vehicle_id"
          + " from LOG as log1 where vehicle_id = ? order by entry_date" + sortDirection(sortOrder) + ";";

      // The SQL holds five ? placeholders, each bound to the vehicle id; adding or removing a
      // subquery means changing this array to match.
      cursor = db.rawQuery(mainLogSql,
          new String[]{ String.valueOf(vehicleId), String.valueOf(vehicleId), String.valueOf(vehicleId),
            String.valueOf(vehicleId), String.valueOf(vehicleId) });

      break;

    default:
      throw new SQLException("Failed to query for uri " + uri);
    }
    // Apparently you can return null from this guy.
    return cursor;
  }

  /**
   * Turns sortOrder into a direction to append: null or blank gives "" (SQLite's ascending
   * default), and ASC or DESC in any case gives the trimmed word with a leading space. Any other
   * text throws, so only these words are ever joined into the SQL.
   */
  private static String sortDirection(String sortOrder) {
    if (null == sortOrder || 0 == sortOrder.trim().length()) {
      return "";
    }
    String direction = sortOrder.trim();
    if ("ASC".equalsIgnoreCase(direction) || "DESC".equalsIgnoreCase(direction)) {
      return " " + direction;
    }
    throw new IllegalArgumentException("Unsupported sort order: " + sortOrder);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
                    String[] selectionArgs) {
    // Returns the number of rows changed by the caller's selection.
    int count = 0;
    Guard.check(uri);
    switch (URI_MATCHER.match(uri)) {
    case CAR_URI:
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      count = db.update("CAR", values, selection, selectionArgs);
      break;

    case LOG_ENTRY_URI:
      db = dbHelper.getWritableDatabase();
      count = db.update("LOG", values, selection, selectionArgs);
      break;

    default:
      throw new SQLException("Failed to update for uri " + uri);
    }

    return count;
  }
}
