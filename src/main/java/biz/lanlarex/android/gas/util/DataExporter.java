/*
 * Turns the vehicle and log-entry tables, read through the content provider, into comma-separated
 * text, and delivers it either as a file on external storage or as the body of an email.
 * buildExportData writes the "ev1" version line, then one block per vehicle from buildVehicleCsv.
 * SdCardExportTask runs that build off the main thread, writes the file, then shows a toast with
 * the result. EmailExportTask instead reads one joined query and hands the text to a send chooser.
 */
package biz.lanlarex.android.gas.util;

import static biz.lanlarex.android.gas.data.provider.ProviderUris.CSV_EXPORT_URI;
import static biz.lanlarex.android.gas.data.provider.ProviderUris.LOG_ENTRY_URI;
import static biz.lanlarex.android.gas.data.provider.ProviderUris.VEHICLE_URI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import biz.lanlarex.android.gas.R;
import biz.lanlarex.check.Guard;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileWriter;

/**
 * Export data from the Database to either an SD Card or by Email.
 */
public final class DataExporter {
  /**
   * Used by exportToSdCard only for its application context.
   */
  public final Activity activity;

  public DataExporter(Activity activity) {
    Guard.checkNotNull(activity);
    this.activity = activity;
  }

  /**
   * Builds the CSV file for exporting
   * @param context App context
   * @return CSV data file
   */
  static String buildExportData(Context context) {
    StringBuilder output = new StringBuilder();
    Cursor c;
    // add in CSV version string
    // version will be used to determine which import parser type to use
    output.append("ev1\n");
    // get vehicles
    String[] vehicleCols = {"_id", "description"};
    // No selection or sort order, so vehicles come out in the provider's default order.
    c = context.getContentResolver().query(VEHICLE_URI, vehicleCols, null, null, null);
    // A null cursor leaves the output as just the "ev1" line.
    if (c != null) {
      // On an empty cursor moveToFirst fails, isAfterLast is already true, and the loop body never
      // runs.
      c.moveToFirst();
      while (!c.isAfterLast()) {
        // for each vehicle, add a "Vehicle:" line and then column header and data rows
        output.append("Vehicle: ").append(c.getString(1)).append('\n')
            .append(buildVehicleCsv(context, c.getInt(0)));
        c.moveToNext();
      }
      c.close();
    }
    return output.toString();
  }

  /**
   * Builds the block for one vehicle: a header row, then one row per log entry. A vehicle with no
   * entries yields the line "no data" instead.
   */
  private static String buildVehicleCsv(Context context, int vehicleId) {
    StringBuilder output = new StringBuilder();
    Cursor c;
    // get log entries for given vehicle ID
    String[] logEntryCols = {"entry_date", "gallons",
        "fuel_type", "amount_paid",
        "odometer", "partial_fillup", "comments"};
    // The vehicle ID goes in as a bound argument rather than being pasted into the SQL text.
    String whereClause = "vehicle_id = ?";
    String[] whereArgs = {String.valueOf(vehicleId)};
    // Newest entries are written first.
    String orderBy = "entry_date DESC";
    c = context.getContentResolver().query(LOG_ENTRY_URI,
        logEntryCols, whereClause, whereArgs, orderBy);
    if (c != null) {
      // "no data" takes the place of the header row, and DataImporter.parseV1Data skips whichever
      // of the two follows a "Vehicle:" line.
      if (c.getCount() == 0) {
        output.append("no data\n");
      } else {
        // add in the column header row
        output.append("entry_date,gallons,fuel_type,amount_paid,odometer,partial_fillup,comments\n");
        // iterate through log entries, adding row data
        c.moveToFirst();
        while (!c.isAfterLast()) {
          // getString returns the numeric columns in text form, so each value is written as the
          // database holds it.
          output.append(c.getString(0)).append(',')
              .append(c.getString(1)).append(',')
              .append(c.getString(2)).append(',')
              .append(c.getString(3)).append(',')
              .append(c.getString(4)).append(',')
              .append(c.getString(5)).append(',');
          String comments = c.getString(6);
          comments = comments.replace("\"", "\"\"");
          // The comment is always the last field and is quoted, so the importer's seven-way split
          // keeps any commas inside it; the importer then strips the outer quotes and undoes the
          // doubling.
          output.append("\"").append(comments).append("\"\n");
          c.moveToNext();
        }
      }
      c.close();
    }
    return output.toString();
  }

