package atg.server.rmi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * RMI Socket Factory which uses a default port when an RMI Server specifies
 * "any available port".
 **/
public class DefaultPortRMISocketFactory extends RMISocketFactory {
    //-------------------------------------
    /** class version string **/
    public static String CLASS_VERSION="$Id: //product/DAS/version/11.2/Java/atg/server/rmi/DefaultPortRMISocketFactory.java#4 $$Change: 1179550 $";
    //-------------------------------------
    // instance members
    //-------------------------------------
    private int mDefaultPort = 0;
    /**
     * This delegate is captured when the object is constructed and is used only for client
     * sockets. Server sockets never go through it.
     */
    private RMISocketFactory mFactory = RMISocketFactory.getDefaultSocketFactory();
    private InetAddress mHostName;

    //-------------------------------------
    /**
     * Creates a DefaultPortRMISocketFactory with the default port taken from the
     * system property atg.rmi.server.defaultPort, or 0 - any port available.
     **/
    public DefaultPortRMISocketFactory () {
        // Integer.getInteger returns null when the property is unset or is not a number. In that
        // case the port stays 0, which means any free port.
        Integer defaultPort = Integer.getInteger( "atg.rmi.server.defaultPort" );
        if( defaultPort != null )
            mDefaultPort = defaultPort.intValue();
    }

    //-------------------------------------
    /**
     * Creates a DefaultPortRMISocketFactory with port set to pPort.
     **/
    public DefaultPortRMISocketFactory (int pDefaultPort) {
        // This constructor leaves the host null, so server sockets bind to all local addresses.
        mDefaultPort = pDefaultPort;
    }

    //-------------------------------------
    /**
     * Creates a DefaultPortRMISocketFactory with the given hostname and port set to pPort.
     * @param pHostName host to bind to
     * @param pDefaultPort port to bind to
     */
    public DefaultPortRMISocketFactory( InetAddress pHostName, int pDefaultPort ) {
        mHostName = pHostName;
        mDefaultPort = pDefaultPort;
    }

    //-------------------------------------
    /**
     * Sets the delegate factory.
     * @beaninfo flags=DDPS
     **/
    public void setDelegateFactory(RMISocketFactory pDelegateFactory) {
        mFactory=pDelegateFactory;
    }

    //-------------------------------------
    /**
     * Returns the delegate factory.
     * @beaninfo flags=DDPS
     **/
    public RMISocketFactory getDelegateFactory() {
        return mFactory;
    }

    //-------------------------------------
    /**
     * Sets the default port.
     * @beaninfo flags=DDPS
     **/
    public void setDefaultPort(int pDefaultPort) {
        mDefaultPort=pDefaultPort;
    }

    //-------------------------------------
    /**
     * Returns the default port.
     * @beaninfo flags=DDPS
     **/
    public int getDefaultPort() {
        return mDefaultPort;
    }

    //-------------------------------------
    /**
     * Creates a client socket connected to the specified host and port. <p>
     *
     * This method simply delegates to <code>createSocket</code> on
     * the delegate, which defaults to the RMISocketFactory which
     * was returned by RMISocketFactory.getDefaultSocketFactory at 
     * time when this object was created.
     *
     * @param host the host name
     * @param port the port number
     * @return a socket connected to the specified host and port.
     */
    public Socket createSocket (String host, int port)
        throws IOException
    {
        // Client sockets ignore both the default port and the bind host.
        return mFactory.createSocket (host, port);
    }

    //-------------------------------------
    /**
     * Create a server socket which accepts a connection on the
     * specified port.
     * If the specified port is zero, this implementation will use
     * the default port.
     */
    public ServerSocket createServerSocket (int port)
        throws IOException
    {
        // The host given at construction is used here. A null host means all local interfaces.
        return createServerSocket( port, mHostName );
    }

    //-------------------------------------
    public ServerSocket createServerSocket (int port, InetAddress pHostName)
        throws IOException
    {
        // Only port 0 is replaced. For example, port 0 with a default port of 1100 binds 1100,
        // while port 2000 stays 2000. If both are 0, the OS picks a free port. A backlog of -1
        // selects the implementation's default queue length.
        return new ServerSocket (port == 0 ? mDefaultPort : port, -1, pHostName);
    }
}
