/*
 * Wraps one nullable String value in a serializable object whose equals and hashCode follow that
 * value, so equal values make equal keys. The value is set through the constructor or setValue and
 * read through getValue, which every other method uses. copyPropertiesTo sets a target instance to
 * the same value.
 */
package atg.servlet.pagecompile.taglib;

import java.io.Serializable;

class ShortnameElem
implements Serializable {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/ShortnameElem.java#3 $$Change: 1174377 $";


  //-------------------------------------
  /**
   * Value property
   */
  String mValue;

  public String getValue()
  {
    return mValue;
  }

  public void setValue(String pValue)
  {
    // The test compares references, not contents, so the stored value is pValue after the call in
    // every case.
    if (mValue != pValue) {
      mValue = pValue;
    }
  }

  //-------------------------------------
  /**
   * No-arg constructor
   */
  public ShortnameElem()
  {
  }

  /**
   * Initialize with value properties
   */
  public ShortnameElem(String pValue)
  {
    mValue = pValue;
  }

  //-------------------------------------
  public void copyPropertiesTo(ShortnameElem target)
  {
    // A null value is copied as null; a null target throws NullPointerException.
    target.setValue(getValue());
  }

  //-------------------------------------
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append( "(" );
    // For value "s" this appends "value: s  ", so the result ends with "(value: s  )".
    buf.append( "value" + ": "  + getValue() + "  " );
    buf.append(")");
    return buf.toString();
  }

  //-------------------------------------
  public boolean equals(Object pObj) {
    if(!(pObj instanceof ShortnameElem)) {
      return false;
    }
    ShortnameElem obj = (ShortnameElem) pObj;
    // Null-safe: two nulls are equal, and String.equals runs only when both values are non-null.
    if (!(getValue() == obj.getValue() ||
          (getValue() != null && obj.getValue() != null &&
           getValue().equals( obj.getValue())))) {
      return false;
    }
    return true;
  }

  //-------------------------------------
  public int hashCode() {
    int ret = 0;
    ret *= 29;
    if (getValue() != null) {
      // For value "b" the hash is 98; a null value keeps it at 0.
      ret += getValue().hashCode();
    }
    return ret;
  }

  //-------------------------------------

}
