package atg.service.util;

import atg.beans.TaggedPropertyEditor;

/**
 * Gives the days of a month, 1 to 31, as a drop-down list for the CurrentDate component.
 */
public class CurrentDateDatePropertyEditor extends TaggedPropertyEditor {

  static final String[] tagStrings = new String[31];
  static final int[] tagValues = new int[31];
  static {
    for (int i = 0; i < 31; i++) {
      tagStrings[i] = String.valueOf(i + 1);
      tagValues[i] = i + 1;
    }
  }

  /** Creates the editor. */
  public CurrentDateDatePropertyEditor() {
    super(tagStrings, tagValues);
  }
}
