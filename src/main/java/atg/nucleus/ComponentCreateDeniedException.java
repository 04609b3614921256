package atg.nucleus;

/**
 * Thrown when access to create a Nucleus component is denied.
 */
public class ComponentCreateDeniedException
  extends ComponentSecurityException
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentCreateDeniedException.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Construct the exception with the given pathame.
   */
  public ComponentCreateDeniedException(String pPathname)
  {
    // The pathname goes to ComponentSecurityException as given; this subclass only marks the kind
    // of denial.
    super(pPathname);
  }
}
