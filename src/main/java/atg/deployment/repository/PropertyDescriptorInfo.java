package atg.deployment.repository;

import java.util.Collection;

/** This class is used simply as a place to store a list of all the
 * destination property descriptors in an item, together with its
 * required property descriptors.
 */

public class PropertyDescriptorInfo {

    //----------------------------------------
    /**
     * Class version string
     */
    
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/deployment/repository/PropertyDescriptorInfo.java#3 $$Change: 1174377 $";
    

  /** The destination property descriptors. **/
  public Collection mDestinationPropertyDescriptors = null;
  /** Get property DestinationPropertyDescriptors. **/
  public Collection getDestinationPropertyDescriptors()
      {  return mDestinationPropertyDescriptors;  }

  /**
   * No check ties these to the destination descriptors, so either collection may hold entries the
   * other lacks.
   */
  public Collection mRequiredPropertyDescriptors = null;
  /** Get property RequiredPropertyDescriptors. **/
  public Collection getRequiredPropertyDescriptors()
      {  return mRequiredPropertyDescriptors;  }

  /**
   * Both collections are kept as given, with no copy and no null check, and the public fields can
   * be reassigned later.
   */
  public PropertyDescriptorInfo(Collection pDestinationPropertyDescriptors,
				Collection pRequiredPropertyDescriptors)
  {
    mDestinationPropertyDescriptors = pDestinationPropertyDescriptors;
    mRequiredPropertyDescriptors = pRequiredPropertyDescriptors;
  }
  
}
