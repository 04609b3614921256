/*
 * Supplies a tagged property editor whose drop-down choices are the twelve month names taken from
 * CurrentDate.MONTH_NAMES entries 1 through 12, so a month-name property can be picked from a
 * fixed list.
 */
package atg.service.util;

import atg.beans.TaggedPropertyEditor;

//------------------------------------------------------------------------------
/**
 * This property editor is used to provide a drop-down list of the names of the
 * months in a year.
 */

public class CurrentDateMonthNamePropertyEditor
extends TaggedPropertyEditor {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/util/CurrentDateMonthNamePropertyEditor.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------

  static final String[] tagStrings = {
    CurrentDate.MONTH_NAMES[1], CurrentDate.MONTH_NAMES[2],
    CurrentDate.MONTH_NAMES[3], CurrentDate.MONTH_NAMES[4],
    CurrentDate.MONTH_NAMES[5], CurrentDate.MONTH_NAMES[6],
    CurrentDate.MONTH_NAMES[7], CurrentDate.MONTH_NAMES[8],
    CurrentDate.MONTH_NAMES[9], CurrentDate.MONTH_NAMES[10],
    CurrentDate.MONTH_NAMES[11], CurrentDate.MONTH_NAMES[12]
   };

  //--------------------------------------------------------------------------

  public CurrentDateMonthNamePropertyEditor() {
    // Only the name strings are handed to the superclass, unlike the numeric editors that also
    // pass an int value array; entry 0 of MONTH_NAMES is never offered.
    super(tagStrings);
  }

}
