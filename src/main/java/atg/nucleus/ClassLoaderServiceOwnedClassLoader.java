package atg.nucleus;

/**
 * ClassLoaderServiceOwnedClassLoader (interface) - optionally implemented by ClassLoader subclasses who wish to be used
 * directly by a ClassLoaderService. Only if a classloader implements this interface can a serialized instance of a class
 * defined in that classloader be relinked into an application using the class from that classloader by a fresh instance
 * of the same ClassLoaderService whose class-loader was originally used for loading instances of that class.
 */
public interface ClassLoaderServiceOwnedClassLoader {
    //-------------------------------------
    /** Class version string  **/
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ClassLoaderServiceOwnedClassLoader.java#3 $$Change: 1174377 $";

    /**
     * The service that owns this loader. registerForShutdownBeforeClassLoaderService ignores a
     * null result.
     */
    public ClassLoaderService getClassLoaderService();
}
