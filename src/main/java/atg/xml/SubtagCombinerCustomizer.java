package atg.xml;

/**
 * This is a combiner customizer that merges parsed tags only if
 * the text values of a given subtag match.
 *
 * @see SubtagCombinerCustomizer
 * @see CombinerCustomizerImpl
 * @see CombinerCustomizer
 *
 */


public class SubtagCombinerCustomizer extends CombinerCustomizerImpl
 {
  /**
   * The class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/xml/SubtagCombinerCustomizer.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * the name of the subtag whose value is compared
   */
  String mSubtagName;

  //-------------------------------------
  // CONSTRUCTOR
  //-------------------------------------

  /**
   * constructs and sets the subtag that will be used to match elements
   */
  public SubtagCombinerCustomizer (String pSubtagName) {
    // The subtag name must be non-null, because getSubtag calls equals on it.
    mSubtagName = pSubtagName;
  }

  /**
   * constructs with a combine mode setting,
   * @param pSubtagName the subtag to match
   * @param pCombineMode the combine mode
   */
  public SubtagCombinerCustomizer (String pSubtagName, int pCombineMode) {
    super(pCombineMode);
    mSubtagName = pSubtagName;
  }

  //-------------------------------------
  // Accessors
  //-------------------------------------

  /**
   * returns the name of the subtag to match: The inspected tags must
   * have a sub element tag of this name whose text value matches.
   * If there is no subtag with this name, then the match fails.
   * @return the name of the subtag that is checked for equality
   */
  public String getSubtagName () {
    return(mSubtagName);
  }

  //-------------------------------------
  // CombinerCustomizer interface
  //-------------------------------------

  /**
   * retrieves the text of the first subtag with the matched name, or null
   * if that subtag does not contain exactly one string
   */
  String getSubtag (ParsedTag pTag) {
    // Only the first subtag with the matching name counts. Later subtags with the same name are
    // never examined.
    for (int j = 0; j < pTag.getContentElementCount(); j++){
      Object element = pTag.getContentElement(j);
      if (element instanceof ParsedTag){
        ParsedTag subtag = (ParsedTag)element;
        if   (mSubtagName.equals (subtag.getName ())) {
          // An empty subtag, a subtag with several content elements, or one holding a nested tag
          // gives null.
          if  (   (subtag.getContentElementCount() != 1) ||
                  (!(subtag.getContentElement(0) instanceof String))   ){
            return(null);
          }
          else {
            return((String)subtag.getContentElement(0));
          }
        }
      }
    }
    return(null);
  }

  /**
   * specifies that isMatch should be used to compare tags
   * @return true
   */
  public boolean shouldUseIsMatch () {
    return(true);
  }

  /**
   * determine if two parsed tags are the same
   * @param pTag1 the first tag
   * @param pTag2 the second tag
   * @return a boolean determing the match or not
   */
  public boolean isMatch (ParsedTag pTag1, ParsedTag pTag2) {
    String val1 = getSubtag(pTag1);
    String val2 = getSubtag(pTag2);
    if (   (val1 != null) &&
            (val2 != null)   ){
      // Surrounding whitespace is always ignored, e.g. " a " matches "a". If either tag lacks a
      // usable subtag the result is false, even when both lack it.
      return(val1.trim().equals(val2.trim()));
    }
    return(false);
  }
}
