/*
 * Carries the outcome of processing one window, fixed at construction and read back only through
 * getters: an index, a course, a finished flag and the bearings.
 */
package net.ixteto.walktracker.managers.follow.domain;

/**
 * The result of processing a window
 */
public class CalculateWindowResult {
    private final int index;
    private final float course;
    private final boolean finished;                 //The track being followed has finished
    private final Bearings bearings;

    /**
     * Bearings comes first in the argument list although it is stored last, so callers pass
     * bearings, index, course, finished in that order.
     */
    public CalculateWindowResult(final Bearings bearings, final int index, final float course, final boolean finished) {
        this.index = index;
        this.course = course;
        this.finished = finished;
        this.bearings = bearings;
    }

    public int getIndex() {
        return index;
    }

    public Bearings getBearings() {
        return bearings;
    }

    public float getCourse() {
        return course;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public String toString() {
        // Embeds the Bearings text through its own toString, or "null" when no bearings were
        // given.
        return "CalculateWindowResult{" +
            "index=" + index +
            ", bearings= " + bearings +
            ", course=" + course +
            ", finished=" + finished +
            '}';
    }
}
