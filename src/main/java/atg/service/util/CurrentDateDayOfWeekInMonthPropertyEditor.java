package atg.service.util;

import atg.beans.TaggedPropertyEditor;

//------------------------------------------------------------------------------
/**
 * This property editor is used to provide a drop-down list of the days of the
 * week in a month for the CurrentDate component. The day of week in month 
 * value is the n<sup>th</sup> occurrence of a particular 
 * <code>DAY_OF_WEEK</code> in a month. For example, <code>2<code> would indicate 
 * the date is the second occurrence of the <code>DAY_OF_WEEK</code> of the current date.
 *
 */

public class CurrentDateDayOfWeekInMonthPropertyEditor extends TaggedPropertyEditor {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/util/CurrentDateDayOfWeekInMonthPropertyEditor.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------

  static final String[] tagStrings = {
    "1", "2", "3", "4", "5"
  };

  //--------------------------------------------------------------------------

  static final int[] tagValues = {
    1, 2, 3, 4, 5
  };

  //--------------------------------------------------------------------------

  public CurrentDateDayOfWeekInMonthPropertyEditor() {
    // Labels and values match one to one. The limit of 5 holds because a weekday can occur at most
    // five times in a month, for example on days 1, 8, 15, 22 and 29.
    super(tagStrings, tagValues);
  }

}
