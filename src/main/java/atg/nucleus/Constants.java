package atg.nucleus;

/**
 * This class represents a Nucleus constants property. Use it to permit
 * this Nucleus component to provide more fundamental types when serving up
 * attributes than those that Nucleus can natively support. A Nucleus component
 * will create a method in this class then refer to this class and method
 * in the component property file.
 */
public class Constants {   
  
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/Constants.java#3 $$Change: 1174377 $";
  
  //-------------------------------------
  // methods
  //-------------------------------------
  // get null property
  public Object getNull(){
    // Always null. A properties file can refer to this method to assign null to a property.
    return null;
  }
  
}
