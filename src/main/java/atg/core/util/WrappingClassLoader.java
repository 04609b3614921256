/*
 * A ClassLoader that forwards class loading, resource lookup and assertion settings to one
 * delegate loader. When no delegate is given, or null is passed, it uses the loader of its own
 * runtime class. equals, hashCode and toString are also taken from the delegate.
 */
package atg.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

public class WrappingClassLoader extends ClassLoader {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/WrappingClassLoader.java#3 $$Change: 1174377 $";

  protected ClassLoader mLoader;

  public WrappingClassLoader() {
    // Passing null selects the fallback in the next constructor.
    this(null);
  }

  public WrappingClassLoader(ClassLoader pDelegate) {
    mLoader = pDelegate;
    // getClass() is the runtime class, so for a subclass this is the subclass's loader. The
    // implicit super() still sets the system loader as parent, but the overrides here use mLoader.
    if (mLoader == null) mLoader = getClass().getClassLoader();
  }

  public InputStream getResourceAsStream(String pName) {
    return mLoader.getResourceAsStream(pName);
  }

  public void clearAssertionStatus() {
    mLoader.clearAssertionStatus();
  }

  public URL getResource(String pName) {
    return mLoader.getResource(pName);
  }

  public Enumeration<URL> getResources(String pName) throws IOException {
    return mLoader.getResources(pName);
  }

  /**
   * Only the public one-argument loadClass is forwarded. The protected two-argument form inherited
   * from ClassLoader still goes through this loader's parent chain.
   */
  public Class<?> loadClass(String pName) throws ClassNotFoundException {
    return mLoader.loadClass(pName);
  }

  public void setClassAssertionStatus(String pClassName, boolean pEnabled) {
    mLoader.setClassAssertionStatus(pClassName, pEnabled);
  }

  public void setDefaultAssertionStatus(boolean pEnabled) {
    mLoader.setDefaultAssertionStatus(pEnabled);
  }

  public void setPackageAssertionStatus(String packageName, boolean pEnabled) {
    mLoader.setPackageAssertionStatus(packageName, pEnabled);
  }

  public boolean equals(Object pObj) {
    return mLoader.equals(pObj);
  }

  public int hashCode() {
    return mLoader.hashCode();
  }

  public String toString() {
    return mLoader.toString();
  }

  public ClassLoader getLoader() {
    return mLoader;
  }
}
