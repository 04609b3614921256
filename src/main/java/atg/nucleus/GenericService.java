package atg.nucleus;

import atg.aop.AOPObject;
import atg.naming.AbsoluteNameable;
import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingListener;
import atg.naming.NameContextElement;
import atg.naming.NameContextParentable;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ApplicationLoggingSender;
import atg.nucleus.logging.DebugLogEvent;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.InfoLogEvent;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.nucleus.logging.TraceLogEvent;
import atg.nucleus.logging.VariableArgumentApplicationLoggingImpl;
import atg.nucleus.logging.WarningLogEvent;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A basic implementation of a Service.  You can extend this class to create
 * services for your program.
 *
 * @see atg.nucleus.Service
 */
public class GenericService extends VariableArgumentApplicationLoggingImpl implements NameContextBindingListener, ComponentNameResolver, NameContextElement, ServiceListener, Service, ApplicationLoggingSender, AdminableService, NameContextParentable, AbsoluteNameable, Configured {

    /**
     * Class version string
     */

    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/nucleus/GenericService.java#3 $$Change: 1174377 $";

    /** 
     * Displayed description of this service.
     */
    public static final String SERVICE_INFO_KEY = "SERVICE_INFO";

    /**
     * Shared zero-length array handed to toArray. An empty listener list gets this same instance
     * back, which is harmless because a zero-length array has no slots to change. A non-empty list
     * always gets a new array of its own size.
     */
    static final LogListener[] EMPTY_LOG_LISTENERY_ARRAY =
	new LogListener[0];

    //-------------------------------------
    // member variables
    //-------------------------------------

    /**
     * The NameContext this Service is placed in.
     */
    NameContext mNameContext;

    /**
     * The name in the NameContext this component is placed in.
     */
    String mName;

    /**
     * Nucleus object that created this service.
     */
    Nucleus mNucleus;

    /**
     * The configuration for this service. If the service is set from a .properties file, this stores
     * all the values that are set explicitly in the properties file.
     */
    Configuration mServiceConfiguration;

    /**
     * True if the service is running, false otherwise.
     */
    boolean mRunning;

    /**
     * <code>mLogListeners</code> contains the log listeners to which
     * log events are sent.
     */
    final List <LogListener> mLogListeners =
            new CopyOnWriteArrayList<>();

    /**
     * True if logging info messages, false otherwise.  Defaults to true.
     */
    boolean mLoggingInfo = true;

    /**
     * True if logging warning messages, false otherwise.  Defaults to true.
     */
    boolean mLoggingWarning = true;

    /**
     * True if logging error messages, false otherwise.  Defaults to true.
     */
    boolean mLoggingError = true;

    /**
     * True if logging debug messages, false otherwise.  Defaults to false.
     */
    boolean mLoggingDebug = false;
 
    /**
     * True if logging trace messages, false otherwise.  Defaults to false.
     */
    boolean mLoggingTrace = false;

    /**
     * The administration servlet to display this service.
     */
    Servlet mAdminServlet;

    /**
     * The absolute name of this service.
     */
    String mAbsoluteName;
 
    /**
     * An optional description of this service, intended to be displayed in a
     * default administration interface.
     */
    String mServiceInfo;

    /**
     * Lock object for the running boolean
     */
    final Object mRunningLock = new Object();

    // encoding for output stream 
    private String mAdminServletOutputStreamEncoding = "UTF-8";

    // set this property to true if we need to use 
    // an output stream instead of writer 
    private boolean mAdminServletUseServletOutputStream = false;


    /**
     * Sets the encoding used by the outputStream when <br>
     * isAdminServletUseServletOutputStream returns true. 
     */
    public void setAdminServletOutputStreamEncoding(String pAdminServletOutputStreamEncoding) {
        // Read only when isAdminServletUseServletOutputStream() is true. Defaults to "UTF-8".
        mAdminServletOutputStreamEncoding = pAdminServletOutputStreamEncoding;
    }

    /**
     * Returns the encoding used by the outputStream when  <br>
     * isAdminServletUseServletOutputStream returns true.   <br>
     * Default is UTF-8
     */
    public String getAdminServletOutputStreamEncoding() {
        return mAdminServletOutputStreamEncoding;
    }

    /**
     * When true, the admin servlet writes through a ServletOutputStream using
     * getAdminServletOutputStreamEncoding() instead of a writer. Defaults to false.
     */
    public void setAdminServletUseServletOutputStream(boolean pAdminServletUseServletOutputStream) {
        mAdminServletUseServletOutputStream = pAdminServletUseServletOutputStream;

    }

