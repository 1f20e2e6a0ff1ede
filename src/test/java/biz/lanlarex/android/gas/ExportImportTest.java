package biz.lanlarex.android.gas;

import static biz.lanlarex.android.gas.Fixtures.addEntry;
import static biz.lanlarex.android.gas.Fixtures.click;
import static biz.lanlarex.android.gas.Fixtures.clickDialogButton;
import static biz.lanlarex.android.gas.Fixtures.follow;
import static biz.lanlarex.android.gas.Fixtures.launcher;
import static biz.lanlarex.android.gas.Fixtures.menu;
import static biz.lanlarex.android.gas.Fixtures.prefs;
import static biz.lanlarex.android.gas.Fixtures.query;
import static biz.lanlarex.android.gas.Fixtures.resolver;
import static biz.lanlarex.android.gas.Fixtures.string;
import static biz.lanlarex.android.gas.Fixtures.type;
import static biz.lanlarex.android.gas.data.provider.ProviderUris.CSV_EXPORT_URI;
import static biz.lanlarex.android.gas.data.provider.ProviderUris.LOG_ENTRY_URI;
import static biz.lanlarex.android.gas.data.provider.ProviderUris.VEHICLE_URI;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import biz.lanlarex.android.gas.activity.GasLogActivity;
import biz.lanlarex.android.gas.activity.LogEntryActivity;
import biz.lanlarex.android.gas.data.GasDataQueries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
  private static final String CAR_ROW = "20260101T080000,10.5,87,30.25,1000,1,\"say \"\"hi\"\"\"";
  private static final String TRUCK_ROW = "20260102T080000,5.5,87,15.75,500,0,\"\"";

  private File file;

  @Before
  public void setUp() {
    Fixtures.runTasksInline();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    file = new File(Environment.getExternalStorageDirectory(), "GasLoggerData/gasloggerdata.txt");
  }

  /** Vehicle 1 renamed Car and a new vehicle 2, Truck, with an entry each. */
  private static void twoVehicles() {
    final ContentValues car = new ContentValues();
    car.put("description", "Car");
    resolver().update(VEHICLE_URI, car, "_id = ?", new String[] { "1" });
    GasDataQueries.addVehicle(RuntimeEnvironment.getApplication(), "Truck");
    addEntry("20260101T080000", 10.5, 30.25, 1000, true, "say \"hi\"", 1);
    addEntry("20260102T080000", 5.5, 15.75, 500, false, "", 2);
  }

  private static List<List<String>> entries() {
    return query(CSV_EXPORT_URI, null, null);
  }

  private static void importFile(int overwriteOrAppend) {
    final GasLogActivity launcher = launcher();
    menu(launcher, R.id.item_import);
    clickDialogButton(overwriteOrAppend);
  }

  @Test
  public void exportedLogComesBackByImportOverwrittenOrAppended() throws Exception {
    twoVehicles();
    menu(launcher(), R.id.item_export_sd);
    assertEquals("ev1\nVehicle: Car\n" + "entry_date,gallons,fuel_type,amount_paid,odometer,partial_fillup,comments\n" + CAR_ROW
        + "\nVehicle: Truck\n" + "entry_date,gallons,fuel_type,amount_paid,odometer,partial_fillup,comments\n" + TRUCK_ROW + "\n",
        new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    final List<List<String>> exported = entries();

    resolver().delete(LOG_ENTRY_URI, null, null);
    importFile(DialogInterface.BUTTON_POSITIVE);
    assertEquals(exported, entries());
    assertEquals(asList("say \"hi\"", "1", "Car"), entries().get(0).subList(6, 9));
    assertTrue(prefs().getBoolean(string(R.string.PREF_KEY_VEHICLE_TRACK_MULTIPLE), false));

    importFile(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(4, entries().size());
    assertEquals(2, query(VEHICLE_URI, null, null).size());
  }

  @Test
  public void aMissingOrForeignFileImportsNothing() throws Exception {
    twoVehicles();
    final List<List<String>> before = entries();
    importFile(DialogInterface.BUTTON_POSITIVE);
    assertEquals(before, entries());

    file.getParentFile().mkdirs();
    Files.write(file.toPath(), ("ev9\nVehicle: Van\nheader\n" + TRUCK_ROW + "\n").getBytes(StandardCharsets.UTF_8));
    importFile(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(before, entries());
    assertFalse(prefs().contains(string(R.string.PREF_KEY_VEHICLE_TRACK_MULTIPLE)));

    // Overwriting from that file, or from one whose rows can't be read, keeps the log and vehicles.
    importFile(DialogInterface.BUTTON_POSITIVE);
    assertEquals(before, entries());
    Files.write(file.toPath(), "ev1\nVehicle: Van\nheader\nbroken\n".getBytes(StandardCharsets.UTF_8));
    importFile(DialogInterface.BUTTON_POSITIVE);
    assertEquals(before, entries());
    assertEquals(2, query(VEHICLE_URI, null, null).size());
  }

  @Test
  public void aVehicleWithoutEntriesAndACommaInACommentComeBackByImport() {
    GasDataQueries.addVehicle(RuntimeEnvironment.getApplication(), "Truck");
    addEntry("20260102T080000", 5.5, 15.75, 500, false, "cheap, near home", 2);
    menu(launcher(), R.id.item_export_sd);
    final List<List<String>> exported = entries();
    importFile(DialogInterface.BUTTON_POSITIVE);
    assertEquals(exported, entries());
    assertEquals(asList(asList("1", "Vehicle1"), asList("2", "Truck")), query(VEHICLE_URI, null, "_id"));
  }

  @Test
  public void emailExportSendsEveryEntryWithItsVehicle() {
    twoVehicles();
    final GasLogActivity launcher = launcher();
    menu(launcher, R.id.item_export_email);
    final Intent chooser = shadowOf(launcher).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    final String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(text, text.startsWith("GasLogger Data Extract\n"));
    assertTrue(text, text.endsWith("\nev2\n" + CAR_ROW + ",\"Car\"\n" + TRUCK_ROW + ",\"Truck\"\n"));
  }

  @Test
  public void autoExportWritesTheCardAfterASavedFillUp() throws Exception {
    prefs().edit().putBoolean(string(R.string.PREF_KEY_AUTO_EXPORT), true).commit();
    final GasLogActivity launcher = launcher();
    menu(launcher, R.id.item_add);
    final Intent request = shadowOf(launcher).peekNextStartedActivity();
    final LogEntryActivity screen = follow(launcher, LogEntryActivity.class);
    type(screen, R.id.editText_gallons, "10");
    type(screen, R.id.editText_amount, "30");
    type(screen, R.id.editText_odometer, "4321");
    click(screen, R.id.save_button);
    assertFalse(file.exists());

    shadowOf(launcher).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    Fixtures.idle();
    assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(",4321,"));
  }
}
