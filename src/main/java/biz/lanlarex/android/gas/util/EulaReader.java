package biz.lanlarex.android.gas.util;

import android.app.Activity;

import com.google.firebase.crash.FirebaseCrash;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Helper class to read the EULA from the assets.
 */
public final class EulaReader {

  /**
   * Reads the "EULA" asset line by line and ends every line, including the last, with '\n'.
   * Returns an empty string if the asset cannot be opened or read.
   */
  public static CharSequence readEula(Activity activity) {
    BufferedReader in = null;
    try {
      in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
      String line;
      StringBuilder buffer = new StringBuilder();
      while ((line = in.readLine()) != null) {
        buffer.append(line).append('\n');
      }
      return buffer;
    } catch (IOException e) {
      return "";
    } finally {
      // Runs on both the success and the failure path. If open() failed, in is still null.
      closeQuietly(in);
    }
  }

  /**
   * Closes 'closeable', reporting any IOException to crash reporting.
   * Does nothing if 'closeable' is null.
   *
   * @param closeable stream to be closed
   */
  private static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        FirebaseCrash.report(e);
      }
    }
  }
}
