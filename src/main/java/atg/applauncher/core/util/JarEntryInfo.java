package atg.applauncher.core.util;

import java.io.File;

/**
 * A file to put into a jar, with the name of its entry.
 */
public class JarEntryInfo {

  final File mFile;
  final String mEntryName;

  /**
   * @param pFile the file; a folder is put in with all its content
   * @param pEntryName the name of its entry, with '/' separators
   */
  public JarEntryInfo(File pFile, String pEntryName) {
    mFile = pFile;
    mEntryName = pEntryName;
  }

  /** @return the file */
  public File getFile() { return mFile; }

  /** @return the name of its entry */
  public String getEntryName() { return mEntryName; }
}