    public boolean isAdminServletUseServletOutputStream() {
        return mAdminServletUseServletOutputStream;
    }



    /**
     * Returns a reference to the root name context for this component.
     */
    public NameContext getRoot() {
        // A component that is itself a NameContext starts the climb from itself. Any other
        // component starts from the context it is bound in.
        NameContext c;
        if (this instanceof NameContext) {
            c = (NameContext) this;
        } 
        else {
            c = getNameContext();
        }
        // Returns null when the component is unbound and is not a NameContext itself.
        if (c == null)
            return null;
        // The loop has an empty body: it follows parent contexts until one has no parent. A
        // component bound in /a/b climbs from b to a to the root and returns the root.
        for (; c.getNameContext() != null; c = c.getNameContext()) ;
        return c;
    }



    /** 
     * Defaulted to a no-op.
     *
     * @exception ServiceException gets thrown if something goes wrong
     * while starting this service
     */
    public void doStartService() throws ServiceException {
    }

    /** 
     * Defaulted to a no-op.
     *
     * @exception ServiceException gets thrown if something goes wrong
     * while stoping this service
     */
    public void doStopService() throws ServiceException {
    }


    /**
     * Get the service description string.
     *
     * This string is intended to be a short string describing the purpose of
     * the service.  It can be displayed in a service browser.
     *
     * @beaninfo description: get a description of this service
     *
     * @return service description string
     */
    public String getServiceInfo() {
        return mServiceInfo;
    }

    /**
     * Set the service description string.
     *
     * This string is intended to be a short string describing the purpose of
     * the service.  It can be displayed in a service browser.
     *
     *  @beaninfo description: set the description of this service
     *
     *  @param pServiceInfo  the service description
     *
     */
    public void setServiceInfo (String pServiceInfo) {
        mServiceInfo = pServiceInfo;
    }


    /**
     * Adds a log listener notified every time a message is logged.
     *
     * @param pListener	the log listener to notify
     */
    @Override
    public void addLogListener(LogListener pListener) {
        // Listeners live in a copy-on-write list, so each add copies the backing array. Nothing
        // stops duplicates: the same listener added twice receives every event twice.
        mLogListeners.add(pListener);
    }

    /**
     * Removes a log listener.
     *
     * @param pListener	the log listener to remove
     */
    @Override
    public void removeLogListener(LogListener pListener) {
        // Removes only the first matching entry. A listener added twice needs two removals.
        mLogListeners.remove(pListener);
    }

    /**
     * Returns the log listeners to which log events are sent.
     *
     * @return the log listeners to which log events are sent
     */

    @Override
    public LogListener[] getLogListeners() {
        // Returns a snapshot. Later adds and removes do not change an array already handed out.
        return mLogListeners.toArray(EMPTY_LOG_LISTENERY_ARRAY);
    }

    @Override
    public int getLogListenerCount() {
        return mLogListeners.size();
    }

    /**
     * Sends a log message out to all registered listeners
     *
     * @param pLogEvent the log event
     */
    public void sendLogEvent(LogEvent pLogEvent) {
        // Iterates over a snapshot, so listeners added or removed during dispatch do not affect
        // the event in flight. An exception thrown by a listener stops delivery to the remaining
        // listeners and reaches the caller of the log method.
        for (LogListener listener : mLogListeners) {
            listener.logEvent(pLogEvent);
        }
    }


    //-------------------------------------
    /**
     * Resolve a dynamic name.
     * Starts with this component and uses the normal resolution procedures.
     *
     * @param pName ComponentName
     * @param pCreate if true then creation is possible, otherwise there is no creation
     * @return Object if object is not found return null
     */
    public Object resolveName(ComponentName pName, boolean pCreate) {
        // Names resolve relative to the containing context. An unbound component that is itself a
        // NameContext resolves relative to itself instead.
        NameContext c = getNameContext();
        if (c == null && this instanceof NameContext) {
            c = (NameContext) this;
        }
        // Requires a Nucleus, set by startService or setNucleus. With none, this call throws
        // NullPointerException.
        return getNucleus().resolveName(pName, c, pCreate);
    }

    public Object resolveName(String pName, boolean pCreate)
    {
        // The string is parsed into a ComponentName first, then resolved the same way as the
        // ComponentName form.
        ComponentName name = ComponentName.getComponentName(pName);
        return resolveName(name, pCreate);
    }

