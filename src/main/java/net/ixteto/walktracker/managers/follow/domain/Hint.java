package net.ixteto.walktracker.managers.follow.domain;

import android.location.Location;

/**
 * The Hint object contains all the required information for display and/or speech.
 */
public class Hint {
    private final boolean onroute;
    private final float distance;
    private final float course;
    private final float heading;
    private final float compassAngle;
    private final float compassNeedleAngle; // Compass needle angle for the heading, e.g. -10 to -20 etc
    private final DirectionMessage directionMessage;
    private final Location destinationLocation;
    /**
     * Separate from distance, which is the deviation from the track rather than the distance still
     * to walk.
     */
    private final float distanceToGoInMeters;
    private final boolean finished;

    /**
     * All values are fixed at construction. destinationLocation is kept as the given reference, so
     * later changes to that Location object show through.
     */
    public Hint(final boolean onroute, final float distance, final float course, final float heading,
                final float compassAngle, final float compassNeedleAngle,
                final DirectionMessage directionMessage, final Location destinationLocation,
                final float distanceToGoInMeters, final boolean finished) {
        this.onroute = onroute;
        this.distance = distance;
        this.course = course;
        this.heading = heading;
        this.compassAngle = compassAngle;
        this.compassNeedleAngle = compassNeedleAngle;
        this.directionMessage = directionMessage;
        this.destinationLocation = destinationLocation;
        this.distanceToGoInMeters = distanceToGoInMeters;
        this.finished = finished;
    }

    public boolean isOnroute() {
        return onroute;
    }

    /**
     * The distance the user is off from the track in meters (e.g. in case a deviation is made)
     * @return The distance in meters
     */
    public float getDistance() {
        return distance;
    }

    public float getCourse() {
        return course;
    }

    public float getHeading() {
        return heading;
    }

    /**
     * The required compass rotation in degrees the user is heading. So normally
     * the compass will be kept at 0 degrees but when the user is off from the track, a rotation could
     * correct this (e.g. -10 degrees).
     * @return The compass rotation angle for the user.
     */
    public float getCompassAngle() {
        return compassAngle;
    }

    public float getCompassNeedleAngle() {
        return compassNeedleAngle;
    }

    public DirectionMessage getDirectionMessage() {
        return directionMessage;
    }

    public Location getDestinationLocation() {
        return destinationLocation;
    }

    public float getDistanceToGoInMeters() {
        return distanceToGoInMeters;
    }

    public boolean isFinished() {
        return finished;
    }
}
