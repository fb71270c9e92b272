package net.ixteto.walktracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import net.ixteto.walktracker.domain.BasicTrip.SourceType;
import net.ixteto.walktracker.domain.Trip;

import org.junit.Test;

/** TripAnalytics' streak rules. */
public class TripAnalyticsTest {
  private static final LocalDate TODAY = LocalDate.now();
  private final List<Trip> trips = new ArrayList<>();

  private void walk(int daysAgo, float km) {
    long time = TODAY.minusDays(daysAgo).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    Trip trip = new Trip(trips.size() + 1, SourceType.INTERNAL_MANUAL, time, 0, 0);
    trip.setDistanceInKilometers(km);
    trips.add(trip);
  }

  @Test
  public void streaksCountConsecutiveDaysReachingTheMinimum() {
    // Streak of 3 days (20..18 days ago), a day below the minimum breaks it; 12..11 days ago a
    // day reaches the minimum only with two walks; a single day 8 days ago is no streak.
    walk(20, 5); walk(19, 3); walk(18, 4); walk(17, 2.9f);
    walk(12, 3); walk(11, 2); walk(11, 1);
    walk(8, 6);
    // Current streak: yesterday and the day before, nothing yet today.
    walk(2, 3); walk(1, 3);
    TripAnalytics.Stats stats = TripAnalytics.calculateStats(trips, DayOfWeek.MONDAY, 3);

    assertEquals(3, stats.longestStreak());
    assertEquals(TODAY.minusDays(20), stats.longestStart());
    assertEquals(2, stats.currentStreak());
    assertEquals(TODAY.minusDays(2), stats.currentStart());
    assertFalse(stats.didActivityToday());
    assertFalse(stats.isCurrentStreakLongest());
    assertEquals(2, stats.daysToBeatBestStreak());
    assertEquals(2, stats.lastStreak());
    assertEquals(2, stats.previousStreak());
    assertEquals(TODAY.minusDays(12), stats.previousStart());

    // A walk today that reaches the minimum extends the current streak to 3: equal to the longest.
    walk(0, 3);
    stats = TripAnalytics.calculateStats(trips, DayOfWeek.MONDAY, 3);
    assertEquals(3, stats.currentStreak());
    assertTrue(stats.didActivityToday());
    assertTrue(stats.isCurrentStreakLongest());

    // With a two-day gap before today the streak is over.
    trips.clear();
    walk(3, 5); walk(2, 5);
    stats = TripAnalytics.calculateStats(trips, DayOfWeek.MONDAY, 3);
    assertEquals(0, stats.currentStreak());
    assertNull(stats.currentStart());
    assertEquals(2, stats.lastStreak());

    // Weeks start on the chosen day; no trips gives no streaks.
    assertEquals(10.0, stats.distancePerWeek().values().stream().mapToDouble(Double::doubleValue).sum(), 1e-6);
    assertTrue(TripAnalytics.calculateStats(trips, DayOfWeek.SUNDAY, 3).distancePerWeek().keySet().stream()
        .allMatch(d -> d.getDayOfWeek() == DayOfWeek.SUNDAY));
    assertEquals(0, TripAnalytics.calculateStats(new ArrayList<>(), DayOfWeek.MONDAY, 3).longestStreak());
  }
}
