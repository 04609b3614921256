package atg.nucleus;

/******************************************************************************
 * Identifies an object as being local to a given request.
 *
 * @see ScopeManager
 *****************************************************************************/

public interface RequestScope
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/RequestScope.java#3 $$Change: 1174377 $";


  //-------------------------------------
}   // end of class
