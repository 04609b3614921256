package atg.appassembly.util;

/**
 * Helpers of the application assembler.
 */
public class AppAssemblerUtils {

  /**
   * Returns the flat name under which a resource of a module (a class path or configuration
   * path entry) is placed in an assembled application: the module name and the entry's path,
   * with their separators turned into underscores, joined by an underscore, so that entries of
   * all modules can sit side by side in one folder.
   * @param pModuleName the module, such as "DAS" or "DAF/Endeca"
   * @param pResourcePath the entry, relative to the module, such as "lib/classes.jar"
   * @return the flat name, such as "DAS_lib_classes.jar"
   */
  public static String getFlattenedResourceName(String pModuleName, String pResourcePath) {
    return getFlattenedResourceName(pModuleName, pResourcePath, null);
  }

  /**
   * Returns the flat name of a module's resource, as above, followed by a suffix.
   * @param pModuleName the module
   * @param pResourcePath the entry, relative to the module
   * @param pSuffix appended to the name (such as ".jar"), or null
   * @return the flat name
   */
  public static String getFlattenedResourceName(String pModuleName, String pResourcePath, String pSuffix) {
    StringBuilder name = new StringBuilder();
    name.append(flatten(pModuleName)).append('_').append(flatten(pResourcePath));
    if (pSuffix != null)
      name.append(pSuffix);
    return name.toString();
  }

  /** Turns path separators (and a leading "./") into underscores. */
  private static String flatten(String pPath) {
    if (pPath == null)
      return "";
    String path = pPath.trim();
    if (path.startsWith("./"))
      path = path.substring(2);
    return path.replace('/', '_').replace('\\', '_').replace(':', '_');
  }
}
