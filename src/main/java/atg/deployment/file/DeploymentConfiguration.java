/*
 * Nucleus service holding settings for the deployment agent and client as plain bean properties,
 * each a field with a default plus a getter and setter. Most setters store their argument
 * unchecked; setOwnerStrategy is the only one that validates, rejecting unknown strategy names
 * before the field changes. Numeric limits have primitive defaults, while the address, port and
 * flag properties are boxed types starting at null, so an unset value stays distinguishable from
 * zero or false. Readers get whatever was last set, with no copying or synchronization.
 */
package atg.deployment.file;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;

import java.net.InetAddress;

import javax.net.SocketFactory;

/******************************************************************
 *
 * Configuration data for the deployment agent and client.
 *
 * 
 */
public class DeploymentConfiguration
  extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/file/DeploymentConfiguration.java#3 $$Change: 1174377 $";

  //---------------------------------------
  public DeploymentConfiguration ()
  {
  }
  
  //---------------------------------------
  //
  // Property: deploymentProtocol
  //
  //---------------------------------------
  DeploymentProtocol mDeploymentProtocol =
    new DeploymentProtocolImpl();
  
  /**
   * Each configuration instance starts with its own DeploymentProtocolImpl, so the getter returns
   * null only if null is set here explicitly.
   */
  public void setDeploymentProtocol(DeploymentProtocol pDeploymentProtocol)
  {
    mDeploymentProtocol = pDeploymentProtocol;
  }
  
  public DeploymentProtocol getDeploymentProtocol()
  {
    return mDeploymentProtocol;
  }
  
  //---------------------------------------
  //
  // Property: socketFactory
  //
  //---------------------------------------
  SocketFactory mSocketFactory = null;
  
  /**
   * Defaults to null, and nothing in this class substitutes a factory when none is configured.
   */
  public void setSocketFactory(SocketFactory pSocketFactory)
  {
    mSocketFactory = pSocketFactory;
  }
  
  public SocketFactory getSocketFactory()
  {
    return mSocketFactory;
  }
  
  //---------------------------------------
  //
  // Property: clientAddr
  //
  //---------------------------------------
  InetAddress mClientAddr = null;
  
  /**
   * Client address and port are stored separately and never checked against each other, so one can
   * be set while the other stays null.
   */
  public void setClientAddr(InetAddress pClientAddr)
  {
    mClientAddr = pClientAddr;
  }
  
  public InetAddress getClientAddr()
  {
    return mClientAddr;
  }

  //---------------------------------------
  //
  // Property: clientPort
  //
  //---------------------------------------
  Integer mClientPort = null;
  
  /**
   * A boxed Integer lets null mean no port is configured; no range check is done, so values
   * outside 0 to 65535 are stored as given.
   */
  public void setClientPort(Integer pClientPort)
  {
    mClientPort = pClientPort;
  }
  
  public Integer getClientPort()
  {
    return mClientPort;
  }
  
  //---------------------------------------
  //
  // Property: fileAgentAddr
  //
  //---------------------------------------
  InetAddress mFileAgentAddr = null;
  
  /**
   * Same pattern as the client endpoint: the file agent's address and port are independent and
   * both default to null.
   */
  public void setFileAgentAddr(InetAddress pFileAgentAddr)
  {
    mFileAgentAddr = pFileAgentAddr;
  }
  
  public InetAddress getFileAgentAddr()
  {
    return mFileAgentAddr;
  }

  //---------------------------------------
  //
  // Property: fileAgentPort
  //
  //---------------------------------------
  Integer mFileAgentPort = null;
  
  public void setFileAgentPort(Integer pFileAgentPort)
  {
    mFileAgentPort = pFileAgentPort;
  }
  
  public Integer getFileAgentPort()
  {
    return mFileAgentPort;
  }
  
  //---------------------------------------
  //
  // Property: maximumStringLength
  //
  //---------------------------------------
  int mMaximumStringLength = 8000;
  
  /**
   * Default limit of 8000; any int is accepted, including zero or negative values.
   */
  public void setMaximumStringLength(int pMaximumStringLength)
  {
    mMaximumStringLength = pMaximumStringLength;
  }
  
  public int getMaximumStringLength()
  {
    return mMaximumStringLength;
  }

  //---------------------------------------
  //
  // Property: maximumFileSize
  //
  //---------------------------------------
  long mMaximumFileSize = (long) 2e9;
  
  /**
   * The default (long) 2e9 casts the double 2.0E9 to exactly 2,000,000,000, which is below
   * Integer.MAX_VALUE of 2,147,483,647 but is held as a long so larger limits can be configured.
   */
  public void setMaximumFileSize(long pMaximumFileSize)
  {
    mMaximumFileSize = pMaximumFileSize;
  }
  
  public long getMaximumFileSize()
  {
    return mMaximumFileSize;
  }

  //---------------------------------------
  //
  // Property: bufferSize
  //
  //---------------------------------------
  int mBufferSize = 10000;
  
  /**
   * Default of 10000, stored without validation.
   */
  public void setBufferSize(int pBufferSize)
  {
    mBufferSize = pBufferSize;
  }
  
  public int getBufferSize()
  {
    return mBufferSize;
  }
  
  //---------------------------------------
  //
  // Property: maxSizeHeldInMemory
  //
  //---------------------------------------
  long mMaxSizeHeldInMemory = 1000000;
  
  /**
   * The size defaults are 100,000 for minSizeForCompression, 1,000,000 here and 10,000,000 for
   * compressionMemoryThreshold, each ten times the one before; the setters do not enforce that
   * ordering.
   */
  public void setMaxSizeHeldInMemory(long pMaxSizeHeldInMemory)
  {
    mMaxSizeHeldInMemory = pMaxSizeHeldInMemory;
  }
  
  public long getMaxSizeHeldInMemory()
  {
    return mMaxSizeHeldInMemory;
  }
  
  //---------------------------------------
  //
  // Property: minSizeForCompression
  //
  //---------------------------------------
  long mMinSizeForCompression = 100000;
  
  /**
   * Like the other size limits, any long is accepted here, including zero or negative values.
   */
  public void setMinSizeForCompression(long pMinSizeForCompression)
  {
    mMinSizeForCompression = pMinSizeForCompression;
  }
  
  public long getMinSizeForCompression()
  {
    return mMinSizeForCompression;
  }
  
  //---------------------------------------
  //
  // Property: compressionHandlerMap
  //
  //---------------------------------------
  ServiceMap mCompressionHandlerMap =
    new ServiceMap<CompressionHandler> ();
  
  /**
   * The setter takes a raw ServiceMap, so the CompressionHandler type parameter of the default map
   * is not enforced on maps set later.
   */
  public void setCompressionHandlerMap(ServiceMap pCompressionHandlerMap)
  {
    mCompressionHandlerMap = pCompressionHandlerMap;
  }
  
  public ServiceMap getCompressionHandlerMap()
  {
    return mCompressionHandlerMap;
  }
  
  //---------------------------------------
  //
  // Property: defaultCompressionCode
  //
  //---------------------------------------
  int mDefaultCompressionCode = 0;
  
  /**
   * Default code 0; the value is stored as given and not checked against the keys of
   * compressionHandlerMap.
   */
  public void setDefaultCompressionCode(int pDefaultCompressionCode)
  {
    mDefaultCompressionCode = pDefaultCompressionCode;
  }
  
  public int getDefaultCompressionCode()
  {
    return mDefaultCompressionCode;
  }
  
  //---------------------------------------
  //
  // Property: compressionMemoryThreshold
  //
  //---------------------------------------
  long mCompressionMemoryThreshold = 10000000;
  
  public void setCompressionMemoryThreshold(long pCompressionMemoryThreshold)
  {
    mCompressionMemoryThreshold = pCompressionMemoryThreshold;
  }
  
  public long getCompressionMemoryThreshold()
  {
    return mCompressionMemoryThreshold;
  }
  
  //---------------------------------------
  //
  // Property: shadowCacheIdleTime
  //
  //---------------------------------------
  long mShadowCacheIdleTime = 10800000; // 3 hrs.
  
  /**
   * The value is in milliseconds, matching the default: 3 × 60 × 60 × 1000 = 10,800,000.
   */
  public void setShadowCacheIdleTime(long pShadowCacheIdleTime)
  {
    mShadowCacheIdleTime = pShadowCacheIdleTime;
  }
  
  public long getShadowCacheIdleTime()
  {
    return mShadowCacheIdleTime;
  }
  
  //---------------------------------------
  //
  // Property: deployOnlineOnly
  //
  //---------------------------------------
  Boolean mDeployOnlineOnly = null;
  
  /**
   * This and each following Boolean switch defaults to null rather than false, giving three
   * states: unset, true and false.
   */
  public void setDeployOnlineOnly(Boolean pDeployOnlineOnly)
  {
    mDeployOnlineOnly = pDeployOnlineOnly;
  }
  
  public Boolean getDeployOnlineOnly()
  {
    return mDeployOnlineOnly;
  }
  
  //---------------------------------------
  //
  // Property: strictFileOperations
  //
  //---------------------------------------
  Boolean mStrictFileOperations = null;
  
  public void setStrictFileOperations(Boolean pStrictFileOperations)
  {
    mStrictFileOperations = pStrictFileOperations;
  }
  
  public Boolean getStrictFileOperations()
  {
    return mStrictFileOperations;
  }
  
  //---------------------------------------
  //
  // Property: preserveFileTimestamps
  //
  //---------------------------------------
  Boolean mPreserveFileTimestamps = null;
  
  public void setPreserveFileTimestamps(Boolean pPreserveFileTimestamps)
  {
    mPreserveFileTimestamps = pPreserveFileTimestamps;
  }
  
  public Boolean getPreserveFileTimestamps()
  {
    return mPreserveFileTimestamps;
  }
  
  //---------------------------------------
  //
  // Property: noFileSizeVerification
  //
  //---------------------------------------
  Boolean mNoFileSizeVerification = null;
  
  public void setNoFileSizeVerification(Boolean pNoFileSizeVerification)
  {
    mNoFileSizeVerification = pNoFileSizeVerification;
  }
  
  public Boolean getNoFileSizeVerification()
  {
    return mNoFileSizeVerification;
  }

  //---------------------------------------
  //
  // Property: noTimestampVerification
  //
  //---------------------------------------
  Boolean mNoTimestampVerification = null;
  
  public void setNoTimestampVerification(Boolean pNoTimestampVerification)
  {
    mNoTimestampVerification = pNoTimestampVerification;
  }
  
  public Boolean getNoTimestampVerification()
  {
    return mNoTimestampVerification;
  }
  
  //---------------------------------------
  //
  // Property: noChecksumAfterCopy
  //
  //---------------------------------------
  Boolean mNoChecksumAfterCopy = null;
  
  public void setNoChecksumAfterCopy(Boolean pNoChecksumAfterCopy)
  {
    mNoChecksumAfterCopy = pNoChecksumAfterCopy;
  }
  
  public Boolean getNoChecksumAfterCopy()
  {
    return mNoChecksumAfterCopy;
  }

  //---------------------------------------
  //
  // Property: noVerificationByChecksum
  //
  //---------------------------------------
  Boolean mNoVerificationByChecksum = null;
  
  public void setNoVerificationByChecksum(Boolean pNoVerificationByChecksum)
  {
    mNoVerificationByChecksum = pNoVerificationByChecksum;
  }
  
  public Boolean getNoVerificationByChecksum()
  {
    return mNoVerificationByChecksum;
  }
  
  //---------------------------------------
  //
  // Property: noCopyLiveToStaging
  //
  //---------------------------------------
  Boolean mNoCopyLiveToStaging = null;
  
  public void setNoCopyLiveToStaging(Boolean pNoCopyLiveToStaging)
  {
    mNoCopyLiveToStaging = pNoCopyLiveToStaging;
  }
  
  public Boolean getNoCopyLiveToStaging()
  {
    return mNoCopyLiveToStaging;
  }
  
  //---------------------------------------
  //
  // Property: distrustFileSize
  //
  //---------------------------------------
  Boolean mDistrustFileSize = null;
  
  public void setDistrustFileSize(Boolean pDistrustFileSize)
  {
    mDistrustFileSize = pDistrustFileSize;
  }
  
  public Boolean getDistrustFileSize()
  {
    return mDistrustFileSize;
  }
  
  //---------------------------------------
  //
  // Property: ownerWarning
  //
  //---------------------------------------
  Boolean mOwnerWarning = null;
  
  public void setOwnerWarning(Boolean pOwnerWarning)
  {
    mOwnerWarning = pOwnerWarning;
  }
  
  public Boolean getOwnerWarning()
  {
    return mOwnerWarning;
  }
  
  //---------------------------------------
  //
  // Property: ownerStrategy
  //
  //---------------------------------------
  String mOwnerStrategy = null;
  
  /**
   * Accepts null or exactly one of RESOLVE_ERROR, RESOLVE_CLOBBER, RESOLVE_NO_CLOBBER or
   * RESOLVE_SPECIFIC; the equals checks are case-sensitive, so "resolve_clobber" is rejected.
   */
  public void setOwnerStrategy(String pOwnerStrategy)
  {
    if (pOwnerStrategy != null &&
        ! pOwnerStrategy.equals("RESOLVE_ERROR") &&
        ! pOwnerStrategy.equals("RESOLVE_CLOBBER") &&
        ! pOwnerStrategy.equals("RESOLVE_NO_CLOBBER") &&
        ! pOwnerStrategy.equals("RESOLVE_SPECIFIC")) {
  
      // The message comes from the resource key deploymentConfigBadOwnerStrategy with the rejected
      // value passed in, so the log entry and the exception carry the same text.
      String error = MessageUtils.getResourceString
        ("deploymentConfigBadOwnerStrategy", pOwnerStrategy);
  
      // Logging is skipped when error logging is off, but the exception below is thrown either
      // way.
      if (isLoggingError()) {
        logError(error);
      }
  
      // Throwing before the assignment below leaves the previous strategy in place, so a rejected
      // value never overwrites an accepted one.
      throw new IllegalArgumentException(error);
    }
    // Null passes the check and clears the strategy.
    mOwnerStrategy = pOwnerStrategy;
  }
  
  public String getOwnerStrategy()
  {
    return mOwnerStrategy;
  }
  
  //---------------------------------------
  //
  // Property: ownerSpecificWinnerId
  //
  //---------------------------------------
  String mOwnerSpecificWinnerId = null;
  
  /**
   * Stored as given, with no check that ownerStrategy is RESOLVE_SPECIFIC or that the value is
   * non-null.
   */
  public void setOwnerSpecificWinnerId(String pOwnerSpecificWinnerId)
  {
    mOwnerSpecificWinnerId = pOwnerSpecificWinnerId;
  }
  
  public String getOwnerSpecificWinnerId()
  {
    return mOwnerSpecificWinnerId;
  }
}
