/*
 * Builds a gas station record from one JSON object of string values, turning the lat and lng text
 * into floats and a GeoPoint, and formats prices, address and distance as readable text in
 * summary(). The fields are protected, so classes in this package, such as StationAdapter, read
 * them directly.
 */
package biz.lanlarex.android.gas;

import android.graphics.drawable.BitmapDrawable;

import com.google.android.maps.GeoPoint;

import org.json.JSONException;
import org.json.JSONObject;

public final class GasStation {
	/**
	 * Station price fields.
	 */
	protected String regularPrice, midPrice, premium, dieselPrice;

	/**
	 * Station price date fields.
	 */
	protected String regDate, midDate, premiumDate;

	protected String address, distance;
	protected BitmapDrawable icon = null;
	protected String stationName;
	protected String city;
	protected String region;
	protected String country;
	protected float latitude;
	protected float longitude;
	GeoPoint location;
	protected String stationId;

	public GasStation(final JSONObject fuelObject) {
		// Keys are read in order, so a missing key or bad coordinate stops at that point: later
		// fields stay null or zero, location stays null, and the object is still created.
		try {

			this.country = fuelObject.getString("country");
			this.latitude = Float.parseFloat(fuelObject.getString("lat"));
			this.longitude = Float.parseFloat(fuelObject.getString("lng"));
			this.address = fuelObject.getString("address");
			this.stationName = fuelObject.getString("station");
			this.regularPrice = fuelObject.getString("reg_price");
			this.midPrice = fuelObject.getString("mid_price");
			this.dieselPrice = fuelObject.getString("diesel");
			this.stationId = fuelObject.getString("id");
			this.region = fuelObject.getString("region");
			this.city = fuelObject.getString("city");
			this.regDate = fuelObject.getString("reg_date");
			this.distance = fuelObject.getString("distance");
			// GeoPoint takes integer microdegrees, so a latitude of 40.5 becomes 40500000 and the
			// cast drops any leftover fraction.
			location = new GeoPoint((int) (this.latitude * 1E6), (int) (this.longitude * 1E6));
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Built by string concatenation, so any field that was never assigned prints as the word null.
	 */
	public final String summary() {
		return ("Gas Prices:\n\n" + "Regular: " + regularPrice + " (" + regDate + ")\n" + "Mid grade: " + midPrice + " (" + midDate + ")\n" + "Premium: "
				+ premium + " (" + premiumDate + ")\n\n" + "Address: " + address + "\n\n" + "Distance: " + distance + "\n\n");
	}
}
