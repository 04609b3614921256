package atg.adapter.gsa.event;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.repository.RepositoryException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

/**
 * The event server of the "distributed" cache mode: sends and receives cache invalidation
 * events between repositories over TCP. It listens on hostAddr:port (port 0: a free port,
 * then given by localPort); each connection carries one serialized GSAEvent, which is handed
 * to every repository registered as a listener, and is answered with one byte when the event
 * was handled; a notice (a server subscribed) first refreshes the listeners' subscriber lists.
 * Events queued with addGSAEvent are sent by a background thread.
 */
public class GSAEventServer extends GenericService {

  //-------------------------------------
  // property: port
  int mPort;
  /** Sets the port listened on (0: any free port). */
  public void setPort(int pPort) { mPort = pPort; }
  /** @return the port configured */
  public int getPort() { return mPort; }

  //-------------------------------------
  // property: hostAddr
  InetAddress mHostAddr;
  /** Sets the address listened on and published to the other servers. */
  public void setHostAddr(InetAddress pHostAddr) { mHostAddr = pHostAddr; }
  /** @return the address listened on and published to the other servers */
  public InetAddress getHostAddr() {
    if (mHostAddr == null) {
      try {
        mHostAddr = InetAddress.getLocalHost();
      }
      catch (UnknownHostException exc) {
        mHostAddr = InetAddress.getLoopbackAddress();
      }
    }
    return mHostAddr;
  }

