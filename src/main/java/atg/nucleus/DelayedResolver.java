/*
 * Resolves a component by path from the global Nucleus on first use and caches it, using
 * double-checked locking on a volatile field.
 */
package atg.nucleus;

/**
 * Lazily resolves a component by path from the global Nucleus and caches
 * the result.
 */
public class DelayedResolver<T> {
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/DelayedResolver.java#2 $$Change: 1174377 $";
  
  private volatile T mComponent;
  private final String mPath;
  
  public T getComponent() {
    T result = mComponent;
    // With no global Nucleus, null is returned and nothing is cached. A null resolution is not
    // cached either, so later calls retry.
    if (result == null) {
      Nucleus nuc = Nucleus.getGlobalNucleus();
      if (nuc != null) {
        synchronized (this) {
          result = mComponent;
          if (result == null) {
            result = mComponent = (T) nuc.resolveName(getPath());
          }
        }
      }
    }
    return result;
  }
  
  public void setComponent(T pComponent) {
    mComponent = pComponent;
  }
  
  public String getPath() {
    return mPath;
  }
  
  public DelayedResolver(String pPath) {
    mPath = pPath;
  }
  
}
