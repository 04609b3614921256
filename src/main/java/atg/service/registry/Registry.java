package atg.service.registry;

/**
 * A mechanism by which components store and retrieve items
 * organized in a directory tree.
 */

public interface Registry 
{
  // ---------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/Registry.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // methods
  //-------------------------------------
  
  /**
   * Gets the Descriptor for the given registry path
   *
   * @param pathname the pathname for the file
   * @return the descriptor for the file
   */
  public Descriptor getDescriptor(String pathname) throws RegistryException;

  /**
   * Gets the Descriptors for the files in the given directory.
   *
   * @param pathname the pathname for the directory
   * @return the array of descriptors for the files
   */
  public Descriptor[] getDescriptors(String pathname) throws RegistryException;

  /**
   * Gets the File list for this directory
   *
   * @param pathname the pathname for the directory
   * @return the file names
   */
  public String[] getDirectoryList(String pathname);

  /**
   * Gets a list of immediate subdirectories and children of the given directory.
   * @param directory The absolute path for a directory
   * @return array of the files and directories within the given directory
   */
  public Descriptor[] getDirectoriesAndDescriptors(String directory) throws RegistryException;

  /**
   * Creates a new directory.
   *
   * @param pathname the directory to create
   */
  public boolean addDirectory(String pathname);

  /**
   * Gets the item stored in the registry at the specified path
   *
   * @param pathname the path for the item
   * @return the item in the registry
   */
  public Object getItem(String pathname) throws RegistryException;

  /**
   * Gets the item stored in the registry at the specified path
   *
   * @param pathname the path for the item
   * @return the item in the registry
   */
  public Object getItem(String pathname,
			Object data) throws RegistryException;

  /**
   * Gets the item stored in the registry at the specified path
   *
   * @param pathname the path for the item
   * @param data the data needed to construct the variable
   * @param translator the Translator which will convert the registry data format.
   * @return the item in the registry
   */
  public Object getItem(String pathname,
			Object data,
			Translator translator) throws RegistryException;

  /**
   * Puts the item in the registry at the specified path
   *
   * @param pathname the path for the item
   */
  public boolean putItem(String pathname,
			 Object object) throws RegistryException;  

  /**
   * Puts the item in the registry at the specified path
   *
   * @param pathname the path for the item
   */
  public boolean putItem(String pathname,
			 Object object,
			 Object data) throws RegistryException;  

  /**
   * Puts the item in the registry at the specified path
   *
   * @param pathname the path for the item
   */
  public boolean putItem(String pathname,
			 Object object,
			 Object data,
			 Translator translator) throws RegistryException;  

  /**
   * Removes the item from the registry at the specified path
   *
   * @param pathname the path for the item
   * @return whether the item was successfully removed
   */
  public boolean removeItem(String pathname);

  /**
   * Renames the item (and/or directory) at the specified path.
   *
   * @param pathname the path for the item
   * @param newPathname the new path for the item
   * @return whether the item was successfully renamed.
   */
  public boolean renameItem(String pathname, String newPathname);

  /**
   * Copies the item at the specified path to a new location.
   *
   * @param sourcePathname the path to the item to copy
   * @param destPathname the new path for the item
   * @return whether the item was successfully copied.
   */
  public boolean copyItem(String sourcePathname, String destPathname);

  /**
   * Gets a RegistryTreeObject for the given pathname
   * @param pathname Pathname for the the object desired
   * @return a RegistryTreeObject for the given pathname
   */
  public RegistryTreeObject getTreeObject(String pathname) throws RegistryException;

  /**
   * Gets an array of RegistryTreeObjects which represent the contents of a given directory.
   * @param directoryPathname The absolute path for the directory to query
   * @param filter Filter criteria to limit returned objects
   * @param includeUserData Whether or not to return data associated with individual items
   * @return Array of RegistryTreeObjects found in the given directory
   */
  public RegistryTreeObject[] listObjects(String directoryPathname, RegistryFilter filter, boolean includeUserData) throws RegistryException;

  /**
   * Gets an array of RegistryTreeObjects which represent a given root plus its subdirectories
   * @param rootPathname The absolute path for the directory to query
   * @param recursive Whether the search should be performed recursively for subdirectories
   * @return Array of RegistryTreeObjects found in the given directory
   */
  public RegistryTreeObject[] listDirectories(String rootPathname, boolean recursive) throws RegistryException;

  /**
   * Gets an array of RegistryTreeObjects which represent the files contained in a given directory
   * @param directoryPathname The absolute path for the directory to query
   * @return Array of RegistryTreeObjects found in the given directory
   */
  public RegistryTreeObject[] listItems(String directoryPathname) throws RegistryException;  

  /**
   * Gets a RegistryTreeNode tree for a given directory.
   * @param directoryPathname The absolute path for the directory to display
   * @param filter Object which filters the tree entries
   * @return root TreeNode for the complete tree of nodes under the given directory, filter applied.
   */
  public RegistryTreeNode getTreeNodes(String directoryPathname, RegistryFilter filter) throws RegistryException;

  /**
   * Gets a RegistryTreeNode tree for a given directory.
   * @param directoryPathname The absolute path for the directory to display
   * @return root TreeNode for the all nodes within the given directory tree
   */
  public RegistryTreeNode getDirectoryNodes(String directoryPathname) throws RegistryException;
  
  /** 
   * Finds a unique pathname for an item in the registry.
   * @param path The pathname to the item within the registry (missing a filename)
   * @param extension The extension for the generated filename
   * @return a unique pathname for the object within the registry
   */
  public String getUniquePathname(String path, String extension);

  /**
   * Returns the root for the registry in which content is stored.
   * @return the root for the registry in which content is stored.
   */
  public String getPathPrefix();

  /**
   * Whether an item exists at the given pathname.
   * @param pathname Pathname for the object to check
   * @return whether an item exists at the given pathname
   */
  public boolean itemExists(String pathname);

  /**
  * Whether the registry is a versioning registry or not
  */
  public boolean isVersioned();

  /** Flushes caches associated with the registry */
  public void flush();
} // Registry
