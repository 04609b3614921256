package atg.service.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * A chunked time interval finds the chunk of its unit and count that holds its base
 * date, for fixed-length units (hours) and calendar units (quarters); the current date tells
 * the fields of a fixed time.
 */
public class TimeIntervalTest {

  static Date date(int pYear, int pMonth, int pDay, int pHour, int pMinute) {
    return new GregorianCalendar(pYear, pMonth, pDay, pHour, pMinute).getTime();
  }

  @Test
  void chunksOfHoursAndQuarters() {
    ChunkedTimeInterval sixHours = new ChunkedTimeInterval();
    sixHours.setIntervalUnitName("hours");
    sixHours.setIntervalCount(6);
    sixHours.setBaseDate(date(2026, Calendar.MARCH, 5, 14, 20));
    assertEquals(date(2026, Calendar.MARCH, 5, 12, 0), sixHours.getStartDate());
    assertEquals(date(2026, Calendar.MARCH, 5, 18, 0), sixHours.getEndDate());

    ChunkedTimeInterval quarter = new ChunkedTimeInterval();
    quarter.setIntervalUnitName("month");
    quarter.setIntervalCount(3);
    quarter.setBaseDate(date(2026, Calendar.AUGUST, 17, 9, 0));
    assertEquals(date(2026, Calendar.JULY, 1, 0, 0), quarter.getStartDate());
    assertEquals(date(2026, Calendar.OCTOBER, 1, 0, 0), quarter.getEndDate());
  }

  @Test
  void currentDateTellsFieldsOfFixedTime() {
    CurrentDate now = new CurrentDate();
    now.setTimeAsDate(date(2026, Calendar.DECEMBER, 17, 4, 30));
    assertEquals(12, now.getMonth());
    assertEquals("December", now.getMonthName());
    assertEquals("Thursday", now.getDayOfWeekName());
    assertEquals(date(2026, Calendar.DECEMBER, 17, 0, 0), now.getDateAsDate());
    assertEquals(date(2026, Calendar.DECEMBER, 18, 0, 0).getTime(), now.getNextDate());
  }
}
