package biz.lanlarex.android.gas.data.model;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;

import biz.lanlarex.check.Guard;

import java.math.BigDecimal;

/**
 * A collection of attributes for a fillup entry.
 */
public final class FillupEntry {
  // Whether a decimal point should be filled in for typed values
  private boolean decimalInput;
  public int rowId;
  public Time date;
  public float gallons;
  public short fuelType;
  public float amountPaid;
  public int odometer;
  public boolean partialFillup;
  public String comments;

  public int vehicleId;
  public int prevOdometer;
  // Whether the odometer reading needs upper digits from the previous reading
  private boolean abbreviatedOdometer;
  // Price per gallon, not persisted
  public float pricePerGallon;

  /**
   * Keys must match writeToBundle exactly; "id" and "vehicleId" differ from the column names.
   */
  public FillupEntry(Bundle bundle, boolean decimalInput, boolean abbreviatedOdometer) {
    Guard.check(bundle);

    this.decimalInput = decimalInput;
    this.abbreviatedOdometer = abbreviatedOdometer;

    rowId = bundle.getInt("id");
    date = new Time();
    // Expects the format2445 string that writeToBundle stores.
    date.parse(bundle.getString("date"));
    gallons = bundle.getFloat("gallons");
    fuelType = bundle.getShort("fuel_type");
    amountPaid = bundle.getFloat("amount_paid");
    odometer = bundle.getInt("odometer");
    partialFillup = bundle.getBoolean("partial_fillup");
    comments = bundle.getString("comments");
    vehicleId = bundle.getInt("vehicleId");
    prevOdometer = bundle.getInt("prev_odometer");
  }

  /**
   * The cursor must hold all of these columns, including prev_odometer, which is computed by the
   * main log query.
   */
  public FillupEntry(Cursor cursor, boolean decimalInput, boolean abbreviatedOdometer) {
    Guard.check(cursor);

    this.decimalInput = decimalInput;
    this.abbreviatedOdometer = abbreviatedOdometer;

    rowId = cursor.getInt(cursor.getColumnIndex("_id"));
    date = new Time();
    date.parse(cursor.getString(cursor.getColumnIndex("entry_date")));
    gallons = cursor.getFloat(cursor.getColumnIndex("gallons"));
    fuelType = cursor.getShort(cursor.getColumnIndex("fuel_type"));
    amountPaid = cursor.getFloat(cursor.getColumnIndex("amount_paid"));
    odometer = cursor.getInt(cursor.getColumnIndex("odometer"));
    // The BOOLEAN column is read as an integer; only 1 counts as true.
    partialFillup = cursor.getInt(cursor.getColumnIndex("partial_fillup")) == 1;
    comments = cursor.getString(cursor.getColumnIndex("comments"));
    vehicleId = cursor.getInt(cursor.getColumnIndex("vehicle_id"));
    prevOdometer = cursor.getInt(cursor.getColumnIndex("prev_odometer"));
  }

  /**
   * Leaves pricePerGallon unchanged when either value is 0, so a half-filled form never divides by
   * zero.
   */
  private void computePricePerGallon() {
    if (0 != amountPaid && 0 != gallons) {
      pricePerGallon = amountPaid / gallons;
    }
  }

  /**
   * Puts this entry in the provided Bundle
   *
   * @param bundle a Bundle for which this entry's state should be saved
   */
  public final void writeToBundle(Bundle bundle) {
    bundle.putInt("id", rowId);
    bundle.putString("date", date.format2445());
    bundle.putFloat("gallons", gallons);
    bundle.putShort("fuel_type", fuelType);
    bundle.putFloat("amount_paid", amountPaid);
    bundle.putInt("odometer", odometer);
    bundle.putBoolean("partial_fillup", partialFillup);
    bundle.putString("comments", comments);
    bundle.putInt("vehicleId", vehicleId);
    bundle.putInt("prev_odometer", prevOdometer);
  }

