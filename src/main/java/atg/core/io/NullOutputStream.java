package atg.core.io;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it.
 */
public class NullOutputStream extends OutputStream
{
  /** Discards a byte. */
  public void write(int pByte) {
  }

  /** Discards bytes. */
  public void write(byte[] pBytes, int pOffset, int pLength) {
  }
}