  public final void exportToSdCard() {
    // Passes the application context, so the task holds no reference to the activity.
    new SdCardExportTask(activity.getApplicationContext()).execute();
  }

  /**
   * Does email export.
   */
  public final class EmailExportTask extends AsyncTask {
    private final Context context;
    private final Activity activity;
    /**
     * Always null, so the email is sent with no preset address and the user fills one in.
     */
    private final String[] recipients;

    public EmailExportTask(Activity activity) {
      Guard.checkNotNull(activity);
      this.activity = activity;
      this.context = activity.getApplicationContext();
      this.recipients = null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      // A null projection means the provider decides the columns; the loop below reads indexes 0
      // to 6 and 8.
      Cursor c = context.getContentResolver().query(CSV_EXPORT_URI, null, null, null, null);
      // Stays null when the query returns no cursor, and that null becomes the email text.
      StringBuilder intentText = null;
      if (c != null) {
        intentText = new StringBuilder()
            .append("GasLogger Data Extract\n")
            .append("=-=-=-=-=-=-=-=-=-=-=-\n")
            .append("entry_date, gallons, fuel_type, amount_paid, odometer, partial_fillup, comments, ")
            .append("vehicle\n")
            .append("=-=-=-=-=-=-=-=-=-=-=-\n")
            .append("ev2\n");
        c.moveToFirst();
        while (!c.isAfterLast()) {
          intentText.append(c.getString(0)).append(',')
              .append(c.getString(1)).append(',')
              .append(c.getString(2)).append(',')
              .append(c.getString(3)).append(',')
              .append(c.getString(4)).append(',')
              .append(c.getString(5)).append(',');
          String comments = c.getString(6);
          comments = comments.replace("\"", "\"\"");
          // The vehicle value is also wrapped in quotes, following the quoted comment.
          intentText.append("\"").append(comments).append("\",\"")
              .append(c.getString(8)).append("\"\n");
          c.moveToNext();
        }
        c.close();
      }
      return intentText != null ? intentText.toString() : null;
    }

    @Override
    protected final void onPostExecute(Object object) {
      String data = (String) object;
      String subject = context.getString(R.string.EXPORT_EMAIL_SUBJECT);
      Intent intent = new Intent(Intent.ACTION_SEND);
      // The type "message/rfc822" narrows the chooser to apps that handle email.
      intent.setType("message/rfc822");
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      intent.putExtra(Intent.EXTRA_EMAIL, recipients);
      intent.putExtra(Intent.EXTRA_TEXT, data);
      activity.startActivity(Intent.createChooser(intent, "Send mail..."));
    }
  }

  /**
   * Does sd card export.
   */
  private final class SdCardExportTask extends AsyncTask {
    private final Context context;

    /* package */ SdCardExportTask(Context context) {
      this.context = context;
    }

    /**
     * Writes data out to SD card, returns success or fail.
     */
    private Boolean writeExportFile() {
      try {
        String state = Environment.getExternalStorageState();
        File root;
        // Only MEDIA_MOUNTED (read-write) passes; a read-only card fails here and returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
          root = Environment.getExternalStorageDirectory();
        } else {
          // SD Card not found or is read only
          throw new Exception("SD Card not mounted and writable");
        }
        File file;
        FileWriter writer;
        // Builds the same GasLoggerData/gasloggerdata.txt path that DataImporter reads.
        File exportDir = new File(root.getAbsolutePath() +
            File.separator + "GasLoggerData");
        // The result of mkdirs is ignored; if the folder is missing, the FileWriter below throws,
        // and the catch handles that.
        exportDir.mkdirs();
        file = new File(exportDir, "gasloggerdata.txt");
        String data = buildExportData(context);
        // FileWriter replaces any earlier export file rather than appending to it.
        writer = new FileWriter(file);
        writer.write(data);
        writer.close();
      } catch (Exception e) {
        e.printStackTrace();
        FirebaseCrash.report(e);
        return false;
      }
      return true;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      return writeExportFile();
    }

    @Override
    protected final void onPostExecute(Object object) {
      // The value is the Boolean returned by writeExportFile through doInBackground.
      if ((Boolean) object) {
        Toast.makeText(
            context,
            context.getString(R.string.TOAST_MSG_EXPORT_SUCCESS),
            Toast.LENGTH_SHORT)
            .show();
      } else {
        Toast.makeText(
            context,
            context.getString(R.string.TOAST_MSG_EXPORT_ERROR),
            Toast.LENGTH_SHORT)
            .show();
      }
    }
  }
}
