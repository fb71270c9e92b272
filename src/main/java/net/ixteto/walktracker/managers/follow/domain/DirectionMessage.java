package net.ixteto.walktracker.managers.follow.domain;

/**
 * The text message to tell the direction.
 * For better usage this is extended with a enumeration of the direction as well.
 */
public class DirectionMessage {

    /**
     * NORTH to NORTH_WEST are compass sectors. STRAIGHT to TURN are turns relative to the route,
     * and only these have icons.
     */
    public enum Direction { UNKNOWN, NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST,
        STRAIGHT, LEFT_SLIGHT, LEFT, LEFT_SHARP, RIGHT_SLIGHT, RIGHT, RIGHT_SHARP, TURN
    };
    private String shortText;
    private String longText;
    private final Direction direction;
    private boolean urgent;                   // When its useful to mark text as e.g. important

    /**
     * Uses shortText for the long text as well and starts non-urgent.
     */
    public DirectionMessage(final Direction direction, final String shortText) {
        this(direction, shortText, shortText, false);
    }

    /**
     * Starts non-urgent. Use setUrgent or the four-argument constructor to mark it.
     */
    public DirectionMessage(final Direction direction, final String shortText, final String longText) {
        this(direction, shortText, longText, false);
    }

    public DirectionMessage(final Direction direction, final String shortText, final String longText,
                            final boolean urgent) {
        this.shortText = shortText;
        this.longText = longText;
        this.direction = direction;
        this.urgent = urgent;
    }

    public Direction getDirection() {
        return direction;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(final boolean urgent) {
        this.urgent = urgent;
    }

    /**
     * getShortText and getLongText return the short and long text. Both can be changed later
     * through setShortText and setLongText.
     */
    public String getShortText() {
        return shortText;
    }
    public String getLongText() {
        return longText;
    }

    public void setShortText(final String shortText) {
        this.shortText = shortText;
    }

    public void setLongText(final String longText) {
        this.longText = longText;
    }
}
