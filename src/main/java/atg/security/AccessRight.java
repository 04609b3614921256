package atg.security;

import java.security.acl.Permission;

/**
 * This interface defines the access rights used for a secured web resource.
 **/
public interface AccessRight extends Permission {


  /**
   * Rights compare equal by class and name. Implementations overriding equals should keep hashCode
   * consistent with it, or hashed collections will misplace them.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AccessRight.java#3 $$Change: 1174377 $";

  /**
   * Get the name for this access right.
   **/
  public String getName();

  /**
   * Get the display name for this access right.
   **/
  public String getDisplayName();

  /**
   * Get the description for this access right.
   **/
  public String getDescription();

  /**
   * Return true if the given object is an access right of the same class and
   * has the same name as this one.
   **/
  public boolean equals(Object pOther);
}
