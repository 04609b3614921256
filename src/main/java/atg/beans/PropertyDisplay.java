package atg.beans;

/**
 *
 * Interface for PropertyDisplay that allows PropertyEditors to
 * specify how the property should be represented in string form
 * to users even if the property itself (or the string it returns
 * from the getAsText) should be represented differently.
 *
 * For example, an implementation of this could allow passwords
 * to be represented as *****.
 *
 */
public interface PropertyDisplay
{
  //-------------------------------------
  /** Class Version String **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/PropertyDisplay.java#3 $$Change: 1174377 $";

  //------------------------------------
  /**
   * getAsDisplayText is used to represent this property in String form
   * to the user.
   * @return a String representing this objects state to a user
   */
  public String getAsDisplayText ();

}
