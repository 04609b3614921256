package atg.security;

import atg.nucleus.GenericService;
import atg.service.datacollection.DataListener;
import java.util.ArrayList;
import java.util.List;

/**
 * The listener bookkeeping that the user authorities share: it keeps the listeners for
 * succeeded and failed logins and sends them their events.
 */
public abstract class GenericUserAuthority extends GenericService implements UserAuthority {

  private final List<DataListener> mSucceededListeners = new ArrayList<>();
  private final List<DataListener> mFailedListeners = new ArrayList<>();

  /** Sends an {@link AuthenticationSucceededEvent} to its listeners. */
  public void fireAuthenticationSucceeded(String pSourceName, String pLogin) {
    fire(mSucceededListeners, new AuthenticationSucceededEvent(this, pSourceName, pLogin));
  }

  /** Sends an {@link AuthenticationFailedEvent} to its listeners. */
  public void fireAuthenticationFailed(String pSourceName, String pLogin) {
    fire(mFailedListeners, new AuthenticationFailedEvent(this, pSourceName, pLogin));
  }

  private static void fire(List<DataListener> pListeners, Object pEvent) {
    DataListener[] targets;
    synchronized (pListeners) {
      targets = pListeners.toArray(new DataListener[pListeners.size()]);
    }
    for (DataListener l : targets) l.addDataItem(pEvent);
  }

  @Override
  public void addAuthenticationSucceededListener(DataListener pListener) {
    synchronized (mSucceededListeners) { mSucceededListeners.add(pListener); }
  }

  @Override
  public void removeAuthenticationSucceededListener(DataListener pListener) {
    synchronized (mSucceededListeners) { mSucceededListeners.remove(pListener); }
  }

  @Override
  public void addAuthenticationFailedListener(DataListener pListener) {
    synchronized (mFailedListeners) { mFailedListeners.add(pListener); }
  }

  @Override
  public void removeAuthenticationFailedListener(DataListener pListener) {
    synchronized (mFailedListeners) { mFailedListeners.remove(pListener); }
  }
}
