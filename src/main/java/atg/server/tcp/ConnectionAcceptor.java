/*
 * Declares the contract for a component that takes sockets from a RequestServerSocket and hands
 * them out, one per call, through acceptConnection.
 */
package atg.server.tcp;

import java.net.Socket;

public interface ConnectionAcceptor
{
  String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/server/tcp/ConnectionAcceptor.java#3 $$Change: 1174377 $";

  boolean isShuttingDown();

  void setServerSocket(RequestServerSocket pServerSocket);

  void setShuttingDown(boolean pShuttingDown);

  void setThreadGroup(ThreadGroup pThreadGroup);

  void startAcceptingConnections();

  Socket acceptConnection();
}
