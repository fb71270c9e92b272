/*
 * Turns a list of trips into walking statistics measured against today's date in the device's
 * default time zone. Each trip's distance is credited to the local date on which it ended, and
 * every other figure is built from those daily totals. A day counts toward a streak only when its
 * total reaches the minimum distance, and a streak needs at least two consecutive such days. Daily
 * totals are also summed per week and per calendar year, and the current week is compared with
 * earlier weeks.
 */
package net.ixteto.walktracker;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.ixteto.walktracker.domain.Trip;

public class TripAnalytics {

    /**
     * weekStartDay sets which weekday opens each week, for both the weekly totals and the
     * current-week comparison. A null or empty list returns zeros, null dates and empty maps.
     */
    public static Stats calculateStats(List<Trip> trips, DayOfWeek weekStartDay, double minDistanceKm) {
        ZoneId zoneId = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zoneId);

        if (trips == null || trips.isEmpty()) {
            return new Stats(
                    0, null, 0, null, 0, null, 0, null,
                    new TreeMap<>(), new TreeMap<>(), null, 0.0,
                    false, false, false, 0
            );
        }

        // Trips are keyed by their end time, so a walk that crosses midnight counts fully toward
        // the later day. The TreeMap keeps days in ascending order, which the streak scan relies
        // on.
        Map<LocalDate, Double> distanceByDay = trips.stream()
                .collect(Collectors.groupingBy(
                        t -> Instant.ofEpochMilli(t.getEndPointTime()).atZone(zoneId).toLocalDate(),
                        TreeMap::new,
                        Collectors.summingDouble(Trip::getDistanceInKilometers)
                ));

        // Days on which at least the minimal distance was covered
        TreeSet<LocalDate> validDays = distanceByDay.entrySet().stream()
                .filter(entry -> entry.getValue() >= minDistanceKm)
                .map(Map.Entry::getKey)
                .collect(Collectors.toCollection(TreeSet::new));

        double todayDistance = distanceByDay.getOrDefault(today, 0.0);
        // With minDistanceKm at zero or below, this is true even when no trip ended today, because
        // the default 0.0 passes the check.
        boolean didActivityToday = todayDistance >= minDistanceKm;

        int longestStreak = 0;
        LocalDate longestStart = null;
        List<Integer> streakLengths = new ArrayList<>();
        List<LocalDate> streakStartDates = new ArrayList<>();

        int currentLengthPass = 0;
        LocalDate lastDatePass = null;
        LocalDate startDatePass = null;

        // Collect all streaks of at least two consecutive valid days
        for (LocalDate date : validDays) {
            // This relies on validDays being sorted. Example: qualifying days 1, 2, 3, 5, 7 and 8
            // of a month give runs of 3 (from day 1) and 2 (from day 7). The lone day 5 restarts
            // the count at 1 and is never recorded.
            if (lastDatePass == null || date.equals(lastDatePass.plusDays(1))) {
                if (currentLengthPass == 0) {
                    startDatePass = date;
                }
                currentLengthPass++;
            } else {
                if (currentLengthPass >= 2) {
                    streakLengths.add(currentLengthPass);
                    streakStartDates.add(startDatePass);
                }
                currentLengthPass = 1;
                startDatePass = date;
            }
            lastDatePass = date;
        }

        // The final run has no later gap to close it, so it is recorded here. This is how a run
        // reaching today or yesterday enters the list.
        if (currentLengthPass >= 2) {
            streakLengths.add(currentLengthPass);
            streakStartDates.add(startDatePass);
        }

        // The strict comparison keeps the earliest of equally long streaks. The result stays 0 and
        // null when no run reaches two days.
        for (int i = 0; i < streakLengths.size(); i++) {
            if (streakLengths.get(i) > longestStreak) {
                longestStreak = streakLengths.get(i);
                longestStart = streakStartDates.get(i);
            }
        }

        // The current streak ends today, or yesterday when nothing was done yet today
        int currentStreak = 0;
        LocalDate currentStart = null;
        LocalDate cursor = today;

        // Falling back to yesterday keeps a streak alive until today is over. For example,
        // qualifying yesterday and the day before gives 2 even with nothing done yet today.
        if (!validDays.contains(today)) {
            cursor = today.minusDays(1);
        }

