package atg.vfs.zip;

import atg.core.util.callback.Callback2;
import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Copy and synchronization utilities on virtual files, in addition to those
 * of VirtualFileUtils, that keep the files' last-modified times.
 */
public class MoreVirtualFileUtils
{
  //-------------------------------------
  /**
   * How a file differs, as seen going from the source of a sync to its
   * destination.
   */
  public static enum FileChangedType {
    /** The file is only in the destination. */
    ADDED,
    /** The file is only in the source. */
    REMOVED,
    /** The file is in both, with different content. */
    CHANGED
  }

  //-------------------------------------
  /**
   * Copies a file and gives the copy the last-modified time of the source.
   * A destination that implements PreSetMetaData gets the time before its
   * content is written, any other after.
   */
  public static void copyFilePreservingDate(VirtualFile pSource, VirtualFile pDestination)
    throws IOException
  {
    long lastModified = pSource.getLastModified();
    boolean preSet = pDestination instanceof PreSetMetaData;
    if (preSet)
      pDestination.setLastModified(lastModified);
    VirtualFileUtils.copyFile(pSource, pDestination);
    if (!preSet)
      pDestination.setLastModified(lastModified);
  }

  //-------------------------------------
  /**
   * Copies the contents of one directory into another, folders first, and
   * the files of each folder below it.
   * @param pPreserveDates whether the copies keep the last-modified times of
   * their sources
   */
  public static void copyDirectory(VirtualFile pSourceDir, VirtualFile pDestinationDir,
                                   boolean pPreserveDates)
    throws IOException
  {
    String[] names = pSourceDir.list();
    for (int i = 0; i < names.length; i++) {
      VirtualFile source = pSourceDir.getChild(names[i]);
      VirtualFile dest = pDestinationDir.getChild(names[i]);
      if (source.isDirectory()) {
        if (!dest.isDirectory() && !dest.mkdir())
          throw new IOException("Unable to make destination directory: " + dest.getPath());
        copyDirectory(source, dest, pPreserveDates);
      }
      else if (pPreserveDates)
        copyFilePreservingDate(source, dest);
      else
        VirtualFileUtils.copyFile(source, dest);
    }
  }

  //-------------------------------------
  /**
   * Makes the destination directory hold what the source directory holds,
   * with the options deciding what is updated and how.
   */
  public static void syncDirectory(VirtualFile pSourceDir, VirtualFile pDestinationDir,
                                   SyncOptions pOptions)
    throws IOException
  {
    Set<String> names = new HashSet<String>();
    if (pSourceDir.exists()) {
      String[] children = pSourceDir.list();
      for (int i = 0; i < children.length; i++) {
        names.add(children[i]);
        VirtualFile source = pSourceDir.getChild(children[i]);
        VirtualFile dest = pDestinationDir.getChild(children[i]);
        if (source.isDirectory()) {
          if (!dest.isDirectory())
            pOptions.createDirectory(source, dest);
          syncDirectory(source, dest, pOptions);
        }
        else if (pOptions.needsUpdating(source, dest))
          pOptions.updateFile(source, dest);
      }
    }
    if (pDestinationDir.exists()) {
      String[] children = pDestinationDir.list();
      for (int i = 0; i < children.length; i++) {
        if (!names.contains(children[i]))
          pOptions.removeExtraFile(pDestinationDir.getChild(children[i]));
      }
    }
  }

  //-------------------------------------
  /**
   * Decides, for syncDirectory, what is updated and how. By default a file
   * is copied with its date when its copy is missing or differs in size or
   * date, and the destination's extra files are deleted.
   */
  public static class SyncOptions
  {
    private ApplicationLogging mLogging;

    /**
     * @param pLogging where failures are reported
     */
    public SyncOptions(ApplicationLogging pLogging) {
      mLogging = pLogging;
    }

    /** Returns where failures are reported. */
    public ApplicationLogging getLogging() {
      return mLogging;
    }

    /**
     * Whether the destination must be updated from the source.
     */
    public boolean needsUpdating(VirtualFile pSource, VirtualFile pDestination) {
      return !pDestination.exists() ||
        pSource.getLength() != pDestination.getLength() ||
        pSource.getLastModified() != pDestination.getLastModified();
    }

    /**
     * Updates the destination from the source.
     */
    public void updateFile(VirtualFile pSource, VirtualFile pDestination) throws IOException {
      copyFilePreservingDate(pSource, pDestination);
    }

    /**
     * Creates the destination directory of a source directory.
     */
    public void createDirectory(VirtualFile pSource, VirtualFile pDestination) throws IOException {
      if (!pDestination.mkdirs() && !pDestination.isDirectory())
        throw new IOException("Unable to make destination directory: " + pDestination.getPath());
    }

    /**
     * Handles a file or directory that is only in the destination.
     */
    public void removeExtraFile(VirtualFile pDestination) throws IOException {
      if (!VirtualFileUtils.deleteAll(pDestination))
        throw new IOException("Unable to delete " + pDestination.getPath());
    }
  }

  //-------------------------------------
  /**
   * Sync options that change nothing and report each difference to a
   * callback instead: ADDED for a file only in the destination, REMOVED
   * (with the source file) for a file only in the source, CHANGED when
   * needsUpdating finds a difference.
   */
  public static class CompareCallbackSyncOptions extends SyncOptions
  {
    private Callback2<VirtualFile, FileChangedType> mCallback;

    /**
     * @param pLogging where failures are reported
     * @param pCallback what each difference is reported to
     */
    public CompareCallbackSyncOptions(ApplicationLogging pLogging,
                                      Callback2<VirtualFile, FileChangedType> pCallback) {
      super(pLogging);
      mCallback = pCallback;
    }

    /** Reports the file as REMOVED or CHANGED. */
    @Override
    public void updateFile(VirtualFile pSource, VirtualFile pDestination) throws IOException {
      if (pDestination.exists())
        report(pDestination, FileChangedType.CHANGED);
      else
        report(pSource, FileChangedType.REMOVED);
    }

    /** Creates nothing; the directory's files are reported one by one. */
    @Override
    public void createDirectory(VirtualFile pSource, VirtualFile pDestination) {
    }

    /** Reports the file, or each file under the directory, as ADDED. */
    @Override
    public void removeExtraFile(VirtualFile pDestination) throws IOException {
      if (pDestination.isDirectory()) {
        String[] children = pDestination.list();
        for (int i = 0; i < children.length; i++)
          removeExtraFile(pDestination.getChild(children[i]));
      }
      else
        report(pDestination, FileChangedType.ADDED);
    }

    /**
     * Hands the file and its change to the callback.
     */
    protected void report(VirtualFile pFile, FileChangedType pType) throws IOException {
      try {
        mCallback.handleCallback(pFile, pType);
      }
      catch (RuntimeException exc) {
        throw exc;
      }
      catch (Exception exc) {
        throw new IOException(exc);
      }
    }
  }
}
