package atg.server.tcp;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * A server socket component: it listens on its port when it starts, and
 * hands each accepted connection to whoever calls acceptConnection, usually
 * a ConnectionAcceptor whose serverSocket property names it.
 */
public class RequestServerSocket extends GenericService {

  int mPort;
  String mBindAddress;
  int mBacklog = 50;
  volatile ServerSocket mServerSocket;

  /** @param pPort the port to listen on, 0 for any free port */
  public void setPort(int pPort) { mPort = pPort; }

  /** @return the port: the one configured, or the one bound once listening */
  public int getPort() {
    ServerSocket ss = mServerSocket;
    return ss != null ? ss.getLocalPort() : mPort;
  }

  /** @param pBindAddress the address to listen on, null for all */
  public void setBindAddress(String pBindAddress) { mBindAddress = pBindAddress; }

  /** @return the address to listen on */
  public String getBindAddress() { return mBindAddress; }

  /** @param pBacklog the length of the queue of pending connections */
  public void setBacklog(int pBacklog) { mBacklog = pBacklog; }

  /** @return the length of the queue of pending connections */
  public int getBacklog() { return mBacklog; }

  /**
   * Opens the server socket.
   */
  @Override
  public void doStartService() throws ServiceException {
    try {
      InetAddress address = mBindAddress == null || mBindAddress.trim().length() == 0
        ? null : InetAddress.getByName(mBindAddress.trim());
      mServerSocket = new ServerSocket(mPort, mBacklog, address);
    }
    catch (IOException exc) {
      throw new ServiceException("Unable to listen on port " + mPort, exc);
    }
    if (isLoggingInfo()) logInfo("Listening on port " + getPort());
  }

  /**
   * Closes the server socket; acceptConnection then returns null, which ends an acceptor's loop.
   */
  @Override
  public void doStopService() throws ServiceException {
    ServerSocket ss = mServerSocket;
    mServerSocket = null;
    if (ss != null) {
      try {
        ss.close();
      }
      catch (IOException exc) {
        if (isLoggingError()) logError(exc);
      }
    }
  }

  /**
   * Waits for the next connection.
   * @return the connection, or null once the socket is closed
   */
  public Socket acceptConnection() {
    while (true) {
      ServerSocket ss = mServerSocket;
      if (ss == null) return null;
      try {
        return ss.accept();
      }
      catch (SocketException exc) {
        if (ss.isClosed()) return null;
        if (isLoggingError()) logError(exc);
      }
      catch (IOException exc) {
        if (isLoggingError()) logError(exc);
      }
    }
  }
}
