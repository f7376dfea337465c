/*
 * Maps numeric weather condition codes to string and drawable resource ids. It picks a night
 * version of the icon when the device clock is outside daytime hours. Three static tables are
 * filled once in the static initializer: CODES for text, and DAY_IMAGES and NIGHT_IMAGES for
 * icons, all keyed by condition code. getText reads CODES. getBitmap reads DAY_IMAGES and may then
 * replace the result from NIGHT_IMAGES, depending on isDaytime(). Unknown codes fall back to the
 * not_available string or the dunno drawable instead of failing.
 */
package com.ralnezo.android.meteowidgetpro.provider;

import android.text.format.Time;

import com.pellara.android.widget.chetempofa.R;

import java.util.HashMap;
import java.util.Map;

public abstract class ForecastUtils {
	/**
	 * Inclusive hour bounds on a 0–23 clock: hours 5 through 18 count as day. So 18:59 is still
	 * day, while 19:00 and 04:59 are night.
	 */
	private static final int DAYTIME_BEGIN = 5;
	private static final int DAYTIME_END = 18;
	/**
	 * Maps a condition code to a string resource id. It holds 3200 for not_available, which has no
	 * icon entry, so getBitmap(3200) falls back to dunno.
	 */
	private static Map<Integer, Integer> CODES = new HashMap<Integer, Integer>();
	/**
	 * The icon tables use the same keys as CODES, except that 3200 is absent and 0 appears only
	 * here, mapped to dunno. Several codes, such as 389 and 122, map to the same drawable in both
	 * tables, so the night swap leaves their icon unchanged.
	 */
	private static final Map<Integer, Integer> DAY_IMAGES;
	private static final Map<Integer, Integer> NIGHT_IMAGES;

