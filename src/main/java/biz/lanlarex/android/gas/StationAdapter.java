/*
 * Feeds a list view with one row per GasStation from the shared GasLogPricesMap.stations list,
 * filling six text views from each station's fields. Rows are recycled: a newly inflated row looks
 * up its views once and keeps them in a ViewHolder tag, and later binds reuse that holder.
 */
package biz.lanlarex.android.gas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class StationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<GasStation> stations;

	public StationAdapter(final Context context) {
		inflater = LayoutInflater.from(context);
		// Keeps a reference, not a copy, so changes to that list show here, but reassigning the
		// static field later leaves this adapter on the old list.
		this.stations = GasLogPricesMap.stations;
	}

	@Override
	public final int getCount() {
		return this.stations.size();
	}

	@Override
	public final Object getItem(final int position) {
		return this.stations.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		// The position doubles as the id, so ids stay stable only while the list order does not
		// change.
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.station_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.stationView = (TextView) convertView.findViewById(R.id.textView_station);
			viewHolder.regPriceView = (TextView) convertView.findViewById(R.id.textView_regprice);
			viewHolder.midPriceView = (TextView) convertView.findViewById(R.id.textView_station_list_midprice);
			viewHolder.prePriceView = (TextView) convertView.findViewById(R.id.textView_station_list_preprice);
			viewHolder.addressView = (TextView) convertView.findViewById(R.id.textView_station_list_address);
			viewHolder.distanceView = (TextView) convertView.findViewById(R.id.textView_station_list_distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final GasStation s = this.stations.get(position);
		// Covers a recycled view whose tag holds no holder; that row is returned without new text.
		if (viewHolder != null) {
			viewHolder.stationView.setText(s.stationName);
			viewHolder.regPriceView.setText(s.regularPrice);
			viewHolder.midPriceView.setText(s.midPrice);
			viewHolder.prePriceView.setText(s.premium);
			viewHolder.addressView.setText(s.address);
			viewHolder.distanceView.setText(s.distance);
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView stationView;
		TextView regPriceView;
		TextView midPriceView;
		TextView prePriceView;
		TextView addressView;
		TextView distanceView;
	}
}
