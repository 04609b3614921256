package atg.server.rmi;

import atg.core.net.RegisteringUnicastRemoteObject;
import atg.core.util.ResourceUtils;
import atg.naming.NameContextElement;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;
import atg.service.portregistry.PortRegistry;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.AlreadyBoundException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * <P>
 * ATG nucleus service which creates an RMI registry and which
 * allows other nucleus services to be exported through RMI.
 *
 * <P>
 * Example component configuration:
<PRE>
#
$class=atg.server.rmi.RmiServer
#
# specify the port to use (defaults to rmiregistry default port: 1099)
port=1234
#
# turn on URL output for debugging
writeURLToStdout=${triggerMode}
</PRE>
 *
 **/

public class RmiServer
  extends GenericService 
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/server/rmi/RmiServer.java#4 $$Change: 1179550 $";

  static final String MY_RESOURCE_NAME = "atg.server.rmi.RmiResources";

  /**
   * The bundle is loaded once, at class initialisation, in the licensed default locale.
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //---------------------------------------------
  /**
   * The RMI Registry which this RMI server binds to.
   * 
   **/
  Registry mRegistry;
  /**
   * Returns the RMI Registry created by this service.
   *
   * @return a <code>Registry</code> value
   */
  public Registry getRegistry () { return mRegistry; }

  //---------------------------------------------
  /**
   * Specifies the RMI port to use
   **/
  protected int mPort = Registry.REGISTRY_PORT;
  /**
   * Set the RMI port to use.
   * @beaninfo description: the RMI port  to use
   **/
  public void setPort(int pPort){
    // The default is Registry.REGISTRY_PORT (1099). The same port is used to create or locate the
    // registry, and for the PortRegistry entry.
    mPort = pPort;
  }
  /**
   * Returns the RMI port to use.
   * @beaninfo description: the RMI port  to use
   **/
  public int getPort(){
    return mPort;
  }

  //---------------------------------------------
  /**
   * The local computer HostName
   **/
  protected String mHostName;
  /**
   * Return the local computer's hostname.  i.e.
   * the string between "rmi://" and the colon.
   * @beaninfo description:  the local computer's hostname 
   **/
  public String getHostName() {
    // This is null until start-up. It is then set to the local host name, or to "unknown", and is
    // used only in displayed URLs.
    return mHostName;
  }


  //---------------------------------------------
  /**
   * A PortRegistry to register this one with
   **/
  protected PortRegistry mPortRegistry;
  /**
   * Set PortRegistry to register with.
   * @beaninfo description: PortRegistry to register with
   **/
  public void setPortRegistry(PortRegistry pPortRegistry) {
    mPortRegistry = pPortRegistry;
  }
  /**
   * Returns the PortRegistry to register with.
   * @beaninfo description: PortRegistry to register with
   **/
  public PortRegistry getPortRegistry() {
    return mPortRegistry;
  }


  //---------------------------------------------
  /**
   * A list of other services that we should export over RMI.
   **/
  protected Remote[] mExportedServices;
  /**
   * @beaninfo hidden: true
   **/
  public synchronized void setExportedServices (Remote[] pExportedServices) {
    // The array can be set only before start-up. After that, use addExportedService, then
    // exportService to actually bind the service.
    if (isRunning ())
      throw new IllegalStateException
        ("Exported services cannot be set after start-up. Use addExportedService() and exportService().");
    mExportedServices = pExportedServices;
  }

  /**
   * Returns the services which are exported over RMI when this service
   * starts: those set via setExportedServices() followed by those added
   * via addExportedService().
   *
   * @beaninfo index: 1
   **/
  public synchronized Remote[] getExportedServices () {
    // With nothing added, the configured array itself is returned. If neither list has entries,
    // the result is null.
    if (mAddedExportedServices.size () == 0)
      return mExportedServices;

    if (mExportedServices == null)
      return mAddedExportedServices.toArray (new Remote[0]);

    // Configured services come first, then added ones. For example, 2 configured and 1 added give
    // 3 entries.
    ArrayList listResult = new ArrayList (mExportedServices.length + mAddedExportedServices.size ());
    listResult.addAll (Arrays.asList (mExportedServices));
    listResult.addAll (mAddedExportedServices);
    return (Remote[]) listResult.toArray (new Remote[listResult.size ()]);
  }

  public synchronized void addExportedService (Remote pRemote) {
    // Only the added list is checked for duplicates, so a service present in both lists is
    // exported and unexported twice.
    if (mAddedExportedServices.contains (pRemote))
      return;
    // This neither exports nor binds. It only affects the next start-up and what is unexported at
    // stop.
    mAddedExportedServices.add (pRemote);
  }

  //---------------------------------------------
  /**
   * Should the URL of the RMI server be logged on start-up?
   * You might want to turn this on on for debugging and for using
   * RMI without ATG Nucleus.
   **/
  protected boolean mWriteURLToStdout;
  /**
   * Set the writeURLToStdout flag.
   * @beaninfo description: should the URL of the RMI server be logged on start-up
   **/
  public void setWriteURLToStdout(boolean pWriteURLToStdout) {
    mWriteURLToStdout = pWriteURLToStdout;
  }
  /**
   * Returns the writeURLToStdout flag.
   **/
  public boolean getWriteURLToStdout() {
    return mWriteURLToStdout;
  }


  //---------------------------------------------
  /**
   * if disabled, this component will not be do anything.  It simply lets you block
   * the initialization of the RmiServer without having to comment out or remove the component.
   */
  protected boolean mEnabled = true;
  /**
   * if disabled, this component will not be do anything.  It simply lets you block the
   * initialization of the RmiServer without having to comment out or remove the component
   * @beaninfo description: if disabled, this component will not be do anything.  It simply lets you block the initialization of the RmiServer without having to comment out or remove the component
   **/
  public void setEnabled(boolean pEnabled){
    mEnabled=pEnabled;
  }
  /**
   * just return the enabled field.
   * @beaninfo description: if false, then this is not doing anything.
   */
  public boolean getEnabled(){
    return mEnabled;
  }

  //---------------------------------------------
  /**
   * A list of already bound components
   **/
  protected List mBoundNames = new ArrayList ();
  /**
   * This is true when createRegistry failed and an existing registry was located instead. On
   * WebSphere, that suppresses binding.
   */
  private boolean mRmiServerAlreadyRunning;
  private List <Remote> mAddedExportedServices = new ArrayList ();

  boolean mAlwaysAllowingBinding;
  /**
   * On WebSphere by default services are not bound into an already running registry and
   * stopping this service does nothing.  This property allows you to set this component to 
   * bind and unbind its services there as well. By default this is set to false.
   * @beaninfo description: allows the RmiServer to go through its startup/binding / restarting routine; on WebSphere by default this is off
   **/
  public void setAlwaysAllowingBinding (boolean pAlwaysAllowingBinding) {
    mAlwaysAllowingBinding = pAlwaysAllowingBinding;
  }
  /**
   * allows the RmiServer to go through its startup/binding / restarting routine; on WebSphere by default this is off
   **/
  public boolean isAlwaysAllowingBinding () {
    return mAlwaysAllowingBinding;
  }

  public void doStopService () {
    // On WebSphere without alwaysAllowingBinding, stopping leaves the registry, its bindings and
    // all exports in place.
    if (ServletUtil.isWebSphere () && !isAlwaysAllowingBinding ())
      return;
    if( isLoggingDebug() )
      logDebug("RMI Server stopping...");

    synchronized (this) {
    // unbind every service that we bound
      Iterator iter = mBoundNames.iterator();
      while( iter.hasNext() ){
	String name = (String) iter.next();
	try {
	  // A NotBoundException means the name is already gone and is ignored. Other names are still
	  // unbound.
	  mRegistry.unbind(name);
	  if( isLoggingDebug() )
	    logDebug("unbound " + name);
	} catch(NotBoundException e) {
	} catch(RemoteException exc) {
	  // A RemoteException is logged and the loop moves on to the next name.
	  if (isLoggingError())
	    {
	      Object [] args = { name, getAbsoluteName() }; 
	      logError( ResourceUtils.getMsgResource(
                      "rmiServerUnableToRegister", 
                       MY_RESOURCE_NAME, 
                       sResourceBundle,
                       args), 
                     exc );
	    }
	}
      }
      mBoundNames.clear();
      // be anal
      Remote[] exportedServices = getExportedServices ();
      if (exportedServices != null) {
	for (Remote serviceCur : exportedServices) {
	  try {
	    // Forced unexport goes ahead even with calls pending or in progress. A
	    // NoSuchObjectException means the object was not exported and is only debug-logged.
	    UnicastRemoteObject.unexportObject (serviceCur, true);
	  }
	  catch (NoSuchObjectException e) {
	    if (isLoggingDebug())
	      logDebug(e);
	  }
	}
      }
      try {
	UnicastRemoteObject.unexportObject (mRegistry, true);
      }
      catch (NoSuchObjectException e) {
	if (isLoggingDebug())
	  logDebug(e);
      }
    }
    // This runs outside the lock, after every service and the registry have been unexported.
    RegisteringUnicastRemoteObject.unexportAll ();
  }

  ////////////////////////////////////////////////////////////////////////////////
  //
  // Start the service.  This creates the rmi registry, or locates it
  // if one is already running on the port.
  // In addition, it exports every service returned by
  // getExportedServices() and binds it on the rmi registry.
  //
  ////////////////////////////////////////////////////////////////////////////////
  public synchronized void doStartService () 
    throws ServiceException    
  {
    if( !mEnabled )
      return;
    // The flag is reset on each start, so it reflects only this start's registry lookup.
    mRmiServerAlreadyRunning = false;
    try {
      try {
        // createRegistry fails if something already listens on the port. getRegistry only builds a
        // stub and does not contact the registry, so the fallback usually succeeds even when
        // nothing is there.
        mRegistry = LocateRegistry.createRegistry(getPort());
      } catch (Exception e) {
        mRmiServerAlreadyRunning = true;
        mRegistry = LocateRegistry.getRegistry(getPort());
      }
    } catch(RemoteException exc) {
      Object [] args = { this.getAbsoluteName(), new Integer(getPort()).toString() }; 
      String m = ResourceUtils.getMsgResource("rmiServerUnableToStart",
                                        MY_RESOURCE_NAME,
                                        sResourceBundle,
                                        args);
      if( isLoggingError() )
        logError(m + exc);
      throw new ServiceException(m, exc);
    }
	 
    // now export the services that want to be bound through the rmi
    Remote[] rr = this.getExportedServices ();
    // Each service is exported independently. A failure is logged and does not stop the others.
    if( rr != null ){
      for(int i=0; i<rr.length; i++){
        Remote r = rr[i];
        exportService(r);
      }
    }

    try{
      // The host name is used only for display, in the log and on the admin page. It plays no part
      // in binding.
      mHostName = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException exc) {
      mHostName = "unknown";
    }

    if ( getPortRegistry() != null )
      getPortRegistry().addEntry( getPort(), getAbsoluteName() );

    if( isLoggingInfo() )
      {
        Object [] args = { this.getAbsoluteName(), String.valueOf(getPort())};
        logInfo(ResourceUtils.getMsgResource("rmiServerStartupMessage", 
                                      MY_RESOURCE_NAME, 
                                      sResourceBundle,
                                      args));
      }

    if( mWriteURLToStdout )
      vlogDebug("Service {0} listening at rmi://{1}:{2}/",
                this.getAbsoluteName(),
                getHostName(),
                String.valueOf(getPort()));
  }

  /**
   * Returns true if the pRemote was bound to the RMI registry.
   * @param pRemote the Remote object to be exported
   * @return true if pRemote was exported.  false if:
   * <ul>
   *   <li>pRemote is a nucleus service does not have a name in the nucleus
   *       (i.e. it is not bound into the nucleus)</li>
   *   <li>pRemote results in a RemoteException when it is bound to the
   *       registry (that RemoteException is logged)</li>
   *</ul>
   **/
  public synchronized boolean exportService (Remote pRemote) {
    Remote r = pRemote;    
    String name = null;
    boolean bBound=false;

    // Nucleus services are named by their absolute path, and other objects by the name unresolver.
    // A null name means nothing is bound and false is returned.
    if ( r instanceof atg.naming.NameContextElement) {
      NameContextElement s = (NameContextElement)r;
      name = getNucleus().getAbsoluteName(s);
    }
    else {
      name = getNucleus().getNameUnresolver().unresolveName(r);
    }

    if( name != null ){
      // the registry name must not begin or end with a '/'
      if( name.startsWith("/") ){
	// For example, "/atg/foo/Bar/" becomes "atg/foo/Bar". isComponentPathBound applies the same
	// trimming, so the two must stay in step.
	name = name.substring(1);
      }
      if( name.endsWith("/") ){
	name = name.substring(0, name.length()-1);
      }
      try{
        // Binding is skipped only on WebSphere, with alwaysAllowingBinding off, when the registry
        // already existed.
        boolean bShouldBind = !ServletUtil.isWebSphere () || isAlwaysAllowingBinding () || !mRmiServerAlreadyRunning;
        if (!bShouldBind)
        {
          if (isLoggingWarning ())
          {
            String m = ResourceUtils.getMsgResource ("rmiServerStartupAlreadyRunning", 
                                                     MY_RESOURCE_NAME, sResourceBundle,
                                                     new Object[]{name});
            logWarning (m);
          }
        }
        else
        {
          String m = ResourceUtils.getMsgResource ("rmiServerStartupBindAttempt", 
                                                   MY_RESOURCE_NAME, sResourceBundle,
                                                   new Object[]{name});
          if (isLoggingDebug ())
            logDebug (m);
          // This uses bind, not rebind. A name already taken raises AlreadyBoundException, and the
          // existing binding is left as it is.
          mRegistry.bind (name, r);
          // The name is recorded only after a successful bind, so stopping unbinds only names this
          // service bound.
          mBoundNames.add (name);
          m = ResourceUtils.getMsgResource ("rmiServerStartupBound", 
                                            MY_RESOURCE_NAME, sResourceBundle,
                                            new Object[]{name});
          if (isLoggingDebug ())
            logDebug (m);
          bBound=true;
        }
      } catch(RemoteException exc) {
        if( isLoggingError() )
          logError(
              ResourceUtils.getMsgResource(
                  "rmiServerUnableToRegister", 
                  MY_RESOURCE_NAME, 
                  sResourceBundle,
                  new Object [] { name, getAbsoluteName() }),
              exc);
      } catch(AlreadyBoundException exc) {
	if( isLoggingError() )
	  {
            Object [] args = {name, getAbsoluteName()};
            logError(ResourceUtils.getMsgResource("rmiServerUnableToRegister", 
                                             MY_RESOURCE_NAME,
                                             sResourceBundle,
                                             args),
                   exc);
	  }
      }
      catch (NullPointerException exc) {
        if( isLoggingError() )
	  {
            Object [] args = {name, getAbsoluteName()};
            logError(ResourceUtils.getMsgResource("rmiServerUnableToRegister", 
                                             MY_RESOURCE_NAME,
                                             sResourceBundle,
                                             args),
                   exc);
	  }
      }
    }
    return bBound;
  }


  ////////////////////////////////////////////////////////////////////////////////
  // Create a servlet page for this component.
  // lists the names bound in the RMI registry
  ////////////////////////////////////////////////////////////////////////////////
  protected Servlet createAdminServlet () {
    class AdminServlet extends ServiceAdminServlet {
      public AdminServlet(Object pService) {
        super(pService,RmiServer.this.getNucleus());
      }

      protected void printAdmin(HttpServletRequest pRequest,
                                HttpServletResponse pResponse,
                                ServletOutputStream pOut) 
        throws  ServletException, IOException       
      {
        if( !RmiServer.this.mEnabled ){
          pOut.println("<h2>Rmi Server is disabled</h2>");
          return;
        }

        pOut.println("<h2>Services exported through RMI</h2>");
        pOut.println("<table border>");
        pOut.println("<tr><th>RMI name</th><th>Service</th></tr>");
        try{
          // This lists every name in the registry, including ones bound by others, not only the
          // names in mBoundNames.
          String[] names = RmiServer.this.mRegistry.list();
          for(int i=0; i<names.length; i++){
            String name = names[i];
            pOut.print("<tr><td>");
            pOut.print("rmi://");
            pOut.print(RmiServer.this.getHostName());
            pOut.print(':');
            pOut.print(RmiServer.this.getPort());
            pOut.print('/');
            pOut.print(name);
            pOut.print("</td><td>");
            // Registry names have no leading slash, so one is added back to form the Nucleus path.
            pOut.print(formatServiceLink ("/" + name, pRequest));
            pOut.print("/");
            pOut.print(name);
            pOut.print("</a></td></tr>");
          }
        } catch(RemoteException exc){
          // Any failure to list the registry is turned into a ServletException for the admin page.
          throw new ServletException("Unable to obtain Registry list " + exc);
        }
        pOut.println("</table>");
      }

    }
    return new AdminServlet (this);
  }

  /**
   * The path is trimmed as in exportService, so "/atg/foo/Bar/" matches a bound "atg/foo/Bar".
   */
  public synchronized boolean isComponentPathBound (String pComponentPath) {
    String name = pComponentPath;
    // the registry name must not begin or end with a '/'
    if( name.startsWith("/") ){
      name = name.substring(1);
    }
    if( name.endsWith("/") ){
      name = name.substring(0, name.length()-1);
    }

    return mBoundNames.contains (name);
  }

}
