/*
 * Adapter behind the forecast grid: each Forecast becomes one cell showing its weekday, high and
 * low temperature and a condition icon. Temperatures pass through Utils.toFahrenheit when the flag
 * given to the constructor is true and are shown as stored otherwise.
 */
package com.ralnezo.android.meteowidgetpro;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnezo.android.meteowidgetpro.provider.ForecastUtils;
import com.ralnezo.android.utils.Utils;
import com.ralnezo.android.weather.beans.Forecast;
import com.pellara.android.widget.chetempofa.R;

import java.util.Calendar;
import java.util.List;

public class ForecastAdapter extends BaseAdapter {

    private Context context;
    private List<Forecast> items;
    private boolean useFahrenheit;

    public ForecastAdapter(final Context context, final List<Forecast> items,
            final boolean useFahrenheit) {
        this.context = context;
        this.items = items;
        this.useFahrenheit = useFahrenheit;
    }

    public int getCount() {
        return this.items.size();
    }

    public Forecast getItem(final int position) {
        return this.items.get(position);
    }

    public long getItemId(final int position) {
        // The item id is the forecast's condition code, so two days with the same condition share
        // an id.
        return this.getItem(position).getCode();
    }

    public View getView(final int position, View v, final ViewGroup parent) {
        // A recycled cell is reused when one is passed in; a new one is inflated only when none
        // is.
        if (v == null) {
            final LayoutInflater vi = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item, null);
        }
        final TextView tvDay = (TextView) v.findViewById(R.id.itemDay);
        final TextView tvTempHigh = (TextView) v.findViewById(R.id.itemTempHigh);
        final TextView tvTempLow = (TextView) v.findViewById(R.id.itemTempLow);
        final ImageView ivImage = (ImageView) v.findViewById(R.id.itemImage);

        final Forecast bean = this.getItem(position);
        final Calendar cal = Calendar.getInstance();
        // The forecast date in milliseconds gives the weekday, shown as the medium-length
        // localized name.
        cal.setTimeInMillis(bean.getDate());

        tvDay.setText(DateUtils.getDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK),
                DateUtils.LENGTH_MEDIUM));

        final int unit;
        int highValue;
        int lowValue;
        if (this.useFahrenheit) {
            unit = R.string.temperature_far_value;
            highValue = Utils.toFahrenheit(bean.getHigh());
            lowValue = Utils.toFahrenheit(bean.getLow());
        } else {
            unit = R.string.temperature_celsius_value;
            highValue = bean.getHigh();
            lowValue = bean.getLow();
        }
        tvTempHigh.setText(this.context.getString(unit, highValue));
        tvTempLow.setText(this.context.getString(unit, lowValue));
        // The icon lookup passes false here, where the details header passes true for the current
        // conditions.
        ivImage.setImageResource(ForecastUtils.getBitmap(bean.getCode(),false));
        return v;
    }
}
