/*
 * Implements Workspace with fixed results. The only state is the editable flag: the constructor
 * and setEditable(boolean) write it, and isEditable reads it back. Every other getter returns
 * null, 0 or false, and every other void operation returns without doing anything or throwing.
 * Because of this, no call changes what a later call returns, except the editable flag. Calls need
 * no particular order, and checking out, checking in, locking or adding assets leave every query
 * result as it was.
 */
package atg.versionmanager;

import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.repository.RepositoryException;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * just simulates a workspace; apart from the editable flag every method returns a default value
 **/
public class MockWorkspace implements Workspace {


   public static String CLASS_VERSION =
   "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/MockWorkspace.java#3 $" +
   "$Change: 1174377 $";

   /**
    * The only mutable state. It starts false, but the constructor always overwrites it, and
    * setEditable(boolean) can replace it later.
    */
   boolean mIsEditable = false;
   
   /**
    * Sets the value isEditable will report; for example, new MockWorkspace(true) answers true
    * until setEditable(false) is called.
    */
   public MockWorkspace(boolean pIsEditable) {
      mIsEditable = pIsEditable;
   }
   
   @Override
   public String getID() {
      // Identity getters such as this one, getURI, getName and getDisplayName return null, so
      // callers that build keys or log messages from them must accept null.
      return null;
   }

   @Override
   public long getDateCreated() {
      // Returns zero rather than a real creation time; getCheckInTime likewise returns 0.
      return 0;
   }

   @Override
   public Branch getParentBranch() throws VersionException {
      // No parent branch or line exists; both parent getters return null without throwing the
      // declared VersionException.
      return null;
   }

