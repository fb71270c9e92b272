// Stand-in for ExtendedCalendarView's event: one row of CalendarProvider (its event and
// description columns).
package com.tyczj.extendedcalendarview;

public class Event {
    private final String title;
    private final String description;

    public Event(String title, String description) {
        this.title = title;
        this.description = description;
    }

    /** The event column. */
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
