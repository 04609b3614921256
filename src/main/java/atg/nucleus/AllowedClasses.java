package atg.nucleus;

import java.util.Hashtable;

/**
 * A very simple class that is either gives access to all classes
 * are gives access to an enumerated collection of classes.
 * If pAllowedClasses is null then all classes are permitted access.
 * Otherwise the class must be in the array of allowed classes to
 * be permitted.
 */
public class AllowedClasses {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/AllowedClasses.java#3 $$Change: 1174377 $";

  Class[] mAllowedClasses;
  Hashtable mDeterminedAllowed;

  public AllowedClasses(Class[] pAllowedClasses) {
    setAllowedClasses(pAllowedClasses);
  }

  public void setAllowedClasses(Class[] pAllowedClasses) {
    mAllowedClasses = pAllowedClasses;
    // Replacing the list also discards cached answers, so decisions made against the old list are
    // never reused.
    mDeterminedAllowed = new Hashtable();
  }

  public boolean isAllowedClass(Class pClass) {
    // A null list allows every class, and nothing is cached. An empty array denies every class.
    if (mAllowedClasses == null)
      return true;
    Boolean ret = (Boolean) mDeterminedAllowed.get(pClass);
    if (ret == null) {
      ret = determineAllowed(pClass);
      mDeterminedAllowed.put(pClass, ret);
    }
    return ret.booleanValue();
  }

  boolean determineAllowed(Class pClass) {
    for (int i = 0; i < mAllowedClasses.length; i++) {
      Class cl = mAllowedClasses[i];
      // Matches by identity only. A subclass or an implementation of a listed interface is not
      // allowed.
      if (cl == pClass)
        return true;
    }
    return false;
  }
}
