/*
 * Holds listeners in a list and passes each fired event to them one after another on the caller's
 * thread, in the order they were added. The default CopyOnWriteArrayList lets a listener add or
 * remove listeners during fireEvent without disturbing the pass in progress. A listener that
 * throws stops delivery to the rest.
 */
package atg.core.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Keeps a list of listeners and fires events to them.
 *
 * @param <E> the event type
 * @param <L> the listener type
 */
public class GenericEventListenerManager
<E extends GenericEventObject<?, ?>,
 L extends GenericEventListener<E>>
{

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/event/GenericEventListenerManager.java#1 $";

  /**
   * This runs during field initialization, so a subclass override of
   * createInitialEventListenersList runs before the subclass's own fields are set.
   */
  private List<L> mListeners = createInitialEventListenersList();

  /**
   * Returns the live list, so changes made through it change who gets events.
   */
  public List<L> getGenericEventListeners() {
    return mListeners;
  }

  protected List<L> createInitialEventListenersList() {
    return new CopyOnWriteArrayList<L>();
  }

  public void addGenericEventListener(L pListener) {
    mListeners.add(pListener);
  }

  public void removeGenericEventListener(L pListener) {
    mListeners.remove(pListener);
  }

  public void fireEvent(E pEvent) {
    for (L listenerCur : mListeners) {
      listenerCur.handleEvent(pEvent);
    }
  }

  public static class SimplyTyped<E extends GenericEventObject<?, ?>> extends GenericEventListenerManager<E, GenericEventListener<E>> {
  }
}
