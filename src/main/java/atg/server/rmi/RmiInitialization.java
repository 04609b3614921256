package atg.server.rmi;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.server.RMISocketFactory;

////////////////////////////////////////////////////////////////////////////////
//
//
// A service component for setting
// RMISocketFactory.getSocketFactory() if it hasn't been set yet.
//
// The SocketFactory is specified as a Class, which is instantiated and then
// set via RMISocketFactory.setSocketFactory()
//
////////////////////////////////////////////////////////////////////////////////
public class RmiInitialization extends GenericService {
    //----------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/server/rmi/RmiInitialization.java#4 $$Change: 1179550 $";

    // this is the class that we instantiate and set via RMISocketFactory.setSocketFactory()
    Class mRMISocketFactoryClass;

    //----------------------------------------
    //----------------------------------------
    /**
     * Sets the RMISocketFactory Class which will be instantiated and set via RMISocketFactory.setSocketFactory().
     **/
    public void setRMISocketFactoryClass(Class pRMISocketFactoryClass) {
        // The class is instantiated with newInstance during start-up. It needs a public
        // no-argument constructor and must be an RMISocketFactory. Failures are logged, not
        // thrown.
        mRMISocketFactoryClass = pRMISocketFactoryClass;
    }

    //----------------------------------------
    /**
     * Returns the RMISocketFactory Class which will be instantiated and set via RMISocketFactory.setSocketFactory().
     **/
    public Class getRMISocketFactoryClass() {
        return mRMISocketFactoryClass;
    }

    //----------------------------------------
    // useCodebaseOnly - set this to true after we set CODEBASE
    boolean mUseCodebaseOnly = true;
    /**
     * True if CODEBASE will be used for all classloading (use most commonly when this component is enabled).  Defaults to true.
     * @beaninfo description: True if CODEBASE will be used for all classloading (use most commonly when this component is enabled).  Defaults to true.
     **/
    public void setUseCodebaseOnly(boolean pUseCodebaseOnly) {
        // This applies even when the component is disabled. When it is false, any existing system
        // property is left untouched rather than cleared.
        mUseCodebaseOnly = pUseCodebaseOnly;
    }

    //----------------------------------------
    /**
     * True if CODEBASE will be used for all classloading (use most commonly when this component is enabled).  Defaults to true.
     * @beaninfo description: True if CODEBASE will be used for all classloading (use most commonly when this component is enabled).  Defaults to true.
     **/
    public boolean isUseCodebaseOnly() {
        return mUseCodebaseOnly;
    }


    //----------------------------------------
    /** the default port */
    int mDefaultPort = 0;

    //----------------------------------------
    /**
     * The server default port.  default is 0 - any available port.
     *
     * This setting is only respected if no socket factory is specified, meaning
     * that if a socket factory is specified (either directly via setRMISocketFactoryClass(Class),
     * setRMISocketFactory(RMISocketFactory) or by turning on SSL with setSSLEnabled(boolean)) this setting is ignored
     * in favor of that one.
     *
     * If you just change this property, then a DefaultPortRMISocketFactory is
     * created with the given port, and that factory is in turn set via RMISocketFactory.setSocketFactory() 
     * @beaninfo description: The server default port.  default is 0 - any available port.
     **/
    public void setDefaultPort(int pDefaultPort) {
        // This port is used only when no factory class, no factory object and no SSL is
        // configured. A value of 0 means no factory is installed by this component at all.
        mDefaultPort = pDefaultPort;
    }

    //----------------------------------------
    /**
     * The server default port.  default is 0 - any available port.
     * @beaninfo description: The server default port.  default is 0 - any available port.
     **/
    public int getDefaultPort() {
        return mDefaultPort;
    }

    //----------------------------------------
    // the prefix of the URL that we will append the class name to in order to build a classpath for the
    // CODEBASE property.
    String mSystemPathPrefix;
    /**
     * a prefix for the URL that classes for this server are loaded from
     * @beaninfo description:  a prefix for the URL that classes for this server are loaded from
     **/
    public void setSystemPathPrefix(String pSystemPathPrefix) {
        // A null or empty prefix means no codebase is set by this component.
        mSystemPathPrefix = pSystemPathPrefix;
    }

    //----------------------------------------
    /**
     * a prefix for the URL that classes for this server are loaded from
     * @beaninfo description:  a prefix for the URL that classes for this server are loaded from
     **/
    public String getSystemPathPrefix() {
        return mSystemPathPrefix;
    }

    //----------------------------------------
    // our DAS port to construct the CODEBASE property
    int mAdminPort;
    /**
     * the DAS port to construct the CODEBASE property
     * @beaninfo description:  the DAS port to construct the CODEBASE property
     **/
    public void setAdminPort(int pPort) {
        mAdminPort = pPort;
    }

