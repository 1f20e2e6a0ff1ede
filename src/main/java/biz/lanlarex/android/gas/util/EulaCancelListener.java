package biz.lanlarex.android.gas.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel listener that finishes the activity when the dialog is cancelled.
 */
public final class EulaCancelListener implements DialogInterface.OnCancelListener {
  final Activity activity;

  public EulaCancelListener(final Activity activity) {
    this.activity = activity;
  }

  /**
   * A cancelled dialog is handled like a decline: the activity finishes and no acceptance is
   * recorded.
   */
  @Override
  public final void onCancel(final DialogInterface dialog) {
    // Close the activity.
    activity.finish();
  }
}
