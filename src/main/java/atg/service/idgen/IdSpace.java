package atg.service.idgen;

import java.io.Serializable;

/**
 * A named sequence of ids: the next seed that the backing store holds, the number of ids
 * reserved at a time, and the prefix and suffix of string ids.
 */
public class IdSpace implements Serializable {

  String mName;
  long mSeed = 1;
  int mBatchSize = 100;
  String mPrefix;
  String mSuffix;

  /**
   * Creates an id space.
   * @param pName the id space name
   * @param pSeed the first id not yet handed out
   * @param pBatchSize the number of ids reserved at a time
   * @param pPrefix prefix of string ids, or null
   * @param pSuffix suffix of string ids, or null
   */
  public IdSpace(String pName, long pSeed, int pBatchSize, String pPrefix, String pSuffix) {
    mName = pName;
    mSeed = pSeed;
    mBatchSize = pBatchSize;
    mPrefix = pPrefix;
    mSuffix = pSuffix;
  }

  /** @return the id space name */
  public String getName() { return mName; }

  /** @return the first id the backing store has not yet reserved */
  public long getSeed() { return mSeed; }

  /** @return the number of ids reserved at a time */
  public int getBatchSize() { return mBatchSize; }

  /** @return the prefix of string ids, or null */
  public String getPrefix() { return mPrefix; }

  /** @return the suffix of string ids, or null */
  public String getSuffix() { return mSuffix; }

  public String toString() {
    return "IdSpace[" + mName + ", seed=" + mSeed + ", batchSize=" + mBatchSize
      + ", prefix=" + mPrefix + ", suffix=" + mSuffix + "]";
  }
}
