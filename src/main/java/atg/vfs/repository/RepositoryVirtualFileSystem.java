package atg.vfs.repository;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryItem;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;

/**
 * A virtual file system whose folders and files are the folder and content
 * items of a content repository, under a root folder of the repository.
 */
public interface RepositoryVirtualFileSystem
  extends VirtualFileSystem
{
  /** Sets the content repository that holds the files. */
  public void setContentRepository(ContentRepository pContentRepository);

  /** Returns the content repository that holds the files. */
  public ContentRepository getContentRepository();

  /** Sets the repository folder path that is the root of the file system. */
  public void setRootFolderPath(String pRootFolderPath);

  /** Returns the repository folder path that is the root of the file system. */
  public String getRootFolderPath();

  /** Sets the names of the item descriptors whose items are files. */
  public void setItemDescriptorNames(String[] pItemDescriptorNames);

  /** Returns the names of the item descriptors whose items are files. */
  public String[] getItemDescriptorNames();

  /** Sets the item descriptor of new files. */
  public void setMutableItemDescriptorName(String pMutableItemDescriptorName);

  /** Returns the item descriptor of new files. */
  public String getMutableItemDescriptorName();

  /** Sets the item descriptor of new folders. */
  public void setMutableFolderDescriptorName(String pMutableFolderDescriptorName);

  /** Returns the item descriptor of new folders. */
  public String getMutableFolderDescriptorName();

  /** Sets the property of a file item that holds its checksum. */
  public void setChecksumPropertyName(String pChecksumPropertyName);

  /** Returns the property of a file item that holds its checksum. */
  public String getChecksumPropertyName();

  /** Sets the property of a file item that holds its metadata, or null. */
  public void setMetadataPropertyName(String pMetadataPropertyName);

  /** Returns the property of a file item that holds its metadata, or null. */
  public String getMetadataPropertyName();

  /** Sets the property of a file item that holds its data version, or null. */
  public void setDataVersionPropertyName(String pDataVersionPropertyName);

  /** Returns the property of a file item that holds its data version, or null. */
  public String getDataVersionPropertyName();

  /** Sets whether a new file's missing parent folders are made. */
  public void setMakeDirectoriesOnCreate(boolean pMakeDirectoriesOnCreate);

  /** Returns whether a new file's missing parent folders are made. */
  public boolean getMakeDirectoriesOnCreate();

  /** Returns whether the item is a file or folder of this file system. */
  public boolean contains(ContentRepositoryItem pItem);

  /** Returns the name of the file system when none is configured. */
  public String getDefaultName();

  /** Sets where the file system logs. */
  public void setLogger(ApplicationLogging pLogger);

  /** Returns where the file system logs. */
  public ApplicationLogging getLogger();

  /** Returns the repository path of a path of the file system. */
  public String virtualPathToPath(VirtualPath pPath);

  /** Returns the path of the file system of a repository path. */
  public VirtualPath pathToVirtualPath(String pPath);
}
