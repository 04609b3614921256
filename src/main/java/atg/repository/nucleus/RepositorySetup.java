package atg.repository.nucleus;

/**
 * Prepares the repository framework once per class loader: loads the built-in user-defined
 * property descriptor classes, so that their types (relativedistinguishedname,
 * referencedValue ...) are registered before a repository definition names them.
 */
public class RepositorySetup
{
  static final String[] BUILT_IN_PROPERTY_DESCRIPTORS = {
    "atg.repository.RelativeDistinguishedNamePropertyDescriptor",
    "atg.repository.ReferencedValuePropertyDescriptor",
    "atg.xml.PropertyToDOMPropertyDescriptor"
  };

  static boolean sInitialized;

  /**
   * Registers the built-in property descriptor types; later calls do nothing. A class that
   * cannot be loaded is skipped.
   */
  public static synchronized void initialize() {
    if (sInitialized)
      return;
    sInitialized = true;
    for (String name : BUILT_IN_PROPERTY_DESCRIPTORS) {
      try {
        Class.forName(name, true, RepositorySetup.class.getClassLoader());
      }
      catch (Throwable e) {
        // not in this build: its type stays unregistered
      }
    }
  }
}
