package atg.service.zookeeper.impl;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LoggingFormatter;

import org.I0Itec.zkclient.exception.ZkException;
import org.I0Itec.zkclient.exception.ZkNoNodeException;
import org.I0Itec.zkclient.exception.ZkNodeExistsException;
import org.apache.zookeeper.data.Stat;

/**
 * Utility methods.
 *  
 */
public class ZooKeeperUtils
extends LoggingFormatter
{
  /** Class version string. */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/impl/ZooKeeperUtils.java#1 $";

  public static final int DEFAULT_MAX_TRIES = 20;

  /**
   * Number of times to retry updating a node, when the content retrieved initially appears to have changed
   * while this process is trying to set the value.
   */
  private int mMaxTries = DEFAULT_MAX_TRIES;
  public void setMaxTries(int pMaxTries) { mMaxTries = pMaxTries; }
  public int getMaxTries() { return mMaxTries; }
  
  /**
   * Construct an instance.
   * 
   * @param pLogger the logger used for messages
   */
  public ZooKeeperUtils(ApplicationLogging pLogger) {
    super(pLogger);
  }

  /**
   * Set a node's content, possibly creating it. If the node's content is already set,
   * just overwrite the content with this value.
   * <p>
   * Note it is not an error to set the value frequently with the same value.
   */
  public void setNodeContent(ZkClientWrapper pZkClient, String pPath, Object pData, boolean pEphemeral)
    throws ZkException
  {
    int cTries = 0;
    int cTriesMax = getMaxTries();
    RuntimeException e = null;
    // Only races are retried: the node appearing between getStat and create, or vanishing between
    // getStat and writeData. Any other ZkException propagates at once. Each retry re-reads the
    // Stat, so a lost create race becomes a write.
    while (cTries < cTriesMax) {
      Stat stat = pZkClient.getStat(pPath);
      if (stat == null) {
        try {
          if (pEphemeral) {
            pZkClient.createEphemeral(pPath, pData);
          } else {
            pZkClient.createPersistent(pPath, pData);
          }
          return;
        } catch (ZkNodeExistsException e1) {
          vlogDebug(e1, "Node {0} created by another before we did?",pPath);
          ++cTries;
          e = e1;
          continue;
        }
      } else {
        try {
          pZkClient.writeData(pPath, pData);
          break;
        } catch (ZkNoNodeException e1) {
          vlogDebug(e1, "Node {0} deleted out from under us?",pPath);
          ++cTries;
          e = e1;
          continue;
        }
      }
    }
    // This can only be true when every try failed, because success either returns or breaks with
    // cTries below the limit. e then holds the last race exception.
    if (cTries >= cTriesMax) {
      // We exceeded the retry count so stop trying and signal the caller.
      throw e;
    }
  }
  
  /**
   * Same retry rules as setNodeContent, for raw bytes; createWithBytes receives the ephemeral
   * flag. Every success returns, so leaving the loop always means the retries ran out.
   */
  public void setNodeContentBytes(ZkClientWrapper pZkClient, String pPath, byte[] pData, boolean pEphemeral)
    throws ZkException
  {
    int cTriesMax = getMaxTries();
    int cTries = 0;
    RuntimeException e = null;
    while (cTries < cTriesMax) {
      Stat stat = pZkClient.getStat(pPath);
      if (stat == null) {
        try {
          pZkClient.createWithBytes(pPath, pData, pEphemeral);
          return;
        } catch (ZkNodeExistsException e1) {
          vlogDebug(e1, "Node {0} created by another before we did?",pPath);
          ++cTries;
          e = e1;
          continue;
        }
      } else {
        try {
          pZkClient.writeData(pPath, pData);
          return;
        } catch (ZkNoNodeException e1) {
          vlogDebug(e1, "Node {0} deleted out from under us?",pPath);
          ++cTries;
          e = e1;
        }
      }
    }
    // If we get here we exceeded the maximum retry attemps without
    // success.
    throw e;
  }

  
}
