package atg.naming;

/**
 * This class define the methods which will can resolve name to
 * objects.
 * 
 * 
 */

public interface NameResolver {

  /**
   * Returns null, rather than throwing, when a name cannot be resolved. Each resolver decides how
   * names are parsed.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/naming/NameResolver.java#3 $$Change: 1174377 $";

  /**
   * Resolves supplied name.  The name can be interpreted in
   * any way by the resolver.
   * @param pName name to resolve
   * @return null if could not resolve name, or else element corresponding to name
   */
  public Object resolveName(String pName);
}