    //----------------------------------------
    /**
     * the DAS port to construct the CODEBASE property
     * @beaninfo description:  the DAS port to construct the CODEBASE property
     **/
    public int getAdminPort() {
        return mAdminPort;
    }

    //----------------------------------------
    // the host name to use in the RMI stuff
    String mHostName = null;
    /**
     * the host name to use in the RMI stuff
     * @beaninfo description:  the host name to use in the RMI stuff
     **/
    public void setHostName(String pHostName) {
        mHostName = pHostName;
    }

    //----------------------------------------
    /**
     * the host name to use in the RMI stuff
     * @beaninfo description:  the host name to use in the RMI stuff
     **/
    public String getHostName() {
        if (mHostName == null) {
            // The host name is resolved in this order: the hostName property, then the
            // java.rmi.server.hostname system property, then the local host name. Once found, it
            // is cached in mHostName.
            mHostName = System.getProperty("java.rmi.server.hostname");
            if( mHostName == null ){
                try {
                    mHostName = java.net.InetAddress.getLocalHost().getHostName();
                } catch (UnknownHostException exc) {
                    // On failure the value stays null and is only logged. A later call tries the
                    // lookup again.
                    if (isLoggingError())
                        logError("Caught UnknownHostException - see Debug Log File for further details.");
                    if (isLoggingDebug())
                        logDebug("Caught UnknownHostException as follows : ", exc);
                }
            }
        }
        return mHostName;
    }

    //----------------------------------------
    /**
     * if disabled, no configuration will take place
     **/
    boolean mEnabled = true;
    /**
     * if disabled, no configuration will take place
     * @beaninfo description: if disabled, no configuration will take place
     * @beaninfo default: true
     **/
    public void setEnabled(boolean pEnabled) {
        mEnabled = pEnabled;
    }

    //----------------------------------------
    /**
     * if disabled, no configuration will take place
     * @beaninfo description: if disabled, no configuration will take place
     * @beaninfo default: true
     **/
    public boolean getEnabled() {
        return mEnabled;
    }

    //----------------------------------------
    /**
     * if enabled and no other socket factory is set, then set the one to
     * sslRMISocketFactory
     * @beaninfo flags: DDPS
     **/
    boolean mSSLEnabled;
    /**
     * SSL is consulted only when neither a factory class nor a factory object is configured.
     */
    public void setSSLEnabled(boolean pSSLEnabled) {
        mSSLEnabled = pSSLEnabled;
    }

    //----------------------------------------
    /**
     * if enabled and no other socket factory is set, then set the one to
     * sslRMISocketFactory
     * @beaninfo flags: DDPS
     **/
    public boolean getSSLEnabled() {
        return mSSLEnabled;
    }

    //----------------------------------------
    /**
     * the socket factory to set if SSL is enabled and no other socket factory if set
     * @beaninfo default: /atg/dynamo/service/socket/SSLRMISocketFactory
     * @beaninfo flags: DDPS
     **/
    String mSSLRMISocketFactory = "/atg/dynamo/service/socket/SSLRMISocketFactory";
    /**
     * This Nucleus path is resolved only at start-up, and only when the SSL branch is taken.
     */
    public void setSSLRMISocketFactory(String pSSLRMISocketFactory) {
        mSSLRMISocketFactory = pSSLRMISocketFactory;
    }

    //----------------------------------------
    /**
     * the socket factory to set if SSL is enabled and no other socket factory if set
     * @beaninfo default: /atg/dynamo/service/socket/SSLRMISocketFactory
     * @beaninfo flags: DDPS
     **/
    public String getSSLRMISocketFactory() {
        return mSSLRMISocketFactory;
    }


    //----------------------------------------
    //----------------------------------------
    // THE SOCKET FACTORY
    //----------------------------------------
    //----------------------------------------

    //----------------------------------------
    /**
     * the RMISocketFactory object that will be set via RMISocketFactory.setSocketFactory() in doStartService()
     **/
    RMISocketFactory mRMISocketFactory;

    /**
     * an RMISocketFactory object to use
     * @beaninfo description: an RMISocketFactory object to use
     **/
    public void setRMISocketFactory (RMISocketFactory pRMISocketFactory) {
        mRMISocketFactory = pRMISocketFactory;
    }

    /**
     * an RMISocketFactory object to use
     * @beaninfo description: an RMISocketFactory object to use
     **/
    public RMISocketFactory getRMISocketFactory () {
        return mRMISocketFactory;
    }

