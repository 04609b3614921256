package atg.core.util;

import java.util.Stack;

public class FixedStack extends Stack {

  //-----------------------------------
  // STATIC VARIABLES
  //-----------------------------------

  static final long serialVersionUID = -4455332527996934426L;
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/FixedStack.java#3 $$Change: 1174377 $";

  

  //-------------------------------------
  /**
   * The maximum size of the stack
   */
  protected int mMaxSize = -1;

  //-------------------------------------

  /**
   * Set the maximum size of the stack
   */
  public void setMaxSize(int pSize) {
	  // Lowering the maximum doesn't trim the stack. Each later push pops one element, so the size
	  // stays where it was.
	  this.mMaxSize = pSize;
  }

  
  //-------------------------------------

  /**
   * Get the maximum size of the stack
   */
  public int getMaxSize() {
    return mMaxSize;
  }

  //-------------------------------------

  /**
   * @param pMaxSize the maximum size of the stack
   */
  public FixedStack(int pMaxSize) {
    setMaxSize(pMaxSize);
  }
  //-------------------------------------

  /**
   * If we're at the maximum size, then this causes the
   * stack to "pop" off its top element to make room.
   */
  public Object push(Object pItem) {
    // Zero or a negative maximum, including the default of -1, means no limit.
    if (getMaxSize() > 0 && size() >= getMaxSize()) {
      // Pop removes the most recent item, so the new one replaces the top. With a maximum of 2,
      // pushing a, b, c leaves [a, c].
      pop();
    }
    return super.push(pItem);
  }
  //-------------------------------------
}