  //-------------------------------------
  // property: enabled
  boolean mEnabled = true;
  /** Sets whether events are sent and received. */
  public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }
  /** @return true if events are sent and received */
  public boolean getEnabled() { return mEnabled; }

  //-------------------------------------
  // property: enableSendRemoteEventTimeout
  boolean mEnableSendRemoteEventTimeout = true;
  /** Sets whether events are queued and sent by a background thread, with a timeout. */
  public void setEnableSendRemoteEventTimeout(boolean pEnable) { mEnableSendRemoteEventTimeout = pEnable; }
  /** @return true if events are queued and sent by a background thread, with a timeout */
  public boolean getEnableSendRemoteEventTimeout() { return mEnableSendRemoteEventTimeout; }

  //-------------------------------------
  // property: sendRemoteEventTimeout
  int mSendRemoteEventTimeout = 30000;
  /** Sets the time in ms a remote server has to take and answer an event. */
  public void setSendRemoteEventTimeout(int pTimeout) { mSendRemoteEventTimeout = pTimeout; }
  /** @return the time in ms a remote server has to take and answer an event */
  public int getSendRemoteEventTimeout() { return mSendRemoteEventTimeout; }

  /** the listening socket */
  ServerSocket mServerSocket;

  /** the port last listened on (0: none yet), kept after a stop: our subscriptions still name it */
  int mLocalPort;

  /** the repositories told of received events */
  List<GSAEventListener> mListeners = new ArrayList<GSAEventListener>();

  /** the events waiting for the sender thread */
  LinkedList<Object[]> mQueue = new LinkedList<Object[]>();

  /** the threads of the server */
  Thread mAcceptThread, mSenderThread;

  //-------------------------------------
  /** @return the port the server listens on, or last listened on until it starts again */
  public int getLocalPort() {
    return mLocalPort == 0 ? mPort : mLocalPort;
  }

  /** Tells the repository of the events received. */
  public void addEventListener(GSARepository pRepository) {
    synchronized (mListeners) {
      if (!mListeners.contains(pRepository))
        mListeners.add(pRepository);
    }
  }

  /** Stops telling the repository of the events received. */
  public void removeEventListener(GSARepository pRepository) {
    synchronized (mListeners) {
      mListeners.remove(pRepository);
    }
  }

  //-------------------------------------
  public void doStartService() throws ServiceException {
    if (!getEnabled())
      return;
    try {
      mServerSocket = new ServerSocket();
      mServerSocket.setReuseAddress(true);
      mServerSocket.bind(new InetSocketAddress(getHostAddr(), mPort));
      mLocalPort = mServerSocket.getLocalPort();
    }
    catch (IOException exc) {
      throw new ServiceException("GSAEventServer cannot listen on " + getHostAddr() + ":" + mPort, exc);
    }
    mAcceptThread = new Thread(this::acceptLoop, "GSAEventServer " + getLocalPort());
    mAcceptThread.setDaemon(true);
    mAcceptThread.start();
    mSenderThread = new Thread(this::sendLoop, "GSAEventServer sender " + getLocalPort());
    mSenderThread.setDaemon(true);
    mSenderThread.start();
    if (isLoggingInfo())
      logInfo("listening for cache events at " + getHostAddr().getHostAddress() + ":" + getLocalPort());
  }

  public void doStopService() throws ServiceException {
    ServerSocket s = mServerSocket;
    mServerSocket = null;
    mSenderThread = null;
    if (s != null) {
      try {
        s.close();
      }
      catch (IOException exc) {
        // closing anyway
      }
    }
    synchronized (mQueue) {
      mQueue.clear();
      mQueue.notifyAll();
    }
  }

  /** Takes connections and hands each event to the listeners. */
  void acceptLoop() {
    ServerSocket server = mServerSocket;
    while (server != null && !server.isClosed()) {
      try (Socket s = server.accept()) {
        s.setSoTimeout(getSendRemoteEventTimeout());
        ObjectInputStream in = new ObjectInputStream(s.getInputStream());
        // only an event and the array of strings it carries are read; any other class is refused
        in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
          "atg.adapter.gsa.event.GSAEvent;java.lang.String;java.lang.Object;!*"));
        Object o = in.readObject();
        if (o instanceof GSAEvent)
          dispatch((GSAEvent) o);
        OutputStream out = s.getOutputStream();
        out.write(1);
        out.flush();
      }
      catch (IOException | ClassNotFoundException exc) {
        if (server.isClosed())
          return;
        if (isLoggingDebug())
          logDebug("receiving an event failed: " + exc);
      }
    }
  }

  /** Hands a received event to every listener. */
  void dispatch(GSAEvent pEvent) {
    List<GSAEventListener> listeners;
    synchronized (mListeners) {
      listeners = new ArrayList<GSAEventListener>(mListeners);
    }
    if (isLoggingDebug())
      logDebug("received " + pEvent);
    if (pEvent.getEventType() == GSAEvent.NOTICE)
      refreshSubscribers(listeners);
    for (GSAEventListener l : listeners) {
      try {
        l.receiveEvent(pEvent);
      }
      catch (RuntimeException exc) {
        if (isLoggingError())
          logError("handling " + pEvent + " failed", exc);
      }
    }
  }

  /**
   * Refreshes the subscriber lists of the listening repositories: a notice tells that another
   * server subscribed, which their cached queries of das_gsa_subscriber do not hold yet.
   */
  void refreshSubscribers(List<GSAEventListener> pListeners) {
    for (GSAEventListener l : pListeners) {
      GSARepository repository = (GSARepository) l;
      for (String name : repository.getItemDescriptorNames()) {
        try {
          GSAItemDescriptor desc = (GSAItemDescriptor) repository.getItemDescriptor(name);
          GSAItemDescriptor subscribers = desc.isDistributedCacheMode() ? desc.getSubscriberItemDescriptor() : null;
          if (subscribers != null) {
            subscribers.invalidateCaches();
            break;
          }
        }
        catch (RepositoryException exc) {
          if (isLoggingError())
            logError("refreshing the subscribers of " + repository.getAbsoluteName() + " failed", exc);
        }
      }
    }
  }

  /** Queues an event, sent by the sender thread to the subscribers of the item descriptor. */
  public void addGSAEvent(GSAItemDescriptor pItemDescriptor, GSAEvent pEvent) {
    if (mSenderThread == null) {
      pItemDescriptor.sendGSAEvent(pEvent);
      return;
    }
    synchronized (mQueue) {
      mQueue.add(new Object[] { pItemDescriptor, pEvent });
      mQueue.notifyAll();
    }
  }

  /** Sends the queued events. */
  void sendLoop() {
    while (mServerSocket != null) {
      Object[] next;
      synchronized (mQueue) {
        while (mQueue.isEmpty() && mServerSocket != null) {
          try {
            mQueue.wait(1000);
          }
          catch (InterruptedException exc) {
            return;
          }
        }
        if (mQueue.isEmpty())
          return;
        next = mQueue.removeFirst();
      }
      try {
        ((GSAItemDescriptor) next[0]).sendGSAEvent((GSAEvent) next[1]);
      }
      catch (RuntimeException exc) {
        if (isLoggingError())
          logError("sending " + next[1] + " failed", exc);
      }
    }
  }

  /**
   * Sends an event to the event server at the address and port.
   * @param pSynchronous true to wait until the other server has handled the event
   * @exception IOException if the event cannot be delivered
   */
  public void sendRemoteEvent(GSAEvent pEvent, String pAddress, int pPort, boolean pSynchronous) throws IOException {
    try (Socket s = new Socket()) {
      int timeout = getEnableSendRemoteEventTimeout() ? getSendRemoteEventTimeout() : 0;
      s.connect(new InetSocketAddress(pAddress, pPort), timeout);
      s.setSoTimeout(timeout);
      ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
      out.writeObject(pEvent);
      out.flush();
      if (pSynchronous)
        new DataInputStream(s.getInputStream()).readByte();
    }
  }
}
