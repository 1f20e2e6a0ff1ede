/*
 * Reads and writes settings in the private "gaslog_prefs" file. The setter stores the selected
 * vehicle ID, and each boolean getter looks up a key taken from a string resource, returning false
 * when that key was never set.
 */
package biz.lanlarex.android.gas.util;

import android.content.Context;
import android.content.SharedPreferences;

import biz.lanlarex.android.gas.R;

public final class PreferenceUtils {

  public static void setVehicleId(Context context, int vehicleId) {
    SharedPreferences gasLogPrefs = context.getSharedPreferences(
        "gaslog_prefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor gasLogPrefsEditor = gasLogPrefs.edit();
    gasLogPrefsEditor.putInt("vehicleId", vehicleId);
    // apply updates memory at once and writes to disk in the background, so this returns without
    // waiting.
    gasLogPrefsEditor.apply();
  }

  public static boolean isVehicleTrackMultiple(Context context) {
    // Every getter reads the same "gaslog_prefs" file that setVehicleId writes to.
    return context.getSharedPreferences("gaslog_prefs", Context.MODE_PRIVATE).
        getBoolean(context.getString(R.string.PREF_KEY_VEHICLE_TRACK_MULTIPLE), false);
  }

  public static boolean isAssumedDecimal(Context context) {
    return context.getSharedPreferences("gaslog_prefs", Context.MODE_PRIVATE).
        getBoolean(context.getString(R.string.PREF_KEY_ASSUMED_DECIMAL), false);
  }

  public static boolean isLazyOdometer(Context context) {
    return context.getSharedPreferences("gaslog_prefs", Context.MODE_PRIVATE).
        getBoolean(context.getString(R.string.PREF_KEY_LAZY_ODO), false);
  }

  public static boolean isAutoExport(Context context) {
    return context.getSharedPreferences("gaslog_prefs", Context.MODE_PRIVATE).
        getBoolean(context.getString(R.string.PREF_KEY_AUTO_EXPORT), false);
  }
}
