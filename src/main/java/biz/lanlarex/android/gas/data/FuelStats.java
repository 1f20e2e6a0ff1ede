/*
 * Computes summary statistics over a cursor of fill-up rows in a single pass, tracking the
 * odometer and price-per-gallon extremes and the gallon and dollar totals, then derives an overall
 * MPG from them. The results come back as a map from statistic name to string value, and an empty
 * cursor yields an empty map.
 */
package biz.lanlarex.android.gas.data;

import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;

/**
 * Helper class for computing fuel usage statistics
 */
public final class FuelStats {
  private static final String TAG = FuelStats.class.getSimpleName();
  /**
   * computeStats reads columns by position (1 odometer, 2 amount_paid, 3 gallons), so the cursor
   * must be queried with this projection in this order.
   */
  public static final String[] FILL_COLUMNS = { "entry_date", "odometer",
    "amount_paid", "gallons" };

  /// Not instantiable
  private FuelStats() { }

  /**
   * Moves the cursor itself, starting from the first row and leaving it past the last one.
   */
  public static HashMap<String, String> computeStats(Cursor cursor) {
    HashMap<String, String> stats = new HashMap<String, String>();

    int entryCount = cursor.getCount();
    if (0 != entryCount) {
      cursor.moveToFirst();

      // Extremes are seeded from the first row rather than from sentinels, so they are always real
      // readings.
      long lowestOdometer = cursor.getLong(1);
      long highestOdometer = cursor.getLong(1);
      // Price per gallon is amount_paid / gallons, e.g. 30.00 / 10 gives 3.0.
      float lowestGasPrice = cursor.getFloat(2) / cursor.getFloat(3);
      float highestGasPrice = cursor.getFloat(2) / cursor.getFloat(3);
      float totalGallons = 0;
      // Only the first row's gallons are kept, in cursor order rather than by lowest odometer, so
      // the MPG denominator can leave them out.
      float firstGallons = cursor.getFloat(3);
      float totalDollars = 0;

      while (!cursor.isAfterLast()) {
        long odometer = cursor.getLong(1);
        if (odometer < lowestOdometer) {
          lowestOdometer = odometer;
        }
        if (odometer > highestOdometer) {
          highestOdometer = odometer;
        }
        totalGallons += cursor.getFloat(3);
        totalDollars += cursor.getFloat(2);

        float gasPriceDivision = cursor.getFloat(2) / cursor.getFloat(3);
        if (gasPriceDivision < lowestGasPrice) {
          lowestGasPrice = gasPriceDivision;
        }
        if (gasPriceDivision > highestGasPrice) {
          highestGasPrice = gasPriceDivision;
        }

        cursor.moveToNext();
      }

      Log.d(TAG, highestOdometer + "-" + lowestOdometer + "-" + totalGallons + "-" + firstGallons +
          "-" + (highestOdometer - lowestOdometer) / (totalGallons - firstGallons));
      Log.d(TAG, "(highestOdometer - lowestOdometer) is " + (highestOdometer - lowestOdometer) +
          "- (totalGallons-firstGallons) is " + (totalGallons - firstGallons));
      Log.d(TAG, "totalGallons is " + totalGallons + "-firstGal is " + firstGallons);
      // Distance between the odometer extremes over fuel bought after the first row: readings
      // 1000, 1300 and 1600 with 10 gallons each give (1600 - 1000) / (30 - 10) = 30.
      float mpg = (highestOdometer - lowestOdometer) / (totalGallons - firstGallons);
      Log.d(TAG, "mpg is " + mpg);

      // Every value is stored as a string, so callers must parse any figure they need as a number.
      stats.put("lowestOdometer", String.valueOf(lowestOdometer));
      stats.put("highestOdometer", String.valueOf(highestOdometer));
      stats.put("lowestGasPrice", String.valueOf(lowestGasPrice));
      stats.put("highestGasPrice", String.valueOf(highestGasPrice));
      stats.put("totalDollars", String.valueOf(totalDollars));
      stats.put("totalGallons", String.valueOf(totalGallons));
      stats.put("mpg", String.valueOf(mpg));
      stats.put("entryCount", String.valueOf(entryCount));
    }

    return stats;
  }
}