    /**
     * Resolve a Dynamic name relative to this instance, allowing creation.
     *
     * @param pName Dynamic Component Name
     * @return resolved object
     */
    @Override
    public Object resolveName(ComponentName pName) {
        // This form always allows the resolved component to be created.
        return resolveName(pName, true);
    }

    @Override
    public Object resolveName(String pName)
    {
        ComponentName name = ComponentName.getComponentName(pName);
        return resolveName(name, true);
    }                                        

    //-------------------------------------

    /**
     * Get the absolute name of this component.
     *
     * @return Absolute name
     */
    @Override
    public String getAbsoluteName()
    {
        // Computed once the Nucleus is known, then cached. Before that it returns null and
        // recomputes on every call. Once set, the cached name is kept even after the component is
        // unbound or rebound.
        String absoluteName = mAbsoluteName;
        if (absoluteName == null) {
            synchronized (mRunningLock) {
                absoluteName = mAbsoluteName;
                if (absoluteName == null) {
                    if (mNucleus != null) {
                        mAbsoluteName = absoluteName = mNucleus.getAbsoluteName(this);
                    }
                }
            }
        }
        return absoluteName;
    }

    /**
     * An element has been bound to a name into a given NameContext.
     *
     * @param pEvent NameContextBindingEvent
     **/
    @Override
    public void nameContextElementBound(NameContextBindingEvent pEvent) {
        // Matches both this component and an AOP proxy whose target is this component. Events for
        // other elements are ignored. getProxyTarget returns null for non-proxies, and null never
        // equals this.
        if (pEvent.getElement() == this || getProxyTarget(pEvent.getElement()) == this) {
            synchronized (mRunningLock) {
                mNameContext = pEvent.getNameContext();
                mName = pEvent.getName();
            }
        }
    }

    /**
     * An element has been unbound from a name in a given NameContext.
     *
     * @param pEvent NameContextBindingEvent
     **/
    @Override
    public void nameContextElementUnbound(NameContextBindingEvent pEvent) {
        if (pEvent.getElement() == this || getProxyTarget(pEvent.getElement()) == this) {
            synchronized (mRunningLock) {
                // Clears the binding under the same lock used to set it. The cached absolute name
                // is not cleared here.
                mNameContext = null;
                mName = null;
            }
        }
    }


    /**
     * @return the NameContext this is placed into
     */
    @Override
    public NameContext getNameContext () {
        return mNameContext;
    }

    /**
     * @return the name this is bound to in the name context
     */
    @Override
    public String getName () {
        return mName;
    }


    //-------------------------------------
    /**
     * A service has been started.
     *
     * @param pEvent ServiceEvent
     */
    @Override
    public void startService(ServiceEvent pEvent) throws ServiceException {

        // The whole start runs under the running lock; the service is only
        // started if the event is for this component and it is not yet running.
        synchronized (mRunningLock) {
          // The same component may arrive directly or wrapped in a proxy, so both identities are
          // checked.
          Object service = pEvent.getService();
          Object target = null;
          // We test if the service is proxy; and if so get its target and compare.
          target = getProxyTarget(service);
          // Starting is idempotent: a second event while running does nothing.
          if ((service == this || target == this) && mRunning == false) {
            mNucleus = pEvent.getNucleus();
            mServiceConfiguration = pEvent.getServiceConfiguration();
            // A null configuration keeps any service info already set. A non-null one replaces it
            // with the configuration's description, even if that description is null.
            if (mServiceConfiguration != null) {
                mServiceInfo = mServiceConfiguration.getDescription();
            }

            // The component is marked running before doStartService. If doStartService throws, the
            // flag stays true and the exception propagates, so a later start event is ignored.
            mRunning = true;
            // Caches the absolute name before doStartService, so log events from the subclass's
            // start code already carry this component's name.
            getAbsoluteName();

            doStartService();
          }
        }
    }

    /**
     * Returns the target behind an AOP proxy, or null for any object that is not a proxy.
     */
    private Object getProxyTarget(Object pService)
    {
      if (pService instanceof AOPObject)
        return ((AOPObject) pService).getInvocationHandler().getTarget();

      return null;
    }


    //-------------------------------------
    /**
     * A service has been stopped.  If it is running, marks it stopped,
     * calls doStopService and clears the log listeners, all under the
     * running lock.
     */
    @Override
    public void stopService()
      throws ServiceException
    {
      // Stopping when not running does nothing.
      synchronized(mRunningLock) {
        if (mRunning == true) {
          // Cleared before doStopService, so a failing doStopService still leaves the service
          // marked stopped. In that case the log listeners are not cleared.
          mRunning = false;

          // Runs before the listener list is cleared, so doStopService can still log.
          doStopService();
          //Clean up resources mRunning should prevent these from being 
          //consumed
          mLogListeners.clear();
        }
      }
    }


