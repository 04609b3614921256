package atg.service.scheduler;

import atg.core.util.ResourceUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * One-shot schedule fixed at mJobTime, in epoch milliseconds. It never repeats.
 */
public class AbsoluteSchedule
  implements Schedule, Serializable
{
  /**
   * Satisfy Serializable interface.
   */
  static final long serialVersionUID = 1025405285972027048L;

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/scheduler/AbsoluteSchedule.java#3 $$Change: 1174377 $";

  final static String MY_RESOURCE_NAME = "atg.service.scheduler.SchedulerPropertyEditorResources";

  long mJobTime;
  /**
   * -1 means no hash has been computed yet. A string whose hash really is -1 is simply recomputed
   * on every call.
   */
  int mHashCode = -1;

  //---------------------------------------
  /**
   * Return the scheduler resource bundle for the given Locale.
   */
  public static ResourceBundle getResources(Locale pLocale) {
    return ResourceBundle.getBundle(MY_RESOURCE_NAME, pLocale);
}
  //-------------------------------------
  /**
   * Return the next job time.
   *<p>
   * The next job time is always the job time of this schedule.
   */
  public long getNextJobTime(long pLastOccurrenceTime) {
    // pLastOccurrenceTime is ignored, so every call returns the same fixed time.
    return(mJobTime);
  }
  //------------------------------------------------
  /**
   * This schedule has no recurrance pattern and therefor
   * may not exist twice.
   */
  public boolean mustKnowFirstTime(){
    return(false);
  }
  //------------------------------------------------------
  /**
   * Does this recur.
   *<p>
   * @return false
   */
  public boolean isRepeating(){
    return(false);
  }
  //-------------------------------------
  /**
   * Utility method
   */
  public String toString(){
    // A fixed locale keeps the text, and therefore hashCode, independent of the default Locale.
    // The FULL format still uses the default time zone.
    return(toString(Locale.US));
  }
/**
   * Return the schedule that this object represents, in the Locale provided.
   * <p>
   * The result is the localized "at" word followed by the job time
   * in the full date and time format of the Locale.
   */
  public String toString(Locale pLocale){
    DateFormat f = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL,pLocale);
    return(getResources(pLocale).getString("absoluteScheduleAt")
      + " "
      +f.format(new Date(mJobTime)));
  }

  //-------------------------------------
  /**
   * Return the String that represents this schedule
   */
  public String scheduleString(){
    return(scheduleString(Locale.US));
  }
  public String scheduleString(Locale pLocale){
    return(toString(pLocale));
  }
  //------------------------------------
  /**
   * Are these two objects equal.
   */
  public boolean equals(Object pObject){
    if (pObject == this){
      return(true);
    }
    if (!(pObject instanceof AbsoluteSchedule)){
      return(false);
    }

    // Equality depends only on the job time. This matches hashCode, which is derived from the
    // formatted job time.
    return(mJobTime == ((AbsoluteSchedule)pObject).mJobTime);
  }
  //---------------------------------------
  /**
   * HashCode
   */
  public int hashCode(){
    if (mHashCode == -1){
      // Computed once and cached. Equal job times format to equal strings, so equal objects get
      // equal hashes.
      mHashCode = toString().hashCode();
    }
    return(mHashCode);
  }
  //-------------------------------------
  /**
   * Construct a new AbsoluteSchedule from a a string.
   * <p>
   * Construct a new Schedule from string with the format
   * <pre>
   *   at date-and-time
   * </pre>
   *<p>
   * The date and time are parsed by java.text.DateFormat using the
   * full date and time format of the given Locale.
   *<p>
   * @param pValue the string form of the schedule.
   * @see java.text.DateFormat
   */
  public AbsoluteSchedule(String         pValue,
        Locale         pLocale)
    throws IllegalArgumentException
  {
    // Only the first space separates the keyword from the date. In "at <date>", everything after
    // that space must parse in the Locale's FULL date-time format. Text with no space is rejected.
    int ix = pValue.indexOf(' ');
    if (ix < 0){
      throw(new IllegalArgumentException(ResourceUtils.getMsgResource("scheduleParserInvalidScheduleFormat", MY_RESOURCE_NAME, getResources(pLocale))));
    }
    String cmd = pValue.substring(0,ix);
    String val = pValue.substring(ix+1);
    // The keyword is matched case-insensitively against the "scheduleParserAt" resource. toString
    // writes the "absoluteScheduleAt" resource, so round-tripping needs both resources to match.
    if (!(cmd.equalsIgnoreCase(getResources(pLocale).getString("scheduleParserAt")))){
      throw(new IllegalArgumentException(ResourceUtils.getMsgResource("scheduleParserInvalidScheduleFormat", MY_RESOURCE_NAME, getResources(pLocale))));
    }

    try {
      DateFormat f = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL,pLocale);
      // Unparseable date text becomes an IllegalArgumentException with a localized message. The
      // ParseException is not kept as its cause.
      mJobTime = f.parse(val).getTime();
    } catch (ParseException exc){
      throw(new IllegalArgumentException(ResourceUtils.getMsgResource("scheduleParserInvalidDateFormat", MY_RESOURCE_NAME, getResources(pLocale))));
    }
  }

  /**
   * pJobTime is in epoch milliseconds, the unit java.util.Date uses.
   */
  public AbsoluteSchedule(long pJobTime){
    mJobTime = pJobTime;
  }
}