  /**
   * Handle a change to the "gallons" input field.
   * Fills in a decimal point where necessary.
   *
   * @param rawString the String from the EditText
   */
  public final void setGallons(String rawString) {
    float value = 0;
    // With decimal input, the last three digits are thousandths: "12345" becomes 12.345 and "5"
    // becomes 0.005. Empty text gives 0 in this mode.
    if (decimalInput) {
      if (!TextUtils.isEmpty(rawString)) {
        // Grab #decimals digits and use a decimal
        BigDecimal bigDecimal = new BigDecimal(rawString);
        int integer;
        // Without a point the digits are parsed as int, so more than ten digits overflow.
        // Non-numeric text already threw NumberFormatException when the BigDecimal was built.
        if (-1 == rawString.indexOf(".")) {
          integer = Integer.parseInt(rawString);
        } else {
          BigDecimal numberOfDecimals = new BigDecimal(1000);
          bigDecimal = bigDecimal.multiply(numberOfDecimals);
          // Text with a point is scaled by 1000 and truncated: "1.5" becomes 1500, then 1.500;
          // "1.2345" becomes 1.234.
          integer = bigDecimal.intValue();
        }
        String stringValue = String.valueOf(integer);
        String decimal;
        // Short results are left-padded with zeros so there are always three fractional digits.
        switch (stringValue.length()) {
          case 3:
            decimal = "0." + stringValue;
            break;
          case 2:
            decimal = "0.0" + stringValue;
            break;
          case 1:
            decimal = "0.00" + stringValue;
            break;
          default:
            decimal = stringValue.substring(0, stringValue.length() - 3) + "."
                + stringValue.substring(stringValue.length() - 3);
            break;
        }
        value = Float.valueOf(decimal);
      }
    } else if (!TextUtils.isEmpty(rawString)) {
      // Empty text leaves 0 here too, as setAmountPaid does.
      value = Float.parseFloat(rawString);
    }
    gallons = value;
    computePricePerGallon();
  }

  /**
   * Handle a change to the "amount paid" input field.
   * Fills in a decimal point where necessary.
   *
   * @param rawString the String from the EditText
   */
  public final void setAmountPaid(String rawString) {
    float value = 0;
    if (!TextUtils.isEmpty(rawString)) {
      // Two implied decimals: "1234" becomes 12.34, "7" becomes 0.07, and "3.5" is scaled by 100
      // to 350, giving 3.50.
      if (decimalInput) {
        // Grab #decimals digits and use a decimal
        BigDecimal bigDecimal = new BigDecimal(rawString);
        int integer;
        if (-1 == rawString.indexOf(".")) {
          integer = Integer.parseInt(rawString);
        } else {
          BigDecimal numberOfDecimals = new BigDecimal(100);
          bigDecimal = bigDecimal.multiply(numberOfDecimals);
          integer = bigDecimal.intValue();
        }

        String stringValue = String.valueOf(integer);
        String decimal;
        switch (stringValue.length()) {
          case 2:
            decimal = "0." + stringValue;
            break;
          case 1:
            decimal = "0.0" + stringValue;
            break;
          default:
            decimal = stringValue.substring(0, stringValue.length() - 2) + "."
                + stringValue.substring(stringValue.length() - 2);
            break;
        }
        value = Float.valueOf(decimal);
      } else {
        value = Float.valueOf(rawString);
      }
    }
    amountPaid = value;
    computePricePerGallon();
  }

  /**
   * Handle a change to the "odometer" input field.
   * Fills in missing upper digits from the previous reading.
   *
   * @param rawString the String from the EditText
   */
  public final void setOdometer(String rawString) {
    int value = 0;
    String prevOdometer = String.valueOf(this.prevOdometer);
    // Missing leading digits come from the previous reading: previous 123456 with "789" typed
    // gives 123789. Input as long as or longer than the previous reading is used unchanged. Empty
    // input gives 0 in both modes.
    if (abbreviatedOdometer) {
      int length = rawString.length();
      if (null != prevOdometer && 0 < length) {
        int prevOdoLength = prevOdometer.length();
        if (length < prevOdoLength) {
          rawString = prevOdometer.substring(0, prevOdoLength - length) + rawString;
        }
        value = Integer.valueOf(rawString);
      }
    } else if (!TextUtils.isEmpty(rawString)) {
      value = Integer.valueOf(rawString);
    }
    odometer = value;
  }
}
