/*
 * Adapts a list of LocationForecast entries into list rows. Each row shows the place name,
 * condition text and icon, the distance in km and the high temperature. The caller fixes the
 * temperature unit at construction. Fahrenheit values are converted from the stored high, while
 * the Celsius branch shows it unchanged. A row view the list passes back is reused rather than
 * inflated again.
 */
package com.ralnezo.android.meteowidgetpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnezo.android.meteowidgetpro.bean.LocationForecast;
import com.ralnezo.android.meteowidgetpro.provider.ForecastUtils;
import com.ralnezo.android.utils.Utils;
import com.ralnezo.android.weather.beans.Forecast;
import com.pellara.android.widget.chetempofa.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class LocationAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Held as given by the caller, and getCount and getItem read from it directly.
	 */
	private List<LocationForecast> items;

	private boolean useFahrenheit;

	public LocationAdapter(Context context, List<LocationForecast> items, boolean useFahrenheit) {
		this.context = context;
		this.items = items;
		this.useFahrenheit = useFahrenheit;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public LocationForecast getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the forecast's condition code, so two rows with the same weather report the
		// same id.
		return getItem(position).getForecast().getCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row already holds the inflated layout, so only a fresh row is inflated,
		// without a parent.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.location_items, null);
		}

		TextView tvCityName = (TextView) v.findViewById(R.id.itemCityName);
		TextView tvText = (TextView) v.findViewById(R.id.itemText);
		TextView tvDistance = (TextView) v.findViewById(R.id.itemDistance);
		TextView tvTempHigh = (TextView) v.findViewById(R.id.itemTempHigh);
		ImageView ivImage = (ImageView) v.findViewById(R.id.itemImage);

		LocationForecast bean = getItem(position);
		Forecast forecast = bean.getForecast();

		tvCityName.setText(bean.getName());
		tvText.setText(ForecastUtils.getText(forecast.getCode()));
		
		// "#.#" keeps at most one decimal and drops a trailing zero: 3.46 becomes "3.5" and 2.0
		// becomes "2".
		NumberFormat formatter = new DecimalFormat("#.#");
		tvDistance.setText(context.getString(R.string.km_value, formatter.format(bean.getDistance())));
		
		int unit;
		int highValue;
		if (this.useFahrenheit) {
			unit = R.string.temperature_far_value;
			// Converted only for display, and the Celsius branch passes the stored high through
			// unchanged.
			highValue = Utils.toFahrenheit(forecast.getHigh());
		} else {
			unit = R.string.temperature_celsius_value;
			highValue = forecast.getHigh();
		}
		tvTempHigh.setText(context.getString(unit, highValue));
		ivImage.setImageResource(ForecastUtils.getBitmap(forecast.getCode(), false));
		return v;
	}

}
