package atg.xml;

/**
 * Matches two tags by the values of some of their attributes (all of them if no names are
 * given).
 */
public class AttributesCombinerCustomizer extends CombinerCustomizerImpl
{
  final String[] mAttributeNames;

  /**
   * @param pAttributeNames the attributes compared; null for all
   */
  public AttributesCombinerCustomizer(String[] pAttributeNames) {
    mAttributeNames = pAttributeNames;
  }

  public boolean shouldUseIsMatch() {
    return true;
  }

  /**
   * Returns true if the named attributes (or all attributes) of the two tags are equal.
   */
  public boolean isMatch(ParsedTag pTag1, ParsedTag pTag2) {
    if (pTag1 == null || pTag2 == null) return false;
    if (mAttributeNames == null) return pTag1.getAttributes().equals(pTag2.getAttributes());
    for (String n : mAttributeNames) {
      String a = pTag1.getAttribute(n), b = pTag2.getAttribute(n);
      if (a == null ? b != null : !a.equals(b)) return false;
    }
    return true;
  }
}
