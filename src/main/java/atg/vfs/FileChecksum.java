package atg.vfs;

import atg.core.io.CRC64;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is for calculating checksums (CRCs) on files and streams
 * of data.  This implementation uses CRC64.
 */

public class FileChecksum {

  static public String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/FileChecksum.java#3 $$Change: 1174377 $";


  /**
   * Compute a checksum on a stream of data
   *
   * @param pData InputStream representing data to be checksum-ed
   * @param pBuffer iobuffer for use in calculating checksum... can be re-used!
   *
   * @return long checksum
   * @exception IOException
   */
    public static long calculateChecksum(InputStream pData, byte[] pBuffer)
     throws java.io.IOException {
    // pBuffer is only scratch space, so one buffer can be reused across calls to avoid
    // reallocating.
    return CRC64.compute(pData, pBuffer);
  }

    /**
     * Array form for data already in memory; it needs no buffer.
     */
    static public long calculateChecksum (byte[] pData) {
    return CRC64.compute(pData);
  }

}