   @Override
   public DevelopmentLine getParentLine() throws VersionException {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add <>
   public Collection getChildLines() {
      // The collection-returning methods here return null, not an empty collection. A caller that
      // iterates the result without a null check gets a NullPointerException.
      return null;
   }

   @Override
   public int getCountOfChildLines() {
      // Reports 0 child lines, matching getChildLines having nothing to iterate.
      return 0;
   }

   @Override
   public Asset getAsset(VersionManagerURI id) throws VersionException {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add <>
   public Set getAssets() throws VersionException {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add <>
   public Set getAssets(int whichOnes) throws VersionException {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add <>
   public Set getCurrentAssetVersions() throws VersionException {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add <>
   public Set getCurrentAssetVersions(int whichOnes) throws VersionException {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add <>
   public Set getCurrentAssetVersions(
         VersionContainerIncludeChecker containerIncludeChecker)
         throws VersionException {
      // The include checker is ignored; with or without one, the result is null.
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add <>
   public Set getCurrentAssetVersions(int whichOnes,
         VersionContainerIncludeChecker containerIncludeChecker)
         throws VersionException {
      return null;
   }

   @Override
   public int getCurrentAssetVersionsCount() {
      // Each count method returns 0 whatever the asset sets would hold, so a caller that sizes
      // work from a count does nothing.
      return 0;
   }
   
   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add <>
   public Set getAllAssetVersions() throws VersionException {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add <>
   public Set getAllAssetVersions(int whichOnes) throws VersionException {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add <>
   public Set getAllAssetVersions(
         VersionContainerIncludeChecker containerIncludeChecker)
         throws VersionException {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add <>
   public Set getAllAssetVersions(int whichOnes,
         VersionContainerIncludeChecker containerIncludeChecker,
         boolean preLoadStatus) throws VersionException {
      // whichOnes, the include checker and preLoadStatus have no effect on the null result.
      return null;
   }
   
   @Override
   public int getAllAssetVersionsCount() {
      return 0;
   }
   
   @Override
   public AssetVersion getAssetVersion(Asset asset) throws VersionException {
      // No asset versions are tracked, so any Asset, including null, maps to null.
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add<>
   public Set getDeletedAssetVersions() throws VersionException {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add<>
   public Set getDeletedAssetVersions(int whichOnes) throws VersionException {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add<>
   public Set getDeletedAssetVersions(
         VersionContainerIncludeChecker containerIncludeChecker)
         throws VersionException {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add<>
   public Set getDeletedAssetVersions(int whichOnes,
         VersionContainerIncludeChecker containerIncludeChecker)
         throws VersionException {
      return null;
   }

   @Override
   public int getDeletedAssetVersionsCount() {
      return 0;
   }
   
   @Override
   public VersionManagerURI getURI() {
      return null;
   }

   @Override
   public String getName() {
      return null;
   }

   @Override
   public VersionManager getVersionManager() {
      // No VersionManager is attached, so code that navigates from a workspace to its manager gets
      // null.
      return null;
   }

   @Override
   public String getDisplayName() {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add<>
   public Set getWorkingVersions() {
      return null;
   }

   @Override
   @SuppressWarnings("rawtypes")
   //todo fix to add<>
   public Set getWorkingVersions(Collection pReps, Collection pVFSReps) {
      return null;
   }

   @Override
   public List<WorkingVersion> getFilteredWorkingVersions(int pFilterCode) {
      // pFilterCode here and pSortCode below are not read; both list-returning working-version
      // methods give null.
      return null;
   }

   @Override
   public List<WorkingVersion> getWorkingVersions(int pSortCode) {
      return null;
   }


   @Override
   public WorkingVersion getWorkingVersion(Asset asset) {
      // Lookups by Asset, AssetVersion or URI all return null, even for an asset just passed to
      // checkOut.
      return null;
   }

   @Override
   public WorkingVersion getWorkingVersion(AssetVersion asset) {
      return null;
   }

   @Override
   public WorkingVersion getWorkingVersion(VersionManagerURI assetURI) {
      return null;
   }

   @Override
   public WorkingVersion checkOut(Asset asset) throws RepositoryException,
         VersionException {
      // Check-out creates no working version and returns null instead of throwing
      // RepositoryException or VersionException.
      return null;
   }

   @Override
   public WorkingVersion checkOut(AssetVersion version)
         throws RepositoryException, VersionException {
      return null;
   }

   @Override
   public WorkingVersion checkOut(VersionManagerURI uri)
         throws RepositoryException, VersionException {
      return null;
   }

   /**
    * Reverting, resetting parent versions and deleting do nothing, since there are no working
    * versions to act on.
    */
   @Override
   public void revertAll() throws VersionException {

   }

   @Override
   public void revert(Collection pWorkingVersions) throws VersionException {

   }

   @Override
   public void resetParentVersionForAll() throws VersionException {

   }

   @Override
   public int resolveAllNonConflicting() throws VersionException {
      // Returns 0, reporting that no non-conflicting changes were resolved.
      return 0;
   }

   /**
    * Records nothing. Afterwards, isCheckedIn stays false, getUser and getComment stay null, and
    * getCheckInTime stays 0.
    */
   @Override
   public void checkInAll(String username, String comment)
         throws VersionException {

   }

   @Override
   public void delete() throws VersionException {

   }

   @Override
   public boolean isCheckedIn() {
      return false;
   }

   @Override
   public String getComment() {
      return null;
   }

   /**
    * The comment is discarded, so getComment still returns null.
    */
   @Override
   public void setComment(String comment) {

   }

   @Override
   public String getUser() {
      return null;
   }

   @Override
   public long getCheckInTime() {
      return 0;
   }

   @SuppressWarnings("rawtypes")
   // todo fix to add <>
   @Override
   public Set getAssetsChanged() throws VersionException {

      return null;
   }

   @SuppressWarnings("rawtypes")
   // todo fix to add <>
   @Override
   public Set getAssetsChanged(int whichOnes) throws VersionException {

      return null;
   }

   @SuppressWarnings("rawtypes")
   // todo fix to add <>
   @Override
   public Set getAssetsChanged(
      VersionContainerIncludeChecker containerIncludeChecker) throws VersionException {
      return null;
   }

   @SuppressWarnings("rawtypes")
   // todo fix to add <>
   @Override
   public Set getPreloadedAssetsChanged(int whichOnes, boolean filterDeleted, boolean preloadItems)
      throws VersionException {
      // Neither filterDeleted nor preloadItems changes the null result.
      return null;
   }

   @Override
   public void revert(WorkingVersion version) throws VersionException {
      
   }

   @Override
   public boolean lockAllAssets() throws VersionException {
      // Returns false and records nothing, so isLocked stays false and unlockAllAssets has nothing
      // to release.
      return false;
   }

   @Override
   public void unlockAllAssets() throws VersionException {
      
   }

   @Override
   public boolean isLocked() throws VersionException {
      return false;
   }

   @Override
   public boolean isEditable() {
      
      // Returns whatever the constructor or the last setEditable(boolean) call stored.
      return mIsEditable;
   }

   @Override
   public void setEditable(boolean pEditable) throws VersionException {
      // Apart from the constructor, the only method that changes mIsEditable; for example, new
      // MockWorkspace(false) followed by setEditable(true) makes isEditable return true.
      mIsEditable = pEditable;
      
   }
   
   /**
    * This overload ignores both arguments and leaves mIsEditable unchanged. After construction
    * with false, setEditable(true, false) still leaves isEditable false.
    */
   @Override
   public void setEditable(boolean pEditable, boolean pNewTransaction) throws VersionException {
      
   }

   @Override
   public boolean isUpToDate() throws VersionException {
      // Reports false without comparing anything against a parent line.
      return false;
   }

   @Override
   public int getCountOfOutOfDateVersions() throws VersionException {
      return 0;
   }

   @SuppressWarnings("rawtypes")
   @Override
   public Set getOutOfDateVersions() throws VersionException {
      return null;
   }

   @SuppressWarnings({ "rawtypes" })
   @Override
   public Collection findWorkingReferencesToAsset(AssetVersion assetVersion) throws VersionException {
         return null;
   }

   /**
    * The arguments are discarded, so the asset does not show up in getAssets or in any
    * isCheckedOut check afterwards.
    */
   @Override
   public void addNewAsset(int type, RepositoryWorkingVersionItem item, String repositoryName,
         String itemDescriptor, Integer version) throws VersionException {
      
   }

   
   /**
    * All four isCheckedOut overloads return false, with or without pCheckCache, even after
    * checkOut has been called for the same asset or URI.
    */
   @Override
   public boolean isCheckedOut(Asset pAsset)
      throws VersionException {
      return false;
   }

   @Override
   public boolean isCheckedOut(Asset pAsset, boolean pCheckCache)
      throws VersionException {
      return false;
   }

   @Override
   public boolean isCheckedOut(VersionManagerURI pURI)
      throws VersionException {
      return false;
   }

   @Override
   public boolean isCheckedOut(VersionManagerURI pURI, boolean pCheckCache)
      throws VersionException {
      return false;
   }

}
