/*
 * Implements the remote interface and also acts as a nucleus service, returning the server JVM's
 * free heap to each remote caller. The nucleus calls startService and stopService, which only
 * record the nucleus, the configuration and a running flag under the object's lock, and the
 * getters read these back. The remote call uses none of this state, so it answers whether or not
 * the service was started.
 */
package atg.server.rmi;

import atg.core.net.RegisteringUnicastRemoteObject;
import atg.nucleus.Configuration;
import atg.nucleus.Nucleus;
import atg.nucleus.Service;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import java.rmi.RemoteException;

public class TestImpl extends RegisteringUnicastRemoteObject 
    implements Test, Service
{
    //-------------------------------------
    /** class version string */
    public static String CLASS_VERSION="$Id: //product/DAS/version/11.2/Java/atg/server/rmi/TestImpl.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // static and constant members
    //-------------------------------------
    static final long serialVersionUID = -7707400564585045257L;

    //-------------------------------------
    // instance members 
    //-------------------------------------
    Nucleus mNucleus;
    Configuration mConfiguration;
    boolean mRunning;

    //-------------------------------------
    public TestImpl ()
	throws java.rmi.RemoteException
    {
    }

    //-------------------------------------
    public final synchronized void startService (ServiceEvent pEvent)
	throws ServiceException
    {
	// Start events for other services are ignored, so only this object's own event records state.
	if (pEvent.getService () == this) {
	    // A repeated start while running keeps the first nucleus and configuration.
	    if (!mRunning) {
		mNucleus = pEvent.getNucleus ();
		mConfiguration = pEvent.getServiceConfiguration ();
		mRunning = true;
	    }
	}
    }

    //-------------------------------------
    public final synchronized void stopService ()
	throws ServiceException
    {
	if (mRunning) {

	    mRunning = false;
	}
    }

    
    public Nucleus getNucleus () { return mNucleus; }
    public Configuration getServiceConfiguration () { return mConfiguration; }
    public boolean isRunning () { return mRunning; }

    //-------------------------------------
    public long getFreeMemory ()
	throws RemoteException
    {
	System.out.println ("getFreeMemory called");
	// The value is the free heap in bytes of the server JVM, not of the caller's.
	return Runtime.getRuntime ().freeMemory ();
    }
}
