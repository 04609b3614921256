package atg.rmi.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * An OutputStream that can be returned from a remote method: it is made
 * around a stream of the server, and when it is sent to a client the
 * client's writes go to that stream through RMI, a block at a time.
 */
public class RemoteOutputStream extends OutputStream implements Serializable {

  static final long serialVersionUID = 1L;

  /** The server side of the stream */
  public interface Sink extends Remote {
    /**
     * Writes bytes.
     * @param pBytes the bytes
     * @exception IOException if writing fails
     */
    void write(byte[] pBytes) throws IOException;

    /**
     * Flushes the stream.
     * @exception IOException if flushing fails
     */
    void flush() throws IOException;

    /**
     * Closes the stream and unexports this sink.
     * @exception IOException if closing fails
     */
    void close() throws IOException;
  }

  /** The exported sink around the server's stream */
  static class SinkImpl extends UnicastRemoteObject implements Sink {
    static final long serialVersionUID = 1L;
    final transient OutputStream mOut;

    SinkImpl(OutputStream pOut) throws RemoteException {
      mOut = pOut;
    }

    public void write(byte[] pBytes) throws IOException {
      mOut.write(pBytes);
    }

    public void flush() throws IOException {
      mOut.flush();
    }

    public void close() throws IOException {
      try {
        mOut.close();
      }
      finally {
        unexportObject(this, true);
      }
    }
  }

  /** The size of the blocks written through RMI */
  static final int BLOCK_SIZE = 8192;

  final Sink mSink;
  transient java.io.ByteArrayOutputStream mBuffer;

  /**
   * Makes a stream that clients write to through RMI.
   * @param pOut the server's stream
   * @exception RemoteException if the sink cannot be exported
   */
  public RemoteOutputStream(OutputStream pOut) throws RemoteException {
    mSink = new SinkImpl(pOut);
  }

  java.io.ByteArrayOutputStream buffer() {
    if (mBuffer == null) mBuffer = new java.io.ByteArrayOutputStream(BLOCK_SIZE);
    return mBuffer;
  }

  void drain() throws IOException {
    if (mBuffer != null && mBuffer.size() > 0) {
      mSink.write(mBuffer.toByteArray());
      mBuffer.reset();
    }
  }

  @Override
  public void write(int pByte) throws IOException {
    buffer().write(pByte);
    if (mBuffer.size() >= BLOCK_SIZE) drain();
  }

  @Override
  public void write(byte[] pBuf, int pOff, int pLen) throws IOException {
    buffer().write(pBuf, pOff, pLen);
    if (mBuffer.size() >= BLOCK_SIZE) drain();
  }

  @Override
  public void flush() throws IOException {
    drain();
    mSink.flush();
  }

  @Override
  public void close() throws IOException {
    drain();
    mSink.close();
  }
}
