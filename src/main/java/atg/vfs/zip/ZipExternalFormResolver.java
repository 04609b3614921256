package atg.vfs.zip;

import atg.vfs.ExternalFormResolver;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualPath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the external form of a file in a zip or jar file, as
 * ZipVirtualFile.toExternalForm gives it:
 * <code>jar:file:/some/archive.jar!/path/in/archive</code> (or
 * <code>zip:</code> in place of <code>jar:</code>). Each archive is opened
 * once as a ZipFileSystem, and again when it has changed on disk.
 */
public class ZipExternalFormResolver implements ExternalFormResolver
{
  /** The resolver shared by the "zip" and "jar" protocols. */
  public static final ZipExternalFormResolver DEFAULT = new ZipExternalFormResolver();

  /** The separator between the archive's URL and the path inside it. */
  static final String ENTRY_SEPARATOR = "!/";

  /** The open file systems, keyed by canonical archive file. */
  private final Map<File, ZipFileSystem> mFileSystems = new HashMap<File, ZipFileSystem>();

  //-------------------------------------
  /**
   * Returns the file that the external form names, or null if the form has
   * no "!/" or its archive URL is not a file URL. The file need not exist,
   * but the archive must.
   */
  public VirtualFile resolveExternalForm(String pExternalForm)
    throws IOException
  {
    int idxColon = pExternalForm.indexOf(':');
    int idxSeparator = pExternalForm.indexOf(ENTRY_SEPARATOR);
    if (idxColon < 0 || idxSeparator < idxColon)
      return null;
    String archiveURL = pExternalForm.substring(idxColon + 1, idxSeparator);
    File archive;
    try {
      URI uri = new URI(archiveURL);
      if (!"file".equals(uri.getScheme()))
        return null;
      archive = new File(uri.getSchemeSpecificPart());
    }
    catch (URISyntaxException | IllegalArgumentException exc) {
      return null;
    }
    String path = unescape(pExternalForm.substring(idxSeparator + ENTRY_SEPARATOR.length()));
    boolean openAsJar = pExternalForm.startsWith("jar:");
    return getFileSystem(archive, openAsJar).getFile(new VirtualPath(path, "/"));
  }

  //-------------------------------------
  /**
   * Returns the open file system of the archive, opening it if it is not
   * open yet, was closed, or has changed since it was opened.
   */
  protected synchronized ZipFileSystem getFileSystem(File pArchive, boolean pOpenAsJar)
    throws IOException
  {
    File key = pArchive.getCanonicalFile();
    ZipFileSystem vfs = mFileSystems.get(key);
    if (vfs != null && (!vfs.isOpen() || vfs.isOutOfDate())) {
      vfs.close();
      vfs = null;
    }
    if (vfs == null) {
      vfs = new ZipFileSystem(key, pOpenAsJar);
      mFileSystems.put(key, vfs);
    }
    return vfs;
  }

  //-------------------------------------
  /**
   * Decodes the %XX escapes of a path (as UTF-8).
   */
  static String unescape(String pPath) {
    if (pPath.indexOf('%') < 0)
      return pPath;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(pPath.length());
    for (int i = 0; i < pPath.length(); i++) {
      char c = pPath.charAt(i);
      if (c == '%' && i + 2 < pPath.length()) {
        bytes.write(Integer.parseInt(pPath.substring(i + 1, i + 3), 16));
        i += 2;
      }
      else {
        int n = Character.charCount(pPath.codePointAt(i));
        byte[] b = pPath.substring(i, i + n).getBytes(StandardCharsets.UTF_8);
        bytes.write(b, 0, b.length);
        i += n - 1;
      }
    }
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }
}
