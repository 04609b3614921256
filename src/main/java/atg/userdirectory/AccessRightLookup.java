/*
 * Declares a single query: whether the named access right is held, returned as a boolean.
 */
package atg.userdirectory;

public interface AccessRightLookup {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/AccessRightLookup.java#4 $$Change: 1179550 $";

//-------------------------------------
//Methods -
//-------------------------------------

  boolean hasAccessRight (String accessRight);
}
