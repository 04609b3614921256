package atg.service.jmdns;

import atg.nucleus.ClassLoaderService;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.SocketException;

import javax.jmdns.JmDNS;
import javax.jmdns.impl.JmDNSImpl;

/**
 * Provides Dynamo with access to Java multicast DNS.
 */
public class JmdnsService
  extends GenericService
{
  //---------------------------------------------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/jmdns/JmdnsService.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  JmDNS mJmDNS;
  /**
   * Null until startJmDns succeeds, and again after doStopService, so callers must handle a null
   * result.
   */
  public synchronized JmDNS getJmDNS()
  {
    return mJmDNS;
  }

  //---------------------------------------------------------------------------
  Method mCloseMulticastMethod;

  //---------------------------------------------------------------------------
  InetAddress mInetAddress;

  /**
   * Specify an InetAddress to override the default address used by
   * this service -- normally you want to avoid localhost.
   */
  public void setInetAddress(InetAddress pInetAddress){
    mInetAddress = pInetAddress;
  }

  /**
   * Get the InetAddress used to override the default address for this
   * service - if not specified will be null.
   */
  public InetAddress getInetAddress(){
    return mInetAddress;
  }

  //---------------------------------------------------------------------------
  // implementation of GenericService.
  //---------------------------------------------------------------------------

  /**
   * Registers for shutdown before the ClassLoaderService, then starts JmDNS.
   */
  public void doStartService ()
    throws ServiceException
  {
    // Registering first makes this service stop before the ClassLoaderService shuts down, so the
    // JmDNS instance closes while its classes can still load.
    ClassLoaderService.registerForShutdownBeforeClassLoaderService(this);
    startJmDns ();
  }

  /**
   * Creates the JmDNS instance and looks up its closeMulticastSocket method.
   */
  public synchronized void startJmDns () throws ServiceException {
    try {
      // On failure the field keeps its earlier value (null on first start), and the service still
      // starts without multicast DNS.
      mJmDNS = createJmDNS();
    } catch (IOException e) {
      if (e instanceof SocketException) {
        // Socket failures are logged on one line; the stack trace appears only with loggingDebug
        // on.
        logError("Failed to start up JmDNS... continuing (set loggingDebug to true for full stack trace): " + e);
        if (isLoggingDebug()) { 
          logDebug(e);
        }
      } else {
        logError("Failed to start up JmDNS... continuing: ", e);
      }
    }

    // A null instance fails this check, so the lookup is skipped when creation failed.
    if (mJmDNS instanceof JmDNSImpl) {
      JmDNSImpl jmdnsImpl = (JmDNSImpl) mJmDNS;
      try {
        // Any reflection failure is only logged and leaves the method unset.
        mCloseMulticastMethod = jmdnsImpl.getClass().getDeclaredMethod("closeMulticastSocket");
      } catch (Throwable t) {
        logError(t);
      }
    }
  }

  /**
   * Closes the JmDNS instance, if any.
   */
  public void doStopService ()
  {
    if(mJmDNS != null){
      try {
        mJmDNS.close();
      } catch (java.io.IOException e) {
        logError(e);
      }
      mJmDNS = null;
    }
  }


  // -------------------------------------
  /**
   * This method creates the actual JmDNS instance, bound to the
   * InetAddress if one is set.
   */
  protected synchronized JmDNS createJmDNS ()
    throws IOException
  {
    // A null address lets JmDNS choose its own default interface.
    if(getInetAddress() != null){
      return JmDNS.create(getInetAddress());
    }
    else {
      return JmDNS.create();
    }
  }
}
