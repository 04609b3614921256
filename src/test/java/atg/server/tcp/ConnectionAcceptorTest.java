/*
 * Starts a Nucleus per test with the tcp layer and /test/Acceptor as its initial service. Three
 * client sockets connect before any connection is taken, then the test takes them back from the
 * QueuedConnectionAcceptor one by one and answers each. Stopping the RequestServerSocket then
 * makes the acceptor return null and report that it is shutting down. The Nucleus is stopped after
 * each test, failed or not, so the port is released.
 */
package atg.server.tcp;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * QueuedConnectionAcceptor hands the connections a RequestServerSocket
 * accepts to whoever asks it for the next one.
 */
public class ConnectionAcceptorTest {

  Nucleus mNucleus;

  @AfterEach
  void stop() throws ServiceException {
    // Null when startNucleus threw, so there is nothing to stop.
    if (mNucleus != null) mNucleus.stopService();
  }

  @Test
  void acceptedConnectionsReachTheHandler() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/start/tcp", "-initialService", "/test/Acceptor"});
    QueuedConnectionAcceptor acceptor = (QueuedConnectionAcceptor) mNucleus.resolveName("/test/Acceptor");
    RequestServerSocket serverSocket = (RequestServerSocket) mNucleus.resolveName("/test/ServerSocket");
    assertSame(serverSocket, acceptor.getServerSocket());

    Socket[] clients = new Socket[3];
    for (int i = 0; i < clients.length; i++) {
      clients[i] = new Socket("127.0.0.1", 20020);
      // Each client writes a distinct byte, 'a', 'b', 'c', so the handling side can tell which
      // connection it was given.
      clients[i].getOutputStream().write('a' + i);
      clients[i].getOutputStream().flush();
    }
    for (int i = 0; i < clients.length; i++) {
      // Try-with-resources closes the handled socket after the reply, ending that connection once
      // the client has read it.
      try (Socket handled = acceptor.acceptConnection()) {
        InputStream in = handled.getInputStream();
        assertEquals('a' + i, in.read(), "connections arrive in order, past the high water mark");
        OutputStream out = handled.getOutputStream();
        out.write('!');
        out.flush();
      }
      // Reading '!' on the client side proves the reply went back over the same connection the
      // acceptor handed out.
      assertEquals('!', clients[i].getInputStream().read());
      clients[i].close();
    }

    // Closes the listening socket; from then on acceptConnection returns null instead of waiting.
    serverSocket.stopService();
    assertNull(acceptor.acceptConnection(), "no connections once the socket is closed");
    assertTrue(acceptor.isShuttingDown());
  }
}
