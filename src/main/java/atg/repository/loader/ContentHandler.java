package atg.repository.loader;

import atg.repository.MutableRepositoryItem;
import java.io.File;

/**
 * Builds the properties of a repository item from a file's content, for the item descriptor
 * of a {@link TypeMapping}.
 */
public interface ContentHandler {

  /**
   * Sets the item's properties from the file.
   * @param pItem the item being added or updated
   * @param pFile the file loaded
   * @param pMapping the mapping of the file's type
   * @exception LoaderException if the content cannot be read or applied
   */
  public void setItemProperties(MutableRepositoryItem pItem, File pFile, TypeMapping pMapping)
    throws LoaderException;
}
