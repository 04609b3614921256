package atg.nucleus;

/**
 * A DeletableProxy allows an application to examine whether or not
 * a given object is valid.  Since proxy objects can be obtained from
 * the Nucleus naming service by more than one client, they might not
 * always be valid.
 */

public interface DeletableProxy {


  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/DeletableProxy.java#3 $$Change: 1174377 $";

  /**
   * Returns true if this object has been deleted.
   */
  public boolean isDeleted();
}
