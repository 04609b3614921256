package atg.nucleus;

/**
 * Thrown when access to control a Nucleus component is denied.
 */
public class ComponentControlDeniedException
  extends ComponentSecurityException
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentControlDeniedException.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Construct the exception with the given path.
   */
  public ComponentControlDeniedException(String pPathname)
  {
    // The pathname goes to ComponentSecurityException as given; this subclass only marks the kind
    // of denial.
    super(pPathname);
  }
}
