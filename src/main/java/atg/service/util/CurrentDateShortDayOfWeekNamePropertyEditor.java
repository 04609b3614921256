package atg.service.util;

import atg.beans.TaggedPropertyEditor;

//------------------------------------------------------------------------------
/**
 * This property editor is used to provide a drop-down list of the names of the
 * days in a week, using the short format for each.
 *
 */

public class CurrentDateShortDayOfWeekNamePropertyEditor
extends TaggedPropertyEditor {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/util/CurrentDateShortDayOfWeekNamePropertyEditor.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------

  static final String[] tagStrings = {
    CurrentDate.SHORT_WEEKDAY_NAMES[1], CurrentDate.SHORT_WEEKDAY_NAMES[2],
    CurrentDate.SHORT_WEEKDAY_NAMES[3], CurrentDate.SHORT_WEEKDAY_NAMES[4],
    CurrentDate.SHORT_WEEKDAY_NAMES[5], CurrentDate.SHORT_WEEKDAY_NAMES[6],
    CurrentDate.SHORT_WEEKDAY_NAMES[7]
   };

  //--------------------------------------------------------------------------

  public CurrentDateShortDayOfWeekNamePropertyEditor() {
    // Indexes 1 through 7 are used and slot 0 of SHORT_WEEKDAY_NAMES is left out, matching
    // Calendar.DAY_OF_WEEK values 1 to 7.
    super(tagStrings);
  }

}
