/*
 * Stand-in for the session backup server (a dictionary server), which this program does not
 * hold: it answers DictionaryClient on loopback and keeps, in memory, the bindings that each
 * "put" sends under its key. Start it with
 *   bin/run atg.server.dictionary.stubs.DictionaryServer PORT
 */
package atg.server.dictionary.stubs;

import atg.server.dictionary.DictionaryBinding;
import atg.server.dictionary.DictionaryClient;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A dictionary server on loopback: each request on a connection is the command "put", the
 * key, the bindings and the replace flag, and is answered with a Boolean.
 */
public class DictionaryServer implements Runnable {

  final ServerSocket mServerSocket;
  final Map<String, Map<String, Object>> mDictionary = new HashMap<String, Map<String, Object>>();

  /**
   * Listens on a port of the loopback address.
   * @param pPort the port
   * @exception IOException if the port cannot be had
   */
  public DictionaryServer(int pPort) throws IOException {
    mServerSocket = new ServerSocket(pPort, 50, InetAddress.getLoopbackAddress());
  }

  /** Serves connections in a daemon thread, and returns this server. */
  public DictionaryServer start() {
    Thread t = new Thread(this, "DictionaryServer:" + mServerSocket.getLocalPort());
    t.setDaemon(true);
    t.start();
    return this;
  }

  /** Accepts connections until the server is closed, each served in a thread of its own. */
  public void run() {
    while (!mServerSocket.isClosed()) {
      try {
        Socket socket = mServerSocket.accept();
        new Thread(() -> serve(socket)).start();
      }
      catch (IOException exc) {
        // closed
      }
    }
  }

  /** Answers the requests of one connection until the client closes it. */
  void serve(Socket pSocket) {
    try (Socket socket = pSocket) {
      ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
      ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
      while (true) {
        Object command = in.readObject();
        if (!DictionaryClient.PUT.equals(command)) {
          out.writeObject(Boolean.FALSE);
          out.flush();
          return;
        }
        String key = (String) in.readObject();
        DictionaryBinding[] bindings = (DictionaryBinding[]) in.readObject();
        boolean replace = in.readBoolean();
        put(key, bindings, replace);
        System.out.println("put " + key + (replace ? " (replace) " : " ") + Arrays.toString(bindings) +
          ", kept " + Arrays.toString(get(key)));
        out.writeObject(Boolean.TRUE);
        out.flush();
      }
    }
    catch (EOFException exc) {
      // the client closed the connection
    }
    catch (IOException | ClassNotFoundException | ClassCastException exc) {
      System.err.println("DictionaryServer: " + exc);
    }
  }

  /**
   * Stores bindings under a key.
   * @param pReplace true to drop the bindings already stored under the key, false to add to them
   */
  public synchronized void put(String pKey, DictionaryBinding[] pBindings, boolean pReplace) {
    Map<String, Object> values = pReplace ? null : mDictionary.get(pKey);
    if (values == null)
      mDictionary.put(pKey, values = new LinkedHashMap<String, Object>());
    for (DictionaryBinding binding : pBindings)
      values.put(binding.getName(), binding.getValue());
  }

  /** Returns the bindings stored under a key, or null if none are. */
  public synchronized DictionaryBinding[] get(String pKey) {
    Map<String, Object> values = mDictionary.get(pKey);
    if (values == null)
      return null;
    return values.entrySet().stream()
      .map(e -> new DictionaryBinding(e.getKey(), e.getValue())).toArray(DictionaryBinding[]::new);
  }

  /** Stops listening. */
  public void close() {
    try {
      mServerSocket.close();
    }
    catch (IOException exc) {
      // already closed
    }
  }

  /**
   * Runs the server until the process ends.
   * @param pArgs the port
   */
  public static void main(String[] pArgs) throws IOException {
    DictionaryServer server = new DictionaryServer(Integer.parseInt(pArgs[0]));
    System.out.println("Dictionary server stand-in listening on 127.0.0.1:" + pArgs[0]);
    server.run();
  }
}
