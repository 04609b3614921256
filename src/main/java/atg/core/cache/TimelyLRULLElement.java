package atg.core.cache;

import java.util.Date;

/**
 *  This is the class that is used to hold the information in the
 *  LRUCache
 *  <P>
 */
public class TimelyLRULLElement extends LRULLElement {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/cache/TimelyLRULLElement.java#3 $$Change: 1174377 $";
    
  protected Date mCreationDate = null;
  
  /**
   * This is set by the field initializer before the constructor body runs, so mCreationDate is
   * built from the same instant.
   */
  protected long mLongDate = System.currentTimeMillis();
  //---------------------------------------------------------------------------

  /** create a new TimelyLRULLElement for the key and value put in */
  public TimelyLRULLElement(Object iKey, Object iValue) {
    super(iKey, iValue);
    // setLongDate later moves only mLongDate, so after a renewal getDate() still reports the first
    // timestamp while getLongDate() does not.
    mCreationDate = new Date(mLongDate);
  }

  //---------------------------------------------------------------------------

  /** Get the date that the object was created on. */
  public Date getDate() {
    return mCreationDate;
  }

  //---------------------------------------------------------------------------

  /** Get the long date the element was created on */
  public long getLongDate() {
    return mLongDate;
  } // getLongDate()

  //---------------------------------------------------------------------------

  /** Set the long date the element was created on */
  public synchronized void setLongDate(long pLongDate) {
    mLongDate = pLongDate;
  } // setLongDate()

  //---------------------------------------------------------------------------
} // Class TimelyLRULLElement
