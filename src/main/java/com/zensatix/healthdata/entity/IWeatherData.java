/*
 * Base for weather data: a type code, city, Celsius and Fahrenheit temperatures, PM2.5, air
 * quality and a time. Values are set through setters that return this, except setAirQuality, and
 * are read back for subclasses to encode through getBytes. toString turns them into one log line.
 */
package com.zensatix.healthdata.entity;

import com.zensatix.healthdata.util.DateConvertUtil;

/**
 * @ClassName: IWeatherData
 * @Description: 天气数据基类
 */

public abstract class IWeatherData {
    public static final byte TYPE_CLOUDY = 1;
    public static final byte TYPE_RAIN = 2;
    public static final byte TYPE_CLEAR = 3;
    public static final byte TYPE_SNOW = 4;

    /**
     * Starts at 0, which matches none of the TYPE_ constants until setWeatherType is called.
     */
    byte weatherType;
    String city;
    /**
     * Both this initializer and the constructor set 100, so every new instance starts at 100 until
     * setCelsiusTemp.
     */
    byte celsiusTemp = 100;
    /**
     * toString reads time as seconds and scales it by 1000 before formatting.
     */
    int fahrenheitTemp, pm25, airQuality, time;

    public IWeatherData() {
        celsiusTemp = 100;
    }

    public byte getWeatherType() {
        return weatherType;
    }

    public IWeatherData setWeatherType(byte weatherType) {
        this.weatherType = weatherType;
        return this;
    }

    public int getFahrenheitTemp() {
        return fahrenheitTemp;
    }

    public IWeatherData setFahrenheitTemp(int fahrenheitTemp) {
        this.fahrenheitTemp = fahrenheitTemp;
        return this;
    }

    public byte getCelsiusTemp() {
        return celsiusTemp;
    }

    public IWeatherData setCelsiusTemp(byte celsiusTemp) {
        this.celsiusTemp = celsiusTemp;
        return this;
    }

    public int getPm25() {
        return pm25;
    }

    public IWeatherData setPm25(int pm25) {
        this.pm25 = pm25;
        return this;
    }

    public String getCity() {
        return city;
    }

    public IWeatherData setCity(String city) {
        this.city = city;
        return this;
    }

    public int getTime() {
        return time;
    }

    public IWeatherData setTime(int time) {
        this.time = time;
        return this;
    }

    public int getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(int airQuality) {
        this.airQuality = airQuality;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("WeatherData--type:").append(weatherType)
                .append(", celsiusTemp:").append(celsiusTemp)
                .append(", fahrenheitTemp:").append(fahrenheitTemp)
                .append(", pm2.5:").append(pm25)
                .append(", airQuality:").append(airQuality)
                .append(", city:").append(city);

        // A time of 0, the default, leaves the time out of the log line.
        if (time > 0) {
            stringBuilder.append(", time:").append(DateConvertUtil.convertTimeToString((long) time * 1000, "MM/dd HH:mm"));
        }
        return stringBuilder.toString();
    }

    public abstract byte[] getBytes();
}