    //-------------------------------------
    /**
     * @return the Nucleus this service was started from
     */
    @Override
    public Nucleus getNucleus() {
        return mNucleus;
    }

    /**
     * Sets the Nucleus this service is to be associated with.
     */
    public void setNucleus(Nucleus pNucleus) {
        // startService overwrites this with the Nucleus from its event.
        mNucleus = pNucleus;
    }

    /** 
     * @return the configuration for this service
     */
    @Override
    public Configuration getServiceConfiguration() {
	    return mServiceConfiguration;
    }

    //-------------------------------------
    /**
     * @return true if this service is running
     */
    @Override
    public boolean isRunning() {
        return mRunning;
    }

    //-------------------------------------
    /**
     * Is informational logging on?
     *
     * @return true if informational logging is on, false otherwise
     */
    @Override
    public boolean isLoggingInfo () {
        return mLoggingInfo;
    }

    /**
     * Turn on/off informational logging.
     *
     * @beaninfo description: turn on informational logging
     *
     * @param pLogging true to turn on informational logging, false to turn off
     */
    @Override
    public void setLoggingInfo (boolean pLogging) {
        mLoggingInfo = pLogging;
    }

    //-------------------------------------
    /**
     * Is warning logging on?
     *
     * @return true if warning logging is on, false otherwise
     */
    @Override
    public boolean isLoggingWarning () {
        return mLoggingWarning;
    }

    /**
     * Turn on/off warning logging.
     *
     * @beaninfo description: turn on warning logging
     *
     * @param pLogging true to turn on warning logging, false to turn off
     */
    @Override
    public void setLoggingWarning (boolean pLogging) {
        mLoggingWarning = pLogging;
    }

    //-------------------------------------
    /**
     * Is error logging on?
     *
     * @return true if error logging is on, false otherwise
     */
    @Override
    public boolean isLoggingError () {
        return mLoggingError;
    }

    /**
     * Turn on/off error logging.
     *
     * @beaninfo description: turn on error logging
     *
     * @param pLogging true to turn on error logging, false to turn off
     */
    @Override
    public void setLoggingError (boolean pLogging) {
        mLoggingError = pLogging;
    }

    //-------------------------------------
    /**
     * Is debug logging on?
     *
     * @return true if debug logging is on, false otherwise
     */
    @Override
    public boolean isLoggingDebug () {
        return mLoggingDebug;
    }

    /**
     * Turn on/off debug logging.
     *
     * @beaninfo description: turn on debug logging
     *
     * @param pLogging true to turn on debug logging, false to turn off
     */
    @Override
    public void setLoggingDebug (boolean pLogging) {
        mLoggingDebug = pLogging;
    }

    //-------------------------------------
    /**
     * Is trace logging on?
     *
     * @return true if trace logging is on, false otherwise
     */
    @Override
    public boolean isLoggingTrace () {
        return mLoggingTrace;
    }

    /**
     * Turn on/off trace logging.
     *
     * @beaninfo description: turn on trace logging
     *
     * @param pLogging true to turn on trace logging, false to turn off
     */
    @Override
    public void setLoggingTrace (boolean pLogging) {
        mLoggingTrace = pLogging;
    }

    //-------------------------------------
    /**
     * Log an informational message
     *
     * @param pMessage the informational message
     */
    @Override
    public void logInfo (String pMessage) {
        // A null throwable means a message-only event.
        logInfo(pMessage, null);
    }

    /**
     * Log an informational exception
     *
     * @param pThrowable the informational exception
     */
    @Override
    public void logInfo (Throwable pThrowable) {
        logInfo(null, pThrowable);
    }

    /**
     * Log an info message or info exception.
     *
     * @param pMessage the informational message
     * @param pThrowable the informational exception
     */
    @Override
    public void logInfo (String pMessage, Throwable pThrowable) {
        // No check of isLoggingInfo() is made here. The event is always built and sent, so callers
        // test the flag first to skip formatting. The other log methods below behave the same way.
        sendLogEvent(new InfoLogEvent(pMessage, getAbsoluteName(), pThrowable));
    }



    //-------------------------------------
    /**
     * Log a warning message
     *
     * @param pMessage the warning message
     */
    @Override
    public void logWarning (String pMessage) {
        logWarning(pMessage, null);
    }

    /**
     * Log a warning exception
     *
     * @param pThrowable the warning exception
     */
    @Override
    public void logWarning (Throwable pThrowable) {
        logWarning(null, pThrowable);
    }

