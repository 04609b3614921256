package atg.webservice.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This filter sets the SOAP and JAX/RPC factory system properties
 * before passing the request on.
 * 
 * It sets the following:
 * 
 *  . MessageFactory/MetaFactory/ServiceFactory from the filter's
 *    init parameters.
 *  . Appropriate SOAP Factories for use in SAAJ on IBM JVMs.
 */
public class SOAPFactoriesFilter implements Filter
{

  // Class version string
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/webservice/filter/SOAPFactoriesFilter.java#3 $$Change: 1174377 $";


  /** Property for Message Factory. */
  public static final String MESSAGE_FACTORY_NAME =
    "javax.xml.soap.MessageFactory";

  /** Property for Message Factory Implementation. */
  public static final String MESSAGE_FACTORY_IMPL_CLASS_NAME =
    "com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl";

  /** Property for Service Factory. */
  public static final String SERVICE_FACTORY_NAME =
    "javax.xml.rpc.ServiceFactory";

  /** Property for Service Factory Implementation. */
  public static final String SERVICE_FACTORY_IMPL_CLASS_NAME = "";

  /** Property for Meta Factory. */
  public static final String META_FACTORY_NAME = "javax.xml.soap.MetaFactory";

  /** Property for Meta Factory Implementation. */
  public static final String META_FACTORY_IMPL_CLASS_NAME =
    "com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl";

  /** Java Vendor System property. */
  public static final String JAVA_VENDOR_SYSTEM_PROPERTY = "java.vendor";

   /** IBM Vendor Name. */
  public static final String IBM_VENDOR_NAME = "IBM Corporation";
  
  /** Property for SOAP Factory */
  public static final String SOAP_FACTORY_NAME = "javax.xml.soap.SOAPFactory";

  /** Property for SOAP Connection Factory */
  public static final String SOAP_CONNECTION_FACTORY_NAME =
                    "javax.xml.soap.SOAPConnectionFactory";
 
  /** Property for Message Factory Implementation
   *  specific to IBM Vendor
   */
  public static final String IBM_MESSAGE_FACTORY_IMPL_CLASS_NAME =
    "com.sun.xml.internal.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl";
  
  /** Property for SOAP Factory Implementation
   *  specific to IBM Vendor
   */
  public static final String IBM_SOAP_FACTORY_IMPL_CLASS_NAME =
    "com.sun.xml.internal.messaging.saaj.soap.ver1_1.SOAPFactory1_1Impl";

  /** Property for SOAP Connection Factory Implementation
   *  specific to IBM Vendor
   */
  public static final String IBM_SOAP_CONNECTION_FACTORY_NAME = 
    "com.sun.xml.internal.messaging.saaj.client.p2p.HttpSOAPConnectionFactory";

  /** Property for Meta Factory Implementation
   *  specific to IBM Vendor
   */
  public static final String IBM_META_FACTORY_IMPL_CLASS_NAME =
    "com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl";

  /** Factory Filter Configuration Object. */
  FilterConfig mFactoryFilterConfig = null;

  /**
   * This method is called during initialization of the filter and stores
   * the filter's configuration.
   * 
   * @param pConfig
   *          the filter configuration
   * @exception ServletException
   *              if an error occurs
   */
  public void init (FilterConfig pConfig) throws ServletException
  {
    // Kept so the factory getters can read init parameters on every request. Until init runs they
    // all return null, so doFilter then changes no property from init parameters.
    mFactoryFilterConfig = pConfig;
  }

  /**
   * This method gets the Message Factory.
   * 
   * @return Message Factory Name.
   */
  public String getMessageFactory ()
  {
    // Returns the init parameter, or null when init has not run or the parameter is absent.
    String messageFactory = null;
    if (mFactoryFilterConfig != null)
    {
      messageFactory =
        mFactoryFilterConfig.getInitParameter (MESSAGE_FACTORY_NAME);

      if (messageFactory != null)
        return messageFactory;
    }
    return null;
  }

