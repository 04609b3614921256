package atg.nucleus;

/**
 * Thrown when access to remove a Nucleus component is denied.
 */
public class ComponentRemoveDeniedException
  extends ComponentSecurityException
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentRemoveDeniedException.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Construct the exception with the given pathname.
   */
  public ComponentRemoveDeniedException(String pPathname)
  {
    // The pathname goes to ComponentSecurityException as given; this subclass only marks the kind
    // of denial.
    super(pPathname);
  }
}
