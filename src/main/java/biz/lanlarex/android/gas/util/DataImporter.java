package biz.lanlarex.android.gas.util;

import static biz.lanlarex.android.gas.data.provider.ProviderUris.LOG_ENTRY_URI;
import static biz.lanlarex.android.gas.data.provider.ProviderUris.VEHICLE_URI;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import biz.lanlarex.android.gas.data.GasDataQueries;
import biz.lanlarex.android.gas.data.GasDatabaseHelper;
import biz.lanlarex.check.Guard;

import com.google.firebase.crash.FirebaseCrash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the file written by the SD-card export back into the provider. The activity passed in must
 * implement ImportListener, or the constructor's cast throws ClassCastException.
 */
public final class DataImporter {
  final Context context;
  final ImportListener listener;

  public interface ImportListener {
    /**
     * Called only after a successful, uncancelled import. The flag is true when the file held
     * two or more vehicles.
     */
    public void onImportFinished(boolean hasMultipleVehicles);
  }

  public DataImporter(Activity activity) {
    Guard.checkNotNull(activity);
    this.context = activity.getApplicationContext();
    this.listener = (ImportListener) activity;
  }

  public class ImportTask extends AsyncTask {
    private final String logTag = ImportTask.class.getSimpleName();
    private final boolean overwrite;
    private boolean hasMultipleVehicles = false;

    /**
     * With overwrite true, LOG and CAR are dropped and recreated before reading, which discards
     * all existing entries and vehicles; their rows are put back if the file can't be read. With
     * false, entries are appended and vehicles are matched by exact description.
     */
    public ImportTask(boolean overwrite) {
      this.overwrite = overwrite;
    }

    /**
     * Returns the _id of the vehicle
     *
     * @param vehicleName vehicle name
     * @return vehicle id
     */
    private int findVehicleId(String vehicleName) {
      // Returns -1 when no vehicle has exactly this description. If several match, the first row
      // returned wins.
      int vehicleId = -1;
      String[] vehicleCols = {"_id"};
      String vehicleWhere = "description = ?";
      String[] vehicleWhereArgs = {vehicleName};
      Cursor c = context
          .getContentResolver()
          .query(
              VEHICLE_URI,
              vehicleCols,
              vehicleWhere,
              vehicleWhereArgs, null);
      if (c != null) {
        if (c.getCount() > 0) {
          c.moveToFirst();
          vehicleId = c.getInt(0);
        }
        c.close();
      }
      return vehicleId;
    }

