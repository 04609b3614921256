package atg.xml;

/**
 * This class is used to merge two tags, either based on their
 * text, or on the text of one of their subtags. It is configurable in
 * the following respects:
 *
 * [1] Matching of whitespace, ( e.g. ignores surrounding whitespace )
 * [2] Matching on the text of subtags with a given name.
 * [3] Comparing only the first pair of named subtags, or matching if any
 * pair of named subtags matches.
 * [4] Additionally requiring the attributes to match.
 *
 * If both tags contain exactly one content element, the tags themselves
 * are compared.
 *
 * @see SubtagCombinerCustomizer
 * @see CombinerCustomizerImpl
 * @see CombinerCustomizer
 *
 */


public class TextCombinerCustomizer extends CombinerCustomizerImpl
 {
  /**
   * The class version string.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/xml/TextCombinerCustomizer.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * the name of the subtags whose text is compared
   */
  String mSubtagName;

  /**
   * whether to ignore surrounding whitespace
   */
  boolean mIgnoreOuterWhitespace;

  /**
   * if non-null, a match of any pair of subtags is enough; if null, only
   * the first pair is compared. Default is null
   */
  String mMatchMultiple = null;

  /**
   * used to additionally match the attributes of the compared tags
   */
  AttributesCombinerCustomizer mMatchAttributes = null;

  //-------------------------------------
  // CONSTRUCTORS
  //-------------------------------------

  /**
   * constructs a combiner without a subtag name.
   * @param pIgnoreOuterWhitespace says whether whitespace around the value part of a tag should be ignored
   */
  public TextCombinerCustomizer (boolean pIgnoreOuterWhitespace) {
    // No subtag name is set, so only the single-content-element comparison in matchTags can
    // succeed.
    mIgnoreOuterWhitespace = pIgnoreOuterWhitespace;
  }

  /**
   * constructs a combiner without a subtag name, with a combine mode
   * @param pIgnoreOuterWhitespace says whether whitespace around the value part of a tag should be ignored
   * @param pCombineMode the combine mode
   */
  public TextCombinerCustomizer (boolean pIgnoreOuterWhitespace, int pCombineMode) {
    super(pCombineMode);
    mIgnoreOuterWhitespace = pIgnoreOuterWhitespace;
  }

  /**
   * constructs and sets the subtag that will be used to match elements
   * @param pSubtagName the name of the subtags whose text is compared
   * @param pIgnoreOuterWhitespace says whether whitespace around the value part of a tag should be ignored
   * @param pMatchMultiple if non-null, any matching pair of subtags is enough
   * @param pMatchAttributes used to additionally match attributes, may be null
   * @param pCombineMode the combine mode
   */
  public TextCombinerCustomizer (String pSubtagName, boolean pIgnoreOuterWhitespace,
                                 String pMatchMultiple, AttributesCombinerCustomizer pMatchAttributes, int pCombineMode) {
    super(pCombineMode);
    mIgnoreOuterWhitespace = pIgnoreOuterWhitespace;
    mMatchMultiple = pMatchMultiple;
    mMatchAttributes = pMatchAttributes;
    mSubtagName = pSubtagName;
  }

  /**
   * constructs and sets the subtag that will be used to match elements
   * @param pSubtagName the name of the subtags whose text is compared
   * @param pIgnoreOuterWhitespace says whether whitespace around the value part of a tag should be ignored
   * @param pMatchMultiple if non-null, any matching pair of subtags is enough
   * @param pMatchAttributes used to additionally match attributes, may be null
   */
  public TextCombinerCustomizer (String pSubtagName, boolean pIgnoreOuterWhitespace,
                                 String pMatchMultiple, AttributesCombinerCustomizer pMatchAttributes) {
    mIgnoreOuterWhitespace = pIgnoreOuterWhitespace;
    mMatchMultiple = pMatchMultiple;
    mMatchAttributes = pMatchAttributes;
    mSubtagName = pSubtagName;
  }

  //-------------------------------------
  // CombinerCustomizer interface
  //-------------------------------------

   /**
   * specifies that isMatch should be used when comparing tags
   * @return true
   */
  public boolean shouldUseIsMatch () {
    return(true);
  }

  /**
   * retrieves the text of a tag
   * @return the single string content of the tag, or null
   */
  protected String getText (ParsedTag pTag) {

    if  (pTag == null){
      return(null);
    }

    // attempt to grab the data
    if (   (pTag.getContentElementCount() != 1) ||
           (!(pTag.getContentElement(0) instanceof String))   ){
      return(null);
    }

    else {
      // A tag counts as text only if it has exactly one content element and that element is a
      // String. Anything else gives null, which never matches.
      return((String)pTag.getContentElement(0));
    }
  }

  /**
   * determine if two parsed tags are the same
   * @param pTag1 the first tag
   * @param pTag2 the second tag
   * @return whether the tags match
   */
  public boolean isMatch (ParsedTag pTag1, ParsedTag pTag2) {
    return (matchTags(pTag1, pTag2));
  }

  /**
   * matches two parsed tags
   * @param pTag1 the first tag to match
   * @param pTag2 the second tag to match
   * @return whether the tags match
   */
  boolean matchTags (ParsedTag pTag1, ParsedTag pTag2) {
    // conditions for 'exact' match
    if (   (pTag1 != null) &&
           (pTag1.getContentElementCount() == 1) &&
           (pTag2 != null) &&
           (pTag2.getContentElementCount() == 1)
      )
      {
      // When both tags hold exactly one content element, the tags themselves are compared and
      // subtags are never consulted, even if that element is a subtag.
      return(isTagMatches(pTag1, pTag2));
    }

    // iterate over first tags elements
    for (int i = 0; i<pTag1.getContentElementCount(); i++) {
      // pTag1 must be non-null here, and pTag2 must be non-null once a named subtag is found. Only
      // the test above checks for null.
      Object tag1Content = pTag1.getContentElement(i);
      // check for Parsed tag
      if (tag1Content instanceof ParsedTag){
        ParsedTag tag1Subtag = (ParsedTag)tag1Content;
        // check for name match, then get second tag to match with
        if (mSubtagName != null && mSubtagName.equals(tag1Subtag.getName ())) {
          for (int j = 0; j < pTag2.getContentElementCount(); j++) {
            Object tag2Content = pTag2.getContentElement(j);
            // check for Parsed tag
            if (tag2Content instanceof ParsedTag){
              ParsedTag tag2Subtag = (ParsedTag)tag2Content;
              // check for name match
              if (mSubtagName != null && mSubtagName.equals(tag2Subtag.getName ())) {
                // determine if a match exists on the basis of this sub tag
                if (mMatchMultiple == null) {
                  // Without mMatchMultiple, the first pair of named subtags decides the result,
                  // whether it matches or not.
                  return(isTagMatches(tag1Subtag, tag2Subtag));
                }
                // otherwise any matching pair is enough
                if (isTagMatches(tag1Subtag, tag2Subtag)) {
                  // With mMatchMultiple set, every pair is tried. For example, 2 and 3 named
                  // subtags give up to 6 comparisons, stopping at the first match.
                  return(true);
                }
              }
            }
          }
        }
      }
    }
    // If no pair of named subtags is found or none matches, the tags do not match.
    return(false);
  }


  /**
   * looks at two tags and determines whether they 'match':
   * their text must match and, if attributes matching is configured,
   * their attributes must match too.
   *
   * Subclasses could create more semantics for this
   * @return whether the two tags match
   */
  protected boolean isTagMatches (ParsedTag pTag1, ParsedTag pTag2) {
    String val1 = getText (pTag1);
    String val2 = getText (pTag2);

    // compare the text, optionally ignoring outer whitespace
    boolean textMatch = isTextMatches (val1, val2);

    // if we are not matching attributes, just say that of the text
    // matches
    if (mMatchAttributes == null) {
      // Without an attribute customizer, text equality alone decides.
      return(textMatch);
    }

    // otherwise, only return true if both match
    else {
      if (   (textMatch)  && (mMatchAttributes != null)   ){
        // Attributes are compared on the same tags whose text matched, which are the subtags when
        // matching by subtag.
        return(mMatchAttributes.isMatch (pTag1, pTag2));
      }
      else {
        return(false);
      }
    }
  }

  /**
   * looks at two strings and determines whether they 'match':
   * both must be non-null and equal, or equal after trimming if
   * outer whitespace is ignored.
   *
   * Subclasses could create more semantics for this
   * @return whether the first string matches the second
   */
  protected boolean isTextMatches (String pValue1, String pValue2) {
    if   (   (pValue1 != null) &&
    (pValue2 != null)   ){
      // Two null values do not match, and neither does a null against a non-null.
      if (pValue1.equals (pValue2)) {
        return(true);
      }
      else if (mIgnoreOuterWhitespace) {
        // Trimming is tried only after the exact comparison fails. For example, " a" matches "a"
        // only when outer whitespace is ignored.
        return(pValue1.trim().equals (pValue2.trim()));
      }
      else {
        return(false);
      }
    }
    else {
      return(false);
    }
  }
}
