package net.ixteto.walktracker.altitudes;

/**
 * Both implementations return null when no altitude could be obtained, so callers must handle
 * null.
 */
public interface FillAltitudesWebservice {
    /**
     * Obtain altitude from a webservice.
     */
    Double obtainAltitude(double latitude, double longitude);
}
