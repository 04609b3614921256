package atg.appassembly.util;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Rejects the files and folders whose path ends with one of the given relative paths (such as
 * the module URIs of an application.xml), and accepts all others.
 */
public class ListFileFilter implements FileFilter {

  final List mPaths;

  /**
   * @param pPaths the relative paths to reject, with '/' separators
   */
  public ListFileFilter(List pPaths) {
    mPaths = pPaths;
  }

  @Override
  public boolean accept(File pFile) {
    String path = pFile.getPath().replace(File.separatorChar, '/');
    for (Object p : mPaths) {
      String uri = ((String) p).replace('\\', '/');
      while (uri.endsWith("/"))
        uri = uri.substring(0, uri.length() - 1);
      if (uri.length() > 0 && (path.equals(uri) || path.endsWith("/" + uri)))
        return false;
    }
    return true;
  }
}
