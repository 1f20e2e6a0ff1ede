/*
 * Lets the user add a new fill-up log entry or edit an existing one, chosen by an edit-mode flag
 * in the launching intent's bundle. onCreate builds a FillupEntry from that bundle and wires up
 * the views. onResume fills the views from the entry once per instance or restored state. Both
 * resume and vehicle selection start a background lookup of the previous odometer reading, which
 * odometer validation needs. Focus loss and the save button copy the text fields into the shared
 * entry and validate gallons, amount and odometer; save then inserts or updates the row through
 * the content resolver on a background task, and each finished task sets the activity result,
 * finishing only on success.
 */
package biz.lanlarex.android.gas.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import biz.lanlarex.android.gas.R;
import biz.lanlarex.android.gas.data.model.FillupEntry;
import biz.lanlarex.android.gas.data.GasDataQueries;
import biz.lanlarex.android.gas.data.provider.ProviderUris;
import biz.lanlarex.android.gas.util.PreferenceUtils;
import biz.lanlarex.android.gas.util.ThemeHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class LogEntryActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * True when editing an existing row; set once in onCreate from the intent and used to choose
	 * picker start values, the save path and whether delete is enabled.
	 */
	private boolean editMode = false;
	/**
	 * Shared model that the views, validators and background tasks all read and write;
	 * onRestoreInstanceState replaces it with one rebuilt from saved state.
	 */
	FillupEntry entry;

	TextView dateText;
	TextView timeText;
	/**
	 * Tracks whether the comments block is shown, so onPrepareOptionsMenu can title the menu item
	 * Show or Hide.
	 */
	private boolean commentsVisible;
	// Whether the input views hold their values, from a first onResume or from a restored state
	private boolean viewsFilled;

	private EditText gallonsInput;
	private EditText amountInput;
	private EditText odometerInput;
	private EditText commentsInput;

	/**
	 * When a numeric field loses focus, its text is parsed into the entry and the field is
	 * rewritten with the parsed value, so the user sees the number as stored. Gaining focus does
	 * nothing, and the comments field falls to the default case.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public final void onFocusChange(View v, boolean hasFocus) {
			final boolean lostFocus = !hasFocus;
			final EditText focused = (EditText)v;

			switch (v.getId()) {
			case R.id.editText_gallons:
				if (lostFocus) {
					entry.setGallons(focused.getText().toString());
					// The field is rewritten only when valid, so an invalid value stays as typed
					// next to its toast.
					if (validateGallons())
						focused.setText(String.valueOf(entry.gallons));
				}
				break;

			case R.id.editText_amount:
				if (lostFocus) {
					entry.setAmountPaid(focused.getText().toString());
					if (validateAmount()) {
						focused.setText(String.valueOf(entry.amountPaid));
						final TextView pricePerGallonText = (TextView) findViewById(R.id.textView_msg1);
						final String label = getString(R.string.ENTRY_SCREEN_LABEL_FORMAT_PPG);
						final DecimalFormat format = new DecimalFormat();
						format.applyPattern("##0.000");
						// For example, a price of 3.4567 formatted with ##0.000 shows as 3.457.
						pricePerGallonText.setText(String.format(label, format.format(entry.pricePerGallon)));
					}
				}
				break;

			case R.id.editText_odometer:
				if (lostFocus) {
					entry.setOdometer(focused.getText().toString());
					// Unlike the other fields, the odometer is rewritten before it is checked; a
					// failed check only shows a toast.
					focused.setText(String.valueOf(entry.odometer));
					validateOdometer();
				}
				break;

			default:
				break;
			}
		}		
	};

	/**
	 * Gallons must be positive with at most three decimal places, measured as the scale of the
	 * double's string form. For example, 12.345 has scale 3 and passes, while 12.3456 has scale 4
	 * and shows the decimal-places toast. Zero gets its own message.
	 */
	private boolean validateGallons() {
		final boolean rc = entry.gallons > 0 && 
				new BigDecimal(String.valueOf(entry.gallons)).scale() <= 3;
		if (!rc) {
			if (entry.gallons == 0) 
				showToast(getString(R.string.VALIDATION_ERROR_GALLONS_ZERO));
			else
				showToast(getString(R.string.VALIDATION_ERROR_GALLONS_DECIMAL_PLACES));
		}
		return rc;
	}

	/**
	 * Amount must be nonzero with at most two decimal places. For example, 25.5 has scale 1 and
	 * passes, while 25.999 has scale 3 and fails.
	 */
	private boolean validateAmount() {
		final boolean rc = entry.amountPaid != 0 && 
				new BigDecimal(String.valueOf(entry.amountPaid)).scale() <= 2;
		if (!rc) {
			if (entry.amountPaid == 0) 
				showToast(getString(R.string.VALIDATION_ERROR_AMOUNT_ZERO));
			else
				showToast(getString(R.string.VALIDATION_ERROR_AMOUNT_DECIMAL_PLACES));
		}
		return rc;
	}

	private boolean validateOdometer() {
		// Compares against prevOdometer, which PreviousOdometerTask sets for the selected vehicle
		// and date. An equal reading passes.
		final boolean rc = entry.odometer >= entry.prevOdometer;
		if (!rc) {
			showToast(getString(R.string.VALIDATION_ERROR_ODOMETER_LESS_THAN_PREVIOUS));
		}
		return rc;
	}

	private void selectFuelType(String fuelName) {
		final Spinner fuelTypeSpinner = (Spinner) findViewById(R.id.spinner_fuelType);
		final String[] fuelTypes = getResources().getStringArray(R.array.gasType);
		// binarySearch expects the gasType resource array in ascending order, and returns a
		// negative value for a name it does not find.
		fuelTypeSpinner.setSelection(Arrays.binarySearch(fuelTypes, fuelName));
	}

	final void showToast(String toastText) {
		Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
	}

	private void loadPreviousOdometer() {
		// Runs asynchronously; the previous-odometer label and prevOdometer are updated later on
		// the UI thread.
		new PreviousOdometerTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_date:

			int year;
			int month;
			int day;

			// Editing opens the picker on the entry's stored date; adding opens it on the current
			// date.
			if (editMode) {
				year = entry.date.year;
				month = entry.date.month;
				day = entry.date.monthDay;
			} else {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}

			final DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public final void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							// Time.set takes second, minute, hour, day, month, year, so the time
							// of day is kept. Month is zero-based in both the picker and Time, so
							// it passes through unchanged.
							entry.date.set(entry.date.second, entry.date.minute,
									entry.date.hour, dayOfMonth, monthOfYear, year);
							dateText.setText(entry.date.format("%Y-%m-%d "));
						}
					}, year, month, day);

			dialog.show();

			break;

		case R.id.textView_time:

			int hour;
			int minute;

			if (editMode) {
				hour = entry.date.hour;
				minute = entry.date.minute;
			} else {
				final Calendar c = Calendar.getInstance();
				hour = c.get(Calendar.HOUR_OF_DAY);
				minute = c.get(Calendar.MINUTE);
			}

			final TimePickerDialog timeDialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Seconds are reset to zero and the date is kept.
							entry.date.set(0, minute, hourOfDay,
									entry.date.monthDay, entry.date.month, entry.date.year );
							// 12-hour display, for example 14:05 shows as 02:05 PM.
							timeText.setText(entry.date.format("%I:%M %p"));
						}
					}, hour, minute, false);

			timeDialog.show();

			break;

		case R.id.save_button:

			final ToggleButton fillUpToggle = (ToggleButton) findViewById(R.id.toggleButton_partialFillUp);
			final Spinner fuelTypeSpinner = (Spinner) findViewById(R.id.spinner_fuelType);
			final String selectedFuel = (String) fuelTypeSpinner.getItemAtPosition(fuelTypeSpinner.getSelectedItemPosition());

			// Save re-reads every field instead of relying on the focus listener, because the last
			// edited field may still hold focus.
			entry.setGallons(gallonsInput.getText().toString());
			entry.setAmountPaid(amountInput.getText().toString());
			entry.setOdometer(odometerInput.getText().toString());
			entry.partialFillup = fillUpToggle.isChecked();
			// Fuel type entries must be numeric strings, such as the default 87, because
			// Short.valueOf throws on anything else.
			entry.fuelType = Short.valueOf(selectedFuel);
			entry.comments = commentsInput.getText().toString();

			// Fields are checked in order: gallons, amount, then odometer. The first failure
			// focuses its field, and break leaves the switch so nothing is saved.
			if (!validateGallons()) {
				gallonsInput.requestFocus();
				break;
			}
			else if (!validateAmount()) {
				amountInput.requestFocus();
				break;
			}
			else if (!validateOdometer()) {
				odometerInput.requestFocus();
				break;
			}

			// Remembers the chosen vehicle and the partial-fill state; onResume reads the toggle
			// value back as the default for the next new entry.
			PreferenceUtils.setVehicleId(this, entry.vehicleId);

			final SharedPreferences gaslogPrefs = getSharedPreferences("gaslog_prefs", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = gaslogPrefs.edit();
			editor.putBoolean(getString(R.string.PREF_KEY_FILLUP), entry.partialFillup);
			editor.apply();

			// The task finishes the activity only when the write succeeds.
			if (editMode)
				new UpdateEntryTask().execute(entry);
			else 
				new InsertEntryTask().execute(entry);

			break;

		case R.id.cancel_button:
			setResult(Activity.RESULT_CANCELED, this.getIntent());
			this.finish();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it takes effect when the views are
		// inflated.
		ThemeHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gaslogentry);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final android.support.v7.app.ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayShowTitleEnabled(true);
		}

		final Intent callingIntent = getIntent();
		final Bundle entryInfo = callingIntent.getBundleExtra("biz.example.gas.log_entry_info");
		final Bundle vehicleList = callingIntent.getBundleExtra("biz.example.gas.vehicle_list");

		// entryInfo must be present; getBoolean returns false when the key is missing, which means
		// add mode.
		editMode = entryInfo.getBoolean("edit_mode");

		// Not editing, set default date and time.
		if (! editMode) {
			// In add mode the current moment is stored under date, in the same text form used for
			// the entry_date column, so FillupEntry reads it like a stored date.
			final Time now = new Time();
			now.setToNow();
			final String dateString = now.format2445();
			entryInfo.putString("date", dateString);
		}

		entry = new FillupEntry(entryInfo, PreferenceUtils.isAssumedDecimal(this), PreferenceUtils.isLazyOdometer(this));

		if (editMode) {
			setTitle(R.string.actionBarTitle_log_entry_edit);
		}
		else {
			setTitle(R.string.actionBarTitle_log_entry_add);
		}

		//Set up date and time button handlers
		dateText = (TextView) findViewById(R.id.textView_date);
		dateText.setOnClickListener(this);

		timeText = (TextView) findViewById(R.id.textView_time);
		timeText.setOnClickListener(this);

		//Set up cancel and save button handlers
		findViewById(R.id.save_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);

		gallonsInput = (EditText) findViewById(R.id.editText_gallons);
		amountInput = (EditText) findViewById(R.id.editText_amount);
		odometerInput = (EditText) findViewById(R.id.editText_odometer);
		commentsInput = (EditText) findViewById(R.id.editText_comments);

		gallonsInput.setOnFocusChangeListener(focusListener);
		amountInput.setOnFocusChangeListener(focusListener);
		odometerInput.setOnFocusChangeListener(focusListener);
		// The comments field also gets the listener, but no case in it handles that field.
		commentsInput.setOnFocusChangeListener(focusListener);

		final ArrayList<String> vehicles = vehicleList.getStringArrayList("vehicle_list");
		final Spinner vehicleSpinner = (Spinner) findViewById(R.id.spinner1);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.car_list_spinner, vehicles);
		adapter.setDropDownViewResource(R.layout.car_list_spinner_item);
		vehicleSpinner.setAdapter(adapter);
		vehicleSpinner.setOnItemSelectedListener(this);

		// Vehicle ids map to 1-based spinner positions, so id 3 selects position 2. The selection
		// is reported to onItemSelected, which loads the previous odometer.
		vehicleSpinner.setSelection(entry.vehicleId - 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_entry, menu);
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Inverse of the mapping in onCreate. Changing vehicle reloads the previous odometer,
		// because that lookup takes the vehicle id.
		entry.vehicleId = position + 1;
		loadPreviousOdometer();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case R.id.item_delete:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.ARE_YOU_SURE));
			// Deletion runs only after the user confirms it in this dialog.
			builder.setPositiveButton(getString(R.string.DELETE), new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialog, int which) {
					// entry.rowId must be nonzero; DeleteEntryTask rejects 0 by throwing.
					new DeleteEntryTask().execute(entry.rowId);
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialog, int which) {
					showToast("Delete cancelled");
				}
			});

			final AlertDialog alert = builder.create();
			alert.setOwnerActivity(LogEntryActivity.this);
			alert.show();

			break;
		case R.id.item_add_comment:

			final LinearLayout commentsLayout = (LinearLayout) findViewById(R.id.linearLayout_comments);
			// Flips the block and the flag together; onPrepareOptionsMenu uses the flag to retitle
			// the item.
			if (commentsVisible) {	
				commentsLayout.setVisibility(View.GONE);
				commentsVisible = false;
			}
			else {
				commentsLayout.setVisibility(View.VISIBLE);
				commentsVisible = true;
			}

			break;

		default:
			break;
		}
		// Returns true for every item, including ids that no case matches.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Delete is enabled only in edit mode.
		if (editMode)
			menu.findItem(R.id.item_delete).setEnabled(true);
		else 
			menu.findItem(R.id.item_delete).setEnabled(false);

		if (commentsVisible)
			menu.findItem(R.id.item_add_comment).setTitle(getString(R.string.ENTRY_SCREEN_MENU_TEXT_HIDE_COMMENT));
		else
			menu.findItem(R.id.item_add_comment).setTitle(getString(R.string.ENTRY_SCREEN_MENU_TEXT_SHOW_COMMENT));

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the entry built in onCreate from the intent. The views have restored what the
		// user typed, so onResume fills only the date and time from this restored entry.
		entry = new FillupEntry(savedInstanceState, PreferenceUtils.isAssumedDecimal(this), PreferenceUtils.isLazyOdometer(this));
		// Stops onResume from overwriting the restored text with the entry's values.
		viewsFilled = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		final LinearLayout commentsLayout = (LinearLayout) findViewById(R.id.linearLayout_comments);
		final Context context = getApplicationContext();
		final SharedPreferences gaslogPrefs = context.getSharedPreferences("gaslog_prefs", Context.MODE_PRIVATE);
		// The preference defaults to false, which hides comments.
		final boolean showComments = gaslogPrefs.getBoolean(context.getString(R.string.PREF_KEY_FILLUP_COMMENTS), false);

		// Each resume resets visibility from the preference, replacing any toggle made from the
		// menu before the pause.
		if (showComments) {
			commentsLayout.setVisibility(View.VISIBLE);
			commentsVisible = true;
		}
		else {
			commentsLayout.setVisibility(View.GONE);
			commentsVisible = false;
		}

		final LinearLayout vehicleLayout = (LinearLayout) findViewById(R.id.linearLayout_vehicle);
		if (PreferenceUtils.isVehicleTrackMultiple(getApplicationContext())) {
			vehicleLayout.setVisibility(View.VISIBLE);
		} else {
			vehicleLayout.setVisibility(View.GONE);
		}

		// Add mode leaves typed numbers in place and seeds only the date, time, toggle and fuel
		// type. Edit mode fills every field from the entry. Once filled, the views keep what the
		// user changes until save reads them, and each resume sets only the date and time again.
		if (!editMode) {
			dateText.setText(entry.date.format("%Y-%m-%d "));
			timeText.setText(entry.date.format("%I:%M %p"));
			if (!viewsFilled) {
				((ToggleButton)findViewById(R.id.toggleButton_partialFillUp)).setChecked(
						getSharedPreferences("gaslog_prefs", Context.MODE_PRIVATE).getBoolean(getString(R.string.PREF_KEY_FILLUP), true));
				selectFuelType(getSharedPreferences("gaslog_prefs", Context.MODE_PRIVATE).getString(getString(R.string.PREF_KEY_FUELTYPE), "87"));
			}
			loadPreviousOdometer();
		}
		else {
			dateText.setText(entry.date.format("%Y-%m-%d "));
			timeText.setText(entry.date.format("%I:%M %p"));
			if (!viewsFilled) {
				gallonsInput.setText(String.valueOf(entry.gallons));
				amountInput.setText(String.valueOf(entry.amountPaid));
				selectFuelType(String.valueOf(entry.fuelType));
				odometerInput.setText(String.valueOf(entry.odometer));
				((ToggleButton)findViewById(R.id.toggleButton_partialFillUp)).setChecked(entry.partialFillup);
				commentsInput.setText(entry.comments);
			}
			final String comments = commentsInput.getText().toString();

			// In edit mode, existing comments force the block open whatever the preference says.
			if (!TextUtils.isEmpty(comments)) {
				commentsLayout.setVisibility(View.VISIBLE);
				commentsVisible = true;
			}
			loadPreviousOdometer();
		}
		viewsFilled = true;
		// Focus goes to the gallons field on every resume.
		gallonsInput.requestFocus();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the entry for onRestoreInstanceState.
		entry.writeToBundle(outState);
	}

	private final class UpdateEntryTask extends AsyncTask<FillupEntry, Void, Boolean> {
		@Override
		protected final Boolean doInBackground(FillupEntry... entries) {
			final Context context = getApplicationContext();
			final FillupEntry entry = entries[0];

			// rowId selects the row to change; it is passed as a bound string argument.
			final String updateId = String.valueOf(entry.rowId);
			final String whereClause = "_id = ?";
			final String[] whereArgs = { updateId };
			final ContentValues values = new ContentValues();
			values.put("entry_date", entry.date.format2445());
			values.put("gallons", entry.gallons);
			values.put("fuel_type", entry.fuelType);
			values.put("amount_paid", entry.amountPaid);
			values.put("odometer", entry.odometer);
			values.put("partial_fillup", entry.partialFillup);
			values.put("comments", entry.comments);
			values.put("vehicle_id", entry.vehicleId);
			final int numUpdated = context.getContentResolver().update(ProviderUris.LOG_ENTRY_URI, values, whereClause, whereArgs);

			// Success means exactly one row changed; zero rows counts as failure.
			return numUpdated == 1;
		}

		@Override
		protected final void onPostExecute(final Boolean success) {
			if (success){
				Toast.makeText(getApplicationContext(), getString(R.string.RECORD_SAVED), Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_OK, LogEntryActivity.this.getIntent());
				LogEntryActivity.this.finish();
			}
			else{
				Toast.makeText(getApplicationContext(), getString(R.string.RECORD_SAVED_ERROR), Toast.LENGTH_LONG).show();
				// On failure the activity stays open with RESULT_FIRST_USER set, so the user can
				// retry.
				setResult(Activity.RESULT_FIRST_USER, LogEntryActivity.this.getIntent());
			}
		}
	}

	private final class InsertEntryTask extends AsyncTask<FillupEntry, Void, Boolean> {
		@Override
		protected final Boolean doInBackground(FillupEntry... entries) {
			final Context context = getApplicationContext();
			final FillupEntry entry = entries[0];

			final ContentValues values = new ContentValues();
			values.put("entry_date", entry.date.format2445());
			values.put("gallons", entry.gallons);
			values.put("fuel_type", entry.fuelType);
			values.put("amount_paid", entry.amountPaid);
			values.put("odometer", entry.odometer);
			values.put("partial_fillup", entry.partialFillup);
			values.put("comments", entry.comments);
			values.put("vehicle_id", entry.vehicleId);
			// The insert succeeds when the resolver returns a row Uri.
			return context.getContentResolver().insert(ProviderUris.LOG_ENTRY_URI, values) != null;
		}

		@Override
		protected final void onPostExecute(final Boolean success) {
			if (success){
				Toast.makeText(getApplicationContext(), getString(R.string.RECORD_SAVED), Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_OK, LogEntryActivity.this.getIntent());
				LogEntryActivity.this.finish();
			}
			else{
				Toast.makeText(getApplicationContext(), getString(R.string.RECORD_SAVED_ERROR), Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_FIRST_USER, LogEntryActivity.this.getIntent());
			}
		}
	}

	final class DeleteEntryTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected final Boolean doInBackground(final Integer... ids) {
			final Context context = getApplicationContext();

			final int entryId = ids[0];
			// An id of zero is rejected before any delete is attempted.
			if (entryId == 0) {
				throw new AssertionError();
			}

			final String deleteId = String.valueOf(entryId);
			final String where = "_id = ?";
			final String[] whereArgs = { deleteId };

			// Success requires exactly one deleted row.
			return context.getContentResolver().delete(ProviderUris.LOG_ENTRY_URI, where, whereArgs) == 1;
		}

		@Override
		protected final void onPostExecute(final Boolean success) {
			if (success){
				Toast.makeText(getApplicationContext(), getString(R.string.RECORD_SAVED), Toast.LENGTH_LONG).show();
				LogEntryActivity.this.setResult(RESULT_OK, LogEntryActivity.this.getIntent());
				LogEntryActivity.this.finish();
			}
			else {
				Toast.makeText(getApplicationContext(), getString(R.string.DELETEFAILED), Toast.LENGTH_LONG).show();
				LogEntryActivity.this.setResult(Activity.RESULT_FIRST_USER, LogEntryActivity.this.getIntent());
			}
		}
	}

	private final class PreviousOdometerTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected final Integer doInBackground(Void... params) {
			final Context context = getApplicationContext();
			// Looks up by the entry's vehicle and date on the background thread.
			return GasDataQueries.getPreviousOdometer(context, entry.vehicleId, entry.date);
		}

		@Override
		protected final void onPostExecute(final Integer prevOdo) {
			// Stored for validateOdometer and shown in the label.
			entry.prevOdometer = prevOdo;
			final TextView prevOdoText = (TextView) findViewById(R.id.textView_msg2);
			final String label = getString(R.string.ENTRY_SCREEN_LABEL_FORMAT_PREV_ODO);
			prevOdoText.setText(String.format(label, String.valueOf(entry.prevOdometer)));
		}
	}
}