	static {
		// Runs once when the class is initialized; after that, every method in this class only
		// reads the three maps.
		CODES.put(3200, R.string.not_available);
		CODES.put(395, R.string.moderate_or_heavy_snow_in_area_with_thunder);
		CODES.put(392, R.string.patchy_light_snow_in_area_with_thunder);
		CODES.put(389, R.string.moderate_or_heavy_rain_in_area_with_thunder);
		CODES.put(386, R.string.patchy_light_rain_in_area_with_thunder);
		CODES.put(377, R.string.moderate_or_heavy_showers_of_ice_pellets);
		CODES.put(374, R.string.light_showers_of_ice_pellets);
		CODES.put(371, R.string.moderate_or_heavy_snow_showers);
		CODES.put(368, R.string.light_snow_showers);
		CODES.put(365, R.string.moderate_or_heavy_sleet_showers);
		CODES.put(362, R.string.light_sleet_showers);
		CODES.put(359, R.string.torrential_rain_shower);
		CODES.put(356, R.string.moderate_or_heavy_rain_shower);
		CODES.put(353, R.string.light_rain_shower);
		CODES.put(350, R.string.ice_pellets);
		CODES.put(338, R.string.heavy_snow);
		CODES.put(335, R.string.patchy_heavy_snow);
		CODES.put(332, R.string.moderate_snow);
		CODES.put(329, R.string.patchy_moderate_snow);
		CODES.put(326, R.string.light_snow);
		CODES.put(323, R.string.patchy_light_snow);
		CODES.put(320, R.string.moderate_or_heavy_sleet);
		CODES.put(317, R.string.light_sleet);
		CODES.put(314, R.string.moderate_or_heavy_freezing_rain);
		CODES.put(311, R.string.light_freezing_rain);
		CODES.put(308, R.string.heavy_rain);
		CODES.put(305, R.string.heavy_rain_at_times);
		CODES.put(302, R.string.moderate_rain);
		CODES.put(299, R.string.moderate_rain_at_times);
		CODES.put(296, R.string.light_rain);
		CODES.put(293, R.string.patchy_light_rain);
		CODES.put(284, R.string.heavy_freezing_drizzle);
		CODES.put(281, R.string.freezing_drizzle);
		CODES.put(266, R.string.light_drizzle);
		CODES.put(263, R.string.patchy_light_drizzle);
		CODES.put(260, R.string.freezing_fog);
		CODES.put(248, R.string.fog);
		CODES.put(230, R.string.blizzard);
		CODES.put(227, R.string.blowing_snow);
		CODES.put(200, R.string.thundery_outbreaks_in_nearby);
		CODES.put(185, R.string.patchy_freezing_drizzle_nearby);
		CODES.put(182, R.string.patchy_sleet_nearby);
		CODES.put(179, R.string.patchy_snow_nearby);
		CODES.put(176, R.string.patchy_rain_nearby);
		CODES.put(143, R.string.mist);
		CODES.put(122, R.string.overcast);
		CODES.put(119, R.string.cloudy);
		CODES.put(116, R.string.partly_cloudy);
		CODES.put(113, R.string.clear);

		// Each code is put into both icon maps on adjacent lines, so the day and night tables keep
		// the same key set and a night lookup never misses where a day lookup hit.
		DAY_IMAGES = new HashMap<Integer, Integer>();
		NIGHT_IMAGES = new HashMap<Integer, Integer>();
		DAY_IMAGES.put(0, R.drawable.dunno);
		NIGHT_IMAGES.put(0, R.drawable.dunno);
		DAY_IMAGES.put(395, R.drawable.snow2_day);
		NIGHT_IMAGES.put(395, R.drawable.snow2_night);
		DAY_IMAGES.put(392, R.drawable.tstorm1_day);
		NIGHT_IMAGES.put(392, R.drawable.tstorm1_night);
		DAY_IMAGES.put(389, R.drawable.tstorm3);
		NIGHT_IMAGES.put(389, R.drawable.tstorm3);
		DAY_IMAGES.put(386, R.drawable.tstorm1_day);
		NIGHT_IMAGES.put(386, R.drawable.tstorm1_night);
		DAY_IMAGES.put(377, R.drawable.sleet);
		NIGHT_IMAGES.put(377, R.drawable.sleet);
		DAY_IMAGES.put(374, R.drawable.snow1_day);
		NIGHT_IMAGES.put(374, R.drawable.snow1_night);
		DAY_IMAGES.put(371, R.drawable.snow2_day);
		NIGHT_IMAGES.put(371, R.drawable.snow2_night);
		DAY_IMAGES.put(368, R.drawable.snow1_day);
		NIGHT_IMAGES.put(368, R.drawable.snow1_night);
		DAY_IMAGES.put(365, R.drawable.sleet);
		NIGHT_IMAGES.put(365, R.drawable.sleet);
		DAY_IMAGES.put(362, R.drawable.sleet);
		NIGHT_IMAGES.put(362, R.drawable.sleet);
		DAY_IMAGES.put(359, R.drawable.shower2_day);
		NIGHT_IMAGES.put(359, R.drawable.shower2_night);
		DAY_IMAGES.put(356, R.drawable.shower2_day);
		NIGHT_IMAGES.put(356, R.drawable.shower2_night);
		DAY_IMAGES.put(353, R.drawable.shower1_day);
		NIGHT_IMAGES.put(353, R.drawable.shower1_night);
		DAY_IMAGES.put(350, R.drawable.sleet);
		NIGHT_IMAGES.put(350, R.drawable.sleet);
		DAY_IMAGES.put(338, R.drawable.snow3_day);
		NIGHT_IMAGES.put(338, R.drawable.snow3_night);
		DAY_IMAGES.put(335, R.drawable.snow2_day);
		NIGHT_IMAGES.put(335, R.drawable.snow2_night);
		DAY_IMAGES.put(332, R.drawable.snow4);
		NIGHT_IMAGES.put(332, R.drawable.snow4);
		DAY_IMAGES.put(329, R.drawable.snow2_day);
		NIGHT_IMAGES.put(329, R.drawable.snow2_night);
		DAY_IMAGES.put(326, R.drawable.snow1_day);
		NIGHT_IMAGES.put(326, R.drawable.snow1_night);
		DAY_IMAGES.put(323, R.drawable.snow1_day);
		NIGHT_IMAGES.put(323, R.drawable.snow1_night);
		DAY_IMAGES.put(320, R.drawable.snow1_day);
		NIGHT_IMAGES.put(320, R.drawable.snow1_night);
		DAY_IMAGES.put(317, R.drawable.sleet);
		NIGHT_IMAGES.put(317, R.drawable.sleet);
		DAY_IMAGES.put(314, R.drawable.sleet);
		NIGHT_IMAGES.put(314, R.drawable.sleet);
		DAY_IMAGES.put(311, R.drawable.sleet);
		NIGHT_IMAGES.put(311, R.drawable.sleet);
		DAY_IMAGES.put(308, R.drawable.shower2_day);
		NIGHT_IMAGES.put(308, R.drawable.shower2_night);
		DAY_IMAGES.put(305, R.drawable.shower2_day);
		NIGHT_IMAGES.put(305, R.drawable.shower2_night);
		DAY_IMAGES.put(302, R.drawable.shower2_day);
		NIGHT_IMAGES.put(302, R.drawable.shower2_night);
		DAY_IMAGES.put(299, R.drawable.shower2_day);
		NIGHT_IMAGES.put(299, R.drawable.shower2_night);
		DAY_IMAGES.put(296, R.drawable.shower2_day);
		NIGHT_IMAGES.put(296, R.drawable.shower2_night);
		DAY_IMAGES.put(293, R.drawable.shower1_day);
		NIGHT_IMAGES.put(293, R.drawable.shower1_night);
		DAY_IMAGES.put(284, R.drawable.sleet);
		NIGHT_IMAGES.put(284, R.drawable.sleet);
		DAY_IMAGES.put(281, R.drawable.sleet);
		NIGHT_IMAGES.put(281, R.drawable.sleet);
		DAY_IMAGES.put(266, R.drawable.shower1_day);
		NIGHT_IMAGES.put(266, R.drawable.shower1_night);
		DAY_IMAGES.put(263, R.drawable.shower1_day);
		NIGHT_IMAGES.put(263, R.drawable.shower1_night);
		DAY_IMAGES.put(260, R.drawable.fog_day);
		NIGHT_IMAGES.put(260, R.drawable.fog_night);
		DAY_IMAGES.put(248, R.drawable.fog_day);
		NIGHT_IMAGES.put(248, R.drawable.fog_night);
		DAY_IMAGES.put(230, R.drawable.snow4);
		NIGHT_IMAGES.put(230, R.drawable.snow4);
		DAY_IMAGES.put(227, R.drawable.snow1_day);
		NIGHT_IMAGES.put(227, R.drawable.snow1_night);
		DAY_IMAGES.put(200, R.drawable.tstorm1_day);
		NIGHT_IMAGES.put(200, R.drawable.tstorm1_night);
		DAY_IMAGES.put(185, R.drawable.sleet);
		NIGHT_IMAGES.put(185, R.drawable.sleet);
		DAY_IMAGES.put(182, R.drawable.sleet);
		NIGHT_IMAGES.put(182, R.drawable.sleet);
		DAY_IMAGES.put(179, R.drawable.sleet);
		NIGHT_IMAGES.put(179, R.drawable.sleet);
		DAY_IMAGES.put(176, R.drawable.shower1_day);
		NIGHT_IMAGES.put(176, R.drawable.shower1_night);
		DAY_IMAGES.put(143, R.drawable.mist_day);
		NIGHT_IMAGES.put(143, R.drawable.mist_night);
		DAY_IMAGES.put(122, R.drawable.overcast);
		NIGHT_IMAGES.put(122, R.drawable.overcast);
		DAY_IMAGES.put(119, R.drawable.overcast);
		NIGHT_IMAGES.put(119, R.drawable.overcast);
		DAY_IMAGES.put(116, R.drawable.cloudy2_day);
		NIGHT_IMAGES.put(116, R.drawable.cloudy2_night);
		DAY_IMAGES.put(113, R.drawable.sunny);
		NIGHT_IMAGES.put(113, R.drawable.sunny_night);
	}

