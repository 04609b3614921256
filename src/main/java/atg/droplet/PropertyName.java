package atg.droplet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A property name, interned: getPropertyName gives the same object for the same name, so
 * pages compare names by identity. Names not asked for within maxIdleMilliseconds are
 * dropped, checked at most every evictExpiredMilliseconds.
 */
public class PropertyName
{
  static long sMaxIdleMilliseconds = 60L * 60 * 1000;
  static long sEvictExpiredMilliseconds = 5L * 60 * 1000;
  static long sLastEvict = System.currentTimeMillis();
  static final Map<String, PropertyName> sNames = new HashMap<String, PropertyName>();

  final String mName;
  volatile long mLastUsed;

  PropertyName(String pName) {
    mName = pName;
  }

  /** Sets how long an unused name is kept */
  public static void setMaxIdleMilliseconds(long pMillis) {
    sMaxIdleMilliseconds = pMillis;
  }

  /** Returns how long an unused name is kept */
  public static long getMaxIdleMilliseconds() {
    return sMaxIdleMilliseconds;
  }

  /** Sets how often unused names are dropped */
  public static void setEvictExpiredMilliseconds(long pMillis) {
    sEvictExpiredMilliseconds = pMillis;
  }

  /** Returns how often unused names are dropped */
  public static long getEvictExpiredMilliseconds() {
    return sEvictExpiredMilliseconds;
  }

  /** Returns the interned property name of a string */
  public static PropertyName getPropertyName(String pName) {
    long now = System.currentTimeMillis();
    synchronized (sNames) {
      if (now - sLastEvict >= sEvictExpiredMilliseconds) {
        sLastEvict = now;
        for (Iterator<PropertyName> i = sNames.values().iterator(); i.hasNext(); ) {
          if (now - i.next().mLastUsed > sMaxIdleMilliseconds)
            i.remove();
        }
      }
      PropertyName p = sNames.get(pName);
      if (p == null) {
        p = new PropertyName(pName);
        sNames.put(pName, p);
      }
      p.mLastUsed = now;
      return p;
    }
  }

  /** Returns the name */
  public String getName() {
    return mName;
  }

  @Override
  public String toString() {
    return mName;
  }
}
