/*
 * Callbacks through which a receiving protocol applies what it reads: per-file add, update, delete
 * and checksum operations, named component operations, and a transfer stream that is opened and
 * then passed to commitTransfer with a success flag. The actor also supplies limits, a transaction
 * manager, a logger and buffers.
 */
package atg.deployment.file;

import atg.nucleus.logging.ApplicationLogging;

import java.io.OutputStream;
import java.util.Map;

import javax.transaction.TransactionManager;

/**
 *  An interface used by the deployment protocol to receive deployment commands.
 * 
 */
public
interface DeploymentReceiverActor
{
  public final static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/file/DeploymentReceiverActor.java#3 $$Change: 1174377 $";

  /**
   * Same names and types as the maximumStringLength and maximumFileSize properties of
   * DeploymentConfiguration.
   */
  public int getMaximumStringLength();

  public long getMaximumFileSize();

  public TransactionManager getTransactionManager ();

  public ApplicationLogging getLogger ();
  
  //---------------------------------------

  public byte[] getBuffer (long pLength);
  
  public void addDeploymentId(String pDeploymentId);
  
  public void addDeploymentInfo(Map pDeploymentInfo)
    throws DeploymentTargetException;
  
  /**
   * Add and update take size, timestamp, checksum and flags; delete below takes only a timestamp,
   * and checksum takes no flags.
   */
  public FileOperationReturn fileOperationAdd(String pActorData,
                                              String pPath,
                                              long pSize,
                                              long pTimestamp,
                                              long pChecksum,
                                              int pFlags);

  public FileOperationReturn fileOperationUpdate(String pActorData,
                                                 String pPath,
                                                 long pSize,
                                                 long pTimestamp,
                                                 long pChecksum,
                                                 int pFlags);
  
  public FileOperationReturn fileOperationDelete(String pActorData,
                                                 String pPath,
                                                 long pTimestamp);
  
  public FileOperationReturn fileOperationChecksum(String pActorData,
                                                   String pPath,
                                                   long pSize,
                                                   long pTimestamp,
                                                   long pChecksum);

  /**
   * Component operations report through FileDeploymentError rather than the FileOperationReturn
   * used by the file operations.
   */
  public FileDeploymentError componentOperation(String pActorData,
                                                String pOperation);
  
  /**
   * Only this method and addDeploymentInfo declare the checked DeploymentTargetException.
   */
  public OutputStream getTransferStream(String pActorData)
    throws DeploymentTargetException;
  
  /**
   * Takes the same actor data string as getTransferStream plus a success flag, and returns a
   * FileDeploymentError.
   */
  public FileDeploymentError commitTransfer(String pActorData,
                                            boolean pSuccessful);

  public void connectionClosed();
 
}
