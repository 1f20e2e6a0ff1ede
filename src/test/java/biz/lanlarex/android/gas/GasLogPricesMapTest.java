package biz.lanlarex.android.gas;

import static biz.lanlarex.android.gas.Fixtures.dialogMessage;
import static biz.lanlarex.android.gas.Fixtures.follow;
import static biz.lanlarex.android.gas.Fixtures.launcher;
import static biz.lanlarex.android.gas.Fixtures.menu;
import static biz.lanlarex.android.gas.Fixtures.string;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import biz.lanlarex.android.gas.activity.GasLogActivity;

import gasfeed.GasFeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GasLogPricesMapTest {
  private HttpServer feed;

  @Before
  public void setUp() {
    Fixtures.runTasksInline();
    // `stations` is static, so without this the rows from one test would still be there in the
    // next, and the `isEmpty` checks in the second test could fail.
    GasLogPricesMap.stations.clear();
  }

  @After
  public void tearDown() {
    // Only the first test starts a feed, so this is null after the second test. `stop(0)` closes
    // the server at once without waiting for open exchanges, which frees the port for a later run.
    if (feed != null) {
      feed.stop(0);
    }
  }

  /** Puts the device in downtown Columbus, Ohio. */
  private static void locate() {
    // The asserted distances (0.4, 1.7 and 11.3 miles) are measured from this point, so changing
    // it changes every distance and may change the order of the rows.
    final Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(39.9612);
    here.setLongitude(-82.9988);
    // Robolectric's shadow `LocationManager` then gives this fix as the GPS provider's last known
    // location.
    final LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
  }

  /**
   * Goes through the launcher's prices menu item, then returns the activity that the item started.
   */
  private static GasLogPricesMap open() {
    final GasLogActivity launcher = launcher();
    menu(launcher, R.id.item_prices);
    return follow(launcher, GasLogPricesMap.class);
  }

  @Test
  public void nearStationsAreListedNearestFirstAndATapShowsTheSummary() throws Exception {
    // The port is read from the app's own feed URL string, so the app's request reaches this
    // server. The CSV path is relative to the working directory.
    feed = GasFeedServer.start(new URL(string(R.string.GAS_PRICE_FEED_URL)).getPort(), Paths.get("stubs/gasfeed/stations.csv"));
    locate();
    final ListView list = (ListView) open().findViewById(android.R.id.list);
    final List<List<String>> shown = new ArrayList<>();
    // Passing a null `convertView` makes the adapter build each row fresh, and four texts are
    // collected from each row.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      final View row = list.getAdapter().getView(i, null, list);
      shown.add(asList(((TextView) row.findViewById(R.id.textView_station)).getText().toString(),
          ((TextView) row.findViewById(R.id.textView_regprice)).getText().toString(),
          ((TextView) row.findViewById(R.id.textView_station_list_midprice)).getText().toString(),
          ((TextView) row.findViewById(R.id.textView_station_list_distance)).getText().toString()));
    }
    // This order proves the rows are sorted nearest first. Each row holds station name, regular
    // price, mid-grade price and distance.
    assertEquals(asList(asList("Broad Street Gas", "3.15", "3.45", "0.4 miles"),
        asList("High Street Fuel", "3.09", "3.39", "1.7 miles"),
        asList("Dublin Quick Stop", "2.99", "3.29", "11.3 miles")), shown);

    // Row 0 is the nearest station, and only the start and the end of its summary text are
    // checked.
    shadowOf(list).performItemClick(0);
    assertTrue(dialogMessage(), dialogMessage().startsWith("Gas Prices:\n\nRegular: 3.15 (2026-12-16)\nMid grade: 3.45"));
    assertTrue(dialogMessage(), dialogMessage().endsWith("Address: 400 E Broad St\n\nDistance: 0.4 miles\n\n"));
  }

  @Test
  public void withoutALocationOrAFeedNothingIsListedAndAToastSaysWhy() {
    // No feed is started here.
    open();
    // With no fix set yet, the screen reports the missing location before any feed request.
    assertEquals(string(R.string.PRICES_NO_LOCATION), ShadowToast.getTextOfLatestToast());
    assertTrue(GasLogPricesMap.stations.isEmpty());

    // There is now a fix, but nothing is listening on the feed port, so the request fails and the
    // feed-error toast is shown.
    locate();
    open();
    assertEquals(string(R.string.PRICES_FEED_ERROR), ShadowToast.getTextOfLatestToast());
    assertTrue(GasLogPricesMap.stations.isEmpty());
  }
}
