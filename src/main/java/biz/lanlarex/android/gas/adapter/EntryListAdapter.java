/*
 * Binds rows of a gas log cursor to the home_list_row layout, pairing each name in columns with
 * the view at the same place in viewIds. The adapter starts with no cursor, so it shows nothing
 * until a cursor is supplied. CellBinder formats some cursor columns itself, choosing short or
 * long forms from the screen rotation read once when the adapter is built, and hands the rest back
 * for default text binding.
 */
package biz.lanlarex.android.gas.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import biz.lanlarex.android.gas.R;
import biz.lanlarex.check.Guard;

import java.text.DecimalFormat;

/**
 * Defines data mapping field to text view or row object.
 * 
 */
public final class EntryListAdapter extends SimpleCursorAdapter {
	private final Context context;

	private static final String[] columns = { "entry_date", "gallons", "amount_paid", "odometer", "mpg",
			"miles", "price", "comments" };

	/**
	 * Layout view ID constants.
	 */
	private static final int[] viewIds = { R.id.tv_date_time, R.id.tv_gallons, R.id.tv_amount, R.id.tv_odometer, R.id.tv_mpg, R.id.tv_miles, R.id.tv_price,
			R.id.textView_comment_flag, };

	public EntryListAdapter(final Context context) {
		super(context, R.layout.home_list_row, null, columns, viewIds, 0);
		Guard.check(context);
		this.context = context;
		setViewBinder(new CellBinder());
	}

	private final class CellBinder implements SimpleCursorAdapter.ViewBinder {
		private final DecimalFormat formatter = new DecimalFormat();

		private Time time = new Time();

		private final int rotation;

		CellBinder() {
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			rotation = display.getRotation();
		}

		@Override
		public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {
			final TextView tv = (TextView) view;
			// Rows are recycled, so each bind first undoes any hiding left over from an earlier
			// row.
			tv.setVisibility(View.VISIBLE);
			if (columnIndex == 1) {
				time = new Time();
				time.parse(cursor.getString(1));
				// An upright screen gets month and day only; a rotated screen also gets the year,
				// hour, minute and AM or PM.
				if (rotation != Surface.ROTATION_0) {
					tv.setText(time.format("%Y-%m-%d %I:%M%p"));
				} else {
					tv.setText(time.format("%m-%d"));
				}
				return true;
			} else if (columnIndex == 2) {
				// Three decimals, so 12.3456 shows as 12.346, with no grouping separators in the
				// pattern.
				formatter.applyPattern("##0.000");
				tv.setText(formatter.format(cursor.getFloat(2)));
				return true;
			} else if (columnIndex == 4) {
				formatter.applyPattern("##0.00");
				tv.setText(formatter.format(cursor.getFloat(4)));
				return true;
			} else if (columnIndex == 6) {
				// Dash placeholders of one to three characters hide the view instead of showing
				// the dashes.
				if ("-".equals(cursor.getString(6)) || "--".equals(cursor.getString(6)) || "---".equals(cursor.getString(6))) {
					tv.setVisibility(View.INVISIBLE);
				} else {
					tv.setText(cursor.getString(6));
				}
				return true;
			} else if (columnIndex == 7) {
				if (rotation != Surface.ROTATION_0) {
					formatter.applyPattern("##0");
					int miles;
					try {
						miles = cursor.getInt(7);
					} catch (final Exception ex) {
						miles = 0;
					}
					if (miles == 0) {
						tv.setVisibility(View.INVISIBLE);
					} else {
						tv.setText(formatter.format(miles));
					}
					return true;
				} else {
					// Returning false lets SimpleCursorAdapter set its default text, but the view
					// stays hidden.
					tv.setVisibility(View.GONE);
					return false;
				}
			} else if (columnIndex == 9) {
				// Comment flag: shown only when the entry has a comment.
				final String note = cursor.getString(9);
				tv.setText(" ");
				if ((note != null) && note.length() > 0) {
					// The c flag marks an entry that has a comment; an empty or null note hides
					// the view.
					tv.setText("c");
				} else {
					tv.setText("n");
					tv.setVisibility(View.INVISIBLE);
				}
				return true;
			} else {
				return false;
			}
		}
	}
}
