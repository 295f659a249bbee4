/*
 * Lazily builds a fixed table from weather condition slugs to drawable IDs and looks icons up in
 * it through a process-wide instance.
 */
package com.talvaro.helper;

import android.content.Context;

import com.talvaro.R;

import java.util.HashMap;

/**
 * Maps weather condition strings to local drawable resource IDs.
 */
public class WeatherIconMapper {
    private Context context;
    /**
     * getInstance creates this once with the first Context it receives; Contexts passed on later
     * calls are ignored.
     */
    private static WeatherIconMapper instance = null;
    HashMap<String, Integer> iconMap = null;

    public WeatherIconMapper(Context context) {
        this.context = context;
    }
    public static WeatherIconMapper getInstance(Context context)
    {
        if(instance == null)
            instance = new WeatherIconMapper(context);
        return instance;
    }
    /**
     * Builds the ten-entry map on first lookup. Example: rain returns R.drawable.weather_rain,
     * while an unknown slug such as hail, or null, returns 0 rather than throwing.
     */
    public int getIconResId(String iconSlug)
    {
        if(iconMap == null)
        {
            iconMap = new HashMap<String, Integer>();
            iconMap.put("clear-day", R.drawable.weather_clear_day);
            iconMap.put("clear-night", R.drawable.weather_clear_night);
            iconMap.put("rain", R.drawable.weather_rain);
            iconMap.put("snow", R.drawable.weather_snow);
            iconMap.put("sleet", R.drawable.weather_sleet);
            iconMap.put("wind", R.drawable.weather_wind);
            iconMap.put("fog", R.drawable.weather_fog);
            iconMap.put("cloudy", R.drawable.weather_cloudy);
            iconMap.put("partly-cloudy-day", R.drawable.weather_partlly_cloudy_day);
            iconMap.put("partly-cloudy-night", R.drawable.weather_partly_cloudy_night);
        }

        return iconMap.get(iconSlug) != null ? iconMap.get(iconSlug) : 0;
    }
}