  /**
   * This method gets the Service Factory.
   * 
   * @return Service Factory Name.
   */
  public String getServiceFactory ()
  {
    // Returns the init parameter, or null when init has not run or the parameter is absent.
    String serviceFactory = null;

    if (mFactoryFilterConfig != null)
    {
      serviceFactory =
        mFactoryFilterConfig.getInitParameter (SERVICE_FACTORY_NAME);

      if (serviceFactory != null)
        return serviceFactory;
    }
    return null;
  }

  /**
   * This method gets the Meta Factory.
   * 
   * @return Meta Factory Name.
   */
  public String getMetaFactory ()
  {
    // Returns the init parameter, or null when init has not run or the parameter is absent.
    String metaFactory = null;
    if (mFactoryFilterConfig != null)
    {

      metaFactory = mFactoryFilterConfig.getInitParameter (META_FACTORY_NAME);

      if (metaFactory != null)
        return metaFactory;
    }
    return null;
  }

  /**
   * This method destroys the filter.
   */
  public void destroy ()
  {
  }

  /** Bit of code to help with Jaxrpc related things. */
  public void doFilter (ServletRequest pHttpServletRequest,
                        ServletResponse pHttpServletResponse,
                        FilterChain pFilterChain)
                        throws IOException, ServletException
  {
 
    // Setting the appropriate message & meta factories, if needed.
    String messageFactory = System.getProperty(MESSAGE_FACTORY_NAME);
    // System properties are JVM-wide, so changes made here affect every thread and application in
    // the process, not just this request.
    String metaFactory = System.getProperty(META_FACTORY_NAME);
    String serviceFactory = System.getProperty(SERVICE_FACTORY_NAME);

    // The init parameter replaces the current value only when that value differs from the built-in
    // implementation name. A property already set to that name is kept even if the init parameter
    // names another class. Example: property "A", init parameter "B" gives "B".
    if (! MESSAGE_FACTORY_IMPL_CLASS_NAME.equals (messageFactory) &&
        (getMessageFactory () != null))
    {
      System.setProperty (MESSAGE_FACTORY_NAME, getMessageFactory ());
    }

    // Same rule as the message factory: an existing value equal to the built-in name wins over the
    // init parameter.
    if (!META_FACTORY_IMPL_CLASS_NAME.equals (metaFactory) &&
        getMetaFactory () != null)
    {
      System.setProperty (META_FACTORY_NAME, getMetaFactory ());
    }

    // Same rule again, compared against SERVICE_FACTORY_IMPL_CLASS_NAME.
    if (!SERVICE_FACTORY_IMPL_CLASS_NAME.equals (serviceFactory) &&
        getServiceFactory () != null)
    {
      System.setProperty (SERVICE_FACTORY_NAME, getServiceFactory ());
    }
    
    /**
     *  The following ensures that any proprietary ibm api
     *  or implementations are not called.
     */
    if (System.getProperty(JAVA_VENDOR_SYSTEM_PROPERTY).equals (IBM_VENDOR_NAME))
    {
      // This runs after the init-parameter step, so on an IBM JVM these four values always replace
      // whatever was set above. It also sets the SOAP and connection factories, which the init
      // parameters never touch.
      System.setProperty(MESSAGE_FACTORY_NAME, IBM_MESSAGE_FACTORY_IMPL_CLASS_NAME);
      System.setProperty(SOAP_FACTORY_NAME, IBM_SOAP_FACTORY_IMPL_CLASS_NAME);
      System.setProperty(SOAP_CONNECTION_FACTORY_NAME,IBM_SOAP_CONNECTION_FACTORY_NAME);
      System.setProperty(META_FACTORY_NAME, IBM_META_FACTORY_IMPL_CLASS_NAME);
    }
    
    // Continue by filtering the next servlet in line. Basically
    // perform a no op.
    pFilterChain.doFilter (pHttpServletRequest, pHttpServletResponse);
  }

}
