package atg.service.scheduler;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * PeriodicMonth job scheduler.
 * <p>
 * This schedule is valid for scheduling periodic jobs  every <b>n</b> months on the <b>m</b>th day of the month at a specific time.
 * <p>
 * eg occur every n months on the m
 */
public class PeriodicMonthSchedule implements Schedule
{
  //-------------------------------------
  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/scheduler/PeriodicMonthSchedule.java#4 $$Change: 1179550 $";

  //---------------------------------------
  /**
   * Resource bundle name.
   */
  final static String MY_RESOURCE_NAME = "atg.service.scheduler.SchedulerPropertyEditorResources";
  //-----------------------------------
  /**
   * identifies this class of scheduler.
   */
  final static String IDENTIFYING_STRING = "occur"; 
  /**
   * mPeriod is the number of months between runs, and mDateOfRecurrance is the day of the month.
   * Neither constructor checks their range.
   */
  int mPeriod;
  int mDateOfRecurrance;
  
  public int getPeriod() {
    return mPeriod;
  }
  public int getDateOfRecurrance() {
    return mDateOfRecurrance;
  }
  
  //-------------------------------------
  /**
   * Convenence method to get the appropriate ResourceBundle.
   */
  public static String getResourceString(Locale pLocale, String pString){
    // Throws MissingResourceException if the bundle or the key is missing.
    return(ResourceBundle.getBundle(MY_RESOURCE_NAME, pLocale).getString(pString));
  }

  //-------------------------------------
  /**
   * Return the next job time.
   *<p>
   * The next job time is calculated to be the same time on the <b>m</b>th day of the month, <b>n</b> months after the last occurrence.
   */
  public long getNextJobTime(long pLastOccuranceTime)
  {
    Calendar c = new GregorianCalendar();
    // One minute (60000 ms) is added before the day is set. The result keeps this shifted time of
    // day.
    c.setTime(new Date(pLastOccuranceTime+60000));
    // The day is set before the months are added. With day 5 and period 2, a last run on 10 March
    // gives 5 May. The lenient calendar rolls day 31 in April over to 1 May before the months are
    // added, giving 1 July.
    c.set(Calendar.DATE, mDateOfRecurrance);
    c.add(Calendar.MONTH, mPeriod);
    return c.getTime().getTime();
  }
  //------------------------------------------------------
  /**
   * Does this recur.
   *<p>
   * @return true
   */
  public boolean isRepeating(){
    return(true);
  }

  //------------------------------------------
  /**
   * This schedule does not need to know its first occurrence.
   *<p>
   * @return false
   */
  public boolean mustKnowFirstTime(){
    return(false);
  }
  
  //------------------------------------------------
  /**
   * Return the schedule object as a string description.
   */
  public String scheduleString(){
    String occurance;
    // Only a period above 1 takes the plural, so 0 or a negative period reads "month".
    if (mPeriod > 1) {
      occurance = mPeriod + " months ";
    } else {
      occurance = mPeriod + " month ";
    }
    // The output is always English. For example, (2, 5) gives "occur every 2 months on the 5",
    // which the constructor accepts only when the Locale's resources match these words.
    return (IDENTIFYING_STRING + " every " + occurance + "on the " + mDateOfRecurrance);
  }
  //----------------------------------------------
  /**
   * Utility method for printing
   */
  public String toString(){
    return(scheduleString());
  }
  //--------------------------------------------------
  /**
   * Return the schedule string; the Locale is ignored.
   */
  public String scheduleString(Locale   pLocale){
    return(scheduleString());
  }

  /**
   * Build a parse error message from the expected and the actual token.
   */
  String genParseMessage(String pExpected, String pActual){
    // For example, genParseMessage("\"on\"", "at") gives " was expecting "on" but at was
    // encounterd".
    return(" was expecting " + pExpected + " but " + pActual + " was encounterd");
  }

  //-------------------------------------
  /**
   * Construct a new PeriodicScheduler from a a string.  Does not work internationally.
   * <p>
   * Construct a new Schedule from string with the format
   * <pre>
   *   occur every n month(s) on the m
   * </pre>
   *<p>
   * eg.  occur every 2 months on the 5
   * @param pScheduleString a String in the format printed above.
   * @exception IllegalArgumentException is thrown if the String argument is not parsable.
   */
  public PeriodicMonthSchedule(String pScheduleString, Locale pLocale)
  throws IllegalArgumentException {

    // Tokens are positional: 0 occur, 1 every, 2 n, 3 month(s), 4 on, 5 the, 6 m. Tokens after
    // index 6 are ignored. A shorter string leaves the missing numbers at 0 and throws nothing.
    StringTokenizer stok = new StringTokenizer(pScheduleString);    // just use whitespace demiliter
    String elem = null;
    try {
      for (int i=0; stok.hasMoreElements(); i++){
        elem = (String) stok.nextElement();
        switch (i){
         case 0 : 
         {
            // Keywords are compared case-insensitively against the Locale's resources.
            if (!(elem.equalsIgnoreCase(getResourceString(pLocale, "periodicMonthScheduleOccur")))){
              throw(new IllegalArgumentException(genParseMessage("string \"" +
                  getResourceString(pLocale, "periodicMonthSchduleOccur") + 
                  "\"", elem))); 
            }
          }
          break;
         case 1 : 
         {
            if (!(elem.equalsIgnoreCase(getResourceString(pLocale, "periodicScheduleEvery")))){
              throw(new IllegalArgumentException(genParseMessage("string \"" +
                  getResourceString(pLocale, "periodicScheduleEvery") + 
                  "\"", elem))); 
            }
          }     
          break;
        
          case 2 :
            mPeriod = Integer.parseInt(elem);
          break;
  
        
          case 3 : {
            if (!(elem.equalsIgnoreCase(getResourceString(pLocale, "periodicMonthScheduleMonth")) ||
               elem.equalsIgnoreCase(getResourceString(pLocale, "periodicMonthScheduleMonths")))) {
              throw(new IllegalArgumentException(genParseMessage("string \"" +
                  getResourceString(pLocale, "periodicMonthScheduleMonths") + 
                  "\"", elem))); 
            }
          }
          break;
          case 4  : 
          {
            // Tokens 4 and 5 are compared with the literal English words, not with resources. Only
            // the error text is localized.
            if (!(elem.equalsIgnoreCase("on")))
              throw(new IllegalArgumentException(genParseMessage("string \"" +
                  getResourceString(pLocale, "periodicMonthScheduleOn") + 
                  "\"", elem))); 
          }
           break;
           case 5 : 
           {
            if (!(elem.equalsIgnoreCase("the"))){
              throw(new IllegalArgumentException(genParseMessage("string \"" +
                  getResourceString(pLocale, "periodicMonthSchduleThe") + 
                  "\"", elem))); 
           }
          }
          break;
          case 6 :
            mDateOfRecurrance = Integer.parseInt(elem);
          break;
        }       
      }
    } catch (NumberFormatException e){
        // elem still holds the token that failed to parse, so it can be named in the message.
        throw(new IllegalArgumentException(genParseMessage("a parsable integer", elem))); 
    }
  }


  //-----------------------------------
  /**
   * Construct a new PeriodicMonthSchedule with the specified interval
   */
  public PeriodicMonthSchedule(int pPeriod, int pDateOfMonth) {
    // Values are stored as given, with no range check.
    mPeriod = pPeriod;
    mDateOfRecurrance = pDateOfMonth;
  }
}
