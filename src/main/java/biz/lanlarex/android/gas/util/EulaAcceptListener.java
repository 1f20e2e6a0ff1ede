/*
 * Dialog click listener that stores the EULA acceptance as true under "eula.accepted" in the
 * preferences it was given.
 */
package biz.lanlarex.android.gas.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class EulaAcceptListener implements DialogInterface.OnClickListener {
  final SharedPreferences preferences;
  final Activity activity;

  public EulaAcceptListener(final SharedPreferences preferences, final Activity activity) {
    this.preferences = preferences;
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // Record that the EULA was accepted.
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("eula.accepted", true);
    // commit writes to disk synchronously on the calling thread before returning.
    editor.commit();
  }
}
