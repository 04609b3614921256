package atg.applauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Small helpers of the module launcher.
 */
public class AppUtils {

  /**
   * Splits a string at any of the delimiter characters, trimming each part.
   * @param pValue the string
   * @param pDelimiters the delimiter characters
   * @return the parts; a part of white space only gives ""
   */
  public static List<String> parseStringList(String pValue, String pDelimiters) {
    List<String> list = new ArrayList<>();
    if (pValue == null) return list;
    StringTokenizer st = new StringTokenizer(pValue, pDelimiters);
    while (st.hasMoreTokens()) list.add(st.nextToken().trim());
    return list;
  }
}
