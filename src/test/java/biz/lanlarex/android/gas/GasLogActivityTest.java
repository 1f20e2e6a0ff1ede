package biz.lanlarex.android.gas;

import static biz.lanlarex.android.gas.Fixtures.addEntry;
import static biz.lanlarex.android.gas.Fixtures.clickDialogButton;
import static biz.lanlarex.android.gas.Fixtures.dialog;
import static biz.lanlarex.android.gas.Fixtures.dialogMessage;
import static biz.lanlarex.android.gas.Fixtures.launcher;
import static biz.lanlarex.android.gas.Fixtures.menu;
import static biz.lanlarex.android.gas.Fixtures.prefs;
import static biz.lanlarex.android.gas.Fixtures.string;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import biz.lanlarex.android.gas.activity.GasLogActivity;
import biz.lanlarex.android.gas.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GasLogActivityTest {
  private static GasLogActivity firstStart() {
    return Robolectric.buildActivity(GasLogActivity.class).setup().get();
  }

  /** Each row's date, odometer and mpg as shown, an invisible cell as "". */
  private static List<List<String>> shownRows(GasLogActivity launcher) {
    final ListView list = (ListView) launcher.findViewById(android.R.id.list);
    final List<List<String>> rows = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      final View row = list.getAdapter().getView(i, null, list);
      final List<String> cells = new ArrayList<>();
      for (int id : new int[] { R.id.tv_date_time, R.id.tv_odometer, R.id.tv_mpg }) {
        final TextView cell = (TextView) row.findViewById(id);
        cells.add(cell.getVisibility() == View.VISIBLE ? cell.getText().toString() : "");
      }
      rows.add(cells);
    }
    return rows;
  }

  @Test
  public void declinedOrCancelledEulaClosesTheAppAndRecordsNothing() {
    final GasLogActivity declined = firstStart();
    assertTrue(dialogMessage().startsWith("End-user licence agreement"));
    clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(declined.isFinishing());

    final GasLogActivity cancelled = firstStart();
    dialog().cancel();
    Fixtures.idle();
    assertTrue(cancelled.isFinishing());
    assertFalse(prefs().contains("eula.accepted"));
  }

  @Test
  public void acceptedEulaIsRecordedAndNotShownAgain() {
    final GasLogActivity launcher = firstStart();
    final DialogInterface eula = dialog();
    clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    assertFalse(launcher.isFinishing());
    assertTrue(prefs().getBoolean("eula.accepted", false));
    firstStart();
    assertSame(eula, dialog());
  }

  @Test
  public void theLogShowsTheCurrentVehiclesEntriesNewestFirst() {
    addEntry("20260101T080000", 10, 30, 1000, true, "", 1);
    addEntry("20260108T080000", 10, 30, 1305, true, "", 1);
    addEntry("20260110T080000", 10, 30, 9000, true, "", 2);
    final ActivityController<GasLogActivity> controller = Robolectric.buildActivity(GasLogActivity.class);
    prefs().edit().putBoolean("eula.accepted", true).commit();
    final GasLogActivity launcher = controller.setup().get();
    assertEquals(asList(asList("01-08", "1305", "30.5"), asList("01-01", "1000", "")), shownRows(launcher));

    PreferenceUtils.setVehicleId(launcher, 2);
    controller.pause().resume();
    assertEquals(asList(asList("01-10", "9000", "")), shownRows(launcher));
  }

  @Test
  public void aRowTapOpensTheEntryForEditingAndAddOpensAnEmptyOne() {
    addEntry("20260101T080000", 10, 30, 1000, true, "", 1);
    final GasLogActivity launcher = launcher();
    shadowOf((ListView) launcher.findViewById(android.R.id.list)).performItemClick(0);
    Bundle entry = shadowOf(launcher).getNextStartedActivity().getBundleExtra("biz.example.gas.log_entry_info");
    assertEquals(asList(true, 1, 1000, "20260101T080000"),
        asList(entry.getBoolean("edit_mode"), entry.getInt("id"), entry.getInt("odometer"), entry.getString("date")));

    menu(launcher, R.id.item_add);
    entry = shadowOf(launcher).getNextStartedActivity().getBundleExtra("biz.example.gas.log_entry_info");
    assertEquals(asList(false, 1, 0), asList(entry.getBoolean("edit_mode"), entry.getInt("vehicleId"), entry.getInt("id")));
  }

  @Test
  public void statisticsShowEveryFigureOrSayThereIsNoData() {
    final GasLogActivity launcher = launcher();
    menu(launcher, R.id.item_stats);
    assertEquals(string(R.string.STATS_NO_DATA), dialogMessage());

    addEntry("20260101T080000", 10, 30, 1000, true, "", 1);
    addEntry("20260108T080000", 10, 35, 1300, true, "", 1);
    addEntry("20260115T080000", 10, 32, 1600, true, "", 1);
    addEntry("20260115T080000", 99, 99, 99999, true, "", 2);
    menu(launcher, R.id.item_stats);
    assertEquals("Fill-ups: 3\nMiles per gallon: 30.0\nTotal gallons: 30.0\nTotal spent: 97.0\n"
        + "Lowest price per gallon: 3.0\nHighest price per gallon: 3.5\nLowest odometer: 1000\nHighest odometer: 1600\n",
        dialogMessage());
  }
}
