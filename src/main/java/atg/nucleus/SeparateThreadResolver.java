package atg.nucleus;

import atg.core.util.ThreadLocalRegistries;
import atg.core.util.ThreadLocalsState;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This service is used in cases where a component could be slow to resolve.
 * When started, it resolves another component, named by componentPath, in a
 * background thread, so that the component can be loaded in parallel.
 * 
 * By default the background resolution is queued on a shared executor with a single
 * thread. The configuration of this component looks like this:
 * 
 * #Properties
 * $class=atg.nucleus.SeparateThreadResolver
 * componentPath=/foo/SlowToResolveComponent
 * 
 */
public class SeparateThreadResolver extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/SeparateThreadResolver.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Property: ComponentPath
  private String mComponentPath;
  /**
   * @param pComponentPath the componentPath to set
   */
  public void setComponentPath(String pComponentPath) {
    mComponentPath = pComponentPath;
  }
  /**
   * @return the componentPath
   */
  public String getComponentPath() {
    return mComponentPath;
  }
  //-------------------------------------

  private static ExecutorService sBackgroundExecutor = new ThreadPoolExecutor(0, 1,
      60L, TimeUnit.SECONDS,
      new LinkedBlockingQueue<Runnable>());

  //-------------------------------------
  // Property: useUniqueThread
  private boolean mUseUniqueThread;
  /**
   * @param pUseUniqueThread the useUniqueThread to set
   */
  public void setUseUniqueThread(boolean pUseUniqueThread) {
    mUseUniqueThread = pUseUniqueThread;
  }
  /**
   * @return the useUniqueThread
   */
  public boolean isUseUniqueThread() {
    return mUseUniqueThread;
  }
  //-------------------------------------

  //-------------------------------------
  // Property: disableMultithreadStartup
  private boolean mDisableMultithreadStartup;
  /**
   * @param pDisableMultithreadStartup the disableMultithreadStartup to set
   */
  public void setDisableMultithreadStartup(boolean pDisableMultithreadStartup) {
    mDisableMultithreadStartup = pDisableMultithreadStartup;
  }
  /**
   * @return the disableMultithreadStartup
   */
  public boolean isDisableMultithreadStartup() {
    return mDisableMultithreadStartup;
  }
  //-------------------------------------

  /**
   * Resolves the componentPath property and logs if the component is null.
   */
  public void resolveComponent() 
  {
    // A failed resolution only logs an error. Nothing is thrown to the thread that started the
    // service.
    Object comp = resolveName(getComponentPath());
    if (null == comp)
    {
      if (isLoggingError())
      {
        logError("Failed to find component " + getComponentPath());
      }
    }
    else
    {
      vlogDebug("Completed background resolution of {0}", getComponentPath());
    }
  }

  /**
   * Uses background resolution to kick off loading of another component.
   */
  @Override
  public void doStartService()
  {
    // Capture the current threading state which we will want to use in the
    // background thread.
    final ThreadLocalsState tlState = ThreadLocalRegistries.JOB_REGISTRY.getCurrentThreadLocalsState();
    
    // Resolves the component with the captured state and restores the
    // running thread's own state afterwards.
    Runnable runResolveComponent = new Runnable()
    {
      @Override
      public void run() 
      {
        // Capture the running thread's state so we can restore it at the end.
        ThreadLocalsState tlRestore = ThreadLocalRegistries.JOB_REGISTRY.getCurrentThreadLocalsState();
        
        // Write our captured state to our current thread.
        tlState.writeToCurrentThread();
        try
        {
          resolveComponent();
        } 
        finally
        {
          // In finally, so the restore happens even when resolution throws.
          tlRestore.writeToCurrentThread();
        }
      }
    };
    
    // When disabled, resolution runs in the calling thread before doStartService returns, and the
    // thread-local state is still swapped around it.
    if (isDisableMultithreadStartup())
    {
      vlogDebug("Multithreading disabled, so doing foreground resolution of {0}", getComponentPath());
      // If multithreading is disabled we just resolve the component here.
      runResolveComponent.run();
    }
    else
    {
      vlogDebug("Background resolution of {0}", getComponentPath());
      if (isUseUniqueThread())
      {
        // A dedicated thread per instance, so this resolution is not queued behind those of other
        // instances.
        new Thread(runResolveComponent).start();
      }
      else
      {
        // The shared pool has no core threads, at most one worker and an unbounded queue. Tasks
        // from all instances run one at a time in submission order, and the idle worker ends after
        // 60 seconds.
        sBackgroundExecutor.execute(runResolveComponent);
      }
    }
  }
}
