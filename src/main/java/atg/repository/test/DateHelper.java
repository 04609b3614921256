/*
 * Converts test text into SQL Date and Timestamp values. Each method first tries
 * DateDoodads.stringDate, and if that throws anything, falls back to the JDBC valueOf parser with
 * its fixed format.
 */
package atg.repository.test;

import atg.core.util.DateDoodads;

import java.sql.Timestamp;
import java.util.Date;

public class DateHelper {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/repository/test/DateHelper.java#3 $$Change: 1174377 $";

    /**
     * Format: yyyy-mm-dd
     */
    public static Date newDate( String pDate ) {
        try {
            return new java.sql.Date( DateDoodads.stringDate( pDate ).getTime() );
        } catch (Throwable t) {
            // Fallback for text the first parser rejects; valueOf throws IllegalArgumentException
            // when the text does not match yyyy-mm-dd either.
            return java.sql.Date.valueOf(pDate);
        }
    }

    /**
     * Format: yyyy-mm-dd hh:mm:ss.f . . .
     */
    public static Timestamp newTimestamp( String pTimestamp ) {
        try {
            return new Timestamp( DateDoodads.stringDate( pTimestamp  ).getTime() );
        } catch (Throwable t) {
            // Fallback parser; text that neither parser accepts ends in IllegalArgumentException
            // from Timestamp.valueOf.
            return Timestamp.valueOf(pTimestamp);
        }
    }
}
