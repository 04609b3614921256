package atg.nucleus;

import atg.core.util.OrderedProperties;
import atg.naming.AbsoluteNameable;
import atg.naming.NameContext;
import atg.naming.NameContextElement;
import atg.naming.NameUnresolver;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.nucleus.logging.ApplicationLoggingSender;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.nucleus.naming.ComponentName;
import atg.service.dynamo.LangLicense;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.file.LocalFileSystem;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The container of the program, and the root "/" of its component names.
 * It reads the configuration path (folders joined by the path separator, a
 * later folder overriding an earlier one), makes each component the first
 * time its name is resolved from the component's .properties files,
 * configures, binds and starts it, and stops all the components it started
 * when it is stopped itself.
 * <p>
 * Start it with {@link #startNucleus} or from the command line:
 * <pre>java atg.nucleus.Nucleus CONFIGPATH [-initialService /Initial]</pre>
 */
public class Nucleus extends GenericContext implements ConfigurationFinder, NameUnresolver {

  static final long serialVersionUID = 1L;

  /** The resource bundle of the messages of this package */
  static final String RESOURCE_NAME = "atg.nucleus.NucleusResources";

  /** The initial service when none is given */
  public static final String DEFAULT_INITIAL_SERVICE = "/Initial";

  /** How long a thread waits for another one creating the same component, in milliseconds */
  static final long COMPONENT_LOCK_TIMEOUT = 60000;

  /** The name of the folder-wide properties files */
  public static final String GLOBAL_PROPERTIES = "GLOBAL.properties";

  /** The running Nucleus */
  static volatile Nucleus sGlobalNucleus;

  /** The messages */
  static ResourceBundle sResources;

  /** The configuration path */
  final String mConfigPath;

  /** The file systems of the configuration path */
  final ConfigurationFileSystems mConfigurationFileSystems;

  /** The name of the initial service */
  final String mInitialServiceName;

  /** The services started, in order */
  final List<Object> mStartedServices = new CopyOnWriteArrayList<>();

  /** The contexts this Nucleus made in the global tree */
  final Map<Object, Boolean> mGlobalContexts = Collections.synchronizedMap(new java.util.WeakHashMap<>());

  /** Absolute names of components that are no NameContextElements */
  final Map<Object, String> mNamesByIdentity = Collections.synchronizedMap(new IdentityHashMap<>());

  /** Post-startup actions */
  final List<PostStartupAction> mPostStartupActions = new CopyOnWriteArrayList<>();

  /** Post-shutdown actions */
  final List<PostShutdownAction> mPostShutdownActions = new CopyOnWriteArrayList<>();

  /** Opened when the initial service has started */
  final CountDownLatch mInitialized = new CountDownLatch(1);

  /** Opened when Nucleus has stopped */
  final CountDownLatch mStopped = new CountDownLatch(1);

  /** The manager of the global scope, whose root context is this Nucleus */
  final GlobalScopeManager mScopeManager = new GlobalScopeManager(this);

  /** Wraps components in proxies, if set */
  volatile ComponentProxyFactory mComponentProxyFactory;

  /** Prints the log events of components that have no log listener of their own */
  final LogListener mDefaultLogListener = new LogListener() {
    public void logEvent(LogEvent pEvent) {
      ApplicationLoggingImpl.printLogEvent(pEvent);
    }
  };

  /** True once stopping has begun */
  volatile boolean mStopping;

  /**
   * Creates a Nucleus over a configuration path.
   * @param pConfigPath folders joined by File.pathSeparator
   * @param pInitialServiceName the name of the initial service, or null for /Initial
   */
  public Nucleus(String pConfigPath, String pInitialServiceName) {
    super(ConcurrencyModel.CONCURRENT);
    mConfigPath = pConfigPath;
    mInitialServiceName = pInitialServiceName == null ? DEFAULT_INITIAL_SERVICE : pInitialServiceName;
    List<VirtualFileSystem> systems = new ArrayList<>();
    if (pConfigPath != null) {
      for (String folder : pConfigPath.split(java.util.regex.Pattern.quote(File.pathSeparator))) {
        if (folder.trim().length() > 0) systems.add(new LocalFileSystem(new File(folder.trim())));
      }
    }
    mConfigurationFileSystems = new ConfigurationFileSystems(systems.toArray(new VirtualFileSystem[systems.size()]));
    addLogListener(mDefaultLogListener);
    setNucleus(this);
  }

  //-------------------------------------
  // Starting

  /**
   * Starts a Nucleus and makes it the global one.  The arguments are the
   * configuration path and, optionally, "-initialService" and the name of
   * the initial service (/Initial by default).
   * @param pArgs the arguments
   * @return the running Nucleus
   * @exception IllegalArgumentException if the arguments are not as above
   * @exception IllegalStateException if the Nucleus cannot start (its cause says why)
   */
  public static Nucleus startNucleus(String[] pArgs) {
    String configPath = null;
    String initial = null;
    for (int i = 0; i < pArgs.length; i++) {
      if ("-initialService".equals(pArgs[i]) && i + 1 < pArgs.length) {
        initial = pArgs[++i];
      }
      else if (configPath == null) {
        configPath = pArgs[i];
      }
      else {
        throw new IllegalArgumentException(format("nucleusUsage"));
      }
    }
    if (configPath == null) throw new IllegalArgumentException(format("nucleusUsage"));
    Nucleus nucleus = new Nucleus(configPath, initial);
    sGlobalNucleus = nucleus;
    try {
      nucleus.startService(new ServiceEvent(nucleus, nucleus, nucleus, null));
    }
    catch (ServiceException | RuntimeException exc) {
      try {
        nucleus.stopService();
      }
      catch (ServiceException stopExc) {
        exc.addSuppressed(stopExc);
      }
      if (exc instanceof RuntimeException) throw (RuntimeException) exc;
      throw new IllegalStateException(exc.getMessage(), exc);
    }
    return nucleus;
  }

  /**
   * Starts a Nucleus from the command line and runs until it is stopped.
   * @param pArgs CONFIGPATH [-initialService NAME]
   */
  public static void main(String[] pArgs) {
    Nucleus nucleus;
    try {
      nucleus = startNucleus(pArgs);
    }
    catch (IllegalArgumentException | IllegalStateException exc) {
      System.err.println(exc.getMessage());
      System.exit(1);
      return;
    }
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try {
        nucleus.stopService();
      }
      catch (ServiceException exc) {
        // the JVM is going away
      }
    }));
    try {
      nucleus.mStopped.await();
    }
    catch (InterruptedException exc) {
      Thread.currentThread().interrupt();
    }
    System.exit(0);
  }

  /** @return the running Nucleus, or null */
  public static Nucleus getGlobalNucleus() {
    return sGlobalNucleus;
  }

  /**
   * Resolves the initial service, which makes and starts the components it
   * names, then runs the post-startup actions.
   */
  @Override
  public void doStartService() throws ServiceException {
    if (isLoggingInfo()) logInfo(format("nucleusStarting", mConfigPath));
    Object initial = resolveName(mInitialServiceName);
    if (initial == null) {
      throw new ServiceException(format("nucleusNoInitialService", mInitialServiceName));
    }
    for (int i = 0; ; i++) {
      PostStartupAction action;
      synchronized (mPostStartupActions) {
        if (i >= mPostStartupActions.size()) {
          mInitialized.countDown();
          break;
        }
        action = mPostStartupActions.get(i);
      }
      try {
        action.performAction();
      }
      catch (RuntimeException exc) {
        if (isLoggingError()) logError(exc);
      }
    }
    if (isLoggingInfo()) logInfo(format("nucleusRunning", mInitialServiceName));
  }

  /**
   * Waits until the initial service has started.
   */
  public void waitForInitialization() {
    try {
      mInitialized.await();
    }
    catch (InterruptedException exc) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Waits until this Nucleus has stopped.
   * @param pMillis how long to wait at most
   * @return true if it stopped
   * @exception InterruptedException if the thread is interrupted
   */
  public boolean waitForShutdown(long pMillis) throws InterruptedException {
    return mStopped.await(pMillis, TimeUnit.MILLISECONDS);
  }

  /**
   * Stops the services that were started, the last first, then runs the
   * post-shutdown actions.
   */
  @Override
  public void doStopService() throws ServiceException {
    mStopping = true;
    if (isLoggingInfo()) logInfo(format("nucleusStopping"));
    List<Object> started = new ArrayList<>(mStartedServices);
    Collections.reverse(started);
    for (Object service : started) {
      if (service instanceof Service && !((Service) service).isRunning()) continue;
      try {
        ((ServiceListener) service).stopService();
      }
      catch (ServiceException | RuntimeException exc) {
        if (isLoggingError()) logError(format("nucleusStopFailed", getAbsoluteName(service)), exc);
      }
    }
    mStartedServices.clear();
    for (PostShutdownAction action : mPostShutdownActions) {
      try {
        action.performAction();
      }
      catch (RuntimeException exc) {
        if (isLoggingError()) logError(exc);
      }
    }
    if (isLoggingInfo()) logInfo(format("nucleusStopped"));
    if (sGlobalNucleus == this) sGlobalNucleus = null;
    mStopped.countDown();
    mInitialized.countDown();
  }

  /**
   * Adds an action run after the initial service has started; once the
   * start is over, the action runs at once.
   * @param pAction the action
   */
  public void addPostStartupAction(PostStartupAction pAction) {
    synchronized (mPostStartupActions) {
      if (mInitialized.getCount() != 0 || !isRunning()) {
        mPostStartupActions.add(pAction);
        return;
      }
    }
    pAction.performAction();
  }

  /**
   * Adds an action run after all components have stopped.
   * @param pAction the action
   */
  public void addPostShutdownAction(PostShutdownAction pAction) {
    mPostShutdownActions.add(pAction);
  }

  //-------------------------------------
  // Names

  @Override
  public String getAbsoluteName() {
    return "/";
  }

  /**
   * Returns the absolute name of a component.
   * @param pComponent the component
   * @return its name, or null if it is not bound under this Nucleus
   */
  public String getAbsoluteName(Object pComponent) {
    if (pComponent == this) return "/";
    if (pComponent == null) return null;
    String known = mNamesByIdentity.get(pComponent);
    if (known != null) return known;
    if (pComponent instanceof NameContextElement) {
      NameContextElement element = (NameContextElement) pComponent;
      String name = element.getName();
      NameContext parent = element.getNameContext();
      if (name == null || parent == null) return null;
      String parentName = (parent == this) ? "" : (parent instanceof AbsoluteNameable
        ? ((AbsoluteNameable) parent).getAbsoluteName() : getAbsoluteName(parent));
      if (parentName == null) return null;
      if ("/".equals(parentName)) parentName = "";
      return parentName + "/" + name;
    }
    return null;
  }

  /**
   * Returns the absolute name of a component.
   * @param pComponent the component
   * @return its name, or null
   */
  public String getAbsoluteNameOf(Object pComponent) {
    return getAbsoluteName(pComponent);
  }

  @Override
  public String unresolveName(Object pElement) {
    return getAbsoluteName(pElement);
  }

  /** @return the NameUnresolver that gives components' names */
  public NameUnresolver getNameUnresolver() {
    return this;
  }

  /**
   * Removes the element of an absolute or relative name from its context.
   * @param pName the name, such as "/a/B" or "B"
   */
  @Override
  public void removeElement(String pName) {
    int ix = pName.lastIndexOf('/');
    if (ix < 0) {
      Object old = getElement(pName);
      super.removeElement(pName);
      forget(old);
      return;
    }
    String parentName = pName.substring(0, ix);
    Object parent = parentName.length() == 0 ? this : resolveName(ComponentName.getComponentName(parentName), this, false);
    if (parent instanceof NameContext) {
      NameContext context = (NameContext) parent;
      Object old = context.getElement(pName.substring(ix + 1));
      context.removeElement(pName.substring(ix + 1));
      forget(old);
    }
  }

  void forget(Object pComponent) {
    if (pComponent == null) return;
    mNamesByIdentity.remove(pComponent);
    mStartedServices.remove(pComponent);
  }

  /**
   * Stops a component and removes it from its context, so that the next
   * resolve of its name makes it anew.
   * @param pComponent the component
   */
  public void removeLiveComponent(Object pComponent) {
    String name = getAbsoluteName(pComponent);
    if (pComponent instanceof ServiceListener) {
      try {
        ((ServiceListener) pComponent).stopService();
      }
      catch (ServiceException exc) {
        if (isLoggingError()) logError(exc);
      }
    }
    if (name != null && !"/".equals(name)) removeElement(name);
    forget(pComponent);
  }

  //-------------------------------------
  // Resolving

  @Override
  public Object resolveName(String pName) {
    return resolveName(ComponentName.getComponentName(pName), this, true);
  }

  @Override
  public Object resolveName(ComponentName pName) {
    return resolveName(pName, this, true);
  }

  /**
   * Resolves a name given as a string: see resolveName(ComponentName,
   * NameContext, boolean).
   * @param pName the name
   * @param pContext the context relative names start from; null for the root
   * @param pCreate true to make missing components
   * @return the component, or null
   */
  public Object resolveName(String pName, NameContext pContext, boolean pCreate) {
    return resolveName(ComponentName.getComponentName(pName), pContext, pCreate);
  }

  /**
   * Resolves a name.  An absolute name is looked up from the root of
   * pContext: the Nucleus for a global context, or the root context of a
   * session or request scope.  A relative name is looked up from pContext;
   * ".." names the parent context.  A missing component is made from its
   * configuration if pCreate is true: a global component in the Nucleus
   * tree, a component of another $scope in the scope root that pContext
   * belongs to.
   * @param pName the name
   * @param pContext the context relative names start from; null for the root
   * @param pCreate true to make missing components
   * @return the component, or null
   */
  public Object resolveName(ComponentName pName, NameContext pContext, boolean pCreate) {
    if (pName == null) return null;
    String name = pName.getName().trim();
    int rmi = name.indexOf("rmi:");
    if (rmi >= 0) return lookupRemote(name.substring(rmi));
    NameContext start = pContext == null ? this : pContext;
    NameContext scopeRoot = scopeRootOf(start);
    if (name.startsWith("/")) {
      start = scopeRoot;
    }
    if (scopeRoot != this) {
      return resolveInScope(name, start, scopeRoot, pCreate);
    }
    String absName = absoluteNameOf(start, name);
    if (absName == null) return null;
    return resolveAbsolute(absName, pCreate, this, true);
  }

  /**
   * Looks up a remote object by its RMI URL, such as
   * "rmi://localhost:1099/atg/Foo"; a reference written "rmi:///atg/Foo"
   * in a .properties file is made absolute by prefixing its folder, which
   * is dropped before the URL.
   * @return the remote object, or null if it cannot be looked up
   */
  Object lookupRemote(String pURL) {
    try {
      return java.rmi.Naming.lookup(pURL);
    }
    catch (java.rmi.NotBoundException | java.net.MalformedURLException | java.rmi.RemoteException exc) {
      if (isLoggingError()) logError(format("nucleusCannotLookUpRemote", pURL), exc);
      return null;
    }
  }

  /**
   * Returns the root of the scope a context belongs to: this Nucleus for the
   * contexts of the global tree, else the topmost context above pContext that
   * this Nucleus did not make in the global tree (a session or request scope
   * root, even one bound inside the global tree).
   */
  NameContext scopeRootOf(NameContext pContext) {
    if (isGlobalContext(pContext)) return this;
    NameContext c = pContext;
    while (true) {
      NameContext parent = c.getNameContext();
      if (parent == null || isGlobalContext(parent)) return c;
      c = parent;
    }
  }

  boolean isGlobalContext(NameContext pContext) {
    return pContext == this || mGlobalContexts.containsKey(pContext);
  }

  /** @return the absolute form of a name relative to a context of the Nucleus tree */
  String absoluteNameOf(NameContext pContext, String pName) {
    String base;
    if (pName.startsWith("/")) {
      base = "";
    }
    else {
      base = getAbsoluteName(pContext);
      if (base == null) return null;
      if ("/".equals(base)) base = "";
    }
    List<String> parts = new ArrayList<>();
    for (String part : (base + "/" + pName).split("/")) {
      if (part.length() == 0 || ".".equals(part)) continue;
      if ("..".equals(part)) {
        if (!parts.isEmpty()) parts.remove(parts.size() - 1);
        continue;
      }
      parts.add(part);
    }
    return "/" + String.join("/", parts);
  }

  /**
   * Resolves an absolute name in the tree under pRoot, making missing
   * components if pCreate.
   */
  Object resolveAbsolute(String pAbsName, boolean pCreate, NameContext pRoot, boolean pGlobal) {
    if ("/".equals(pAbsName)) return pRoot;
    String[] parts = pAbsName.substring(1).split("/");
    NameContext context = pRoot;
    StringBuilder path = new StringBuilder();
    Object element = null;
    for (int i = 0; i < parts.length; i++) {
      path.append('/').append(parts[i]);
      element = context.getElement(parts[i]);
      if (element == null) {
        if (!pCreate) return null;
        element = createComponent(path.toString(), context, parts[i], pGlobal);
        if (element == null) return null;
      }
      ComponentProxyFactory factory = mComponentProxyFactory;
      if (factory != null && factory.isEnabled())
        element = factory.getElement(context, ComponentName.getComponentName(path.toString()), element);
      if (i < parts.length - 1) {
        if (!(element instanceof NameContext)) return null;
        context = (NameContext) element;
      }
    }
    if (element instanceof GenericReference && ((GenericReference) element).isRunning())
      return ((GenericReference) element).getReferencedComponent();
    return element;
  }

  /**
   * Resolves a name in a session or request scope: an element already in
   * the scope, else a global component, else a component of the scope made
   * in the scope root.
   */
  Object resolveInScope(String pName, NameContext pStart, NameContext pScopeRoot, boolean pCreate) {
    String absName;
    if (pName.startsWith("/")) {
      absName = absoluteNameOf(this, pName);
    }
    else {
      String base = scopePathOf(pStart, pScopeRoot);
      if (base == null) return null;
      absName = absoluteNameOf(this, base + "/" + pName);
    }
    Object inScope = resolveAbsolute(absName, false, pScopeRoot, false);
    if (inScope != null) return inScope;
    Configuration config = findConfiguration(absName, false, absName, this);
    if (config == null || isGlobalScope(config.getScope())) {
      return resolveAbsolute(absName, pCreate, this, true);
    }
    if (!pCreate) return null;
    return resolveAbsolute(absName, true, pScopeRoot, false);
  }

  /** @return the path of a context under a scope root */
  String scopePathOf(NameContext pContext, NameContext pScopeRoot) {
    StringBuilder sb = new StringBuilder();
    NameContext c = pContext;
    while (c != null && c != pScopeRoot) {
      if (!(c instanceof NameContextElement) || ((NameContextElement) c).getName() == null) return null;
      sb.insert(0, "/" + ((NameContextElement) c).getName());
      c = c.getNameContext();
    }
    return sb.toString();
  }

  static boolean isGlobalScope(String pScope) {
    return pScope == null || pScope.trim().length() == 0 || "global".equalsIgnoreCase(pScope.trim());
  }

  /**
   * Makes, configures, binds and starts the component of an absolute name.
   * A name with no .properties of its own but a folder on the configuration
   * path becomes an empty context.
   * @return the component, or null if it has no configuration
   */
  Object createComponent(String pAbsName, NameContext pParent, String pName, boolean pGlobal) {
    ComponentName cname = ComponentName.getComponentName(pAbsName);
    ConfigurationLockRegistry registry = (pParent instanceof ConfigurationLockRegistry)
      ? (ConfigurationLockRegistry) pParent : this;
    ConfigurationLock lock = registry.getElementLock(cname);
    try {
      // Two threads that each create a component the other one needs would wait forever
      if (!lock.tryLock(COMPONENT_LOCK_TIMEOUT, TimeUnit.MILLISECONDS))
        throw new ComponentDeadlockException(format("nucleusComponentDeadlock", pAbsName));
    }
    catch (InterruptedException exc) {
      Thread.currentThread().interrupt();
      return null;
    }
    try {
      Object existing = pParent.getElement(pName);
      if (existing != null) return existing;
      Object pending = registry.getPendingElement(cname);
      if (pending != null) return pending;
      if (mStopping) return null;

      Configuration config = findConfiguration(pAbsName, false, pAbsName, this);
      if (config == null) return null;
      if (pGlobal && !isGlobalScope(config.getScope())) {
        if (isLoggingError()) logError(format("nucleusScopeMismatch", pAbsName, config.getScope()));
        return null;
      }
      if (isLoggingDebug()) logDebug("Creating " + pAbsName);
      Object component = config.createNewInstance(this);
      if (component == null) return null;

      registry.putPendingElement(cname, component);
      try {
        config.configureService(component, new NucleusNameResolver(this, this, pParent, true), this);
        if (component instanceof ApplicationLoggingSender) {
          // A component whose configuration names no log listener logs through this Nucleus's own
          ApplicationLoggingSender sender = (ApplicationLoggingSender) component;
          if (sender.getLogListenerCount() == 0) sender.addLogListener(mDefaultLogListener);
        }
        if (component instanceof GenericService && ((GenericService) component).getNucleus() == null)
          ((GenericService) component).setNucleus(this);

        if (pGlobal && component instanceof NameContext) mGlobalContexts.put(component, Boolean.TRUE);
        pParent.putElement(pName, component);
        if (!(component instanceof NameContextElement)) mNamesByIdentity.put(component, pAbsName);

        if (component instanceof ServiceListener) {
          try {
            ((ServiceListener) component).startService(new ServiceEvent(this, component, this, config));
            if (pGlobal) mStartedServices.add(component);
          }
          catch (ServiceException | RuntimeException exc) {
            if (isLoggingError()) logError(format("nucleusStartFailed", pAbsName), exc);
          }
        }
        ComponentProxyFactory factory = mComponentProxyFactory;
        if (factory != null && factory.isEnabled()) {
          Object proxy = factory.getProxy(config, pParent, pAbsName, component);
          if (proxy != null && proxy != component) pParent.putElement(pName, proxy);
        }
        return pParent.getElement(pName);
      }
      finally {
        registry.removePendingElement(cname);
      }
    }
    finally {
      lock.unlock();
    }
  }

  //-------------------------------------
  // Configuration

  /** @return this Nucleus, which finds the configurations on its configuration path */
  public ConfigurationFinder getConfigurationFinder() {
    return this;
  }

  /** @return the file systems of the configuration path */
  public ConfigurationFileSystems getConfigurationFileSystems() {
    return mConfigurationFileSystems;
  }

  /** @return the configuration path */
  public String getConfigPath() {
    return mConfigPath;
  }

  /** @return the name of the initial service */
  public String getInitialServiceName() {
    return mInitialServiceName;
  }

  /**
   * Returns the ConfigurationUpdater of a file system of the configuration
   * path.  The configuration path read from local folders is read-only, so
   * there is none.
   * @param pFileSystemName the name of the file system
   * @return null
   */
  public ConfigurationUpdater getConfigurationUpdater(String pFileSystemName) {
    return null;
  }

  /**
   * Reads the configuration of a component: the GLOBAL.properties of each
   * folder above it, from the root down, then its own .properties, each from
   * every folder of the configuration path in order, later values replacing
   * earlier ones ("+=" appends, "-=" removes, "^=" links to another
   * component's property).
   */
  @Override
  public Configuration findConfiguration(String pName, boolean pSpecificOnly, String pServiceName,
                                         ApplicationLogging pLog) {
    if (pName == null) return null;
    String name = pName.trim();
    if (!name.startsWith("/")) name = "/" + name;
    if (name.endsWith("/") && name.length() > 1) name = name.substring(0, name.length() - 1);
    String serviceName = pServiceName == null ? name : pServiceName;
    VirtualFileSystem[] systems = mConfigurationFileSystems.mFileSystems;
    String[] parts = "/".equals(name) ? new String[0] : name.substring(1).split("/");

    List<PropertyConfigurationFile> files = new ArrayList<>();
    List<ConfigurationSource> sources = new ArrayList<>();
    try {
      if (!pSpecificOnly) {
        for (int level = 0; level < parts.length; level++) {
          StringBuilder dir = new StringBuilder();
          for (int i = 0; i < level; i++) dir.append(parts[i]).append('/');
          String globalPath = dir + GLOBAL_PROPERTIES;
          for (VirtualFileSystem vfs : systems) {
            VirtualFile f = vfs.getFile("/" + globalPath);
            if (f.exists() && f.isFile()) {
              files.add(new PropertyConfigurationFile(f, vfs, false));
              sources.add(new ConfigurationSource(vfs.getDescriptor(), "/" + globalPath, false));
            }
          }
        }
      }
      boolean specific = false;
      boolean directory = false;
      if (parts.length > 0) {
        String path = name.substring(1) + ".properties";
        for (VirtualFileSystem vfs : systems) {
          VirtualFile f = vfs.getFile("/" + path);
          if (f.exists() && f.isFile()) {
            files.add(new PropertyConfigurationFile(f, vfs, true));
            sources.add(new ConfigurationSource(vfs.getDescriptor(), "/" + path, true));
            specific = true;
          }
          VirtualFile d = vfs.getFile(name);
          if (d.exists() && d.isDirectory()) directory = true;
        }
      }
      if (!specific) {
        return directory ? new DefaultConfiguration(serviceName) : null;
      }
    }
    catch (IOException exc) {
      if (pLog != null && pLog.isLoggingError()) pLog.logError(format("nucleusCannotRead", name), exc);
      return null;
    }
    // Kept in the order in which the files name the properties, the order they are set in
    Properties finalProps = new OrderedProperties();
    Properties absProps = new Properties();
    for (PropertyConfigurationFile file : files) file.configureProperties(finalProps, absProps);
    return new PropertyConfiguration(this, serviceName, finalProps, absProps,
                                     sources.toArray(new ConfigurationSource[sources.size()]));
  }

  /**
   * Tells whether a failure to set a property of a bean is only a warning.
   * @param pBean the bean
   * @param pPropertyName the property
   * @return false: every failure is an error
   */
  public boolean isConfigurationExceptionWarning(Object pBean, String pPropertyName) {
    return false;
  }

  /**
   * Tells whether a component is left out on purpose, so that references to
   * it may stay unresolved.
   * @param pComponentName the component name
   * @return false: no component is filtered
   */
  public boolean isFilteredComponent(String pComponentName) {
    return false;
  }

  /** @return the manager of the global scope */
  public GlobalScopeManager getScopeManager() {
    return mScopeManager;
  }

  /** @return the factory that wraps components in proxies, or null */
  public ComponentProxyFactory getComponentProxyFactory() {
    return mComponentProxyFactory;
  }

  /** @param pFactory the factory that wraps components in proxies, or null */
  public void setComponentProxyFactory(ComponentProxyFactory pFactory) {
    mComponentProxyFactory = pFactory;
  }

  //-------------------------------------
  // Messages

  /**
   * Formats a message of the NucleusResources bundle.
   * @param pKey the key
   * @param pArgs the arguments
   * @return the message
   */
  static String format(String pKey, Object... pArgs) {
    try {
      if (sResources == null)
        sResources = ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());
      String pattern = sResources.getString(pKey);
      return pArgs.length == 0 ? pattern : MessageFormat.format(pattern, pArgs);
    }
    catch (MissingResourceException exc) {
      return pKey + " " + java.util.Arrays.toString(pArgs);
    }
  }

  @Override
  public String toString() {
    return "Nucleus[" + mConfigPath + "]";
  }
}
