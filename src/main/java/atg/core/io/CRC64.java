package atg.core.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * 64-bit cyclic redundancy checksums (the ECMA-182 polynomial, reflected, with all bits set
 * initially and inverted at the end).
 */
public class CRC64
{
  static final long POLY = 0xC96C5795D7870F42L;
  static final long[] TABLE = new long[256];

  static {
    for (int i = 0; i < 256; i++) {
      long crc = i;
      for (int j = 0; j < 8; j++) {
        crc = (crc & 1) != 0 ? (crc >>> 1) ^ POLY : crc >>> 1;
      }
      TABLE[i] = crc;
    }
  }

  /** Not instantiated. */
  private CRC64() {}

  static long update(long pCrc, byte[] pData, int pLength) {
    long crc = pCrc;
    for (int i = 0; i < pLength; i++) {
      crc = TABLE[(int) ((crc ^ pData[i]) & 0xff)] ^ (crc >>> 8);
    }
    return crc;
  }

  /**
   * Computes the checksum of bytes.
   * @param pData the bytes
   * @return the checksum
   */
  public static long compute(byte[] pData) {
    return ~update(-1L, pData, pData.length);
  }

  /**
   * Computes the checksum of everything a stream gives, reading it to its end.
   * @param pData the stream
   * @param pBuffer scratch space for reading
   * @return the checksum
   * @throws IOException if reading fails
   */
  public static long compute(InputStream pData, byte[] pBuffer) throws IOException {
    long crc = -1L;
    int n;
    while ((n = pData.read(pBuffer)) > 0) {
      crc = update(crc, pBuffer, n);
    }
    return ~crc;
  }
}
