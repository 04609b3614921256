package atg.servlet.sessiontracking;

import atg.nucleus.GenericService;
import atg.servlet.ServletUtil;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the session confirmation numbers of sessions by session id, so a session that ends
 * on this server and goes on elsewhere (or comes back) keeps its number. The oldest entries
 * are dropped beyond maxSize.
 */
public class SessionConfirmationNumberCache extends GenericService
{
  static final SecureRandom sRandom = new SecureRandom();

  int mMaxSize = 10000;

  /** Sets the most numbers kept */
  public void setMaxSize(int pMaxSize) {
    mMaxSize = pMaxSize;
  }

  /** Returns the most numbers kept */
  public int getMaxSize() {
    return mMaxSize;
  }

  final Map<String, Long> mCache = new LinkedHashMap<String, Long>() {
    private static final long serialVersionUID = 1L;
    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Long> pEldest) {
      return size() > getMaxSize();
    }
  };

  //-------------------------------------
  /** Keeps the confirmation number of a session */
  public synchronized void addToCache(String pSessionId, long pNumber) {
    mCache.put(pSessionId, pNumber);
  }

  /** Returns the number of sessions kept */
  public synchronized int getSize() {
    return mCache.size();
  }

  /**
   * Returns the confirmation number of a session: the one kept, else (if pCreate) a new
   * random one, which is kept.
   * @param pSessionId the session id; if null and pUseRequestedSessionIdIfNeeded, the session
   *   id that the thread's request asked for
   * @param pCreate whether to make a number for a session that has none
   * @param pUseRequestedSessionIdIfNeeded whether to fall back to the requested session id
   * @return the number, or 0 if there is none
   */
  public synchronized long getSessionConfirmationNumberForSession(String pSessionId, boolean pCreate,
                                                                  boolean pUseRequestedSessionIdIfNeeded)
  {
    String id = pSessionId;
    if (id == null && pUseRequestedSessionIdIfNeeded) {
      HttpServletRequest request = ServletUtil.getSessionConfNumCacheRequest();
      if (request == null)
        request = ServletUtil.getCurrentRequest();
      if (request != null)
        id = request.getRequestedSessionId();
    }
    Long number = (id == null) ? null : mCache.get(id);
    if (number != null)
      return number;
    if (!pCreate)
      return 0L;
    long n;
    do {
      n = sRandom.nextLong();
    } while (n == 0L);
    if (id != null)
      mCache.put(id, n);
    return n;
  }
}
