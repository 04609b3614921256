package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Collection;
import java.util.Date;

/**
 * One version of a versioned asset, as a repository item of the version repository: its id is
 * the asset's id (the history id), its property values are those of the version row, a GSAItem
 * of the wrapped repository. The version row is given, or read on first use from its raw id.
 */
public class RepositoryVersionItemImpl
  implements RepositoryVersionItem
{
  String mVHID;
  GSAItem mVersionItem;
  String mRawGSAID;
  VersionItemDescriptor mDescriptor;
  DevelopmentLine mLine;
  boolean mTrueItemDescriptor = true;

  /**
   * Creates the version item of a version row.
   * @param pVHID the id of the asset
   * @param pVersion the version row
   * @param pDescriptor the version descriptor of the asset's type
   * @param pLine the development line the version was read in
   */
  public RepositoryVersionItemImpl(String pVHID, GSAItem pVersion, VersionItemDescriptor pDescriptor,
                                   DevelopmentLine pLine)
  {
    mVHID = pVHID;
    mVersionItem = pVersion;
    mDescriptor = pDescriptor;
    mLine = pLine;
  }

  /**
   * Creates the version item of the version row of a raw id, read on first use.
   * @param pRawGSAID the id of the version row in the wrapped repository
   * @param pDescriptor the version descriptor of the asset's type
   * @param pLine the development line the version was read in
   * @param pTrueItemDescriptor false when the row may be of a sub-type of pDescriptor
   */
  public RepositoryVersionItemImpl(String pRawGSAID, VersionItemDescriptor pDescriptor,
                                   DevelopmentLine pLine, boolean pTrueItemDescriptor)
  {
    mRawGSAID = pRawGSAID;
    mDescriptor = pDescriptor;
    mLine = pLine;
    mTrueItemDescriptor = pTrueItemDescriptor;
  }

  /**
   * Returns the version row, reading it from the wrapped repository on first use.
   */
  public GSAItem getVersionItem()
  {
    if (mVersionItem == null && mRawGSAID != null) {
      try {
        mVersionItem = (GSAItem) mDescriptor.getVersionRepository().getWrappedRepository()
          .getItem(mRawGSAID, mDescriptor.getWrappedDescriptor().getItemDescriptorName());
      }
      catch (RepositoryException e) {
        throw new IllegalStateException(e.toString());
      }
    }
    return mVersionItem;
  }

  /** Returns the development line the version was read in. */
  public DevelopmentLine getDevelopmentLine() { return mLine; }

  /** Returns the value of a meta property of the version row. */
  Object meta(GSAPropertyDescriptor pProperty)
  {
    return pProperty == null ? null : getVersionItem().getPropertyValue(pProperty.getName());
  }

  static boolean isTrue(Object pValue)
  {
    return pValue instanceof Boolean ? ((Boolean) pValue).booleanValue()
      : pValue instanceof Number && ((Number) pValue).intValue() != 0;
  }

  //-------------------------------------
  // RepositoryItem
  //-------------------------------------

  public String getRepositoryId()
  {
    if (mVHID == null)
      mVHID = String.valueOf(meta(mDescriptor.getHistoryIdProperty()));
    return mVHID;
  }

  public Object getPropertyValue(String pPropertyName)
  {
    return getVersionItem().getPropertyValue(pPropertyName);
  }

  public Repository getRepository()
  {
    return mDescriptor.getVersionRepository();
  }

  public RepositoryItemDescriptor getItemDescriptor()
  {
    if (!mTrueItemDescriptor) {
      try {
        RepositoryItemDescriptor desc = mDescriptor.getVersionRepository()
          .getItemDescriptor(getVersionItem().getItemDescriptor().getItemDescriptorName());
        if (desc != null)
          return desc;
      }
      catch (RepositoryException e) {
        // the given descriptor is used
      }
    }
    return mDescriptor;
  }

  public String getItemDisplayName()
  {
    return getVersionItem().getItemDisplayName();
  }

  public boolean isTransient()
  {
    return getVersionItem().isTransient();
  }

  public Collection<String> getContextMemberships() throws RepositoryException
  {
    return getVersionItem().getContextMemberships();
  }

  //-------------------------------------
  // RepositoryVersionItem
  //-------------------------------------

  public boolean isEditable() throws RepositoryException
  {
    return isTrue(meta(mDescriptor.getVersionEditableProperty()));
  }

  public boolean isDeleted() throws RepositoryException
  {
    return isTrue(meta(mDescriptor.getVersionDeletedProperty()));
  }

  public Integer getVersion() throws RepositoryException
  {
    Object v = meta(mDescriptor.getAssetVersionProperty());
    return v == null ? null : Integer.valueOf(((Number) v).intValue());
  }

  public Integer getPredecessorVersion() throws RepositoryException
  {
    Object v = meta(mDescriptor.getPredecessorProperty());
    return v == null ? null : Integer.valueOf(((Number) v).intValue());
  }

  public RepositoryVersionItem getPredecessorVersionItem() throws RepositoryException
  {
    Integer pred = getPredecessorVersion();
    if (pred == null)
      return null;
    GSAItem row = mDescriptor.getVersionItem(getRepositoryId(), pred.intValue());
    return row == null ? null
      : VersionRepository.createRepositoryVersionItem(getRepositoryId(), row, mDescriptor, mLine);
  }

  public Workspace getWorkspace() throws RepositoryException, VersionException
  {
    Object id = meta(mDescriptor.getWorkspaceProperty());
    return id == null ? null : mDescriptor.getVersionRepository().getVersionManager().getWorkspaceByID(id.toString());
  }

  public Branch getBranch() throws RepositoryException, VersionException
  {
    Object id = meta(mDescriptor.getBranchProperty());
    return id == null ? null : mDescriptor.getVersionRepository().getVersionManager().getBranchByID(id.toString());
  }

  public boolean isBranchHead() throws RepositoryException
  {
    return isTrue(meta(mDescriptor.getBranchHeadProperty()));
  }

  public long getCheckInTime() throws RepositoryException
  {
    Object date = meta(mDescriptor.getCheckinDateProperty());
    return date instanceof Date ? ((Date) date).getTime() : date instanceof Number ? ((Number) date).longValue() : 0;
  }

  public RepositoryVersionContainer getContainer()
  {
    return mDescriptor.getVersionRepository();
  }

  public String toString()
  {
    return getClass().getName() + ":" + mDescriptor.getItemDescriptorName() + ":" + getRepositoryId();
  }
}
