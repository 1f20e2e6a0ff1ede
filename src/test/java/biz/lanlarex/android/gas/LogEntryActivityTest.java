/*
 * Robolectric tests for the fill-up entry screen. They cover adding an entry from the launcher
 * menu and editing one by tapping the launcher's first row. They also cover validation messages,
 * edits that survive a full lifecycle round trip, and deletion after confirmation. The last test
 * checks `FillupEntry`'s parsing of typed digits directly. Saved values are read back with `query`
 * on `LOG_ENTRY_URI`, and each row is compared as a list of strings in the order of `COLUMNS`.
 */
package biz.lanlarex.android.gas;

import static biz.lanlarex.android.gas.Fixtures.addEntry;
import static biz.lanlarex.android.gas.Fixtures.click;
import static biz.lanlarex.android.gas.Fixtures.clickDialogButton;
import static biz.lanlarex.android.gas.Fixtures.follow;
import static biz.lanlarex.android.gas.Fixtures.launcher;
import static biz.lanlarex.android.gas.Fixtures.menu;
import static biz.lanlarex.android.gas.Fixtures.prefs;
import static biz.lanlarex.android.gas.Fixtures.query;
import static biz.lanlarex.android.gas.Fixtures.string;
import static biz.lanlarex.android.gas.Fixtures.type;
import static biz.lanlarex.android.gas.data.provider.ProviderUris.LOG_ENTRY_URI;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import biz.lanlarex.android.gas.activity.GasLogActivity;
import biz.lanlarex.android.gas.activity.LogEntryActivity;
import biz.lanlarex.android.gas.data.GasDataQueries;
import biz.lanlarex.android.gas.data.model.FillupEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogEntryActivityTest {
  /**
   * The order here is the order of the inner lists in every `query` assertion below. Adding or
   * moving a column means changing each expected row.
   */
  private static final String[] COLUMNS = { "gallons", "amount_paid", "odometer", "fuel_type", "partial_fillup", "comments", "vehicle_id" };

  @Before
  public void setUp() {
    Fixtures.runTasksInline();
    // The host's clock: noon on 2026-03-01.
    SystemClock.setCurrentTimeMillis(1772366400000L);
  }

  /**
   * Opens a blank entry screen through the launcher's add menu item.
   */
  private static LogEntryActivity openAdd() {
    final GasLogActivity launcher = launcher();
    menu(launcher, R.id.item_add);
    return follow(launcher, LogEntryActivity.class);
  }

  /**
   * Each test that uses this helper seeds exactly one entry, so row 0 is that entry.
   */
  private static LogEntryActivity openFirstRow() {
    final GasLogActivity launcher = launcher();
    shadowOf((ListView) launcher.findViewById(android.R.id.list)).performItemClick(0);
    return follow(launcher, LogEntryActivity.class);
  }

  @Test
  public void anAddedFillUpIsSavedWithItsValues() {
    // The assertion below expects this vehicle as id 2 when spinner position 1 is chosen, while
    // seeded entries use vehicle 1.
    GasDataQueries.addVehicle(RuntimeEnvironment.getApplication(), "Truck");
    // The preference is committed before `openAdd`, so the screen already sees it when it is
    // built. `SettingsAndTipsTest` shows that this preference makes the vehicle row visible.
    prefs().edit().putBoolean(string(R.string.PREF_KEY_VEHICLE_TRACK_MULTIPLE), true).commit();
    final LogEntryActivity screen = openAdd();
    type(screen, R.id.editText_gallons, "10.5");
    type(screen, R.id.editText_amount, "35.70");
    type(screen, R.id.editText_odometer, "1234");
    ((ToggleButton) screen.findViewById(R.id.toggleButton_partialFillUp)).setChecked(false);
    ((Spinner) screen.findViewById(R.id.spinner_fuelType)).setSelection(3);
    ((Spinner) screen.findViewById(R.id.spinner1)).setSelection(1);
    // The comments field is reached through this menu item before text is typed into it.
    menu(screen, R.id.item_add_comment);
    type(screen, R.id.editText_comments, "first tank");
    click(screen, R.id.save_button);

    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    // Worked example: "35.70" is stored as 35.7, fuel-type position 3 as "91", the unchecked
    // toggle as partial "0", and vehicle position 1 as id 2.
    assertEquals(asList(asList("10.5", "35.7", "1234", "91", "0", "first tank", "2")), query(LOG_ENTRY_URI, COLUMNS, null));
    // The date comes from the clock set in `setUp` (2026-03-01), and only the date prefix of the
    // stored value is checked.
    assertTrue(query(LOG_ENTRY_URI, new String[] { "entry_date" }, null).get(0).get(0).startsWith("20260301T"));
  }

  @Test
  public void mistakesShowTheirMessageAndSaveNothing() {
    // `addEntry` arguments, as the assertions below bear out: date, gallons 10, amount 30,
    // odometer 5000, partial flag true (stored as "1"), comments, vehicle id 1.
    addEntry("20260101T080000", 10, 30, 5000, true, "", 1);
    final LogEntryActivity screen = openAdd();
    type(screen, R.id.editText_amount, "30");
    type(screen, R.id.editText_odometer, "5300");
    // Gallons were left empty, so the gallons-zero message comes first.
    click(screen, R.id.save_button);
    assertEquals(string(R.string.VALIDATION_ERROR_GALLONS_ZERO), ShadowToast.getTextOfLatestToast());

    type(screen, R.id.editText_gallons, "10");
    // 4000 is below the seeded entry's 5000, so the odometer check fails.
    type(screen, R.id.editText_odometer, "4000");
    click(screen, R.id.save_button);
    assertEquals(string(R.string.VALIDATION_ERROR_ODOMETER_LESS_THAN_PREVIOUS), ShadowToast.getTextOfLatestToast());
    assertFalse(screen.isFinishing());
    // Neither failed save added a row; only the seeded entry is there.
    assertEquals(1, query(LOG_ENTRY_URI, null, null).size());
  }

  @Test
  public void editingShowsTheEntryAndSavesTheChange() {
    addEntry("20260101T080000", 10, 30, 1000, true, "cheap", 1);
    final LogEntryActivity screen = openFirstRow();
    // The stored gallons of 10 are shown as "10.0", and the date text ends with a space.
    assertEquals("10.0", ((EditText) screen.findViewById(R.id.editText_gallons)).getText().toString());
    assertEquals("1000", ((EditText) screen.findViewById(R.id.editText_odometer)).getText().toString());
    assertEquals("cheap", ((EditText) screen.findViewById(R.id.editText_comments)).getText().toString());
    assertEquals("2026-01-01 ", ((TextView) screen.findViewById(R.id.textView_date)).getText().toString());

    type(screen, R.id.editText_amount, "32.5");
    click(screen, R.id.save_button);
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    // Only the amount changed, from 30 to 32.5. Fuel type "87" and the other fields are the seeded
    // values, written back unchanged.
    assertEquals(asList(asList("10", "32.5", "1000", "87", "1", "cheap", "1")), query(LOG_ENTRY_URI, COLUMNS, null));
  }

  @Test
  public void editsSurviveLeavingTheAppAndComingBack() {
    addEntry("20260101T080000", 10, 30, 1000, true, "cheap", 1);
    final GasLogActivity launcher = launcher();
    shadowOf((ListView) launcher.findViewById(android.R.id.list)).performItemClick(0);
    // A controller is used here, instead of `follow`, so the test can drive the lifecycle. It is
    // built from the intent the launcher started.
    final ActivityController<LogEntryActivity> screen =
        Robolectric.buildActivity(LogEntryActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
    type(screen.get(), R.id.editText_comments, "cheap, near home");
    ((ToggleButton) screen.get().findViewById(R.id.toggleButton_partialFillUp)).setChecked(false);
    type(screen.get(), R.id.editText_amount, "32.5");
    // `recreate` replaces the activity instance, so `screen.get()` below is a new screen. The
    // typed edits can only reach it through saved state.
    screen.pause().stop().restart().start().resume().recreate();
    click(screen.get(), R.id.save_button);
    assertEquals(asList(asList("10", "32.5", "1000", "87", "0", "cheap, near home", "1")), query(LOG_ENTRY_URI, COLUMNS, null));
  }

  @Test
  public void deletingAskedForAndConfirmedRemovesTheRow() {
    addEntry("20260101T080000", 10, 30, 1000, true, "", 1);
    final LogEntryActivity screen = openFirstRow();
    menu(screen, R.id.item_delete);
    // The positive button of the confirmation dialog is what deletes the entry.
    clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    assertTrue(screen.isFinishing());
    assertEquals(0, query(LOG_ENTRY_URI, null, null).size());
  }

  @Test
  public void assumedDecimalAndLazyOdometerFillInWhatIsNotTyped() {
    // `prev_odometer` is the previous reading that a short odometer entry is completed from. Both
    // boolean options are on for this entry.
    final Bundle bundle = new Bundle();
    bundle.putString("date", "20260101T080000");
    bundle.putInt("prev_odometer", 123456);
    final FillupEntry entry = new FillupEntry(bundle, true, true);
    entry.setGallons("12345");
    entry.setAmountPaid("1234");
    entry.setOdometer("789");
    // Worked numbers: gallons "12345" become 12.345, three assumed decimals. Amount "1234" becomes
    // 12.34, two decimals. Odometer "789" replaces the last three digits of 123456, giving 123789.
    assertEquals(List.of(12.345f, 12.34f, 123789), List.of(entry.gallons, entry.amountPaid, entry.odometer));
    entry.setGallons("5");
    entry.setOdometer("1234567");
    // A single digit "5" still takes three decimals, giving 0.005. A seven-digit reading is taken
    // whole rather than merged with 123456.
    assertEquals(List.of(0.005f, 1234567), List.of(entry.gallons, entry.odometer));
  }
}
