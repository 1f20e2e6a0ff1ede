package biz.lanlarex.android.gas;

import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import biz.lanlarex.android.gas.util.ThemeHelper;

import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Lists the gas stations near the device's last known location with their prices, as the gas-price
 * feed answers them. A tap on a station shows its summary.
 */
public class GasLogPricesMap extends AppCompatActivity implements AdapterView.OnItemClickListener {
	/**
	 * StationAdapter binds this list itself, so its contents are replaced, never the list.
	 */
	static final ArrayList<GasStation> stations = new ArrayList<GasStation>();

	private StationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate so the window is created with it.
		ThemeHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		adapter = new StationAdapter(this);
		final ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		final Location location = ((LocationManager) getSystemService(LOCATION_SERVICE))
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			Toast.makeText(this, R.string.PRICES_NO_LOCATION, Toast.LENGTH_LONG).show();
		} else {
			new FeedTask().execute(location);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		new AlertDialog.Builder(this).setMessage(stations.get(position).summary())
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Reads the feed's stations for a location; answers null when the feed can't be read.
	 */
	private final class FeedTask extends AsyncTask<Location, Void, ArrayList<GasStation>> {
		private final String feedUrl = getString(R.string.GAS_PRICE_FEED_URL);

		@Override
		protected final ArrayList<GasStation> doInBackground(Location... locations) {
			final ArrayList<GasStation> found = new ArrayList<GasStation>();
			try {
				final URL url = new URL(feedUrl + "?lat=" + locations[0].getLatitude() + "&lng=" + locations[0].getLongitude());
				final InputStream in = url.openStream();
				final JSONArray array = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("stations");
				in.close();
				for (int i = 0; i < array.length(); i++) {
					found.add(new GasStation(array.getJSONObject(i)));
				}
			} catch (Exception e) {
				FirebaseCrash.report(e);
				return null;
			}
			return found;
		}

		@Override
		protected final void onPostExecute(final ArrayList<GasStation> found) {
			if (found == null) {
				Toast.makeText(GasLogPricesMap.this, R.string.PRICES_FEED_ERROR, Toast.LENGTH_LONG).show();
			} else {
				stations.clear();
				stations.addAll(found);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
