/*
 * Receives file deployments on a daemon thread and writes them under rootPath, acting as the
 * DeploymentReceiverActor that the protocol's handleReceiving calls. Each accepted socket is
 * handled to completion before the next accept, so the pending-transfer fields describe at most
 * one file at a time. beginTransfer records a checked target; getTransferStream opens a temporary
 * file beside it. commitTransfer verifies size and CRC32 and moves the temporary file into place.
 * connectionClosed discards whatever a broken connection left half-written.
 */
package atg.deployment.file;

import atg.deployment.agent.Switchable;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.transaction.TransactionManager;

/**
 * The file agent: listens on the configuration's fileAgentAddr and
 * fileAgentPort, receives deployments through the configuration's
 * DeploymentProtocol and writes the files into its folder (rootPath).
 * Connections are served one at a time.
 */
public class FileDeploymentAgent
  extends GenericService
  implements DeploymentReceiverActor, DeploymentConstants, Runnable
{
  DeploymentConfiguration mConfiguration;
  File mRootPath;
  TransactionManager mTransactionManager;

  /**
   * Opened by doStartService; closing it in doStopService is what ends the run loop.
   */
  ServerSocket mServerSocket;
  Thread mThread;

  // State of the current connection
  List<String> mDeploymentIds = new ArrayList<String>();
  /**
   * Pending transfer: set by beginTransfer, used by getTransferStream and commitTransfer, and
   * cleared by commitTransfer or connectionClosed.
   */
  File mTransferTarget;
  File mTransferTemp;
  OutputStream mTransferStream;
  long mTransferSize;
  long mTransferTimestamp;
  long mTransferChecksum;

  public void setConfiguration(DeploymentConfiguration pConfiguration) { mConfiguration = pConfiguration; }
  public DeploymentConfiguration getConfiguration() { return mConfiguration; }

  public void setRootPath(File pRootPath) { mRootPath = pRootPath; }
  public File getRootPath() { return mRootPath; }

  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  /** The ids of the deployments received so far. */
  public List<String> getDeploymentIds() { return mDeploymentIds; }

  //---------------------------------------
  // Service
  //---------------------------------------

  public void doStartService()
    throws ServiceException
  {
    try {
      InetAddress addr = mConfiguration.getFileAgentAddr();
      Integer port = mConfiguration.getFileAgentPort();
      // A null port becomes 0, so the system picks one, readable through getLocalPort. A null addr
      // binds all local addresses. The backlog is 50.
      mServerSocket = new ServerSocket(port == null ? 0 : port.intValue(), 50, addr);
    }
    catch (IOException e) {
      throw new ServiceException(e);
    }
    mRootPath.mkdirs();
    mThread = new Thread(this, "FileDeploymentAgent");
    // Daemon, so a running accept loop does not keep the JVM alive.
    mThread.setDaemon(true);
    mThread.start();
  }

  public void doStopService()
    throws ServiceException
  {
    try {
      // Closing makes the blocked accept in run throw. run then sees the socket closed, logs
      // nothing and leaves its loop.
      if (mServerSocket != null)
        mServerSocket.close();
    }
    catch (IOException e) {
      throw new ServiceException(e);
    }
  }

  /** The port the agent listens on. */
  public int getLocalPort()
  {
    // -1 before the service has started.
    return mServerSocket == null ? -1 : mServerSocket.getLocalPort();
  }

  public void run()
  {
    while (!mServerSocket.isClosed()) {
      // try-with-resources closes each connection's socket after handleReceiving returns or
      // throws; only then is the next connection accepted.
      try (Socket socket = mServerSocket.accept()) {
        mConfiguration.getDeploymentProtocol().handleReceiving
          (socket.getInputStream(), socket.getOutputStream(), this);
      }
      catch (IOException e) {
        // Failures are logged only while the service runs, not the exception that a stop causes.
        if (!mServerSocket.isClosed() && isLoggingError())
          logError(MessageUtils.getResourceString("deploymentAgentConnectionFailed", e.toString()));
      }
    }
  }

  //---------------------------------------
  // DeploymentReceiverActor
  //---------------------------------------

  public int getMaximumStringLength()
  {
    return mConfiguration.getMaximumStringLength();
  }

  public long getMaximumFileSize()
  {
    return mConfiguration.getMaximumFileSize();
  }

  public ApplicationLogging getLogger()
  {
    return this;
  }

  public byte[] getBuffer(long pLength)
  {
    // Buffer size is the transfer length capped at bufferSize, but at least 1: a length of 100
    // with bufferSize 8192 gives 100, and a length of 0 gives 1. Taking the min before the cast
    // keeps the value within int.
    return new byte[(int) Math.max(1, Math.min(pLength, mConfiguration.getBufferSize()))];
  }

  public void addDeploymentId(String pDeploymentId)
  {
    // Grows by one entry per received header; nothing shown clears it.
    mDeploymentIds.add(pDeploymentId);
  }

  public void addDeploymentInfo(Map pDeploymentInfo)
    throws DeploymentTargetException
  {
    // Accepts any info and only logs it, so the header is never refused here.
    if (isLoggingDebug())
      logDebug("deployment info " + pDeploymentInfo);
  }

  static boolean isSet(Boolean pFlag)
  {
    // Treats an unset (null) configuration flag as off.
    return pFlag != null && pFlag.booleanValue();
  }

  static FileDeploymentError error(String pKey, Object... pArgs)
  {
    return new FileDeploymentError(ERROR_LEVEL_COMMAND_ERROR, MessageUtils.getResourceString(pKey, pArgs));
  }

  /** The file for a deployment path, or null if it lies outside the folder. */
  File resolve(String pPath)
  {
    // Example: with root /srv/deploy, "\a\..\b.txt" becomes "/a/../b.txt", then "a/../b.txt",
    // which resolves to /srv/deploy/b.txt. A path of "../x" normalizes to /srv/x and is refused.
    Path root = mRootPath.toPath().toAbsolutePath().normalize();
    String relative = pPath.replace('\\', '/');
    while (relative.startsWith("/"))
      relative = relative.substring(1);
    Path file = root.resolve(relative).normalize();
    // Refuses the root itself as well as anything that normalizes outside it.
    if (!file.startsWith(root) || file.equals(root))
      return null;
    return file.toFile();
  }

  FileOperationReturn beginTransfer(String pPath, long pSize, long pTimestamp, long pChecksum, boolean pUpdate)
  {
    File file = resolve(pPath);
    if (file == null)
      return new FileOperationReturn(false, error("deploymentPathOutsideRoot", pPath));
    // Refuses an oversized file in the status, before any content is sent; the protocol checks the
    // length it later reads against the same limit.
    if (pSize > getMaximumFileSize())
      return new FileOperationReturn(false, error("deploymentFileTooLarge", String.valueOf(pSize),
                                                  String.valueOf(getMaximumFileSize())));
    // In strict mode an add needs the file absent and an update needs it present; otherwise both
    // simply overwrite.
    if (isSet(mConfiguration.getStrictFileOperations())) {
      if (pUpdate && !file.exists())
        return new FileOperationReturn(false, error("deploymentFileNotFound", pPath));
      if (!pUpdate && file.exists())
        return new FileOperationReturn(false, error("deploymentFileExists", pPath));
    }
    // Remembered for getTransferStream and for the checks in commitTransfer.
    mTransferTarget = file;
    mTransferSize = pSize;
    mTransferTimestamp = pTimestamp;
    mTransferChecksum = pChecksum;
    return new FileOperationReturn(true, null);
  }

  public FileOperationReturn fileOperationAdd(String pActorData, String pPath, long pSize,
                                              long pTimestamp, long pChecksum, int pFlags)
  {
    return beginTransfer(pPath, pSize, pTimestamp, pChecksum, false);
  }

  public FileOperationReturn fileOperationUpdate(String pActorData, String pPath, long pSize,
                                                 long pTimestamp, long pChecksum, int pFlags)
  {
    return beginTransfer(pPath, pSize, pTimestamp, pChecksum, true);
  }

  public FileOperationReturn fileOperationDelete(String pActorData, String pPath, long pTimestamp)
  {
    // Delete never asks for content. A missing file is a command error in strict mode and only a
    // warning otherwise.
    File file = resolve(pPath);
    if (file == null)
      return new FileOperationReturn(false, error("deploymentPathOutsideRoot", pPath));
    if (!file.exists()) {
      if (isSet(mConfiguration.getStrictFileOperations()))
        return new FileOperationReturn(false, error("deploymentFileNotFound", pPath));
      return new FileOperationReturn(false, new FileDeploymentError
        (ERROR_LEVEL_WARNING, MessageUtils.getResourceString("deploymentFileNotFound", pPath)));
    }
    // File.delete returns false instead of throwing, for example on a non-empty directory.
    if (!file.delete())
      return new FileOperationReturn(false, error("deploymentDeleteFailed", pPath));
    return new FileOperationReturn(false, null);
  }

  /** Asks for the content when the file here differs from the sender's size and checksum. */
  public FileOperationReturn fileOperationChecksum(String pActorData, String pPath, long pSize,
                                                   long pTimestamp, long pChecksum)
  {
    File file = resolve(pPath);
    if (file == null)
      return new FileOperationReturn(false, error("deploymentPathOutsideRoot", pPath));
    try {
      // Same size and same CRC32 means nothing needs sending. A read error while computing the CRC
      // is reported with the write-failure message.
      if (file.isFile() && file.length() == pSize && DeploymentSenderActor.checksum(file) == pChecksum)
        return new FileOperationReturn(false, null);
    }
    catch (IOException e) {
      return new FileOperationReturn(false, error("deploymentWriteFailed", pPath, e.toString()));
    }
    // Passing file.exists() as the update flag lets the strict-mode checks pass whether or not the
    // file is there yet.
    return beginTransfer(pPath, pSize, pTimestamp, pChecksum, file.exists());
  }

  /** Runs a switch operation on the Switchable component named by pActorData. */
  public FileDeploymentError componentOperation(String pActorData, String pOperation)
  {
    // Looked up in the global Nucleus; with no Nucleus or no such component, the result is the
    // unknown-operation error.
    Object component = Nucleus.getGlobalNucleus() == null ? null
      : Nucleus.getGlobalNucleus().resolveName(pActorData);
    if (!(component instanceof Switchable))
      return error("deploymentUnknownComponentOp", pOperation + " " + pActorData);
    Switchable s = (Switchable) component;
    try {
      if (COMPONENT_OP_PREPARE_SWITCH.equals(pOperation))
        s.prepareSwitch();
      else if (COMPONENT_OP_REVERT_PREPARE_SWITCH.equals(pOperation))
        s.revertPrepareSwitch();
      else if (COMPONENT_OP_PERFORM_SWITCH.equals(pOperation))
        s.performSwitch();
      else
        return error("deploymentUnknownComponentOp", pOperation + " " + pActorData);
    }
    catch (Exception e) {
      // An exception from a switch step becomes a command error, so the connection carries on.
      return error("deploymentCommandFailed", pOperation, e.toString());
    }
    // Null means success, written as an ok status.
    return null;
  }

  public OutputStream getTransferStream(String pActorData)
    throws DeploymentTargetException
  {
    // Without a prior beginTransfer this throws; the protocol turns that into a command error and
    // still reads past the content.
    if (mTransferTarget == null)
      throw new DeploymentTargetException(MessageUtils.getResourceString("deploymentNoTransfer"));
    try {
      mTransferTarget.getParentFile().mkdirs();
      // The temporary file sits in the target's own folder, and it replaces the target only after
      // the checks in commitTransfer.
      mTransferTemp = File.createTempFile(".deploy", ".tmp", mTransferTarget.getParentFile());
      mTransferStream = new FileOutputStream(mTransferTemp);
      return mTransferStream;
    }
    catch (IOException e) {
      throw new DeploymentTargetException(MessageUtils.getResourceString
        ("deploymentWriteFailed", mTransferTarget.getPath(), e.toString()), e);
    }
  }

  /** Checks the received content and moves it into place, or drops it. */
  public FileDeploymentError commitTransfer(String pActorData, boolean pSuccessful)
  {
    File target = mTransferTarget;
    File temp = mTransferTemp;
    // Cleared first, so a later call without a new beginTransfer finds no transfer.
    mTransferTarget = null;
    mTransferTemp = null;
    try {
      // Closed before measuring and checksumming, so every written byte is in the file.
      if (mTransferStream != null)
        mTransferStream.close();
      mTransferStream = null;
      if (temp == null)
        return error("deploymentNoTransfer");
      // A failed transfer returns null because the protocol reports the stream error itself; the
      // finally deletes the partial file.
      if (!pSuccessful)
        return null;
      // For example, 1,000 bytes received against a declared 1,024 fails here unless
      // noFileSizeVerification is set.
      if (!isSet(mConfiguration.getNoFileSizeVerification()) && temp.length() != mTransferSize)
        return error("deploymentSizeMismatch", target.getPath(), String.valueOf(temp.length()),
                     String.valueOf(mTransferSize));
      if (!isSet(mConfiguration.getNoChecksumAfterCopy())) {
        long crc = DeploymentSenderActor.checksum(temp);
        if (crc != mTransferChecksum)
          return error("deploymentChecksumMismatch", target.getPath(), String.valueOf(crc),
                       String.valueOf(mTransferChecksum));
      }
      // REPLACE_EXISTING lets updates, and adds outside strict mode, overwrite the target.
      Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      if (isSet(mConfiguration.getPreserveFileTimestamps()))
        target.setLastModified(mTransferTimestamp);
      return null;
    }
    catch (IOException e) {
      return error("deploymentWriteFailed", target.getPath(), e.toString());
    }
    finally {
      // After a successful move the temporary file no longer exists; on any rejection or error it
      // is deleted here.
      if (temp != null && temp.exists())
        temp.delete();
    }
  }

  /**
   * Called by the protocol at the end of every connection, normal or failed, so the next
   * connection starts with no pending transfer.
   */
  public void connectionClosed()
  {
    if (mTransferStream != null) {
      try {
        mTransferStream.close();
      }
      catch (IOException e) {
        // the temporary file is dropped below
      }
      mTransferStream = null;
    }
    if (mTransferTemp != null)
      mTransferTemp.delete();
    mTransferTemp = null;
    mTransferTarget = null;
  }
}
