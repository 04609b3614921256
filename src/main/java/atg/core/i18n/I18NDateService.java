package atg.core.i18n;

import java.text.ParseException;
import java.util.Date;

/**
 * An I18NDateService is responsible for formatting dates.
 **/

public interface I18NDateService {

  //-------------------------------------
  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/i18n/I18NDateService.java#3 $$Change: 1174377 $";


  //-------------------------------------
  // formatDate()
  //-------------------------------------

  /**
   * Formats the specified Date object according to the rules of
   * this date service.
   **/
  public String formatDate(Date pDate);


  //-------------------------------------
  // parseDate
  //-------------------------------------

  /**
   * Takes a string and returns a date object based on the rules
   * of this date service. Throws an exception if this is not possible.
   **/
  public Date parseDate(String pDateString) throws ParseException;


  //-------------------------------------
  // getToday()
  //-------------------------------------

  /**
   * Returns the current date in a formatted string
   **/
  public String getToday();


  //-------------------------------------
  // getDatePattern()
  //-------------------------------------  
  
  /**
   * Returns the date pattern of this date service -
   * how it will accept and format  dates.
   **/
  public String getDatePattern();
  
  
  //-------------------------------------
  // getMonths()
  //-------------------------------------

  /**
   * Returns an ordered array of the month names
   **/
  public String[] getMonths();

  //-------------------------------------
  // getShortMonths()
  //-------------------------------------

  /**
   * Returns an array of the abbreviated month names
   **/
  public String[] getShortMonths();


  //-------------------------------------
  // getWeekdays()
  //-------------------------------------

  /*
   * Returns an array of the weekday names. Sunday is the first day
   **/
  public String[] getWeekdays();

  //-------------------------------------
  // getShortWeekdays()
  //-------------------------------------

  /**
   * Returns an array of the abbreviated weekday names.
   **/
  public String[] getShortWeekdays();

} // interface I18NDateService
