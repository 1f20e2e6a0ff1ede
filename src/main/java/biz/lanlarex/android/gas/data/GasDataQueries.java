package biz.lanlarex.android.gas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

import biz.lanlarex.android.gas.data.provider.ProviderUris;

import java.util.ArrayList;

/**
 * A place for commonly needed data manipulation methods.
 */
public final class GasDataQueries {

  /**
   * Looks up the odometer reading of the latest entry before the given date.
   *
   * @return the previous odometer reading, or 0 if there is none
   */
  public static int getPreviousOdometer(Context context, int vehicleId, Time date) {
    // Stays 0 when the cursor is null, when no earlier entry exists, or when the stored value is
    // not an integer string.
    int odometer = 0;

    String[] projection = {
        "odometer",
    };
    String where = "vehicle_id = ? and entry_date < ?";
    // entry_date is compared as text. This gives chronological order only if stored dates use the
    // same fixed-width format2445 form.
    String[] whereArgs = { String.valueOf(vehicleId), date.format2445() };
    // The provider passes this "limit" parameter to SQL LIMIT, so only the newest earlier row
    // comes back.
    Uri uri = ProviderUris.LOG_ENTRY_URI.buildUpon()
        .appendQueryParameter("limit", "1").build();
    String sort = "entry_date DESC";

    Cursor cursor = context.getContentResolver().query(
        uri, projection, where, whereArgs, sort);

    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          // Read as a string and parsed, so a non-numeric value lands in the catch below.
          odometer = Integer.valueOf(cursor.getString(0));
        }
      } catch (NumberFormatException e) {
        odometer = 0;
      }
      cursor.close();
    }
    return odometer;
  }

  /**
   * Retrieves descriptions for a given list of vehicles
   *
   * @param cursor a cursor to the list of vehicle id/description pairs
   * @return a list of the vehicle descriptions
   */
  public static ArrayList<String> getVehicleDescriptions(Cursor cursor) {
    ArrayList<String> vehicleDescriptions = new ArrayList<String>();
    // Column 1 is taken as the description, following the id/description column order. An empty
    // cursor gives an empty list. The cursor is left open.
    if (cursor.moveToFirst()) {
      while (!cursor.isAfterLast()) {
        vehicleDescriptions.add(cursor.getString(1));
        cursor.moveToNext();
      }
    }
    return vehicleDescriptions;
  }

  /**
   * Adds a vehicle
   *
   * @param description the description of the new vehicle
   * @return true if the operation was successful
   */
  public static boolean addVehicle(Context context, String description) {
    ContentValues values = new ContentValues();
    values.put("description", description);

    Uri uri = context.getContentResolver().insert(ProviderUris.VEHICLE_URI, values);
    // The provider returns null when SQLite reports -1 for a failed insert.
    return uri != null;
  }
}