        if (validDays.contains(cursor)) {
            LocalDate tempStart = null;
            while (validDays.contains(cursor)) {
                currentStreak++;
                tempStart = cursor;
                cursor = cursor.minusDays(1);
            }
            currentStart = tempStart;
        }

        if (currentStreak < 2) {
            currentStreak = 0;
            currentStart = null;
        }

        // The list is in date order, so this is the most recent streak, which can be the same run
        // as the current one.
        int lastStreak = streakLengths.size() >= 1 ? streakLengths.get(streakLengths.size() - 1) : 0;
        LocalDate lastStart = streakStartDates.size() >= 1 ? streakStartDates.get(streakStartDates.size() - 1) : null;

        int previousStreak = streakLengths.size() >= 2 ? streakLengths.get(streakLengths.size() - 2) : 0;
        LocalDate previousStart = streakStartDates.size() >= 2 ? streakStartDates.get(streakStartDates.size() - 2) : null;

        // Weeks are keyed by their start date. Weeks without any trip have no entry.
        Map<LocalDate, Double> distancePerWeek = distanceByDay.entrySet().stream()
                .collect(Collectors.groupingBy(
                        entry -> getWeekStart(entry.getKey(), weekStartDay),
                        TreeMap::new,
                        Collectors.summingDouble(Map.Entry::getValue)
                ));

        Map<Integer, Double> distancePerYear = distanceByDay.entrySet().stream()
                .collect(Collectors.groupingBy(
                        entry -> entry.getKey().getYear(),
                        TreeMap::new,
                        Collectors.summingDouble(Map.Entry::getValue)
                ));

        LocalDate currentWeekStart = getWeekStart(today, weekStartDay);
        double bestWeekPastDistance = 0.0;
        LocalDate bestWeekPastStart = null;

        // Only weeks strictly before the current one are considered, and ties keep the earliest
        // week. If no earlier week has a positive distance, the values stay 0.0 and null.
        for (Map.Entry<LocalDate, Double> entry : distancePerWeek.entrySet()) {
            if (entry.getKey().isBefore(currentWeekStart)) {
                if (entry.getValue() > bestWeekPastDistance) {
                    bestWeekPastDistance = entry.getValue();
                    bestWeekPastStart = entry.getKey();
                }
            }
        }

        double currentWeekDistance = distancePerWeek.getOrDefault(currentWeekStart, 0.0);
        boolean isCurrentWeekBest = currentWeekDistance > bestWeekPastDistance;

        boolean isCurrentStreakLongest = currentStreak > 0 && currentStreak == longestStreak;

        int daysToBeatBestStreak = 0;
        if (currentStreak > 0 && longestStreak > 0) {
            // This is the number of days needed to exceed the longest streak. For example, a
            // longest of 5 and a current of 3 gives 3, and a current streak equal to the longest
            // gives 1. It is 0 when there is no current streak.
            daysToBeatBestStreak = Math.max(0, longestStreak - currentStreak + 1);
        }

        return new Stats(
                longestStreak, longestStart,
                lastStreak, lastStart,
                previousStreak, previousStart,
                currentStreak, currentStart,
                distancePerWeek, distancePerYear,
                bestWeekPastStart, bestWeekPastDistance,
                isCurrentWeekBest, isCurrentStreakLongest, didActivityToday,
                daysToBeatBestStreak
        );
    }

    /**
     * Steps back at most six days. With Monday as the start, a Thursday maps to the Monday three
     * days earlier, and a Monday maps to itself.
     */
    private static LocalDate getWeekStart(LocalDate date, DayOfWeek startDay) {
        while (date.getDayOfWeek() != startDay) {
            date = date.minusDays(1);
        }
        return date;
    }

    public record Stats(
            int longestStreak, LocalDate longestStart,
            int lastStreak, LocalDate lastStart,
            int previousStreak, LocalDate previousStart,
            int currentStreak, LocalDate currentStart,
            Map<LocalDate, Double> distancePerWeek,
            Map<Integer, Double> distancePerYear,
            LocalDate bestWeekStart, double bestWeekDistance,
            boolean isCurrentWeekBest,
            boolean isCurrentStreakLongest,
            boolean didActivityToday,
            int daysToBeatBestStreak
    ) {}
}
