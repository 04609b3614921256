package atg.service.util;

import atg.beans.TaggedPropertyEditor;

//------------------------------------------------------------------------------
/**
 * This property editor is used to provide a drop-down list of the names of the
 * months in a year, using the short month names.
 */

public class CurrentDateShortMonthNamePropertyEditor
extends TaggedPropertyEditor {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/util/CurrentDateShortMonthNamePropertyEditor.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------

  static final String[] tagStrings = {
    CurrentDate.SHORT_MONTH_NAMES[1], CurrentDate.SHORT_MONTH_NAMES[2],
    CurrentDate.SHORT_MONTH_NAMES[3], CurrentDate.SHORT_MONTH_NAMES[4],
    CurrentDate.SHORT_MONTH_NAMES[5], CurrentDate.SHORT_MONTH_NAMES[6],
    CurrentDate.SHORT_MONTH_NAMES[7], CurrentDate.SHORT_MONTH_NAMES[8],
    CurrentDate.SHORT_MONTH_NAMES[9], CurrentDate.SHORT_MONTH_NAMES[10],
    CurrentDate.SHORT_MONTH_NAMES[11], CurrentDate.SHORT_MONTH_NAMES[12]
   };

  //--------------------------------------------------------------------------

  public CurrentDateShortMonthNamePropertyEditor() {
    // Twelve short names from indexes 1 through 12. Slot 0 of CurrentDate.SHORT_MONTH_NAMES is
    // never offered.
    super(tagStrings);
  }

}
