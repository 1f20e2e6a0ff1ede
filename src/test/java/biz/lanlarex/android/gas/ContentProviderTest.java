package biz.lanlarex.android.gas;

import static biz.lanlarex.android.gas.Fixtures.addEntry;
import static biz.lanlarex.android.gas.Fixtures.query;
import static biz.lanlarex.android.gas.Fixtures.resolver;
import static biz.lanlarex.android.gas.Fixtures.rows;
import static biz.lanlarex.android.gas.data.provider.ProviderUris.LOG_ENTRY_URI;
import static biz.lanlarex.android.gas.data.provider.ProviderUris.MAIN_LOG_QUERY_URI;
import static biz.lanlarex.android.gas.data.provider.ProviderUris.VEHICLE_URI;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.SQLException;
import android.net.Uri;

import biz.lanlarex.android.gas.data.GasDataQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderTest {
  @Test
  public void logEntriesAreInsertedUpdatedQueriedWithLimitAndDeleted() {
    final String[] id = { String.valueOf(ContentUris.parseId(addEntry("20260101T080000", 10, 30, 1000, true, "", 1))) };
    addEntry("20260108T080000", 10, 31, 1300, true, "", 1);
    final ContentValues values = new ContentValues();
    values.put("odometer", 1010);
    assertEquals(1, resolver().update(LOG_ENTRY_URI, values, "_id = ?", id));

    final Uri oldestOnly = LOG_ENTRY_URI.buildUpon().appendQueryParameter("limit", "1").build();
    assertEquals(asList(asList("1010")), query(oldestOnly, new String[] { "odometer" }, "entry_date ASC"));
    assertEquals(1, resolver().delete(LOG_ENTRY_URI, "_id = ?", id));
    assertEquals(asList(asList("1300")), query(LOG_ENTRY_URI, new String[] { "odometer" }, null));
  }

  @Test
  public void aVehicleIsAddedRenamedAndDeletedOnlyOnceItHasNoEntries() {
    assertTrue(GasDataQueries.addVehicle(RuntimeEnvironment.getApplication(), "Truck"));
    final ContentValues values = new ContentValues();
    values.put("description", "Van");
    final String[] van = { "2" };
    assertEquals(1, resolver().update(VEHICLE_URI, values, "_id = ?", van));
    assertEquals(asList("Vehicle1", "Van"), GasDataQueries.getVehicleDescriptions(
        resolver().query(VEHICLE_URI, new String[] { "_id", "description" }, null, null, "_id")));

    addEntry("20260101T080000", 10, 30, 1000, true, "", 2);
    assertEquals(-1, resolver().delete(VEHICLE_URI, "_id = ?", van));
    resolver().delete(LOG_ENTRY_URI, "vehicle_id = ?", van);
    assertEquals(1, resolver().delete(VEHICLE_URI, "_id = ?", van));
    assertThrows(UnsupportedOperationException.class, () -> resolver().delete(VEHICLE_URI, null, null));
    assertEquals(1, query(VEHICLE_URI, null, null).size());
  }

  @Test
  public void mainLogQueryWorksOutMpgMilesAndPricePerVehicle() {
    addEntry("20260101T080000", 10, 31, 1000, true, "", 1);
    addEntry("20260108T080000", 10, 31, 1300, false, "", 1);
    addEntry("20260115T080000", 10, 31, 1600, true, "", 1);
    addEntry("20260122T080000", 8, 28, 1900, true, "", 1);
    addEntry("20260110T080000", 10, 30, 9000, true, "", 2);

    final List<List<String>> rows = rows(resolver().query(MAIN_LOG_QUERY_URI, null, null, new String[] { "1" }, "ASC"));
    assertEquals(4, rows.size());
    // Columns 6, 7 and 8 are mpg, miles and price.
    assertEquals(asList("-", null, "3.1"), rows.get(0).subList(6, 9));
    assertEquals(asList("--", "300", "3.1"), rows.get(1).subList(6, 9));
    assertEquals(asList("---", "300", "3.1"), rows.get(2).subList(6, 9));
    assertEquals(asList("37.5", "300", "3.5"), rows.get(3).subList(6, 9));
  }

  @Test
  public void anUnknownUriThrowsSqlException() {
    final Uri unknown = Uri.parse("content://org.example.android.gas.provider.ContentProvider/nothing");
    assertThrows(SQLException.class, () -> resolver().query(unknown, null, null, null, null));
    assertThrows(SQLException.class, () -> resolver().insert(unknown, new ContentValues()));
    assertThrows(SQLException.class, () -> resolver().update(unknown, new ContentValues(), null, null));
    assertThrows(SQLException.class, () -> resolver().delete(unknown, null, null));
  }
}
