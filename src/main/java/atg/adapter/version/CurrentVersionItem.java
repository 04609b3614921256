package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.repository.RepositoryChangedItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.Workspace;

import java.util.Collection;

/**
 * An asset of a versioned repository as a development line or a snapshot sees it: its id is the
 * asset's id (the history id) and its property values are those of the version row the line
 * sees. A new asset holds its transient version row until the repository adds it. In a
 * workspace, values are set on the version checked out there.
 */
public class CurrentVersionItem
  implements RepositoryChangedItem
{
  VersionItemDescriptor mDescriptor;
  GSAId mHistoryId;
  GSAItem mVersionItem;
  DevelopmentLine mLine;
  Snapshot mSnapshot;
  GSAItem mTransientItem;
  GSAItem mOldItem;
  boolean mUseCreationContext = false;
  long mCreationTime = System.currentTimeMillis();

  /**
   * @param pDescriptor the versioned type of the asset
   * @param pHistoryId the asset's id
   * @param pVersionItem the version row the line sees; a transient row is the new asset's
   * @param pLine the line, or null
   * @param pSnapshot the snapshot, or null
   */
  public CurrentVersionItem(VersionItemDescriptor pDescriptor, GSAId pHistoryId, GSAItem pVersionItem,
                            DevelopmentLine pLine, Snapshot pSnapshot)
  {
    mDescriptor = pDescriptor;
    mHistoryId = pHistoryId;
    mVersionItem = pVersionItem;
    mLine = pLine;
    mSnapshot = pSnapshot;
    if (pVersionItem != null && pVersionItem.isTransient())
      mTransientItem = pVersionItem;
  }

  /** Returns the asset's id. */
  public GSAId getHistoryId() { return mHistoryId; }

  /** Returns the version row the line sees, or the transient row of a new asset. */
  public GSAItem getVersionItem() { return mTransientItem != null ? mTransientItem : mVersionItem; }
  public void setVersionItem(GSAItem pVersionItem) { mVersionItem = pVersionItem; }

  /** Returns the transient version row of an asset not added yet, or null. */
  public GSAItem getTransientItem() { return mTransientItem; }
  public void setTransientItem(GSAItem pTransientItem) { mTransientItem = pTransientItem; }

  /** Returns the version row the asset had before a merge or revert changed it, or null. */
  public GSAItem getOldItem() { return mOldItem; }
  public void setOldItem(GSAItem pOldItem) { mOldItem = pOldItem; }

  /** True when old property values are read from the old row. */
  public boolean isUseCreationContext() { return mUseCreationContext; }
  public void setUseCreationContext(boolean pUseCreationContext) { mUseCreationContext = pUseCreationContext; }

  /** Returns the line the item was made for, or null for a snapshot. */
  public DevelopmentLine getDevelopmentLine() { return mLine; }

  /** Returns the snapshot the item was made for, or null. */
  public Snapshot getSnapshot() { return mSnapshot; }

  /** Returns when the item was made. */
  public long getCreationTime() { return mCreationTime; }

  /** Returns the value the property had in the old row, when there is one. */
  public Object getOldPropertyValue(RepositoryPropertyDescriptor pProperty)
  {
    GSAItem old = mUseCreationContext && mOldItem != null ? mOldItem : getVersionItem();
    return old.getPropertyValue(pProperty.getName());
  }

  //-------------------------------------
  // RepositoryItem
  //-------------------------------------

  public String getRepositoryId() { return mHistoryId.toString(); }

  public Object getPropertyValue(String pPropertyName)
  {
    return getVersionItem().getPropertyValue(pPropertyName);
  }

  public Repository getRepository() { return mDescriptor.getVersionRepository(); }

  public RepositoryItemDescriptor getItemDescriptor() { return mDescriptor; }

  public boolean isTransient() { return mTransientItem != null; }

  public String getItemDisplayName() { return getVersionItem().getItemDisplayName(); }

  public Collection<String> getContextMemberships() throws RepositoryException
  {
    return getVersionItem().getContextMemberships();
  }

  /**
   * Sets a property value: on the transient row of a new asset, else on the version of the asset
   * checked out in the current workspace.
   * @throws IllegalStateException if the asset is not checked out in a workspace
   */
  public void setPropertyValue(String pPropertyName, Object pPropertyValue)
  {
    if (mTransientItem != null) {
      mTransientItem.setPropertyValue(pPropertyName, pPropertyValue);
      return;
    }
    try {
      DevelopmentLine line = mDescriptor.getVersionRepository().getCurrentDevelopmentLine();
      GSAItem working = line instanceof Workspace
        ? mDescriptor.getVersionItem(mHistoryId, true, line, false, false) : null;
      if (working == null || !RepositoryVersionItemImpl.isTrue(
            working.getPropertyValue(mDescriptor.getVersionEditableProperty().getName())))
        throw new IllegalStateException(mDescriptor.getItemDescriptorName() + ":" + getRepositoryId()
                                        + " is not checked out in the current workspace");
      working.setPropertyValue(pPropertyName, pPropertyValue);
      mVersionItem = working;
    }
    catch (RepositoryException e) {
      throw new IllegalStateException(e.toString());
    }
  }

  public boolean equals(Object pOther)
  {
    return pOther instanceof CurrentVersionItem
      && ((CurrentVersionItem) pOther).mDescriptor == mDescriptor
      && ((CurrentVersionItem) pOther).mHistoryId.equals(mHistoryId);
  }

  public int hashCode() { return mHistoryId.hashCode(); }

  public String toString()
  {
    return mDescriptor.getItemDescriptorName() + ":" + getRepositoryId();
  }
}
