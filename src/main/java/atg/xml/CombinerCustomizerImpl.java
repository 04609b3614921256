package atg.xml;

/**
 * Fixed-value customizer. Matching is never used, and the combine mode is only reported when the
 * int constructor was used.
 */
public class CombinerCustomizerImpl implements CombinerCustomizer
{
  //-------------------------------------
  /** 
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/xml/CombinerCustomizerImpl.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables
  
  /** The tag order.  Useful when isAtomic returns false */
  String [] mChildTagOrder;
  /** For the getCombineMode method, and shouldUseGetCombineMode */
  // boolean variables
  // shouldUseGetCombineMode is true if the getCombineMode property was set.  It's only
  // set in the constructor that takes a mode.
  boolean mShouldUseGetCombineMode;
  // atomic is to be set via the setAtomic method, and defaults to false.
  boolean mAtomic;
  int mCombineMode;


  //-------------------------------------

  /**
   * Combiner Customizer Implementation constructor
   */
  public CombinerCustomizerImpl ()
  {
    // With this constructor the flag stays false, so mCombineMode keeps its default of 0 and
    // callers that check shouldUseGetCombineMode ignore it.
    mShouldUseGetCombineMode = false;
  }

  //-------------------------------------

  /**
   * Creates a customizer that reports the given combine mode.
   *

   * @param pCombineMode is the return value for the 
   * getCombineMode method when somebody calls it below.
   * @beaninfo advanced: true
   * description: The combinemode to use.
   */
  public CombinerCustomizerImpl (int pCombineMode)
  {
    // Setting the flag is what makes pCombineMode take effect. The same mode is reported for every
    // pair of tags.
    mShouldUseGetCombineMode = true;
    mCombineMode = pCombineMode;
  }


  //-------------------------------------
  // from CombinerCustomizer

  public boolean shouldUseGetCombineMode()
  {
    return mShouldUseGetCombineMode;
  }

  //-------------------------------------

  /**
   * Returns mCombineMode
   */
  public int getCombineMode(ParsedTag pTag1, ParsedTag pTag2)
  {
    // Both tags are ignored.
    return mCombineMode;
  }

  //-------------------------------------

  public boolean shouldUseIsMatch()
  {
    // Always false, so callers checking this flag are not meant to consult isMatch.
    return false;
  }

  //-------------------------------------
    
  public boolean isMatch(ParsedTag pTag1, ParsedTag pTag2)
  {
    return false;
  }

  //-------------------------------------

  /**
   * Returns mChildTagOrder
   */
  public String[] getChildTagOrder()
  {
    // Returns the stored array itself, or null if it was never set.
    return mChildTagOrder;
  }
  
  /**
   * Child tag order for the combiner.  May be null.  Useful when isAtomic returns 
   * false.
   *

   * @param pChildTagOrder the order to combine the children
   * @beaninfo advanced: true
   * description: The order to combine the children.
   */
  public void setChildTagOrder(String [] pChildTagOrder)
  {
    // Keeps the caller's array by reference, so later changes to it show through getChildTagOrder.
    mChildTagOrder = pChildTagOrder;
  }

  //-------------------------------------

  /**
   * Returns mAtomic
   */
  public boolean isAtomic()
  {
    return mAtomic;
  }
  
  /** 
   * Whether or not to treat the complex tags atomically.
   *

   * @param pAtomic the atomic to set
   * @beaninfo advanced: true
   * description: Treat tags atomically, but only if the contents represent the whole object.
   */
  public void setAtomic(boolean pAtomic)
  {
    // Until this is called, mAtomic is false.
    mAtomic = pAtomic;
  }

}
