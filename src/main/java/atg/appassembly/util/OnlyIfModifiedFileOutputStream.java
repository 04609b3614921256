package atg.appassembly.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Collects what is written and, on close, writes it to the file only if the file does not
 * already hold exactly these bytes, so that an unchanged file keeps its time stamp (and Tomcat
 * does not redeploy the application).
 */
public class OnlyIfModifiedFileOutputStream extends ByteArrayOutputStream {

  final File mFile;
  boolean mClosed;

  /**
   * @param pFile the file to write
   */
  public OnlyIfModifiedFileOutputStream(File pFile) {
    mFile = pFile;
  }

  @Override
  public void close() throws IOException {
    if (mClosed)
      return;
    mClosed = true;
    byte[] data = toByteArray();
    if (mFile.isFile() && Arrays.equals(Files.readAllBytes(mFile.toPath()), data))
      return;
    if (mFile.getParentFile() != null)
      mFile.getParentFile().mkdirs();
    Files.write(mFile.toPath(), data);
  }
}
