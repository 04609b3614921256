package atg.core.i18n;

import java.io.Serializable;
import java.text.Collator;

/**
 * A place: its code (such as an ISO country code) and its display name. Places sort by display
 * name.
 */
public class Place implements Comparable<Place>, Serializable
{
  static final long serialVersionUID = 1L;

  final String mCode;
  final String mDisplayName;

  /**
   * @param pCode the code
   * @param pDisplayName the display name
   */
  public Place(String pCode, String pDisplayName) {
    mCode = pCode;
    mDisplayName = pDisplayName;
  }

  /** @return the code */
  public String getCode() {
    return mCode;
  }

  /** @return the display name */
  public String getDisplayName() {
    return mDisplayName;
  }

  public int compareTo(Place pOther) {
    return Collator.getInstance().compare(String.valueOf(mDisplayName),
                                          String.valueOf(pOther.mDisplayName));
  }

  public String toString() {
    return mCode + "=" + mDisplayName;
  }
}
