package atg.servlet.sessionsaver;

import atg.server.dictionary.DictionaryBinding;
import atg.server.dictionary.DictionaryClient;

import java.io.IOException;
import java.util.ListIterator;

/**
 * Static helpers that send federation bindings to the backup server of each member node. Instances
 * hold no state.
 */
public class FederationBroadcaster {
  /**
   * Revision
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/sessionsaver/FederationBroadcaster.java#3 $$Change: 1174377 $";
  
  /** 
   * send the federation to all session id nodes in the federation except pCurrentNode
   *
   * @param pCurrentNode is the node to be skipped. 
   * @param pSessionSaverServlet used for logging
   */
  public static void doBroadcast (Federation pFederation, DictionaryBinding[] pBindings, 
                                  SessionIdNode pRestoredNode, SessionIdNode pCurrentNode,
                                  SessionSaverServlet pSessionSaverServlet)
    throws SessionFederationException
  {
    //Now for the DictionaryClient's:
    //cycle thru to find all nodes in the federation (except this one).
    if (pSessionSaverServlet.isLoggingDebug())
      pSessionSaverServlet.logDebug("FederationBroadcaster, Broadcasting to all Backup Servers ");
    if (pFederation == null)
      return;
    // A failed send throws out of the loop, so nodes later in the federation get nothing for this
    // broadcast.
    ListIterator iter = pFederation.listIterator ();
    while (iter.hasNext ()) {
      SessionIdNode node = (SessionIdNode)iter.next ();
      // The current node is skipped by SessionIdNode.equals. Every other node, whatever its
      // session, is sent the bindings.
      if (!node.equals (pCurrentNode))
        // this is not the current session
        sendToBackupServer (node, pBindings, pSessionSaverServlet);
    }
  }  //end of doBroadcast

  /** 
   * send the federation to all session id nodes in the federation except this session
   *
   * @param pCurrentSessionId is the session id of the node to be skipped. 
   * @param pSessionSaverServlet used for logging
   */
  public static void doBroadcast (Federation pFederation, DictionaryBinding[] pBindings, String pCurrentSessionId,
                                    SessionSaverServlet pSessionSaverServlet)
    throws SessionFederationException
  {
    //Now for the DictionaryClient's:
    //cycle thru to find all nodes in the federation (except this one).
    if (pSessionSaverServlet.isLoggingDebug())
      pSessionSaverServlet.logDebug("FederationBroadcaster, Broadcasting to all Backup Servers ");
    if (pFederation == null || pFederation.size() == 0)
      return;
    ListIterator iter = pFederation.listIterator ();
    while (iter.hasNext ()) {
      SessionIdNode node = (SessionIdNode)iter.next ();
      // This overload skips by session id string instead of node identity. A member with a null
      // session id throws NullPointerException here.
      if (!node.getSessionId().equals (pCurrentSessionId))
        // this is not the current session
        sendToBackupServer (node, pBindings, pSessionSaverServlet);
    }
  }  //end of doBroadcast

  /**
   * send the data via a dictionary client to the backup server path in the session id node
   *
   *  @param pNode contains the backup server path info
   *  @param pSessionSaverServlet used for logging and the connect timeout
   */
  public static void sendToBackupServer (SessionIdNode pNode, DictionaryBinding[] pBindings, SessionSaverServlet pSessionSaverServlet)
    throws SessionFederationException
  {
    String backupServerAddress = pNode.getBackupIpAddress ();
    int backupServerPort = pNode.getBackupPort ();
    if(pSessionSaverServlet.isLoggingDebug())
      pSessionSaverServlet.logDebug ("Sending federation to backup server  -> " + backupServerAddress + ":" + backupServerPort +
                               " (" + pNode.getSessionId () + ")");
    DictionaryClient client = null;
    try {
      //get a dictionary client for this sessionid node and send the data along
      client = new DictionaryClient (backupServerAddress, backupServerPort, pSessionSaverServlet.getDictionaryClientConnectTimeout());
      client.put (pNode.getSessionId (), pBindings, false);
    }
    catch (IOException exc) {
      // The message names the target address, port and session id so the failing node can be
      // identified. The IOException itself is not attached.
      throw new SessionFederationException ("Problem sending Federation to backup server  -> " + backupServerAddress + ":" + backupServerPort +
                                            " (" + pNode.getSessionId () + ")");
    }
    finally {
      // Runs on success and on failure. The client is still null if the constructor threw, so
      // there is nothing to close then.
      if (client != null)
        client.close ();
    }
  }  //end of sendToBackupServer

  public FederationBroadcaster()
  {
  }

  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();
    buf.append (getClass().getName());
    buf.append ('[');
    buf.append (']');
    return buf.toString();
  }
}
