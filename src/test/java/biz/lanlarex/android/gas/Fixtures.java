package biz.lanlarex.android.gas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import biz.lanlarex.android.gas.activity.GasLogActivity;
import biz.lanlarex.android.gas.data.provider.ProviderUris;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the tests: stored data, the launcher, and what a user does on a screen. */
final class Fixtures {
  private Fixtures() { }

  static ContentResolver resolver() {
    return RuntimeEnvironment.getApplication().getContentResolver();
  }

  static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("gaslog_prefs", 0);
  }

  static String string(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  /** Stores a fill-up; full is the partial_fillup column, 1 for a full tank. */
  static Uri addEntry(String date, double gallons, double amount, int odometer, boolean full, String comments, int vehicle) {
    final ContentValues values = new ContentValues();
    values.put("entry_date", date);
    values.put("gallons", gallons);
    values.put("fuel_type", "87");
    values.put("amount_paid", amount);
    values.put("odometer", odometer);
    values.put("partial_fillup", full);
    values.put("comments", comments);
    values.put("vehicle_id", vehicle);
    return resolver().insert(ProviderUris.LOG_ENTRY_URI, values);
  }

  /** Every row of a cursor, each as its columns' text; the cursor is closed. */
  static List<List<String>> rows(Cursor cursor) {
    final List<List<String>> rows = new ArrayList<>();
    while (cursor.moveToNext()) {
      final List<String> row = new ArrayList<>();
      for (int i = 0; i < cursor.getColumnCount(); i++) {
        row.add(cursor.getString(i));
      }
      rows.add(row);
    }
    cursor.close();
    return rows;
  }

  static List<List<String>> query(Uri uri, String[] columns, String sort) {
    return rows(resolver().query(uri, columns, null, null, sort));
  }

  /** Background tasks run at once; their results arrive when the main looper idles. */
  static void runTasksInline() {
    ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The launcher as a user who accepted the EULA earlier meets it. */
  static GasLogActivity launcher() {
    prefs().edit().putBoolean("eula.accepted", true).commit();
    return Robolectric.buildActivity(GasLogActivity.class).setup().get();
  }

  /** Opens the screen that the given one started last. */
  static <T extends Activity> T follow(Activity from, Class<T> type) {
    final Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), next.getComponent().getClassName());
    final T opened = Robolectric.buildActivity(type, next).setup().get();
    idle();
    return opened;
  }

  static void type(Activity activity, int field, String text) {
    final EditText editText = (EditText) activity.findViewById(field);
    editText.requestFocus();
    editText.setText(text);
  }

  static void click(Activity activity, int view) {
    activity.findViewById(view).performClick();
    idle();
  }

  static void menu(Activity activity, int item) {
    shadowOf(activity).clickMenuItem(item);
    idle();
  }

  static AlertDialog dialog() {
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  static String dialogMessage() {
    return shadowOf(dialog()).getMessage().toString();
  }

  static void clickDialogButton(int which) {
    dialog().getButton(which).performClick();
    idle();
  }

  static void pressBack(Activity activity) {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();
  }
}
