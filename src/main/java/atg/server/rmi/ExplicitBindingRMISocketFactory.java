package atg.server.rmi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * An explicit socket factory for RMI connections when you need the RMI
 * server to be bound to a specific IP address.
 */
public class ExplicitBindingRMISocketFactory extends DefaultPortRMISocketFactory {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/server/rmi/ExplicitBindingRMISocketFactory.java#3 $$Change: 1174377 $";
    //--------------------------------------------------------------------------
    // PROPERTIES
    //--------------------------------------------------------------------------

    private InetAddress mServerInetAddress;

    /** 
     * Sets the ServerInetAddress property.
     * @beaninfo description: The IP address to bind to.  If not set, the
     * 	default port behavior of the superclass is used.
     **/
    public void setServerInetAddress(InetAddress pServerInetAddress) {
        mServerInetAddress = pServerInetAddress;
    }


    /** 
     * Returns the ServerInetAddress property.
     * @beaninfo description: The IP address to bind to.  If not set, the
     * 	default port behavior of the superclass is used.
     **/ 
    public InetAddress getServerInetAddress() {
        return mServerInetAddress;
    }
    
    //--------------------------------------------------------------------------
    // HELPER METHODS
    //--------------------------------------------------------------------------
    /**
     * Create a server socket which accepts a connection on the
     * specified port, which is bound to a particular IP address.
     */
    public ServerSocket createServerSocket (int pPort)
    	throws IOException
    {
    	// Once an address is set, the superclass is bypassed entirely. Port 0 then goes to
    	// ServerSocket unchanged, so it means any free port rather than the default port, and a
    	// backlog of 0 selects the default queue length.
    	if (getServerInetAddress() != null) {
    		return new ServerSocket(pPort, 0, getServerInetAddress());
    	}else {
    		// With no address set, the superclass substitutes the default port for 0 and uses its
    		// own bind host.
    		return super.createServerSocket(pPort);
    	}
    }
}