    /**
     * Log a warning message or warning exception
     *
     * @param pMessage the warning message
     * @param pThrowable the warning exception
     */
    @Override
    public void logWarning (String pMessage, Throwable pThrowable) {
        sendLogEvent(new WarningLogEvent(pMessage, getAbsoluteName(), pThrowable));
    }


    //-------------------------------------
    /**
     * Log an error message
     *
     * @param pMessage the error message
     */
    @Override
    public void logError (String pMessage) {
        logError(pMessage, null);
    }

    /**
     * Log an error exception
     *
     * @param pThrowable the error exception
     */
    @Override
    public void logError (Throwable pThrowable) {
        logError(null, pThrowable);
    }

    /**
     * Log an error message or error exception.
     *
     * @param pMessage the error message
     * @param pThrowable the error exception
     */
    @Override
    public void logError(String pMessage, Throwable pThrowable) {
        sendLogEvent(new ErrorLogEvent(pMessage, getAbsoluteName(), pThrowable));
    }


    //-------------------------------------
    /**
     * Log a debug message
     *
     * @param pMessage the debug message
     */
    @Override
    public void logDebug (String pMessage) {
        logDebug(pMessage, null);
    }

    /**
     * Log a debug exception
     *
     * @param pThrowable the debug exception
     */
    @Override
    public void logDebug (Throwable pThrowable) {
        logDebug(null, pThrowable);
    }

    /**
     * Log a debug message or debug exception.
     *
     * @param pMessage the debug message
     * @param pThrowable the debug exception
     */
    @Override
    public void logDebug(String pMessage, Throwable pThrowable) {
        sendLogEvent(new DebugLogEvent(pMessage, getAbsoluteName(), pThrowable));
    }

    //-------------------------------------
    /**
     * Log a trace message
     *
     * @param pMessage the trace message
     */
    @Override
    public void logTrace (String pMessage) {
        logTrace(pMessage, null);
    }

    /**
     * Log a trace exception
     *
     * @param pThrowable the trace exception
     */
    @Override
    public void logTrace (Throwable pThrowable) {
        logTrace(null, pThrowable);
    }

    /**
     * Log a trace message or trace exception.
     *
     * @param pMessage the trace message
     * @param pThrowable the trace exception
     */
    @Override
    public void logTrace(String pMessage, Throwable pThrowable) {
        sendLogEvent(new TraceLogEvent(pMessage, getAbsoluteName(), pThrowable));
    }

    //-------------------------------------
    /**
     * Returns an administration Servlet with information about this
     * Service.  The Servlet may be null.
     */
    @Override
    public Servlet getAdminServlet () {
        // Created on first call and cached afterwards. A subclass may return null from
        // createAdminServlet, in which case creation is tried again on the next call.
        if (mAdminServlet == null) {
            synchronized (mRunningLock) {
                if (mAdminServlet == null) {
                    mAdminServlet = createAdminServlet();
                }
            }
        }
        return mAdminServlet;
    }


    //-------------------------------------
    /**
     * Creates an administration Servlet with information about this Service.
     *
     * @return an administration servlet
     */
    protected Servlet createAdminServlet () {
       // The default page prints nothing of its own. The Nucleus is captured when the servlet is
       // created.
       class AdminServlet extends ServiceAdminServlet {
        public AdminServlet (Object pService) {
           super(pService, GenericService.this.getNucleus());
       }

        @Override
        protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut) throws ServletException, IOException {
        }
       }

       // The servlet is built around whatever is bound under this component's name, such as a
       // proxy, rather than around the bare instance.
       AdminServlet adminServlet = new AdminServlet(reResolveThis());
       return adminServlet;
    }

    /**
     * Returns the element currently bound under this component's name in its
     * name context (for example a proxy wrapping this component), or this
     * component itself if there is none.
     */
    protected Object reResolveThis()
    {
      // Falls back to this when the component is unbound or its name currently maps to nothing.
      Object objResult   = this;
      Object objReResolved;

      if (mNameContext != null && mName != null) {
        if ((objReResolved = mNameContext.getElement(mName)) != null)
          objResult = objReResolved;
      }
      return objResult;
    }


    /**
     * @return this when implementing ApplicationLoggingImpl methods within
     * addVLog[Info|Error|Warning|Debug|Trace] 
     */
    @Override
    protected ApplicationLogging getLoggingForVlogging() {
        // The vlog methods route through this component, so they use its own logging flags and
        // listeners.
        return this;
    }



}
