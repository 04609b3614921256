package atg.core.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A general framework for filtering output streams: every public method delegates to the
 * wrapped stream.
 */
public class OutputStreamWrapper<W extends OutputStream> extends OutputStream
{
  private final W mWrapped;

  /**
   * Wraps a stream.
   * @param pWrapped the stream
   */
  public OutputStreamWrapper(W pWrapped) {
    mWrapped = pWrapped;
  }

  /**
   * Returns the wrapped stream.
   * @return the stream
   */
  protected W getWrapped() {
    return mWrapped;
  }

  public void write(int pByte) throws IOException {
    getWrapped().write(pByte);
  }

  public void write(byte[] pBytes) throws IOException {
    getWrapped().write(pBytes, 0, pBytes.length);
  }

  public void write(byte[] pBytes, int pOffset, int pLength) throws IOException {
    getWrapped().write(pBytes, pOffset, pLength);
  }

  public void flush() throws IOException {
    getWrapped().flush();
  }

  public void close() throws IOException {
    getWrapped().close();
  }
}
