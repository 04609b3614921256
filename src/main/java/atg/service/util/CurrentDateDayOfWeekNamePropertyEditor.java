package atg.service.util;

import atg.beans.TaggedPropertyEditor;

//------------------------------------------------------------------------------
/**
 * This property editor is used to provide a drop-down list of the names of the
 * days in a week.
 */

public class CurrentDateDayOfWeekNamePropertyEditor
extends TaggedPropertyEditor {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/util/CurrentDateDayOfWeekNamePropertyEditor.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------

  static final String[] tagStrings = {
    CurrentDate.WEEKDAY_NAMES[1], CurrentDate.WEEKDAY_NAMES[2],
    CurrentDate.WEEKDAY_NAMES[3], CurrentDate.WEEKDAY_NAMES[4],
    CurrentDate.WEEKDAY_NAMES[5], CurrentDate.WEEKDAY_NAMES[6],
    CurrentDate.WEEKDAY_NAMES[7]
   };

  //--------------------------------------------------------------------------

  public CurrentDateDayOfWeekNamePropertyEditor() {
    // Indexes 1 through 7 are taken and slot 0 is left out. This matches Calendar.DAY_OF_WEEK,
    // which runs from SUNDAY = 1 to SATURDAY = 7.
    super(tagStrings);
  }

}
