package atg.nucleus;

//--------------------------------------------------------------------------------------------------
/** This exception is thrown when write access to a Nucleus component is
 * denied. The pathname of the component is included in the
 * the exception.
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentWriteDeniedException.java#3 $$Change: 1174377 $
*/

//--------------------------------------------------------------------------------------------------
public class ComponentWriteDeniedException
  extends ComponentSecurityException
{
  //---------------------------------------
  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentWriteDeniedException.java#3 $$Change: 1174377 $";

  //---------------------------------------
  /** Constructs a new ComponentWriteDeniedException with a pathname as string
   * @param pPathname pathname of the component being accessed.
   */
  public ComponentWriteDeniedException(String pPathname)
  {
    // The pathname is the only detail recorded. Callers read it through getPathname, and it is
    // null if null was passed.
    super(pPathname);
  }
}
