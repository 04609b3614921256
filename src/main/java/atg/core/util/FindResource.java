package atg.core.util;

import java.net.URL;

/**
 * Finds a class or resource in the current Classpath. This only works if there
 * is a single copy of the resource in the Classpath; this utility reports the
 * <i>first</i> one it finds.
 *
 */

public class FindResource {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/util/FindResource.java#3 $$Change: 1174377 $";


  //---------------------------------------------------------------------------

  /**
   * Returns the full URL to a requested class file.
   *
   * @param pClassName The name of the class file: either a "."-separated
   * class name without ".class", which is converted to a path ending in
   * ".class", or a resource path that is used as given.
   * @return a <code>URL</code> to an instance of the specified class, or
   * <code>null</code> if no location is found.
   */
  public static URL getClassLocation(String pClassName)
  {
    // A null name fails with NullPointerException at the checks below.
    String strFile = pClassName;
    // Examples: "java.util.Map" becomes "java/util/Map.class", while "a/b/C.class" and "Map.class"
    // are used as given. A name containing "/" is never converted.
    if ((!pClassName.endsWith(".class")) && (-1 == pClassName.indexOf("/"))) {
      // a name without ".class" and without "/" is taken as a dotted
      // class name and converted to a class file path.
      strFile = pClassName.replace('.', '/') + ".class";
    }
    // String is loaded by the bootstrap loader, so this is null and the system class loader is the
    // one used.
    ClassLoader cl = pClassName.getClass().getClassLoader();
    if (cl == null) {
      cl = ClassLoader.getSystemClassLoader();
    }
    // Returns the first match in the loader's search order; later copies are not reported.
    URL urlFound = cl.getResource(strFile);
    return urlFound;
  }

  //---------------------------------------------------------------------------

  /**
   * Returns the full URL to a requested "resource", which is basically anything
   * in the classpath. Full package and path names may be specified, and each
   * directory level of the path <b>must</b> be separated by "/" regardless of
   * the operating system currently in use.
   *
   * @param pResourceName The name of the resource
   * @return a <code>URL</code> to the requested resource, or
   * <code>null</code> if no location is found.
   */
  public static URL getResourceLocation(String pResourceName)
  {
    ClassLoader cl = pResourceName.getClass().getClassLoader();
    if (cl == null) {
      cl = ClassLoader.getSystemClassLoader();
    }
    // The name is used exactly as given, with no conversion from a class name.
    URL urlFound = cl.getResource(pResourceName);
    return urlFound;
  }

  //---------------------------------------------------------------------------

  /**
   * Reports the location of a class in the current <code>Classpath</code>
   * to <code>System.out</code>.
   *
   * @param pClassName The name of the class file, as accepted by
   * {@link #getClassLocation(String)}.
   */
  public static void reportClassLocation(String pClassName)
  {
    URL urlFound = getClassLocation(pClassName);
    // Prints "null" when nothing is found.
    System.out.println("Location for " + pClassName + ": " + urlFound);
  }

  //---------------------------------------------------------------------------

  /**
   * Reports the location of a resource in the current <code>Classpath</code>
   * to <code>System.out</code>.
   *
   * @param pResourceName The name of the resource. Full package and path names may
   * be specified, separated by "/".
   */
  public static void reportResourceLocation(String pResourceName)
  {
    URL urlFound = getResourceLocation(pResourceName);
    System.out.println("Location for " + pResourceName + ": " + urlFound);
  }

  //---------------------------------------------------------------------------

  /**
   * Test method.
   */
  public static void main(String[] pArgs)
  {
    System.out.println();

    // Each argument is treated as a class name; plain resources go through reportResourceLocation.
    for (int i = 0; i < pArgs.length; i++) {
      reportClassLocation(pArgs[i]);
      System.out.println();
    }
  }

  //---------------------------------------------------------------------------

}
