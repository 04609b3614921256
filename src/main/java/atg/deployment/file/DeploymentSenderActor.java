package atg.deployment.file;

import atg.nucleus.logging.ApplicationLogging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.net.SocketFactory;

/**
 * The sending side of file deployment: connects to the file agent named by
 * a DeploymentConfiguration and sends it files and component commands
 * through the configuration's DeploymentProtocol. Errors reported by the
 * agent are collected in getErrors().
 */
public class DeploymentSenderActor
  implements DeploymentConstants
{
  /** A file operation to send: the path on the target and, for add and update, the local file. */
  public static class FileCommand
    implements DeploymentCommand
  {
    int mOperation;
    String mActorData;
    String mPath;
    File mSource;
    long mSize;
    long mTimestamp;
    long mChecksum;
    int mFlags;

    public FileCommand(int pOperation, String pActorData, String pPath, File pSource,
                       long pSize, long pTimestamp, long pChecksum, int pFlags)
    {
      mOperation = pOperation;
      mActorData = pActorData;
      mPath = pPath;
      mSource = pSource;
      mSize = pSize;
      mTimestamp = pTimestamp;
      mChecksum = pChecksum;
      mFlags = pFlags;
    }

    public int getOperation() { return mOperation; }
    public String getActorData() { return mActorData; }
    public String getPath() { return mPath; }
    public File getSource() { return mSource; }
    public long getSize() { return mSize; }
    public long getTimestamp() { return mTimestamp; }
    public long getChecksum() { return mChecksum; }
    public int getFlags() { return mFlags; }

    public String toString()
    {
      return "FileCommand[operation=" + mOperation + ",path=" + mPath + "]";
    }
  }

  DeploymentConfiguration mConfiguration;
  String mDeploymentId;
  Map mDeploymentInfo = new HashMap();
  Socket mSocket;
  List<FileDeploymentError> mErrors = new ArrayList<FileDeploymentError>();

  public DeploymentSenderActor(DeploymentConfiguration pConfiguration, String pDeploymentId)
  {
    mConfiguration = pConfiguration;
    mDeploymentId = pDeploymentId;
  }

  public String getDeploymentId()
  {
    return mDeploymentId;
  }

  public Map getDeploymentInfo()
  {
    return mDeploymentInfo;
  }

  public int getMaximumStringLength()
  {
    return mConfiguration.getMaximumStringLength();
  }

  public int getBufferSize()
  {
    return mConfiguration.getBufferSize();
  }

  public ApplicationLogging getLogger()
  {
    return mConfiguration;
  }

  public List<FileDeploymentError> getErrors()
  {
    return mErrors;
  }

  /** Records an error (or warning) the agent reported for a command. */
  public void reportError(Object pCommand, FileDeploymentError pError)
  {
    mErrors.add(pError);
    if (pError.isError() && getLogger().isLoggingError())
      getLogger().logError(MessageUtils.getResourceString("deploymentCommandFailed",
                                                          String.valueOf(pCommand), pError.getMessage()));
    else if (getLogger().isLoggingWarning())
      getLogger().logWarning(pError.getMessage());
  }

  public InputStream openContent(FileCommand pCommand)
    throws IOException
  {
    return new FileInputStream(pCommand.getSource());
  }

  //---------------------------------------

  /** Opens the connection to the file agent and sends the headers. */
  public void connect()
    throws IOException
  {
    InetAddress agent = mConfiguration.getFileAgentAddr();
    Integer port = mConfiguration.getFileAgentPort();
    if (agent == null || port == null)
      throw new IOException(MessageUtils.getResourceString("deploymentNoFileAgent"));
    SocketFactory factory = mConfiguration.getSocketFactory();
    if (factory == null)
      factory = SocketFactory.getDefault();
    if (mConfiguration.getClientAddr() != null || mConfiguration.getClientPort() != null) {
      Integer clientPort = mConfiguration.getClientPort();
      mSocket = factory.createSocket(agent, port.intValue(), mConfiguration.getClientAddr(),
                                     clientPort == null ? 0 : clientPort.intValue());
    }
    else {
      mSocket = factory.createSocket(agent, port.intValue());
    }
    try {
      mConfiguration.getDeploymentProtocol().sendHeaders
        (mSocket.getInputStream(), mSocket.getOutputStream(), this);
    }
    catch (IOException e) {
      closeSocket();
      throw e;
    }
  }

  /**
   * Sends a command; returns true when the agent reported no error for it.
   */
  public boolean send(DeploymentCommand pCommand)
    throws IOException
  {
    int before = mErrors.size();
    mConfiguration.getDeploymentProtocol().sendCommand
      (mSocket.getInputStream(), mSocket.getOutputStream(), this, pCommand);
    for (int i = before; i < mErrors.size(); i++)
      if (mErrors.get(i).isError())
        return false;
    return true;
  }

  /** Sends pFile to the agent as pPath, an add or (if pUpdate) an update. */
  public boolean sendFile(String pPath, File pFile, boolean pUpdate)
    throws IOException
  {
    return send(new FileCommand(pUpdate ? DEPLOYMENT_FILE_OP_UPDATE : DEPLOYMENT_FILE_OP_ADD,
                                mDeploymentId, pPath, pFile, pFile.length(),
                                pFile.lastModified(), checksum(pFile), 0));
  }

  /** Deletes pPath on the agent. */
  public boolean deleteFile(String pPath)
    throws IOException
  {
    return send(new FileCommand(DEPLOYMENT_FILE_OP_DELETE, mDeploymentId, pPath, null,
                                0, System.currentTimeMillis(), 0, 0));
  }

  /** Sends the close command and closes the connection. */
  public void close()
    throws IOException
  {
    try {
      if (mSocket != null)
        mConfiguration.getDeploymentProtocol().sendClose
          (mSocket.getInputStream(), mSocket.getOutputStream(), this);
    }
    finally {
      closeSocket();
    }
  }

  void closeSocket()
    throws IOException
  {
    if (mSocket != null) {
      mSocket.close();
      mSocket = null;
    }
  }

  /** The CRC32 of a file's content. */
  public static long checksum(File pFile)
    throws IOException
  {
    CRC32 crc = new CRC32();
    try (InputStream in = new FileInputStream(pFile)) {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0)
        crc.update(buffer, 0, n);
    }
    return crc.getValue();
  }
}
