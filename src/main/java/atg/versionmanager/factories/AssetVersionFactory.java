package atg.versionmanager.factories;

import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;

import java.util.Set;

/**
 * This interface is implemented by an asset version factory which is responsible for creating asset versions, which contain
 * the state of an asset at a particular point in time.
 * 
 * Asset versions can differ between branches; asset versions are part of a branch.
 */
public interface AssetVersionFactory extends Factory {
  /**
   * Implicitly static and final as an interface field. Overloads taking a branch or line return
   * the version in that branch or line; the others resolve without one. The two
   * getCurrentAssetVersions forms take the same URI type for different things: the single form
   * expects a branch id, the scoped form an asset URI. Passing the wrong kind still compiles.
   * Results are raw Sets of versions.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/factories/AssetVersionFactory.java#3 $$Change: 1174377 $";

  /**
   * This is a convenience method to get the asset's state for a branch by simply asking for the asset's id and branch id.
   * 
   * @param assetId - asset id
   * @param branchId - branch id
   */
  public AssetVersion getAssetVersion(VersionManagerURI assetId, VersionManagerURI branchId) throws VersionException;

  /**
   * Returns an AssetVersion for a piece of content in a given branch.
   * 
   * @param asset - asset
   * @param branchURI - branch URI
   */
  public AssetVersion getAssetVersion(Asset asset, VersionManagerURI branchURI) throws VersionException;

  /**
   * Returns an AssetVersion for a piece of content in a given development line.
   * 
   * @param asset - asset
   * @param line - development line
   */
  public AssetVersion getAssetVersion(Asset asset, DevelopmentLine line) throws VersionException;

  /**
   * This is a convenience method to get the asset's state by simply asking for the asset's id.
   * 
   * @param assetId - asset id
   */
  public AssetVersion getAssetVersion(VersionManagerURI assetId) throws VersionException;

  /**
   * Returns an AssetVersion for a piece of content.
   * 
   * @param asset
   */
  public AssetVersion getAssetVersion(Asset asset) throws VersionException;

  /**
   * Get all AssetVersions currently active in the given branch.
   */
  public Set getCurrentAssetVersions(VersionManagerURI branchId) throws VersionException;
  
  /**
   * Return the version(s) of the given asset.
   * @param assetURI A VersionManagerURI identifying an asset.
   * @param scope Is the scope of the search.
   */
  public Set getCurrentAssetVersions(VersionManagerURI assetURI, int scope) throws VersionException;
}
