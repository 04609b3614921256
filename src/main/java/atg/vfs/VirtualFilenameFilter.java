package atg.vfs;

/**
 * A VirtualFilenameFilter is used to filter a list of VirtualFiles in the specified directory.
 * @see atg.vfs.VirtualFile
 */
public interface VirtualFilenameFilter {
  /**
   * In accept, pVirtualFile is the directory being listed, not the entry. The entry is identified
   * only by pFilename.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFilenameFilter.java#3 $$Change: 1174377 $";

  /**
   * Return whether the specified virtual file should be included in the filtered list.
   * @param pVirtualFile the directory that was being filtered.
   * @param pFilename the name of a file in the specified vfs directory
   */
  public boolean accept(VirtualFile pVirtualFile, String pFilename);
    
}
