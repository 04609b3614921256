package atg.vfs.file;

import atg.vfs.ExternalFormResolver;
import atg.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the external form of a local file ("file:/dir/name", as
 * LocalVirtualFile.toExternalForm gives it) to a file of a LocalFileSystem
 * rooted at the root of the disk it lies on.
 */
public class FileExternalFormResolver implements ExternalFormResolver {

  /** The shared resolver */
  public static final FileExternalFormResolver DEFAULT = new FileExternalFormResolver();

  /** The file systems made so far, by root */
  final Map<File, LocalFileSystem> mFileSystems = new HashMap<>();

  public VirtualFile resolveExternalForm(String pExternalForm) throws IOException {
    File file;
    try {
      URI uri = new URI(pExternalForm);
      if (!"file".equals(uri.getScheme())) return null;
      file = new File(uri).getAbsoluteFile();
    }
    catch (URISyntaxException | IllegalArgumentException exc) {
      return null;
    }
    File root = file;
    while (root.getParentFile() != null) root = root.getParentFile();
    String path = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    LocalFileSystem fs;
    synchronized (mFileSystems) {
      fs = mFileSystems.computeIfAbsent(root, LocalFileSystem::new);
    }
    return fs.getFile("/" + path);
  }
}
