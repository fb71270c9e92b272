/*
 * Holds one reverse-geocoded address as plain mutable fields, filled either through the full
 * constructor or through the no-argument constructor and setters. No setter checks ranges or
 * nulls, so coordinates outside valid latitude and longitude pass through unchanged.
 */
package net.ixteto.walktracker.db;

/**
 * A reverse-geocoded address of a location, with the time (epoch milliseconds) it was looked up.
 */
public class GeocodingAddress
{
    private long timestamp;
    private double latitude;
    private double longitude;
    private String city;
    private String country;

    /**
     * Fields start at timestamp 0, latitude and longitude 0.0, and a null city and country until
     * their setters run.
     */
    public GeocodingAddress()
    {
    }

    /**
     * Stores the values as given; latitude 95.0 or a null city are kept as is.
     */
    public GeocodingAddress(long timestamp, double latitude, double longitude, String city, String country)
    {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.country = country;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    @Override
    public String toString()
    {
        // City and country are wrapped in single quotes, so a null city prints as city='null'.
        return "GeocodingAddress{" +
                "timestamp=" + timestamp +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}
