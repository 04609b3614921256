package atg.nucleus;

import java.io.Serializable;

//--------------------------------------------------------------------------------------------------
/** This is the base class of all security exceptions thrown in association with
 *  security-based accesses to Nucleus components.
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentSecurityException.java#3 $$Change: 1174377 $
*/

//--------------------------------------------------------------------------------------------------
public abstract class ComponentSecurityException extends atg.security.SecurityException
  implements Serializable
{
  //---------------------------------------
  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentSecurityException.java#3 $$Change: 1174377 $";

  //---------------------------------------
  // Properties

  //---------------------------------------
  /** The pathname of the component that was being accessed when the
   * exception was thrown.
   */
  private String mPathname;

  //---------------------------------------
  //---------------------------------------
  // methods

  //---------------------------------------
  /** Constructs an exception without a pathname.
   */
  public ComponentSecurityException()
  {
    // With this constructor the pathname stays null.
    super();
  }

  //---------------------------------------
  /** Constructs and initializes a new ComponentSecurityException with the specified pathname.
   * @param pPathname the pathname of the component being accessed.
   */
  public ComponentSecurityException(String pPathname)
  {
    // Only the pathname is stored; no message is passed to the superclass constructor.
    mPathname = pPathname;
  }

  //---------------------------------------
  /** Retrieve the pathname of the component that was being accessed
   * when the exception was thrown.
   *
   * NOTE: This property may be null.
   * @return the pathname of the component being accessed.
   */
  public String getPathname()
  {
    // Null when the no-argument constructor was used or when null was passed in.
    return(mPathname);
  }
}
