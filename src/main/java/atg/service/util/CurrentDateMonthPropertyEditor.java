package atg.service.util;

import atg.beans.TaggedPropertyEditor;

/**
 * Gives the months of a year, 1 to 12, as a drop-down list for the CurrentDate component.
 */
public class CurrentDateMonthPropertyEditor extends TaggedPropertyEditor {

  static final String[] tagStrings = {
    "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"
  };

  static final int[] tagValues = {
    1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12
  };

  /** Creates the editor. */
  public CurrentDateMonthPropertyEditor() {
    super(tagStrings, tagValues);
  }
}
