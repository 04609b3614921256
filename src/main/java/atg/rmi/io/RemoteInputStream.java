package atg.rmi.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * An InputStream that can be returned from a remote method: it is made
 * around a stream of the server, and when it is sent to a client it reads
 * that stream through RMI, a block at a time.
 */
public class RemoteInputStream extends InputStream implements Serializable {

  static final long serialVersionUID = 1L;

  /** The server side of the stream */
  public interface Source extends Remote {
    /**
     * Reads up to pMax bytes.
     * @param pMax the most bytes to read
     * @return the bytes, or null at the end of the stream
     * @exception IOException if reading fails
     */
    byte[] read(int pMax) throws IOException;

    /**
     * Closes the stream and unexports this source.
     * @exception IOException if closing fails
     */
    void close() throws IOException;
  }

  /** The exported source around the server's stream */
  static class SourceImpl extends UnicastRemoteObject implements Source {
    static final long serialVersionUID = 1L;
    final transient InputStream mIn;

    SourceImpl(InputStream pIn) throws RemoteException {
      mIn = pIn;
    }

    public byte[] read(int pMax) throws IOException {
      byte[] buf = new byte[pMax];
      int n = mIn.read(buf);
      if (n < 0) return null;
      if (n == pMax) return buf;
      byte[] result = new byte[n];
      System.arraycopy(buf, 0, result, 0, n);
      return result;
    }

    public void close() throws IOException {
      try {
        mIn.close();
      }
      finally {
        unexportObject(this, true);
      }
    }
  }

  /** The size of the blocks read through RMI */
  static final int BLOCK_SIZE = 8192;

  final Source mSource;
  transient byte[] mBuffer;
  transient int mPos;
  transient boolean mEnd;

  /**
   * Makes a stream that clients read through RMI.
   * @param pIn the server's stream
   * @exception RemoteException if the source cannot be exported
   */
  public RemoteInputStream(InputStream pIn) throws RemoteException {
    mSource = new SourceImpl(pIn);
  }

  boolean fill() throws IOException {
    if (mEnd) return false;
    if (mBuffer == null || mPos >= mBuffer.length) {
      mBuffer = mSource.read(BLOCK_SIZE);
      mPos = 0;
      if (mBuffer == null) {
        mEnd = true;
        return false;
      }
    }
    return true;
  }

  @Override
  public int read() throws IOException {
    while (fill()) {
      if (mPos < mBuffer.length) return mBuffer[mPos++] & 0xff;
    }
    return -1;
  }

  @Override
  public int read(byte[] pBuf, int pOff, int pLen) throws IOException {
    if (pLen == 0) return 0;
    while (fill()) {
      int n = Math.min(pLen, mBuffer.length - mPos);
      if (n > 0) {
        System.arraycopy(mBuffer, mPos, pBuf, pOff, n);
        mPos += n;
        return n;
      }
    }
    return -1;
  }

  @Override
  public void close() throws IOException {
    mEnd = true;
    mSource.close();
  }
}
