package com.lorvivik.connexoon.helper;

/**
 * The weather alert's source. The alert is off unless the user turns it on (LocalPreferenceManager),
 * and no screen of this app turns it on yet.
 */
public class WeatherHelper {

    private static final WeatherHelper instance = new WeatherHelper();

    public static WeatherHelper getInstance() {
        return instance;
    }

    public void getCurrentWeather() {
    }
}
