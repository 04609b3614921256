package atg.adapter.version;

/**
 * What a purge of a branch must not change for one item descriptor: the number of assets, of
 * head versions on the branch and of versions checked in after the purge time. The repository
 * takes it before and after a purge and compares the two.
 */
public class PurgeVerificationMetric
{
  final String mDescriptorName;
  final int mAssetCount;
  final int mHeadCount;
  final int mRecentCount;

  /**
   * @param pDescriptorName the item descriptor
   * @param pAssetCount the number of assets
   * @param pHeadCount the number of head versions on the branch
   * @param pRecentCount the number of versions on the branch checked in after the purge time
   */
  public PurgeVerificationMetric(String pDescriptorName, int pAssetCount, int pHeadCount, int pRecentCount)
  {
    mDescriptorName = pDescriptorName;
    mAssetCount = pAssetCount;
    mHeadCount = pHeadCount;
    mRecentCount = pRecentCount;
  }

  public boolean equals(Object pOther)
  {
    if (!(pOther instanceof PurgeVerificationMetric))
      return false;
    PurgeVerificationMetric o = (PurgeVerificationMetric) pOther;
    return mDescriptorName.equals(o.mDescriptorName) && mAssetCount == o.mAssetCount
      && mHeadCount == o.mHeadCount && mRecentCount == o.mRecentCount;
  }

  public int hashCode()
  {
    return mDescriptorName.hashCode() + 31 * (mAssetCount + 31 * (mHeadCount + 31 * mRecentCount));
  }

  /**
   * Returns the counts that differ from those of the other metric, as "name: this != other".
   */
  public String getDiffString(PurgeVerificationMetric pOther)
  {
    StringBuilder diff = new StringBuilder();
    if (mAssetCount != pOther.mAssetCount)
      diff.append(" assets: ").append(mAssetCount).append(" != ").append(pOther.mAssetCount);
    if (mHeadCount != pOther.mHeadCount)
      diff.append(" heads: ").append(mHeadCount).append(" != ").append(pOther.mHeadCount);
    if (mRecentCount != pOther.mRecentCount)
      diff.append(" recent: ").append(mRecentCount).append(" != ").append(pOther.mRecentCount);
    return diff.toString().trim();
  }

  public String toString()
  {
    return mDescriptorName + ": assets=" + mAssetCount + " heads=" + mHeadCount + " recent=" + mRecentCount;
  }
}
