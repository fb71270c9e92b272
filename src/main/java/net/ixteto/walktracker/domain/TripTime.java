package net.ixteto.walktracker.domain;

/**
 * A duration split into whole hours, minutes and seconds (the total itself is not kept).
 */
public class TripTime
{
    private final long hours;
    private final long minutes;
    private final long seconds;

    public TripTime(long durationMs, long hours, long minutes, long seconds)
    {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * For example 1:02:05.
     */
    public String getAsShortString()
    {
        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * For example 1 h 2 min 5 s.
     */
    @Override
    public String toString()
    {
        return hours + " h " + minutes + " min " + seconds + " s";
    }
}