	/**
	 * Reads the device's current hour in the default time zone and applies the same inclusive 5–18
	 * range as isDaytime(int).
	 */
	public static boolean isDaytime() {
		Time time = new Time();
		time.setToNow();
		return (time.hour >= DAYTIME_BEGIN && time.hour <= DAYTIME_END);
	}

	/**
	 * Applies the same test to a hour the caller supplies, without checking that it lies in 0–23.
	 * For example, 5 gives true and 25 gives false.
	 */
	public static boolean isDaytime(int hour) {
		return (hour >= DAYTIME_BEGIN && hour <= DAYTIME_END);
	}

	/**
	 * Takes the day icon for the code, then swaps in the night icon only when useDaytime is true
	 * and the current clock, not any forecast time, is outside 5–18. Example: code 113 at 22:00
	 * gives sunny_night with useDaytime true and stays sunny with false. Code 999 gives dunno
	 * either way.
	 */
	public static int getBitmap(int code, boolean useDaytime) {
		int bitmap = R.drawable.dunno;
		// Checked before get because a missing key returns null, and unboxing that into the int
		// would throw NullPointerException; the same reason applies to the night lookup and
		// getText.
		if (DAY_IMAGES.containsKey(code)) {
			bitmap = DAY_IMAGES.get(code);
		}
		if (useDaytime && !isDaytime() && NIGHT_IMAGES.containsKey(code)) {
			bitmap = NIGHT_IMAGES.get(code);
		}
		return bitmap;
	}

	/**
	 * Returns a string resource id, not text, so callers resolve it through a Context. Unknown
	 * codes such as 0 yield not_available.
	 */
	public static int getText(int code) {
		int text = R.string.not_available;
		if (CODES.containsKey(code)) {
			text = CODES.get(code);
		}
		return text;
	}

}
