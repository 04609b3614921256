package atg.purge;

import atg.common.text.FastStandardDateFormatters;
import atg.core.exception.ContainerException;
import atg.core.text.DateFormatter;
import atg.core.util.StringUtils;

import java.text.NumberFormat;
import java.util.Date;

import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class PurgeUtils {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/purge/PurgeUtils.java#3 $$Change: 1174377 $";
    /** Utility for formatting.*/
    static DateFormatter df = FastStandardDateFormatters.getInstance().getDateTimeWithoutMillisOrTimeZoneFormatter();

    /** Utility for formatting.*/
    static NumberFormat percentFormatter = NumberFormat.getPercentInstance();

    static {
        // Caps the output at two fraction digits: 1/3 prints as "33.33%" and 1/8 as "12.5%".
        percentFormatter.setMaximumFractionDigits(2);
    }

    /** Utility for formatting.*/
    // amount (days hours:min:sec)
    static PeriodFormatter pf = new PeriodFormatterBuilder()
            .appendDays().appendSuffix("d", "d")
            .appendSeparator(" ")
            .appendHours().appendSuffix("h:", "h:")
            .appendMinutes().appendSuffix("m:", "m:")
            .printZeroAlways()
            .appendSeconds().appendSuffix("s", "s")
            .toFormatter();

    /**
     * Returns a String describing the error.
     * @param pThrowable the Exception which occurred
     * @return a String describing the error (or null if pThrowable is null)
    **/
    public static String formatError(Throwable pThrowable) {
        if (pThrowable == null)
            return null;
        // An empty message counts as missing, so the method moves on to the source exception or to
        // toString.
        if (StringUtils.extractStringIfEmpty(pThrowable.getMessage(), null) != null)
            return pThrowable.getMessage();
        // Recurses through nested source exceptions until one has a message or there is no further
        // source.
        if (pThrowable instanceof ContainerException) {
            Throwable source = ((ContainerException)pThrowable).getSourceException();
            if (source != null)
                return formatError(source);
        }
        // toString includes the class name, so an exception without a message still gives non-null
        // text.
        return pThrowable.toString();
    }

    /**
     * Formats percentage of two integers.
     * @param pNumerator the numerator
     * @param pDenominator the denominator
     * @param pSymbol symbol to output when no denominator
     * @return the percentage
    **/
    public static String formatPercent(Integer pNumerator, Integer pDenominator, String pSymbol) {
        // Null inputs and a zero denominator both return pSymbol, which may itself be null.
        if (pNumerator == null || pDenominator == null) {
            return pSymbol;
        }
        if (pDenominator.intValue() == 0) {
            return pSymbol;
        }

        // The cast to double avoids integer division. Example: 3 of 4 gives 0.75, shown as "75%",
        // where int division would give 0.
        Double percent = ((double)pNumerator.intValue()) / pDenominator.intValue();
        String percentOut = percentFormatter.format(percent);
        return percentOut;
    }
    
    /**
     * Formats percentage of two integers.
     * @param pNumerator the numerator
     * @param pDenominator the denominator
     * @return the percentage (will output "N/A" for no denominator)
    **/
    public static String formatPercent(Integer pNumerator, Integer pDenominator) {
        return formatPercent(pNumerator, pDenominator, "N/A");
    }

    /**
     * Formats pDate as date and time without milliseconds or time zone.
     * @param pDate the date
     * @return the formatted date
    **/
    public static String formatDate(Date pDate) {
        if (pDate == null)
            return null;
        return df.formatDate(pDate, null);
    }

    /**
     * Formats duration from pStartDate to pEndDate.
     * @param pStartDate the start date
     * @param pEndDate the end date
     * @return the formatted duration
    **/
    public static String formatPeriod(Date pStartDate, Date pEndDate) {
        if (pStartDate == null || pEndDate == null)
            return null;
        // The day-time type folds months and years into days, so 40 days prints as "40d ..."
        // rather than in months. Milliseconds are dropped from the output.
        Period period = new Period(pStartDate.getTime(), pEndDate.getTime(), PeriodType.dayTime());
        return pf.print(period);
    }
}
