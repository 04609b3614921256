package atg.servlet.pagecompile;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * A class loader for classes that are generated at run time (compiled pages) and loaded from
 * the folders or jars it is given; a new one is made when they change.
 */
public class DynamicReusableClassLoader extends URLClassLoader
{
  /**
   * Creates a class loader over the given locations.
   * @param pURLs the folders and jars to load from
   * @param pParent the parent class loader
   */
  public DynamicReusableClassLoader(URL[] pURLs, ClassLoader pParent) {
    super(pURLs, pParent);
  }
}
