package net.ixteto.walktracker.managers.follow;

import static net.ixteto.walktracker.managers.follow.domain.DirectionMessage.Direction.*;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.managers.follow.domain.DirectionMessage;
import net.ixteto.walktracker.managers.follow.domain.DirectionMessage.Direction;

/**
 * Static helpers for turning window statistics and bearings in degrees into direction messages and
 * icons.
 */
public final class FollowUtils {
    private static final float FULL_CIRCLE = 360.0f;

    private FollowUtils() {}

    /**
     * Calculate the standard deviation of the signal in the window (as a measure of noise).
     * @param window The complete window
     * @return The standard deviation with the mean removed
     */
    static double calculateStdDev(final float[] window) {
        // An empty window divides zero by zero here, so the mean and the result are NaN.
        final int windowLength = window.length;
        double sum = 0.0;
        // Calculate mean
        for (final float d : window) {
            sum = sum + d;
        }
        final double avg = sum / windowLength;

        // Calculate variance
        double squaredAvgDiff = 0.0;
        for (final float d : window) {
            // Population variance, divided by n rather than n-1. For example, the window {1, 3}
            // has mean 2, variance 1 and result 1.
            squaredAvgDiff = squaredAvgDiff + Math.pow(d - avg, 2.0);
        }

        // Finalize
        final double variance = squaredAvgDiff / windowLength;
        return Math.sqrt(variance);
    }

    /**
     * Degrees are read clockwise from straight ahead. Exactly 0, exactly 360 and any value outside
     * that range keep the straight message. 180 counts as sharp right.
     */
    static DirectionMessage convertDegrees2direction(final float degrees) {
        DirectionMessage message = new DirectionMessage(STRAIGHT, "Straight ahead", "Go straight ahead");
        if (degrees > 0 && degrees < 45) {
            message = new DirectionMessage(RIGHT_SLIGHT, "Right (slightly)", "Go slightly to the right");
        } else if (degrees >= 45 && degrees < 135) {
            message = new DirectionMessage(RIGHT, "Right", "Go to the right");
        } else if (degrees >= 135 && degrees <= 180) {
            message = new DirectionMessage(RIGHT_SHARP, "Right (sharp)", "Go sharp to the right");
        } else if (degrees > 180 && degrees < 225) {
            message = new DirectionMessage(LEFT_SHARP, "Left (sharp)", "Go sharp to the left");
        } else if (degrees >= 225 && degrees < 315) {
            message = new DirectionMessage(LEFT, "Left", "Go to the left");
        } else if (degrees >= 315 && degrees < FULL_CIRCLE) {
            message = new DirectionMessage(LEFT_SLIGHT, "Left (slightly)", "Go slightly to the left");
        }
        return message;
    }

    /**
     * Eight 45-degree sectors, each centred on a compass point. 337.5 up to and including 360
     * wraps to North. Negative values and values above 360 stay UNKNOWN.
     */
    static DirectionMessage convertDegrees2compass(final float degrees) {
        DirectionMessage message = new DirectionMessage(UNKNOWN, "UNKNOWN");

        if(degrees >= 0 && degrees < 22.5) {
            message = new DirectionMessage(NORTH, "North");
        } else if(degrees >= 22.5 && degrees < 67.5) {
            message = new DirectionMessage(NORTH_EAST, "North-East");
        } else if(degrees >= 67.5 && degrees < 112.5) {
            message = new DirectionMessage(EAST, "East");
        } else if(degrees >= 112.5 && degrees < 157.5) {
            message = new DirectionMessage(SOUTH_EAST, "South-East");
        } else if(degrees >= 157.5 && degrees < 202.5) {
            message = new DirectionMessage(SOUTH, "South");
        } else if(degrees >= 202.5 && degrees < 247.5) {
            message = new DirectionMessage(SOUTH_WEST, "South-West");
        } else if(degrees >= 247.5 && degrees < 292.5) {
            message = new DirectionMessage(WEST, "West");
        } else if(degrees >= 292.5 && degrees < 337.5) {
            message = new DirectionMessage(NORTH_WEST, "North-West");
        } else if(degrees >= 337.5 && degrees <= FULL_CIRCLE) {
            message = new DirectionMessage(NORTH, "North");
        }

        return message;
    }

    /**
     * Retrieves the resourceId for the given direction (e.g. go straight).
     * @param direction The direction
     * @return The resourceId
     */
    public static int retrieveDirectionIconResourceId(final Direction direction) {
        // -1 is returned for the compass directions and for UNKNOWN. A null direction throws
        // NullPointerException in the switch.
        int drawableId = -1;

        switch (direction) {
            case STRAIGHT: drawableId = R.drawable.ic_dir_straight; break;
            case LEFT_SLIGHT: drawableId = R.drawable.ic_dir_left_slight; break;
            case LEFT: drawableId = R.drawable.ic_dir_left; break;
            case LEFT_SHARP: drawableId = R.drawable.ic_dir_left_sharp; break;
            case RIGHT_SLIGHT: drawableId = R.drawable.ic_dir_right_slight; break;
            case RIGHT: drawableId = R.drawable.ic_dir_right; break;
            case RIGHT_SHARP: drawableId = R.drawable.ic_dir_right_sharp; break;
            case TURN: drawableId = R.drawable.ic_dir_turn; break;
            default: // Nothing
        }
        return drawableId;
    }

    /**
     * Determine if the compass bearing IN DEGREES is pointing nearly straight ahead (North)
     * @param degrees The compass bearing
     * @param toleranceInDegrees The allowed tolerance (e.g. 25 degrees)
     * @return True if the degrees are 'nearly' straight ahead
     */
    static boolean determineIsStraightAhead(final float degrees, final int toleranceInDegrees) {
        // TODO: Revise the -.5 value
        return degrees  -.5 >= FULL_CIRCLE - toleranceInDegrees || degrees <=  toleranceInDegrees;
    }

    /**
     * Normalize the value in degrees (e.g. the compass azimuth in degrees) to degrees without
     * negative values or values larger than 360 degees (e.g. north = 0 degrees, south = 180
     * degrees, etc).
     * @param degrees The degrees to normalize
     * @return The normalized degrees
     */
    public static float normalizeDegreesToNorth(final float degrees) {
        // Only one turn is added or removed, so only inputs from above -360 up to 720 end up
        // within 0..360. For example, -10 gives 350 and 370 gives 10. Exactly 360 is returned
        // unchanged.
        if(degrees < 0) { return degrees + FULL_CIRCLE; }
        else if(degrees > FULL_CIRCLE) { return degrees - FULL_CIRCLE; }
        else { return degrees; }
    }
}
