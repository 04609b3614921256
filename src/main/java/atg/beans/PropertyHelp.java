package atg.beans;

/**
 *
 * Interface that PropertyEditors that associate with help information
 * can implement.
 *
 */
public interface PropertyHelp
{
  //-------------------------------------
  /** Class Version String **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/PropertyHelp.java#3 $$Change: 1174377 $";

  //------------------------------------
  /**
   * getHelpID returns the ID that should be used to find help
   * information relevant to the property.
   * @return the help ID that should be relevant to the property using this object
   */
  public String getHelpID ();
}