    //----------------------------------------
    //----------------------------------------
    // initialization methods:
    //----------------------------------------
    //----------------------------------------
    /**
     * Configures various RMI settings, such as
     * SocketFactorys, CODEBASE, etc.
     *
     * @exception atg.nucleus.ServiceException
     *
     **/
    public synchronized void doStartService()
        throws ServiceException
    {
        // useCodebaseOnly.  Turn this on if configured, whether or not
        // we're enabled
        if( mUseCodebaseOnly ){
            System.getProperties().put("java.rmi.server.useCodebaseOnly", "true");
        }
        // check enabled only after useCodebaseOnly has been set, so that it
        // is set BEFORE we actually call any RMI init methods
        if( !getEnabled() ){
            return;
        }
        //--------------------------
        // CODEBASE
        //--------------------------
        // if it wasn't set by another mechanism, do it
        if( System.getProperty( "java.rmi.server.codebase" ) == null ){
            // The codebase is set only if nothing set it earlier, for example on the command line.
            // A null URL leaves it unset.
            URL url = getSystemResourceBase();
            if( url != null ){
                System.getProperties().put( "java.rmi.server.codebase", url.toString() );
            }
        }
        //--------------------------
        // socket factory
        //--------------------------
        // now set the RMI Socket Factory if it isn't done yet
        if( mRMISocketFactoryClass != null ){
            try {
                // RMISocketFactory.setSocketFactory may be called only once per JVM and throws if
                // a factory is already installed. Checking first means whichever factory was
                // installed earlier wins.
                if( RMISocketFactory.getSocketFactory() == null ){
                    // A missing no-argument constructor, or a class that is not an
                    // RMISocketFactory, ends up in the catch below. Start-up then continues
                    // without this factory.
                    RMISocketFactory newfactory = (RMISocketFactory) mRMISocketFactoryClass.newInstance();
                    RMISocketFactory.setSocketFactory( newfactory );
                }
            } catch( Exception exc ){
                logError( exc );
            }
        } else if( getRMISocketFactory() != null ){
            // This branch is reached only when no factory class is configured, so the class always
            // takes precedence over a factory object.
            try {
                if( RMISocketFactory.getSocketFactory() == null ){
                    RMISocketFactory.setSocketFactory( getRMISocketFactory() );
                }
            } catch( Exception exc ){
                logError( exc );
            }
        } else if (getSSLEnabled()) {
            // The resolved component is stored into rmiSocketFactory, so after start-up the getter
            // returns it.
            setRMISocketFactory((RMISocketFactory) getNucleus().resolveName(getSSLRMISocketFactory()));
            try {
                if ( RMISocketFactory.getSocketFactory() == null )
                    RMISocketFactory.setSocketFactory(getRMISocketFactory());
            }
            catch (Exception exc) {
                logError(exc);
            }
        } else if( getDefaultPort() != 0 ){
            try {
                // A default port of 0 skips this branch, leaving RMI's own socket handling
                // unchanged.
                if( RMISocketFactory.getSocketFactory() == null ){
                    RMISocketFactory.setSocketFactory( createDefaultPortRMISocketFactory() );
                }
                // create a dummy remote so that we can set the port that we want. 
                new TestImpl();
            } catch( IOException exc ){
                // This catches both a failed host lookup in createDefaultPortRMISocketFactory and
                // a RemoteException from exporting TestImpl.
                logError( exc );
            }
        }
    }

    /**
     * Creates an appropriate instance of DefaultPortRMISocketFactory for the current
     * configuration. Subclasses may override to provide a different DefaultPortRMISocketFactory
     * with the desired behavior. 
     */
    public RMISocketFactory createDefaultPortRMISocketFactory()
        throws IOException
    {
        // The system property only decides whether to bind to a single address. The address itself
        // comes from getHostName(), which prefers the hostName property when it is set.
        DefaultPortRMISocketFactory mDefaultPortRMISocketFactory = null;
        
        /*
            If the user has set java.rmi.server.hostname property then
            bind to that IP address. 
         */
        if(null != System.getProperty("java.rmi.server.hostname"))
        {
            // An unresolvable host name throws UnknownHostException, which propagates to the
            // caller as an IOException.
            mDefaultPortRMISocketFactory =  new DefaultPortRMISocketFactory(
                                                    InetAddress.getByName(getHostName()),
                                                    getDefaultPort());
        }
        else
        {
            //set the default port, using all available interfaces and IPs
            mDefaultPortRMISocketFactory =  new DefaultPortRMISocketFactory(getDefaultPort());
        }
        
        return mDefaultPortRMISocketFactory;
    }

    //-----------------------------------------------------------------------
    /**
     * Return the system resource base - this is a URL with protocol http which points to the 
     * "root" of classes for this application deployment.
     * @return null if the URL could not be constructed, if exc was thrown, or if getSystemPathPrefix() is null or empty
     */
    public URL getSystemResourceBase() {
        try {
            String prefix = getSystemPathPrefix();
            // A null or empty prefix yields null, so no codebase is set.
            if( prefix == null || prefix.length() <= 0 )
                return null;
            return new URL ("http", getHostName (), getAdminPort (), prefix);
        } catch (MalformedURLException exc) {
            return null;
        }
    }
}
