package atg.nucleus;

//
// This class allows an outside object to set a class loader
// that other code can later retrieve.
//

public class ClassLoaderConfiguration
{

  //-------------------------------------
  // class version string

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ClassLoaderConfiguration.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables of a class

  public static ClassLoader sClassLoader = null;

  //-------------------------------------
  // property: ClassLoader

  public static void setClassLoader (ClassLoader pClassLoader) {
    // This is one static value shared by all callers; the last call wins and null is accepted.
    sClassLoader = pClassLoader;
  }

  //-------------------------------------

  public static ClassLoader getClassLoader () {
    // Returns null until a loader has been set.
    return (sClassLoader);
  }

}
