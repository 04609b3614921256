package atg.naming;

/**
 * This interface defines the behavior of an unresolver - one which
 *    given an object, determines its name.
 * 
 * 
 */

public interface NameUnresolver {
  /**
   * The inverse of NameResolver: the returned name should resolve back to the same element through
   * the matching resolver.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/naming/NameUnresolver.java#3 $$Change: 1174377 $";

  /**
   * Unresolves supplied element.  The name returned should be consistent with the protocol understood by
   * the unresolver's corresponding resolver.
   * @param pElement element to be unresolved
   * @return name which is unique to this element and consistent with the scheme
   * @see NameResolver
   */
  public String unresolveName(Object pElement);
}
