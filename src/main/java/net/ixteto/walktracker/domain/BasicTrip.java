/*
 * Holds the fixed identity of a trip: id, source type, and end time and position. It can also
 * format the end time as a date string. SourceType maps each source to the integer stored in the
 * trips table and back.
 */
package net.ixteto.walktracker.domain;

import java.text.SimpleDateFormat;

public class BasicTrip
{
    /**
     * Each instance has its own formatter with a day-month-year, 24-hour pattern; SimpleDateFormat
     * is not thread-safe, so one instance should not be formatted from several threads at once.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    public enum SourceType
    {
        INTERNAL_MANUAL(0),
        IMPORTED(1),
        INTERNAL_AUTOMATIC(2);

        public final int value;
        SourceType(int value)
        {
            this.value = value;
        }

        /**
         * Returns null for an int with no matching constant, for example 7; callers must handle
         * that.
         */
        public static SourceType valueOf(int value)
        {
            for (SourceType source : values())
                if (source.value == value)
                    return source;

            return null;
        }
    }

    private final int id;
    private final SourceType sourceType;
    private final double endPointTime;
    private final double endPointLatitude;
    private final double endPointLongitude;

    public BasicTrip(int id, SourceType sourceType, double endPointTime,
                     double endPointLatitude, double endPointLongitude)
    {
        this.id = id;
        this.sourceType = sourceType;
        this.endPointTime = endPointTime;
        this.endPointLatitude = endPointLatitude;
        this.endPointLongitude = endPointLongitude;
    }

    public int getId()
    {
        return id;
    }

    public SourceType getSourceType()
    {
        return sourceType;
    }

    /**
     * Truncates the stored double, for example 1500.9 becomes 1500.
     */
    public long getEndPointTime()
    {
        return (long) endPointTime;
    }

    public double getEndPointLatitude()
    {
        return endPointLatitude;
    }

    public double getEndPointLongitude()
    {
        return endPointLongitude;
    }

    /**
     * Returns an empty string when the time is zero or negative. Otherwise the Double is passed to
     * DateFormat.format, which reads a Number as epoch milliseconds.
     */
    public String getDateTime()
    {
        String dateTime = "";

        if (endPointTime > 0)
            dateTime = sdf.format(endPointTime);

        return  dateTime;
    }

    @Override
    public String toString() {
        return "BasicTrip{" +
                "id=" + id +
                ", sourceType=" + sourceType +
                ", endPointTime=" + endPointTime +
                ", endPointLatitude=" + endPointLatitude +
                ", endPointLongitude=" + endPointLongitude +
                '}';
    }
}
