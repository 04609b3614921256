package atg.service.util;

import atg.beans.TaggedPropertyEditor;

//------------------------------------------------------------------------------
/**
 * This property editor is used to provide a drop-down list of the weeks in a 
 * month for the CurrentDate component. The week of month value is the n<sup>th</sup>
 * week of the month where the following conditions are met:
 * <ul>
 * <li>The value of the <code>DAY_OF_WEEK</code> for the current date is as specified by 
 *     {@link Calendar.getFirstDayOfWeek()}</li>
 * <li>Each week should follow immediately one after the other.</li>
 * <li>The last week of the month may be shorter than the other weeks in the month.</li>
 * <li>A month must contain at least one week.</li>
 * </ul>
 * <p>
 * For example, if the month of January 2009 starts on a Thursday then Monday, the 5th of January 2009,
 * is the first day of the week and January 5 is bucketed into the first week of the month.
 * </p>
 *
 */

public class CurrentDateWeekOfMonthPropertyEditor extends TaggedPropertyEditor {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/util/CurrentDateWeekOfMonthPropertyEditor.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------
  
  static final String[] tagStrings = {
    "1", "2", "3", "4", "5", "6"
  };

  //--------------------------------------------------------------------------

  static final int[] tagValues = {
    1, 2, 3, 4, 5, 6
  };

  //--------------------------------------------------------------------------

  public CurrentDateWeekOfMonthPropertyEditor() {
    // Six values are needed because a 31-day month can touch six calendar weeks. If it starts on
    // the week's last day, day 1 is alone in the first week and days 30 and 31 fall in the sixth.
    super(tagStrings, tagValues);
  }

}
