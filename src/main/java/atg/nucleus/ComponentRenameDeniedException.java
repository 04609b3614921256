package atg.nucleus;

/**
 * Thrown when access to rename a Nucleus component is denied.
 */
public class ComponentRenameDeniedException
  extends ComponentSecurityException
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentRenameDeniedException.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Constrtuct the exception with the given pathname.
   */
  public ComponentRenameDeniedException(String pPathname)
  {
    // The pathname goes to ComponentSecurityException as given; this subclass only marks the kind
    // of denial.
    super(pPathname);
  }
}
