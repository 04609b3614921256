package atg.core.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Static file and stream helpers.
 */
public class FileUtils
{
  /** Not instantiated. */
  private FileUtils() {}

  /**
   * Copies everything from an input stream to an output stream, with a 4 KB buffer.
   * @param pIn the input
   * @param pOut the output
   * @param pCloseInput whether to close the input when done
   * @throws IOException if reading or writing fails
   */
  public static void copyInputToOutput(InputStream pIn, OutputStream pOut, boolean pCloseInput)
    throws IOException
  {
    copyInputToOutput(pIn, pOut, pCloseInput, 4096);
  }

  /**
   * Copies everything from an input stream to an output stream.
   * @param pIn the input
   * @param pOut the output
   * @param pCloseInput whether to close the input when done (also when copying fails)
   * @param pBufferSize the size of the copy buffer
   * @throws IOException if reading or writing fails
   */
  public static void copyInputToOutput(InputStream pIn, OutputStream pOut, boolean pCloseInput,
                                       int pBufferSize)
    throws IOException
  {
    try {
      byte[] buf = new byte[pBufferSize];
      int n;
      while ((n = pIn.read(buf)) > 0) {
        pOut.write(buf, 0, n);
      }
      pOut.flush();
    }
    finally {
      if (pCloseInput) pIn.close();
    }
  }

  /**
   * Deletes a file, or a directory with everything in it.
   * @param pPath the path
   * @return true if it is gone
   */
  public static boolean deleteDir(String pPath) {
    return deleteDir(new File(pPath));
  }

  static boolean deleteDir(File pFile) {
    File[] children = Files.isSymbolicLink(pFile.toPath()) ? null : pFile.listFiles();
    if (children != null) {
      for (File c : children) deleteDir(c);
    }
    return pFile.delete() || !pFile.exists();
  }
}
