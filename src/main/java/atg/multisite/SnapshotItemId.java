package atg.multisite;

import java.io.Serializable;
import java.util.Objects;

/**
 * The key of a repository item in a site snapshot cache: its repository name, item
 * descriptor name and repository id.
 */
public class SnapshotItemId implements Serializable {

  private final String mRepositoryName;
  private final String mItemDescriptorName;
  private final String mId;

  /** Creates the key of an item. */
  public SnapshotItemId(String pRepositoryName, String pItemDescriptorName, String pId) {
    mRepositoryName = pRepositoryName;
    mItemDescriptorName = pItemDescriptorName;
    mId = pId;
  }

  /** Returns the repository name. */
  public String getRepositoryName() { return mRepositoryName; }

  /** Returns the item descriptor name. */
  public String getItemDescriptorName() { return mItemDescriptorName; }

  /** Returns the repository id. */
  public String getId() { return mId; }

  @Override
  public boolean equals(Object pOther) {
    if (!(pOther instanceof SnapshotItemId)) return false;
    SnapshotItemId o = (SnapshotItemId) pOther;
    return Objects.equals(mRepositoryName, o.mRepositoryName)
      && Objects.equals(mItemDescriptorName, o.mItemDescriptorName) && Objects.equals(mId, o.mId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(mRepositoryName, mItemDescriptorName, mId);
  }

  @Override
  public String toString() {
    return mRepositoryName + ":" + mItemDescriptorName + ":" + mId;
  }
}
