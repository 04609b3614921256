package atg.repository.loader;

import atg.core.util.ResourceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Utility methods used by various loader classes.
 */
public class Util
{
	public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/Util.java#3 $$Change: 1174377 $";

	static final String MY_RESOURCE_NAME = "atg.repository.loader.Resources";
	static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, Locale.getDefault());

	/**
	 * Returns the message of the key in the loader's resources, formatted with the arguments.
	 */
	static String msg(String pKey, Object... pArgs)
	{
	    return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, sResourceBundle, pArgs);
	}

    /**
     * The default format used to write and read persisted timestamps.
     */
	static final String DEFAULT_TIMESTAMP_FORMAT = "yyyy MM dd HH:mm:ss";

    /**
     * Given a timestamp value, create a consistently formatted output to a file.
     *
     * The timestamp value is formatted using DEFAULT_TIMESTAMP_FORMAT.
     */
	public static void persistTimeStamp(long pTimeStamp, File pFile)
	    throws IOException
	{
	    persistTimeStamp(pTimeStamp, pFile, DEFAULT_TIMESTAMP_FORMAT);
	}

	/**
	 * Given a Date, create a consistently formatted output to a file.
	 *
	 * The timestamp value is formatted using DEFAULT_TIMESTAMP_FORMAT.
	 */
	public static void persistTimeStamp(Date pTimeStamp, File pFile)
	    throws IOException
	{
	    persistTimeStamp(pTimeStamp, pFile, DEFAULT_TIMESTAMP_FORMAT);
	}

    /**
     * Given pTimeStamp, in milliseconds since January 1st, 1970, previously returned, 
     * for example, from the java.util.Date.getTime() method, or the  
     * File.lastModified method, create a consistently formatted output to a file whose
     * name is pFile.
     * The timestamp value is formatted using the pFormat format string.
     */
	public static void persistTimeStamp(long pTimeStamp, File pFile, String pFormat)
	    throws IOException
	{
	    // Milliseconds are wrapped in a Date and written in the formatted form, not as a raw
	    // number.
	    Date date = new Date(pTimeStamp);
	    persistTimeStamp(date, pFile, pFormat);
	}

    /**
     * Given pTimeStamp a Date value, create a consistently formatted output to a file whose
     * name is pFile.
     *
     * The timestamp value is formatted using the pFormat format string.
     */ 
	public static void persistTimeStamp(Date pTimeStamp, File pFile, String pFormat)
	    throws IOException
	{
	    FileWriter fw = null;

	    try {
	        // Any existing content of pFile is replaced.
	        fw = new FileWriter(pFile);
	        // Locale.US keeps the output independent of the default locale. The format carries no
	        // zone, so the value is written in the default time zone. With the default format,
	        // sub-second precision is lost. For example, April 9 2003 16:06 is written as "2003 04
	        // 09 16:06:00".
	        SimpleDateFormat formatter = new SimpleDateFormat(pFormat, Locale.US);
	        String dateString = formatter.format(pTimeStamp);
	        fw.write(dateString);
        } finally {
            // fw is null only if opening the file failed. Otherwise the file is closed even when
            // formatting or writing throws.
            if (null != fw) {
            	fw.close();
            }
        }
	}

    /**
     * Given a file, pFile, containing a timestamp value, return the parsed timestamp as a Date,
     * or null if the file is empty.
     *
     * The timestamp value is parsed using DEFAULT_TIMESTAMP_FORMAT.
     */
	public static Date loadPersistedTimeStamp(File pFile)
		throws IOException, ParseException
	{
	    return loadPersistedTimeStamp(pFile, DEFAULT_TIMESTAMP_FORMAT);
	}

    /**
     * Given a file containing a timestamp value, pFile, return the parsed timestamp as a Date,
     * or null if the file is empty.
     *
     * A value in milliseconds is accepted; otherwise the value is parsed using the pFormat
     * format string.
     */
	public static Date loadPersistedTimeStamp(File pFile, String pFormat)
		throws IOException, ParseException
	{
	    FileReader fr = null;
	    BufferedReader br = null;
	    Date ret = null;

	    try {
	        fr = new FileReader(pFile);
	        br = new BufferedReader(fr);
	        // Only the first line is read. A missing or empty first line yields null.
	        String dateString = br.readLine();
	        if (null == dateString || dateString.length()==0)
	            return null;
	        try {
                // A plain millisecond count, such as "1049900000000", is accepted first. Formatted
                // text contains spaces, so parseLong rejects it and parsing falls through.
                ret = new Date(Long.parseLong(dateString));
            } catch (NumberFormatException nfe) {
                SimpleDateFormat sdf = new SimpleDateFormat(pFormat, Locale.US);
                // Strict parsing rejects out-of-range fields such as month 13 with a
                // ParseException instead of rolling them over.
                sdf.setLenient(false);
                ret = sdf.parse(dateString);
            }
        } finally {
            // The readers are closed even when reading or parsing throws.
            if ( br != null ) 
            	br.close();
            if ( fr != null ) 
        	    fr.close();
        }

	    return ret;
	}


	/**
	 * Self-test for three cases: a Date round-trip, a millisecond round-trip, and an empty file
	 * that must load as null.
	 */
	public static void main(String[] pArgs) {
	    try {
            int numOfTests = 0;
            int numOfErrors = 0;

            // The seconds are zero, so the seconds-precision format round-trips exactly.
            GregorianCalendar cal = new GregorianCalendar(2003, Calendar.APRIL, 9, 16, 6);
            Date date = cal.getTime();
            Date check = null;

	        numOfTests++;
	        File test1 = File.createTempFile("util_test", null);
	        Util.persistTimeStamp(date, test1);
	        check = Util.loadPersistedTimeStamp(test1);
	        if (!check.equals(date)) {
	            numOfErrors++;
	            System.out.println("ERROR: loaded value \"" +
	                    check + "\" does not equal expected value \"" +
	                    date + "\"");
	            }

	        numOfTests++;
	        File test2 = File.createTempFile("util_test", null);

	        cal.set(Calendar.MONTH, Calendar.DECEMBER);
	        date = cal.getTime();
	        long dateInMillis = date.getTime();
	        persistTimeStamp(dateInMillis, test2);
	        long checkInMillis = loadPersistedTimeStamp(test2).getTime();

	        if (checkInMillis != dateInMillis) {
	            numOfErrors++;
	            System.out.println("ERROR: loaded value, " +
	                    checkInMillis + " does not equal expected value, " +
	                    dateInMillis); 
	        }

            // A fresh temp file is empty, so loading it must return null.
            numOfTests++;
            File test3 = File.createTempFile("util_test", null);
            check = loadPersistedTimeStamp(test3);
    
            if (check != null) {
                numOfErrors++;
                System.out.println("ERROR: loaded value, " +
                        check + " is not null");
            } 
	        test1.delete();
	        test2.delete();
	        test3.delete();
	        System.out.println("Test complete.  Tests Run: " + numOfTests + " Errors: " + numOfErrors);
	     }
	     catch (Exception exc) {
	        exc.printStackTrace();
	     }
	}
}
