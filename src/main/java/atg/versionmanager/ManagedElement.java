package atg.versionmanager;

/**
 * The root object for all elements that may be managed by version manager.
 * Current implementations include Assets, AssetVersions, Branches, and merge
 * operations. Objects in the manageable element hierarchy usually have a 
 * name and uri as well as a string description.
 */
public interface ManagedElement {
  
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/ManagedElement.java#3 $$Change: 1174377 $";
    
  /**
   * Get the VersionManagerURI to uniquely identify this Asset.
   *
   * @return The URI that represents this object uniquely.
   */
  VersionManagerURI getURI();
    
  /**
   * Get the absolute name of the object as defined by its
   * particular type. For example, Assets have names of the
   * form [component]:[assetType]:assetId and AssetVersions
   * have names of the form [branch]:[version]:[assetName].
   * The name rules should allow the user to differentiate 
   * among other versions of the Asset name
   *
   * @return A String of the absolute name.
   */
  String getName();
  
  /**
   * Get the VersionManager that this element belongs to.
   *
   * @return The VersionManager that this element belongs to.
   */
  VersionManager getVersionManager();
  
  /**
   * Get the display name used for this element.  This method is
   * aimed at the GUI interface for the Version Manager.  It is
   * our attempt to provide a human readable view of the state
   * of the repositories.  For example Assets will return something
   * that looks like an abstracted interface.
   *
   * @return A String that is a human readable description of the asset.
   */
  String getDisplayName();  
}
