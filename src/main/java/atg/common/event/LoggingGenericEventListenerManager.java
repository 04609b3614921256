/*
 * Delivers an event to each registered listener in iteration order, with an optional logger
 * deciding how listener failures are handled. With a logger set, an Error or RuntimeException from
 * one listener is logged when error logging is on, and delivery continues. With a null logger the
 * throwable propagates, and the remaining listeners never see the event.
 */
package atg.common.event;

import atg.core.event.GenericEventListener;
import atg.core.event.GenericEventListenerManager;
import atg.core.event.GenericEventObject;
import atg.nucleus.logging.ApplicationLogging;

public class LoggingGenericEventListenerManager
  <E extends GenericEventObject<?,?>, L extends GenericEventListener<E>>
  extends GenericEventListenerManager<E,L> 
{
  public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/11.2/Java/atg/common/event/LoggingGenericEventListenerManager.java#1 $";

  public void setLogger(ApplicationLogging pLogger) {
    mLogger = pLogger;    
  }
  public ApplicationLogging getLogger() { return mLogger; }
  private ApplicationLogging mLogger = null;

  public LoggingGenericEventListenerManager(ApplicationLogging pLogger) {
    mLogger = pLogger;
  }

  public void fireEvent(E pEvent) {
    for (L listenerCur : getGenericEventListeners()) {
      // ThreadDeath must be caught before the Error clause because it is itself an Error, so it is
      // always rethrown rather than logged.
      try { listenerCur.handleEvent(pEvent); }
      catch (ThreadDeath td) { throw td; }
      catch (Error e) {
        if (getLogger() == null)
          throw e;
        if (getLogger().isLoggingError())
          getLogger().logError(e);
      }
      catch (RuntimeException e) {
        if (getLogger() == null)
          throw e;
        if (getLogger().isLoggingError())
          getLogger().logError(e);
      }
    }
  }

  public static class SimplyTyped<E extends GenericEventObject<?,?>>
    extends LoggingGenericEventListenerManager<E,GenericEventListener<E>> 
  {
    public SimplyTyped(ApplicationLogging pLogger) {
      super(pLogger);
    }

  }


}
