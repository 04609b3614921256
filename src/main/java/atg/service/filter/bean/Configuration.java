package atg.service.filter.bean;

import atg.nucleus.GenericService;

/**
 * Configuration class for the bean filtering.
 */
public class Configuration extends GenericService {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/Configuration.java#4 $$Change: 1179550 $";
  /**
   * Derived from the CLASS_VERSION string's hash, so it changes whenever that string does.
   */
  public static final long serialVersionUID = CLASS_VERSION.hashCode();

  /** 
   * Returns the current default maximum nesting depth setting for evaluation.
   * <P>
   * If no call to {@link #setDefaultMaxNestingDepth(int)} has been made, the value is <code>-1</code>.
   * @return Default maximum nesting evaluation depth, or -1 if not set
   * @see #setDefaultMaxNestingDepth(int)
   */
  public int getDefaultMaxNestingDepth() {
    return mDefaultMaxNestingDepth;
  }

  /** 
   * Sets the current default maximum nesting depth setting for evaluation.  See {@link #getDefaultMaxNestingDepth()}.
   * @param pDefaultMaxNestingDepth Value to set as the current default maximum nesting depth
   * @see #getDefaultMaxNestingDepth()
   */
  public void setDefaultMaxNestingDepth(int pDefaultMaxNestingDepth) {
    mDefaultMaxNestingDepth = pDefaultMaxNestingDepth;
  }
  
  /**
   * -1 is the "not set" sentinel that getDefaultMaxNestingDepth reports until a setter call
   * replaces it.
   */
  private int mDefaultMaxNestingDepth = -1;
}
