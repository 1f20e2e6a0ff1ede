/*
 * Dialog click listener that finishes the activity it was given, whichever button index it
 * receives.
 */
package biz.lanlarex.android.gas.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Click listener that finishes the activity.
 */
public final class EulaDeclineListener implements DialogInterface.OnClickListener {
  final Activity activity;

  public EulaDeclineListener(final Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // Close the activity.
    activity.finish();
  }
}