    /**
     * Returns false on any failure after reporting it, and onPostExecute then skips the listener.
     */
    private Boolean importData() {
      try {
        File gasLoggerData;
        BufferedReader importReader;
        String line;
        String state = Environment.getExternalStorageState();
        File root;
        // Read-only media is accepted here, since the import only reads.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
          root = Environment.getExternalStorageDirectory();
        } else {
          // SD Card not found
          throw new Exception("SD Card is not mounted and writable");
        }
        File dataDir = new File(root.getAbsolutePath() +
            File.separator + "GasLoggerData");
        gasLoggerData = new File(dataDir, "gasloggerdata.txt");
        // The file is checked before anything is dropped, so a missing file leaves the existing
        // data in place.
        if (!gasLoggerData.exists()) {
          throw new IOException("Import file not found (GasLoggerData" +
              File.separator + "gasloggerdata.txt)");
        }
        GasDatabaseHelper dbHelper = new GasDatabaseHelper(context);
        if (overwrite) {
          // copy the rows aside, into tables that live while dbHelper is open, then drop and
          // recreate the LOG and CAR tables
          dbHelper.getWritableDatabase().execSQL("CREATE TEMP TABLE LOG_OLD AS SELECT * FROM LOG");
          dbHelper.getWritableDatabase().execSQL("CREATE TEMP TABLE CAR_OLD AS SELECT * FROM CAR");
          dbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS LOG");
          dbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS CAR");
          // The recreated columns must match those that parseV1Data inserts and DataExporter
          // queries.
          dbHelper.getWritableDatabase().execSQL(
              "CREATE TABLE LOG (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                  " entry_date DATETIME," +
                  "gallons REAL," +
                  "fuel_type TEXT," +
                  "amount_paid REAL," +
                  "odometer INTEGER," +
                  "partial_fillup BOOLEAN," +
                  "comments TEXT," +
                  "vehicle_id INTEGER);");
          dbHelper.getWritableDatabase().execSQL(
              "CREATE TABLE CAR (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                  " description TEXT);");
        }
        importReader = null;
        try {
          importReader = new BufferedReader(new FileReader(gasLoggerData));
          // An empty file reads null here; nothing is imported and the result still counts as
          // success.
          line = importReader.readLine();
          if (line != null) {
            if (line.equals("ev1")) {
              parseV1Data(importReader);
            } else {
              throw new IOException("data file version not recognized");
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (overwrite) {
            // the file could not be read: the old rows replace what was imported of it
            dbHelper.getWritableDatabase().execSQL("DELETE FROM LOG");
            dbHelper.getWritableDatabase().execSQL("DELETE FROM CAR");
            dbHelper.getWritableDatabase().execSQL("INSERT INTO LOG SELECT * FROM LOG_OLD");
            dbHelper.getWritableDatabase().execSQL("INSERT INTO CAR SELECT * FROM CAR_OLD");
          }
          // print, then rethrow
          throw e;
        } finally {
          if (importReader != null) {
            importReader.close();
          }
          dbHelper.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
        FirebaseCrash.report(e);
        return false;
      }
      return true;
    }

    /**
     * Handles v1 data format import.
     *
     * @param bufferedReader buffer to read from
     * @throws IOException
     */
    private void parseV1Data(BufferedReader bufferedReader) throws IOException {
      // expects vehicle data to grouped together
      // first line is vehicle
      //   Vehicle: vehicleName
      //   column names row (same for each vehicle)
      //   n rows of data until next vehicle or end of file
      String line;
      ContentValues values;
      String[] data;
      String comments;
      int vehicleCount = 0;
      int vehicleId = -1;
      hasMultipleVehicles = false;

      values = new ContentValues(8);
      while ((line = bufferedReader.readLine()) != null) {
        // A vehicle without entries is followed by the next "Vehicle:" line or the end of the file.
        while (line != null && line.startsWith("Vehicle:")) {
          vehicleCount++;
          // The second "Vehicle:" line sets the flag.
          if (vehicleCount == 2) {
            // flag files with more than one vehicle
            hasMultipleVehicles = true;
          }
          // found a vehicle
          // it might be a new one or an old one
          // first, need to parse out just the vehicle name
          String vehicleName = line.substring(9, line.length());
          vehicleId = findVehicleId(vehicleName);
          if (vehicleId == -1) {
            // vehicle does not exist in database yet
            // we need to add it
            GasDataQueries.addVehicle(context, vehicleName);
            vehicleId = findVehicleId(vehicleName);
            Log.d(logTag, "doImportV1: vehicle added: " + vehicleId + ":" +
                line.substring(9, line.length()));
          }
          // skip the column header line (or "no data") and read the first data row
          bufferedReader.readLine();
          // The header row after each "Vehicle:" line is skipped unread, so its column order is
          // assumed to match the export.
          line = bufferedReader.readLine();
        }
        if (line == null) {
          break;
        }
        // A data row that comes before any "Vehicle:" line aborts the import.
        if (vehicleId == -1) {
          // couldn't find a vehicle; this shouldn't happen
          throw new IOException("Cannot find line starting with Vehicle:");
        }
        // Exported rows end with a quoted comment, which gives 7 fields; the split stops there, so
        // commas in the comment stay in it. Fewer fields store an empty comment.
        data = line.split(",", 7);
        values.clear();
        values.put("entry_date", data[0]);
        values.put("gallons", data[1]);
        values.put("fuel_type", data[2]);
        values.put("amount_paid", data[3]);
        values.put("odometer", data[4]);
        values.put("partial_fillup", data[5]);
        values.put("vehicle_id", vehicleId);
        // rows without a comments column get an empty comment
        if (data.length == 7) {
          comments = data[6];
          // comments will be inside quotes
          comments = comments.substring(1, comments.length() - 1);
        } else {
          comments = "";
        }
        // Undoes the export escaping: "say ""hi""" has its outer quotes stripped to say ""hi"",
        // which becomes say "hi".
        comments = comments.replace("\"\"", "\"");
        values.put("comments", comments);
        // Each row is inserted on its own, with field values kept as the raw strings from the
        // file.
        context.getContentResolver().insert(LOG_ENTRY_URI, values);
      }
    }

    @Override
    protected Object doInBackground(Object[] params) {
      return importData();
    }

    @Override
    protected void onPostExecute(Object object) {
      Boolean success = (Boolean) object;
      if (!isCancelled()) {
        if (success) {
          // notify the listener
          listener.onImportFinished(hasMultipleVehicles);
        }
      }
    }

    @Override
    protected void onPreExecute() {
      if (android.support.v4.content.ContextCompat.checkSelfPermission(DataImporter.this.context,
          Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
        // no permission to read the import file
        Log.e(logTag, "ERROR! no permission to read sdcard for import");
        Toast.makeText(DataImporter.this.context, "ERROR! No permission to read files!",
            Toast.LENGTH_LONG).show();
        // Cancelling in onPreExecute means doInBackground never runs and onPostExecute is not
        // called, so the listener is not notified.
        cancel(true);
      }
    }
  }
}
