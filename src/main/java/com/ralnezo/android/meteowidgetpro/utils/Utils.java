/*
 * Builds a share chooser Intent for one location's forecast. It resolves the localized condition
 * text and the high temperature, converted to Fahrenheit when requested, then formats an HTML body
 * with the location name, current date and time, forecast and an app link. Finally it wraps an
 * ACTION_SEND intent carrying that subject and body in a chooser titled with the share string.
 */
package com.ralnezo.android.meteowidgetpro.utils;

import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.format.DateFormat;

import com.ralnezo.android.meteowidgetpro.bean.LocationForecast;
import com.ralnezo.android.meteowidgetpro.provider.ForecastUtils;
import com.pellara.android.widget.chetempofa.R;

/**
 * Generic utilities.
 */
public class Utils {

    /**
     * Create email.
     * 
     * @param res resources
     * @param locFor location forecast info
     * @param isFar flag to indicate far units used
     * @return email Intent to start
     */
    public static Intent sendEmail(final Resources res, final LocationForecast locFor,
            final boolean isFar) {

        // The forecast code maps through ForecastUtils.getText to a string resource id, which is
        // then resolved to localized condition text.
        String forecastString = res.getString(ForecastUtils
                .getText(locFor.getForecast().getCode()));
        // isFar chooses both the format resource and its value: true passes the high through
        // toFahrenheit, false uses the stored high unchanged.
        String forecast = res.getString(isFar ? R.string.temperature_far_value
                : R.string.temperature_celsius_value, isFar ? com.ralnezo.android.utils.Utils
                .toFahrenheit(locFor.getForecast().getHigh()) : locFor.getForecast().getHigh());

        String locName = locFor.getName();
        String subject = res.getString(R.string.weather_for_value, locName);
        // Placeholders fill in order: the bold location name, the call-time date with a kk (1–24)
        // hour, then condition and temperature on one line, then a rule and a link to the widget
        // URL labeled with the app name.
        String text = String.format(
                "<b>%s</b><br />%s<br />%s, %s<br /><br /><hr />by <a href=\"%s\">%s</a>",
                locName, DateFormat.format("EEEE, dd MMMM kk:mm", System.currentTimeMillis()),
                forecastString, forecast, res.getString(R.string.url_widget),
                res.getString(R.string.app_name));

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // Html.fromHtml turns the markup into styled text, so receiving apps get formatting
        // instead of raw tags.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text));

        // The chooser makes the system show an app picker titled with the share string instead of
        // going straight to a default handler.
        return Intent.createChooser(emailIntent, res.getString(R.string.share));
    }
}
