/*
 * Sets an activity's theme from the string preference stored in "gaslog_prefs" under the
 * PREF_KEY_THEME resource key.
 */
package biz.lanlarex.android.gas.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import biz.lanlarex.android.gas.R;
import biz.lanlarex.check.Guard;

public final class ThemeHelper {

  public static void applyTheme(Activity activity)
  {
    Guard.checkNotNull(activity);
    Context context = activity.getApplicationContext();
    SharedPreferences prefs = context.getSharedPreferences(
        "gaslog_prefs", Context.MODE_PRIVATE);
    // The theme number is stored as a string and parsed; a missing key gives "0", which selects
    // AppTheme, and text that is not a number throws NumberFormatException.
    int themeNum = Integer.parseInt(prefs.getString(
        context.getString(R.string.PREF_KEY_THEME), "0"));
    switch (themeNum)
    {
      case 0:
        activity.setTheme(R.style.AppTheme);
        break;
      case 1:
        activity.setTheme(R.style.AppTheme_LightBlueMainTextTheme);
        break;
      case 2:
        activity.setTheme(R.style.AppTheme_Orange);
        break;
      case 3:
        activity.setTheme(R.style.AppTheme_Purple);
        break;
      case 4:
        activity.setTheme(R.style.AppTheme_Red);
        break;
      // Any number outside 0 to 4, for example 7, passes the resource ID 0 to setTheme.
      default:
        activity.setTheme(0);
    }
  }
}
