package net.ixteto.walktracker.managers.follow.domain;

/**
 * The bearings (complete/valid) from one bearing/position to another bearing/position
 * As a method is used to determine the bearing difference out of a series of location updates, the
 * validity of the calculated value depends on the number of arrived location updates used to calculate
 * this value.
 */
public class Bearings {
    /**
     * While false, relative is not yet backed by enough location updates and should not be acted
     * on.
     */
    private boolean valid;                   // True if the relative value can be calculated.
    private float relative;                  // In degrees, relative to the previous bearings.

    /**
     * Mutable. Both values can be replaced after construction through the setters.
     */
    public Bearings(final boolean valid, final float relative) {
        this.valid = valid;
        this.relative = relative;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(final boolean valid) {
        this.valid = valid;
    }

    /**
     * Get the relative value in degrees.
     * The relative value just makes sense in the perspective of the more general direction
     * @return The direction in degrees.
     */
    public float getRelative() {
        return relative;
    }

    public void setRelative(final float relative) {
        this.relative = relative;
    }

    @Override
    public String toString() {
        return "Bearings{" + "valid=" + valid + ", relative=" + relative + "}";
    }
}
