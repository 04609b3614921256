package atg.servlet;

import atg.beans.DynamicBeans;
import atg.nucleus.GenericService;

/**
 *  This scoped component wraps the request and answers questions
 *  whether the request is a given browser type.
 **/
public class BrowserRequestTyper extends GenericService
{
  //---------------------------------------
  /** Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/BrowserRequestTyper.java#3 $$Change: 1174377 $";

  //---------------------------------------
  /**
    * Wrapped request
    */
  DynamoHttpServletRequest mRequest;
  //---------------------------------
  /**
    * set request of browser. 
    * @param pRequest
    */
  public void setRequest( DynamoHttpServletRequest pRequest )
  {
    mRequest = pRequest;
  }
  //---------------------------------
  /**
    * returns request of browser
    * @return the browser request 
    */
  public DynamoHttpServletRequest getRequest()
  {
    return mRequest;
  }
  //---------------------------------
  // The mapper is registered when the class is loaded, before any of its properties are read.
  static {
    registerPropertyMapper();
  }

  /**
   * Registers a BrowserTypePropertyMapper with DynamicBeans for the 
   * BrowserRequestTyper class.
   **/
  public static void registerPropertyMapper() {
    // Makes dynamic-bean property lookups on BrowserRequestTyper go through
    // BrowserTypePropertyMapper instead of plain bean getters. It must run before such lookups.
    DynamicBeans.registerPropertyMapper(BrowserRequestTyper.class,
                                        new BrowserTypePropertyMapper());
  }
}
