package atg.applauncher.core.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies, lists, packs and unpacks the files of modules and applications.
 */
public class JarUtils {

  /**
   * Writes a jar of the given entries; a folder entry brings all its files.
   * @param pDestination the jar to write
   * @param pEntries the entries
   * @param pVerbose true to print each entry
   * @exception IOException if reading or writing fails
   */
  public static void createJarFile(File pDestination, JarEntryInfo[] pEntries, boolean pVerbose) throws IOException {
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(pDestination))) {
      for (JarEntryInfo entry : pEntries) addEntry(out, entry.getFile(), entry.getEntryName(), pVerbose);
    }
  }

  /**
   * Writes a jar of a folder's content (or of a single file).
   * @param pDestination the jar to write
   * @param pSource the folder or file
   * @param pVerbose true to print each entry
   * @exception IOException if reading or writing fails
   */
  public static void createJarFile(File pDestination, File pSource, boolean pVerbose) throws IOException {
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(pDestination))) {
      if (pSource.isDirectory()) {
        File[] children = pSource.listFiles();
        if (children != null) for (File child : children) addEntry(out, child, child.getName(), pVerbose);
      }
      else {
        addEntry(out, pSource, pSource.getName(), pVerbose);
      }
    }
  }

  /**
   * Writes a jar of files, each named by its path relative to a base folder.
   * @param pDestination the jar to write
   * @param pFiles the files
   * @param pBaseDir the base folder
   * @param pVerbose true to print each entry
   * @exception IOException if reading or writing fails
   */
  public static void createJarFile(File pDestination, File[] pFiles, File pBaseDir, boolean pVerbose) throws IOException {
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(pDestination))) {
      for (File f : pFiles)
        addEntry(out, f, getRelativeFileName(f, pBaseDir).replace(File.separatorChar, '/'), pVerbose);
    }
  }

  static void addEntry(JarOutputStream pOut, File pFile, String pName, boolean pVerbose) throws IOException {
    if (pFile.isDirectory()) {
      File[] children = pFile.listFiles();
      if (children != null) for (File child : children) addEntry(pOut, child, pName + "/" + child.getName(), pVerbose);
      return;
    }
    if (pVerbose) System.out.println("adding " + pName);
    JarEntry entry = new JarEntry(pName);
    entry.setTime(pFile.lastModified());
    pOut.putNextEntry(entry);
    Files.copy(pFile.toPath(), pOut);
    pOut.closeEntry();
  }

  /**
   * Replaces one entry of a jar with the file of the same relative name in a folder.
   * @param pJar the jar
   * @param pEntryName the entry name, such as "META-INF/MANIFEST.MF"
   * @param pWorkingDir the folder holding the new file at that relative name
   * @exception IOException if reading or writing fails
   */
  public static void updateJar(File pJar, String pEntryName, File pWorkingDir) throws IOException {
    File tmp = File.createTempFile("jarutils", ".jar", pJar.getAbsoluteFile().getParentFile());
    try (ZipFile in = new ZipFile(pJar); JarOutputStream out = new JarOutputStream(new FileOutputStream(tmp))) {
      for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
        ZipEntry entry = e.nextElement();
        if (entry.getName().equals(pEntryName)) continue;
        out.putNextEntry(new JarEntry(entry.getName()));
        try (InputStream is = in.getInputStream(entry)) {
          is.transferTo(out);
        }
        out.closeEntry();
      }
      addEntry(out, new File(pWorkingDir, pEntryName.replace('/', File.separatorChar)), pEntryName, false);
    } catch (IOException | RuntimeException ex) {
      tmp.delete();
      throw ex;
    }
    Files.move(tmp.toPath(), pJar.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Deletes a folder and its content.
   * @param pPath the folder
   * @return true if it no longer exists
   * @exception IOException if the folder cannot be deleted
   */
  public static boolean deleteDir(String pPath) throws IOException {
    File dir = new File(pPath);
    File[] children = dir.listFiles();
    if (children != null) {
      for (File child : children) {
        if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) deleteDir(child.getPath());
        else child.delete();
      }
    }
    dir.delete();
    if (dir.exists()) throw new IOException("Cannot delete " + dir);
    return true;
  }

  /**
   * Copies a file.
   * @param pSource the file
   * @param pDestination the copy
   * @param pOverwrite true to replace an existing copy, false to keep it
   * @param pVerbose true to print the copy
   * @exception IOException if copying fails
   */
  public static void copy(File pSource, File pDestination, boolean pOverwrite, boolean pVerbose) throws IOException {
    if (pDestination.exists() && !pOverwrite) return;
    if (pDestination.getParentFile() != null) pDestination.getParentFile().mkdirs();
    if (pVerbose) System.out.println("copying " + pSource + " to " + pDestination);
    Files.copy(pSource.toPath(), pDestination.toPath(), StandardCopyOption.REPLACE_EXISTING,
               StandardCopyOption.COPY_ATTRIBUTES);
  }

  /**
   * Copies a folder's content into another folder, or unpacks a jar or zip
   * file into it.
   * @param pSource a folder, or a jar or zip file
   * @param pDestination the folder to fill
   * @param pOverwrite true to replace existing files
   * @param pVerbose true to print each file
   * @exception IOException if copying fails
   */
  public static void copyDirContentsMaybeUnjar(File pSource, File pDestination, boolean pOverwrite, boolean pVerbose)
    throws IOException
  {
    copyDirContentsMaybeUnjar(pSource, pDestination, pOverwrite, pVerbose, null);
  }

  /**
   * Copies a folder's content into another folder, leaving out the files
   * any of the filters accepts, or unpacks a jar or zip file into it.
   * @param pSource a folder, or a jar or zip file
   * @param pDestination the folder to fill
   * @param pOverwrite true to replace existing files
   * @param pVerbose true to print each file
   * @param pSkipFilters filters of files not to copy, may be null
   * @exception IOException if copying fails
   */
  public static void copyDirContentsMaybeUnjar(File pSource, File pDestination, boolean pOverwrite, boolean pVerbose,
                                               FileFilter[] pSkipFilters)
    throws IOException
  {
    pDestination.mkdirs();
    if (pSource.isFile()) {
      unjar(pSource, pDestination, pOverwrite, pVerbose);
      return;
    }
    File[] children = pSource.listFiles();
    if (children == null) return;
    for (File child : children) {
      if (skipped(child, pSkipFilters)) continue;
      File dest = new File(pDestination, child.getName());
      if (child.isDirectory()) copyDirContentsMaybeUnjar(child, dest, pOverwrite, pVerbose, pSkipFilters);
      else copy(child, dest, pOverwrite, pVerbose);
    }
  }

  static boolean skipped(File pFile, FileFilter[] pFilters) {
    if (pFilters == null) return false;
    for (FileFilter f : pFilters) if (f != null && f.accept(pFile)) return true;
    return false;
  }

  static void unjar(File pJar, File pDestination, boolean pOverwrite, boolean pVerbose) throws IOException {
    String root = pDestination.getCanonicalPath() + File.separator;
    try (JarFile jar = new JarFile(pJar)) {
      for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
        JarEntry entry = e.nextElement();
        File dest = new File(pDestination, entry.getName());
        if (!dest.getCanonicalPath().startsWith(root)) throw new IOException("entry outside the folder: " + entry.getName());
        if (entry.isDirectory()) {
          dest.mkdirs();
          continue;
        }
        if (dest.exists() && !pOverwrite) continue;
        dest.getParentFile().mkdirs();
        if (pVerbose) System.out.println("extracting " + entry.getName());
        try (InputStream in = jar.getInputStream(entry); OutputStream out = new FileOutputStream(dest)) {
          in.transferTo(out);
        }
      }
    }
  }

  /**
   * Lists the files under a folder, at any depth; files and folders the
   * filter rejects are left out, with all they hold.
   * @param pDir the folder
   * @param pFilter the filter, or null for all files
   * @return the files, or null if pDir is no folder
   */
  public static File[] deepListFiles(File pDir, FileFilter pFilter) {
    if (!pDir.isDirectory()) return null;
    List<File> result = new ArrayList<>();
    deepList(pDir, pFilter, result);
    return result.toArray(new File[result.size()]);
  }

  static void deepList(File pDir, FileFilter pFilter, List<File> pResult) {
    File[] children = pDir.listFiles();
    if (children == null) return;
    for (File child : children) {
      if (pFilter != null && !pFilter.accept(child)) continue;
      if (child.isDirectory()) deepList(child, pFilter, pResult);
      else pResult.add(child);
    }
  }

  /**
   * @param pFile a file under a folder
   * @param pBaseDir the folder
   * @return the path of the file relative to the folder
   */
  public static String getRelativeFileName(File pFile, File pBaseDir) {
    return pBaseDir.getAbsoluteFile().toPath().relativize(pFile.getAbsoluteFile().toPath()).toString();
  }
}
