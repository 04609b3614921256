package atg.server.dictionary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A client of a dictionary server: it stores bindings under a key on
 * another server, over a TCP connection carrying serialized objects.  Each
 * request is the command "put", the key, the bindings and the replace flag;
 * the server answers with a Boolean.
 */
public class DictionaryClient {

  /** The command that stores bindings */
  public static final String PUT = "put";

  final Socket mSocket;
  final ObjectOutputStream mOut;
  ObjectInputStream mIn;

  /**
   * Connects to a dictionary server.
   * @param pAddress the host of the server
   * @param pPort its port
   * @param pConnectTimeout how long to wait for the connection, in milliseconds (0 waits forever)
   * @exception IOException if the server cannot be reached
   */
  public DictionaryClient(String pAddress, int pPort, int pConnectTimeout) throws IOException {
    mSocket = new Socket();
    try {
      mSocket.connect(new InetSocketAddress(pAddress, pPort), pConnectTimeout);
      mOut = new ObjectOutputStream(mSocket.getOutputStream());
    }
    catch (IOException exc) {
      mSocket.close();
      throw exc;
    }
  }

  /**
   * Stores bindings under a key.
   * @param pKey the key, such as a session id
   * @param pBindings the bindings
   * @param pReplace true to replace the bindings already stored under the key, false to add to them
   * @return the server's answer
   * @exception IOException if the request fails
   */
  public boolean put(String pKey, DictionaryBinding[] pBindings, boolean pReplace) throws IOException {
    mOut.writeObject(PUT);
    mOut.writeObject(pKey);
    mOut.writeObject(pBindings);
    mOut.writeBoolean(pReplace);
    mOut.flush();
    if (mIn == null) mIn = new ObjectInputStream(mSocket.getInputStream());
    try {
      return Boolean.TRUE.equals(mIn.readObject());
    }
    catch (ClassNotFoundException exc) {
      throw new IOException("unexpected answer from the dictionary server", exc);
    }
  }

  /** Closes the connection. */
  public void close() {
    try {
      mSocket.close();
    }
    catch (IOException exc) {
      // already closed
    }
  }
}
