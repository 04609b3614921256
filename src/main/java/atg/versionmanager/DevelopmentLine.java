package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.util.Collection;
import java.util.Set;

/**
 * An <code>atg.versionmanager.DevelopmentLine</code> object represents a
 * complete set of asset versions independent of a particular branch.
 * The DevelopmentLine interface defines the methods available for a
 * development line object.
 */
public interface DevelopmentLine extends ManagedElement {
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/DevelopmentLine.java#3 $$Change: 1174377 $";
  //-------------------------------------

  //-------------------------------------
  // methods
  //-------------------------------------
  /**
   * Get the unique ID associated with this development line.
   *
   * @return The unique identifier of this DevelopmentLine.
   */
  public String getID();
  
  //-------------------------------------

  /**
   * Gets the date that this development line was created.
   *
   * @return The date that the development line was created.
   */
  public long getDateCreated();
  
  //-------------------------------------

  /**
   * Gets the parent branch of this development line.
   *
   * @return The parent branch of this development line.
   */
  public Branch getParentBranch() throws VersionException;
  
  //-------------------------------------

  /**
   * Gets the parent line that this DevelopmentLine is based on.
   * If this line is part of the main root branch then the parent
   * line will be null.
   *
   * @return The parent line for this development line.
   */
  DevelopmentLine getParentLine() throws VersionException;
  
  //-------------------------------------

  /**
   * Returns a unmodifiable collection of all lines which
   * have this line as a parent.
   *
   * @return A collection of all the direct child lines for this line.
   */
  public Collection getChildLines();

  //-------------------------------------

  /**
   * Returns the number of all the child's direct children.
   *
   * @return An int of the number of direct children.
   */
  public int getCountOfChildLines();
  
  //-------------------------------------

  /**
   * Gets a single asset pertaining to this development line. This is a
   *  convenience method which looks up an Asset object by name.
   *  To determine which version of that asset pertains to this line,
   *  look up the Asset and use Asset.getAssetVersion(
   *  DevelopmentLine).
   *
   * @param pUri The uri of the asset to be retrieved.
   *
   * @return The asset pertaining to this development line.
   */
  public Asset getAsset(VersionManagerURI pUri) throws VersionException;
  
  //-------------------------------------

  /**
   * Gets all assets pertaining to this development line. This is a
   *  convenience method
   * which looks up Asset objects by name.  To determine which
   * version of each asset pertains to this line, for each Asset look
   * up the AssetVersion using Asset.getAssetVersion(DevelopmentLine).
   *
   * @return The set of all assets pertaining to this branch.
   */
  public Set getAssets() throws VersionException;

  
  //-------------------------------------

  /**
   * Same method as getAssets() except you can mask the output
   * by pFlag. This is a convenience method.
   *
   * @param pFlag The integer flag used for lookup the asset.
   *
   * @return The list of assets pertaining to this development line.
   */
  public Set getAssets(int pFlag) throws VersionException;

  //-------------------------------------
  /**
   * FULL BUILD ONLY, if not called the method def is the same as
   * getAllAssetVersions(), else it returns getCurrentAssetVersions, which will
   * return only the asset versions related to mChangedAssetRefs set
   * on the VersonManager.
   * This method returns all the current asset versions the pertain
   * to this development line. These asset versions may have been
   * created on this line, or they may have been created
   * on a parent line and pertain to this line.  This will include
   * all the deletes for this line.
   *
   * @return The list of current asset versions.
   */
  public Set getCurrentAssetVersions() throws VersionException;
  
  //-------------------------------------
  /**
   * FULL BUILD ONLY, if not called the method def is the same as
   * getAllAssetVersions(), else it returns getCurrentAssetVersions, which will
   * return only the asset versions related to mChangedAssetRefs set
   * on the VersonManager.
   * Same method as getCurrentAssetVersions() except you can mask the output
   * by pFlag. This is a convenience method.  This will include
   * all the deletes for this line.
   *
   * @param pFlag The integer flag used for lookup the asset.
   *
   * @return The list of current asset versions.
   */
  public Set getCurrentAssetVersions(int pFlag) throws VersionException;

  //-------------------------------------
  public Set getCurrentAssetVersions(VersionContainerIncludeChecker 
                                     pVersionContainerIncludeChecker) 
          throws VersionException;  

  //-------------------------------------
  public Set getCurrentAssetVersions(int pFlag, 
                                     VersionContainerIncludeChecker 
                                     pVersionContainerIncludeChecker) 
          throws VersionException;  

  //-------------------------------------
  public int getCurrentAssetVersionsCount();  

  //-------------------------------------
  /**
   * FULL BUILD ONLY, if not called the method def is the same as
   * getCurrentAssetVersions(), else it returns the total mChangedAssetRefs
   * set on the VersonManager, the first time it is called the set will
   * get built and will stay cached until the full or incremental
   * build completes.
   * This method returns all the asset versions the pertain
   * to this development line. These asset versions may have been
   * created on this line, or they may have been created
   * on a parent line and pertain to this line.  This will include
   * all the deletes for this line.
   *
   * @return The list of current asset versions.
   */
  public Set getAllAssetVersions() throws VersionException;
  
  //-------------------------------------
  /**
   * FULL BUILD ONLY, if not called the method def is the same as
   * getCurrentAssetVersions(), else it returns the total mChangedAssetRefs
   * set on the VersonManager, the first time it is called the set will
   * get built and will stay cached until the full or incremental
   * build completes.
   * Same method as getAllAssetVersions() except you can mask the output
   * by pFlag. This is a convenience method.  This will include
   * all the deletes for this line.
   *
   * @param pFlag The integer flag used for lookup the asset.
   *
   * @return The list of current asset versions.
   */
  public Set getAllAssetVersions(int pFlag) throws VersionException;

  //-------------------------------------
  public Set getAllAssetVersions(VersionContainerIncludeChecker 
                                 pVersionContainerIncludeChecker) 
          throws VersionException;  

  //-------------------------------------
  public Set getAllAssetVersions(int pFlag, 
                                 VersionContainerIncludeChecker 
                                 pVersionContainerIncludeChecker,
                                 boolean pIncludeDeletedDescendants)
          throws VersionException;  

  //-------------------------------------
  public int getAllAssetVersionsCount();  

  //-------------------------------------  
  
  /**
   * Gets a single asset version for the given asset Object,
   * based on this development line.  If there
   * is no asset version for the given asset on this line, null
   * is returned.
   *
   * @param pAsset The asset associated with the asset to be retrieved.
   *
   * @return The asset version pertaining to this development line.
   */
  public AssetVersion getAssetVersion(Asset pAsset)
          throws VersionException;  

  //-------------------------------------  
  
  /**
   * Gets all the asset versions that have been deleted from this development 
   * line.
   *
   * @return List of the deleted asset versions from this development line.
   */
  public Set getDeletedAssetVersions() throws VersionException;

  //-------------------------------------  
  
  /**
   * Gets all the asset versions that have been deleted from this development 
   * line that match the pFlag.
   *
   * @param pFlag int representing the filter.
   *
   * @return List of the deleted asset versions of the development
   */
  public Set getDeletedAssetVersions(int pFlag) throws VersionException;

  //-------------------------------------  

  public Set getDeletedAssetVersions(VersionContainerIncludeChecker 
                                     pVersionContainerIncludeChecker) 
          throws VersionException;  

  //-------------------------------------

  public Set getDeletedAssetVersions(int pFlag, 
                                     VersionContainerIncludeChecker 
                                     pVersionContainerIncludeChecker) 
          throws VersionException;
   
  //-------------------------------------

  public int getDeletedAssetVersionsCount();
}
