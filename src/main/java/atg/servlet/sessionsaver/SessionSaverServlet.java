package atg.servlet.sessionsaver;

import atg.server.dictionary.DictionaryBinding;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.PipelineableServletImpl;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

/**
 * The pipeline servlet that backs sessions up: after the rest of the pipeline has run, the
 * session's serializable attributes are sent, as dictionary bindings under the session id,
 * to the backup server named in the session id (see SessionIdNode), and to the backup
 * servers of the other sessions of its federation.
 */
public class SessionSaverServlet extends PipelineableServletImpl
{
  int mDictionaryClientConnectTimeout = 5000;

  /** Sets how long (ms) to wait for a connection to a backup server */
  public void setDictionaryClientConnectTimeout(int pTimeout) {
    mDictionaryClientConnectTimeout = pTimeout;
  }

  /** Returns how long (ms) to wait for a connection to a backup server */
  public int getDictionaryClientConnectTimeout() {
    return mDictionaryClientConnectTimeout;
  }

  FederationConglomeration mFederationConglomeration;

  /** Sets the federations of sessions known to this server */
  public void setFederationConglomeration(FederationConglomeration pFederationConglomeration) {
    mFederationConglomeration = pFederationConglomeration;
  }

  /** Returns the federations of sessions known to this server */
  public FederationConglomeration getFederationConglomeration() {
    return mFederationConglomeration;
  }

  //-------------------------------------
  @Override
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    try {
      passRequest(pRequest, pResponse);
    }
    finally {
      if (isEnabled()) {
        HttpSession session = pRequest.getSession(false);
        if (session != null)
          backup(session);
      }
    }
  }

  /**
   * Sends the session's serializable attributes to its backup server and to those of the
   * other sessions of its federation.
   * @return true if the session was sent
   */
  public boolean backup(HttpSession pSession) {
    SessionIdNode node;
    try {
      node = new SessionIdNode(pSession.getId());
    }
    catch (IllegalArgumentException e) {
      if (isLoggingDebug())
        logDebug("session " + pSession.getId() + " names no backup server");
      return false;
    }
    DictionaryBinding[] bindings = getBindings(pSession);
    try {
      FederationBroadcaster.sendToBackupServer(node, bindings, this);
      Federation federation = (mFederationConglomeration == null) ? null
        : mFederationConglomeration.federationForNode(node);
      if (federation != null)
        FederationBroadcaster.doBroadcast(federation, bindings, node, node, this);
      return true;
    }
    catch (SessionFederationException e) {
      if (isLoggingError())
        logError(e);
      return false;
    }
  }

  /** Returns the session's serializable attributes as dictionary bindings */
  protected DictionaryBinding[] getBindings(HttpSession pSession) {
    List<DictionaryBinding> list = new ArrayList<DictionaryBinding>();
    for (Enumeration<String> e = pSession.getAttributeNames(); e.hasMoreElements(); ) {
      String name = e.nextElement();
      Object value = pSession.getAttribute(name);
      if (value instanceof Serializable)
        list.add(new DictionaryBinding(name, value));
    }
    return list.toArray(new DictionaryBinding[list.size()]);
  }
}
