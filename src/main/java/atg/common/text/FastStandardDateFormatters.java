package atg.common.text;

import atg.core.text.DateFormatter;
import atg.core.text.DateFormatters;
import atg.core.text.StandardDateFormatters;
import atg.nucleus.AdminableService;
import atg.nucleus.Nucleus;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.Servlet;

/**
 * This {@link DateFormatters} implementation is a "sample" implementation of
 * the concept of "faster date formatting using Joda-time APIs."
 * <p>
 * It registers Joda-time backed formatters under the standard formatter names
 * and keeps a static instance available through <code>getInstance()</code>.
 *
 */
public class FastStandardDateFormatters extends StandardDateFormatters implements AdminableService {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/common/text/FastStandardDateFormatters.java#3 $$Change: 1174377 $";

    /**
     * Built when the class initializes, so getInstance() never returns null unless
     * setInstance(null) was called.
     */
    static StandardDateFormatters sInstance = new FastStandardDateFormatters();


    /**
     * Returns the singleton instance.
     * @return the current instance
     */
    public static StandardDateFormatters getInstance() {
	return sInstance;
    }

    /**
     * WARNING DANGER WILL ROBINSON ("Altering the dateFormatters service in future"):
     * Whoever does this needs to think a bit harder about it than simply
     * swapping in a new implementation. It would be good practice, perhaps,
     * to create a decorator implementation that <em>allows</em> the delegation
     * to occur. Or an "allThoseOtherDateFormattersPlease" that allows a fallback.
     * Or something that in any case prevents relying on <code>getInstance()</code>
     * of the class in question.
     *
     * @param pInstance Must be a <code>FastStandardDateFormatters</code>.
     */
    public static void setInstance(DateFormatters pInstance) {
	// Any implementation other than FastStandardDateFormatters or a subclass throws
	// ClassCastException here. A null argument passes the cast and is stored.
	sInstance = (FastStandardDateFormatters)pInstance;
    }

    /**
     * Constructor.
     */
    public FastStandardDateFormatters() {
	// All formatters come from the Joda-Time helper below.
	super(new StandardJodaDateFormattersHelper());
    }


    @Override
    public Servlet getAdminServlet() {
	return new DateFormattersAdminServlet(this, Nucleus.getGlobalNucleus());
    }

    @Override
    protected String getInitialDefaultDateTimeFormatterName() {
	// This must be one of the keys registered by the helper, "dateTimeWithoutMillis" here.
	return "dateTimeWithoutMillis";
    }

    @Override
    protected String getShortInitialDefaultDateTimeFormatterName() {
	// This name is looked up when a short default formatter is requested.
	return "shortDateTimeWithoutMillis";
    }
    

    /**
     * Constructs the initialMap with the standard
     * names for their simple analogues available
     * in Java.
     */
    public static class StandardJodaDateFormattersHelper extends JodaDateFormattersHelper {
	@Override
	public Map<String, DateFormatter> createInitialRegistrationMap(Locale pLocale, TimeZone pTimeZone) {
	    // A LinkedHashMap keeps the registration order.
	    Map<String, DateFormatter> result = new LinkedHashMap<String, DateFormatter>();

	    // Month comes first and the clock is 24-hour. For example,
	    // "dateTimeWithoutSecondsOrTimeZone" prints 31 Jan 2003 2:05 pm as "01/31/2003 14:05".
	    result.put("dateTime", createDateFormatterFromFormatString("MM/dd/yyyy HH:mm:ss.SSS z", pLocale, pTimeZone));
	    result.put("dateTimeWithoutTimeZone", createDateFormatterFromFormatString("MM/dd/yyyy HH:mm:ss.SSS", pLocale, pTimeZone));
	    result.put("dateTimeWithoutMillis", createDateFormatterFromFormatString("MM/dd/yyyy HH:mm:ss z", pLocale, pTimeZone));
	    result.put("dateTimeWithoutMillisOrTimeZone", createDateFormatterFromFormatString("MM/dd/yyyy HH:mm:ss", pLocale, pTimeZone));
	    result.put("dateTimeWithoutSeconds", createDateFormatterFromFormatString("MM/dd/yyyy HH:mm z", pLocale, pTimeZone));
	    result.put("dateTimeWithoutSecondsOrTimeZone", createDateFormatterFromFormatString("MM/dd/yyyy HH:mm", pLocale, pTimeZone));
	    result.put("dateOnly", createDateFormatterFromFormatString("MM/dd/yyyy", pLocale, pTimeZone));

	    return result;
	}
    }


    public static void main(String[] pArgs) throws Exception {
	new FastStandardDateFormatters().testNow();
    }



}
