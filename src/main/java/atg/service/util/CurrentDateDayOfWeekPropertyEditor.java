package atg.service.util;

import atg.beans.TaggedPropertyEditor;

//------------------------------------------------------------------------------
/**
 * This property editor is used to provide a drop-down list of the days in a
 * week for the CurrentDate component.
 */

public class CurrentDateDayOfWeekPropertyEditor extends TaggedPropertyEditor {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/util/CurrentDateDayOfWeekPropertyEditor.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------

  static final String[] tagStrings = {
    "1", "2", "3", "4", "5", "6", "7"
  };

  //--------------------------------------------------------------------------

  static final int[] tagValues = {
    1, 2, 3, 4, 5, 6, 7
  };

  //--------------------------------------------------------------------------

  public CurrentDateDayOfWeekPropertyEditor() {
    // Labels and values match one to one and follow Calendar.DAY_OF_WEEK, where SUNDAY is 1 and
    // SATURDAY is 7.
    super(tagStrings, tagValues);
  }

}
