/*
 * Tests JulianDate arithmetic, which keeps a whole day number and a seconds-of-day part and
 * carries seconds across day boundaries. It also tests TimeIntervalCollection merging and
 * intersection, and the day of year from YearMonthDay. The helpers turn offsets in seconds from
 * J2000 into intervals and back.
 */
package agi.foundation.time;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JulianDateTest {
    private static final JulianDate J2000 = new JulianDate(2451545, 0.0); // 2000-01-01 12:00

    @Test
    public void arithmeticCrossesTheDayBoundaryAndKeepsOrder() {
        JulianDate late = new JulianDate(2451545, 86000.0);
        // 86000 + 800 = 86800 s, which passes 86400, so the result moves to the next day at 400 s.
        JulianDate next = late.addSeconds(800.0);
        assertEquals(2451546, next.getDay());
        assertEquals(400.0, next.getSecondsOfDay(), 1e-9);
        assertEquals(800.0, next.subtract(late).getTotalSeconds(), 1e-9);
        assertEquals(-800.0, late.subtract(next).getTotalSeconds(), 1e-9);
        // Going 10 s back from second 0 borrows a day, giving 86390 s of day 2451544.
        JulianDate before = J2000.add(Duration.fromSeconds(-10.0));
        assertEquals(2451544, before.getDay());
        assertEquals(86390.0, before.getSecondsOfDay(), 1e-9);
        assertEquals(new JulianDate(2451544, 86390.0), before);
        assertTrue(before.compareTo(J2000) < 0 && J2000.compareTo(late) < 0 && next.compareTo(late) > 0);
        // -86000 s on day 2451546 normalises to 400 s of day 2451545, so the two dates compare
        // equal.
        assertEquals(0, new JulianDate(2451546, -86000.0).compareTo(new JulianDate(2451545, 400.0)));
    }

    @Test
    public void intervalsMergeOnAddAndIntersect() {
        TimeIntervalCollection collection = new TimeIntervalCollection();
        collection.add(interval(20, 30));
        // Added out of order, the intervals are kept sorted by start, so index 0 starts at J2000.
        collection.add(interval(0, 10));
        collection.add(interval(40, 50));
        assertEquals(3, collection.size());
        assertEquals(J2000, collection.get(0).getStart());
        // 5 to 25 overlaps both 0 to 10 and 20 to 30, so the three merge into 0 to 30.
        collection.add(interval(5, 25)); // bridges the first two
        assertEquals(2, collection.size());
        assertInterval(0, 30, collection.get(0));
        assertInterval(40, 50, collection.get(1));
        assertFalse(collection.contains(J2000.addSeconds(35)));

        TimeIntervalCollection other = new TimeIntervalCollection();
        other.add(interval(8, 45));
        // [0, 30] and [8, 45] give [8, 30]; [40, 50] and [8, 45] give [40, 45].
        TimeIntervalCollection common = collection.intersect(other);
        assertEquals(2, common.size());
        assertInterval(8, 30, common.get(0));
        assertInterval(40, 45, common.get(1));
        assertTrue(collection.intersect(new TimeIntervalCollection()).isEmpty());
        assertEquals(collection.size(), collection.intersect(TimeIntervalCollection.getInfinite()).size());
    }

    @Test
    public void dayOfYearFollowsTheCivilCalendar() {
        assertEquals(1, new YearMonthDay(J2000).getDayOfYear());
        // Julian days begin at noon, so 43200 s after J2000 is midnight starting 2 January, and
        // 43199 s is still 1 January.
        assertEquals(2, new YearMonthDay(J2000.addSeconds(43200.0)).getDayOfYear()); // 2000-01-02 00:00
        assertEquals(1, new YearMonthDay(J2000.addSeconds(43199.0)).getDayOfYear());
        // January's 31 days plus the leap February's 29 put 1 March at day 61.
        assertEquals(61, new YearMonthDay(new JulianDate(2451545 + 60, 0.0)).getDayOfYear()); // 2000-03-01, leap year
        assertEquals(366, new YearMonthDay(new JulianDate(2451545 + 365, 0.0)).getDayOfYear()); // 2000-12-31
        // Day 366 after J2000 is 2001-01-01; 2001 is not a leap year, so 59 days later is 1 March,
        // day 60.
        assertEquals(60, new YearMonthDay(new JulianDate(2451545 + 366 + 59, 0.0)).getDayOfYear()); // 2001-03-01
    }

    private static TimeInterval interval(double start, double stop) {
        return new TimeInterval(J2000.addSeconds(start), J2000.addSeconds(stop));
    }

    private static void assertInterval(double start, double stop, TimeInterval actual) {
        assertEquals(start, actual.getStart().subtract(J2000).getTotalSeconds(), 1e-9);
        assertEquals(stop, actual.getStop().subtract(J2000).getTotalSeconds(), 1e-9);
    }
}
