/*
 * Carries one file deployment over a pair of streams, with the sender methods and handleReceiving
 * writing and reading the same field order. A connection opens with a header of magic, deployment
 * id and info pairs. It then carries commands that each start with an int code. A file command
 * gets a status plus a transfer flag, and when the flag is true, a length, the content bytes and a
 * second status. The receiver ends on close, on end of stream or on any IOException, and always
 * calls the actor's connectionClosed last.
 */
package atg.deployment.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The wire protocol of file deployment. Every value is written with
 * DataOutputStream; strings are a length and UTF-8 bytes, bounded by the
 * actor's maximum string length. The sender writes a header (magic,
 * deployment id, deployment info), then commands, each answered by the
 * receiver with a status (0 = ok, or 1, an error level and a message), then
 * a close.
 */
public class DeploymentProtocolImpl
  implements DeploymentProtocol, DeploymentConstants
{
  /**
   * The first string of every header; handleReceiving rejects any other value with
   * deploymentBadHeader before reading the rest, so both sides must carry this exact text.
   */
  static final String MAGIC = "ATGFILEDEPLOY1";

  /**
   * Command codes lead each command; close carries no payload, while component and file commands
   * carry an actor-data string next.
   */
  static final int CMD_FILE = 1;
  static final int CMD_COMPONENT = 2;
  static final int CMD_CLOSE = 3;

  //---------------------------------------
  // Receiving
  //---------------------------------------

  public void handleReceiving(InputStream pInput,
                              OutputStream pOutput,
                              DeploymentReceiverActor pActor)
    throws IOException
  {
    // Streams are wrapped, not owned: the caller closes the socket, and the finally below only
    // flushes.
    DataInputStream in = new DataInputStream(pInput);
    DataOutputStream out = new DataOutputStream(pOutput);
    int max = pActor.getMaximumStringLength();
    try {
      String magic = readString(in, max);
      if (!MAGIC.equals(magic))
        throw new IOException(MessageUtils.getResourceString("deploymentBadHeader", magic));
      // Header order must match sendHeaders: id, then an int count and that many key/value
      // strings; a value sent as length -1 arrives as null.
      pActor.addDeploymentId(readString(in, max));
      int count = in.readInt();
      Map info = new HashMap();
      for (int i = 0; i < count; i++)
        info.put(readString(in, max), readString(in, max));
      FileDeploymentError headerError = null;
      try {
        // A refused header gets a deployment-level error status and the connection ends without
        // reading commands.
        pActor.addDeploymentInfo(info);
      }
      catch (DeploymentTargetException e) {
        headerError = new FileDeploymentError(ERROR_LEVEL_DEPLOYMENT_ERROR, e.getMessage());
      }
      writeStatus(out, headerError, max);
      if (headerError != null)
        return;

      while (true) {
        int command;
        try {
          // End of stream between commands is taken as a quiet end of the deployment, as if close
          // had been sent.
          command = in.readInt();
        }
        catch (EOFException e) {
          return;
        }
        if (command == CMD_CLOSE) {
          writeStatus(out, null, max);
          return;
        }
        // Read before dispatch because sendCommand writes actor data (component path or
        // FileCommand actor data) right after the code for both command kinds.
        String actorData = readString(in, max);
        if (command == CMD_COMPONENT) {
          writeStatus(out, pActor.componentOperation(actorData, readString(in, max)), max);
        }
        else if (command == CMD_FILE) {
          receiveFileOperation(in, out, pActor, actorData, max);
        }
        else {
          // An unknown code leaves the rest of the stream unparseable, so the connection ends
          // instead of answering.
          throw new IOException(MessageUtils.getResourceString("deploymentUnknownCommand",
                                                               String.valueOf(command)));
        }
      }
    }
    finally {
      out.flush();
      pActor.connectionClosed();
    }
  }

  void receiveFileOperation(DataInputStream pIn, DataOutputStream pOut,
                            DeploymentReceiverActor pActor, String pActorData, int pMax)
    throws IOException
  {
    // Field order mirrors sendCommand exactly: op, path, size, timestamp, checksum, flags.
    int op = pIn.readInt();
    String path = readString(pIn, pMax);
    long size = pIn.readLong();
    long timestamp = pIn.readLong();
    long checksum = pIn.readLong();
    int flags = pIn.readInt();
    FileOperationReturn ret;
    switch (op) {
      case DEPLOYMENT_FILE_OP_ADD:
        ret = pActor.fileOperationAdd(pActorData, path, size, timestamp, checksum, flags); break;
      case DEPLOYMENT_FILE_OP_UPDATE:
        ret = pActor.fileOperationUpdate(pActorData, path, size, timestamp, checksum, flags); break;
      case DEPLOYMENT_FILE_OP_DELETE:
        ret = pActor.fileOperationDelete(pActorData, path, timestamp); break;
      case DEPLOYMENT_FILE_OP_CHECKSUM:
        ret = pActor.fileOperationChecksum(pActorData, path, size, timestamp, checksum); break;
      default:
        // An unknown op becomes a command-level error with no transfer, so the connection stays in
        // step and usable.
        ret = new FileOperationReturn(false, new FileDeploymentError
          (ERROR_LEVEL_COMMAND_ERROR,
           MessageUtils.getResourceString("deploymentUnknownOperation", String.valueOf(op), path)));
    }
    // Any error cancels the transfer even if the actor asked for it. The flag is written after the
    // status in every case, and the sender reads both.
    boolean transfer = ret.isTransferNeeded() && ret.getError() == null;
    writeStatus(pOut, ret.getError(), pMax);
    pOut.writeBoolean(transfer);
    pOut.flush();
    if (!transfer)
      return;

    long length = pIn.readLong();
    // Throws before reading any content, which ends the connection; the finally in handleReceiving
    // then lets the actor clean up.
    if (length > pActor.getMaximumFileSize())
      throw new IOException(MessageUtils.getResourceString
        ("deploymentFileTooLarge", String.valueOf(length), String.valueOf(pActor.getMaximumFileSize())));
    boolean ok = true;
    OutputStream target = null;
    FileDeploymentError error = null;
    try {
      target = pActor.getTransferStream(pActorData);
    }
    catch (DeploymentTargetException e) {
      // Without a stream, ok is false but the loop below still reads all length bytes, so the next
      // command starts at the right place.
      ok = false;
      error = new FileDeploymentError(ERROR_LEVEL_COMMAND_ERROR, e.getMessage());
    }
    // Reads in chunks of at most buffer.length. For example, 10,000 bytes with a 4,096-byte buffer
    // are read as 4,096, 4,096 and 1,808; a length of 0 skips the loop.
    byte[] buffer = pActor.getBuffer(length);
    long left = length;
    while (left > 0) {
      int n = pIn.read(buffer, 0, (int) Math.min(buffer.length, left));
      if (n < 0)
        throw new EOFException();
      left -= n;
      if (ok) {
        try {
          target.write(buffer, 0, n);
        }
        catch (IOException e) {
          // After a failed write the remaining bytes are still read and dropped, keeping only this
          // first error.
          ok = false;
          error = new FileDeploymentError(ERROR_LEVEL_COMMAND_ERROR, e.toString());
        }
      }
    }
    // Commit runs only when a stream was opened, and ok lets the actor discard bad content. A read
    // or write error outranks the commit's own error in the final status.
    FileDeploymentError commitError = (target == null) ? null : pActor.commitTransfer(pActorData, ok);
    writeStatus(pOut, error != null ? error : commitError, pMax);
  }

  //---------------------------------------
  // Sending
  //---------------------------------------

  public void sendHeaders(InputStream pInput,
                          OutputStream pOutput,
                          DeploymentSenderActor pActor)
    throws IOException
  {
    // Mirror of the receiver's header reading. A null info map is sent as count 0, and keys and
    // values go through String.valueOf, so a null becomes the text "null".
    DataOutputStream out = new DataOutputStream(pOutput);
    int max = pActor.getMaximumStringLength();
    writeString(out, MAGIC, max);
    writeString(out, pActor.getDeploymentId(), max);
    Map info = pActor.getDeploymentInfo();
    out.writeInt(info == null ? 0 : info.size());
    if (info != null) {
      for (Iterator i = info.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry e = (Map.Entry) i.next();
        writeString(out, String.valueOf(e.getKey()), max);
        writeString(out, String.valueOf(e.getValue()), max);
      }
    }
    out.flush();
    // Blocks for the header status; a refusal is reported to the actor, and a connection-level one
    // throws.
    readStatus(new DataInputStream(pInput), pActor, "headers");
  }

  public void sendCommand(InputStream pInput,
                          OutputStream pOutput,
                          DeploymentSenderActor pActor,
                          DeploymentCommand pCommand)
    throws IOException
  {
    DataInputStream in = new DataInputStream(pInput);
    DataOutputStream out = new DataOutputStream(pOutput);
    int max = pActor.getMaximumStringLength();
    if (pCommand instanceof ComponentCommand) {
      ComponentCommand c = (ComponentCommand) pCommand;
      out.writeInt(CMD_COMPONENT);
      writeString(out, c.getComponentPath(), max);
      writeString(out, c.getOperation(), max);
      out.flush();
      readStatus(in, pActor, pCommand);
    }
    else if (pCommand instanceof DeploymentSenderActor.FileCommand) {
      DeploymentSenderActor.FileCommand c = (DeploymentSenderActor.FileCommand) pCommand;
      out.writeInt(CMD_FILE);
      writeString(out, c.getActorData(), max);
      out.writeInt(c.getOperation());
      writeString(out, c.getPath(), max);
      out.writeLong(c.getSize());
      out.writeLong(c.getTimestamp());
      out.writeLong(c.getChecksum());
      out.writeInt(c.getFlags());
      out.flush();
      // The transfer flag is read even when the status failed, because the receiver always writes
      // it after the status.
      boolean ok = readStatus(in, pActor, pCommand);
      boolean transfer = in.readBoolean();
      if (!ok || !transfer)
        return;
      try (InputStream content = pActor.openContent(c)) {
        // The command's recorded size is sent, not a fresh measure; content shorter than that
        // throws EOFException naming the path.
        long length = c.getSize();
        out.writeLong(length);
        // Math.max(1, ...) keeps the buffer non-empty, so the copy loop always makes progress even
        // with a zero buffer size.
        byte[] buffer = new byte[Math.max(1, pActor.getBufferSize())];
        long left = length;
        while (left > 0) {
          int n = content.read(buffer, 0, (int) Math.min(buffer.length, left));
          if (n < 0)
            throw new EOFException(c.getPath());
          out.write(buffer, 0, n);
          left -= n;
        }
      }
      out.flush();
      // Second status, for the content after its commit on the receiver.
      readStatus(in, pActor, pCommand);
    }
    else {
      throw new IOException(MessageUtils.getResourceString("deploymentUnknownCommand",
                                                           String.valueOf(pCommand)));
    }
  }

  public void sendClose(InputStream pInput,
                        OutputStream pOutput,
                        DeploymentSenderActor pActor)
    throws IOException
  {
    DataOutputStream out = new DataOutputStream(pOutput);
    // The receiver answers close with an ok status and ends the connection.
    out.writeInt(CMD_CLOSE);
    out.flush();
    readStatus(new DataInputStream(pInput), pActor, "close");
  }

  //---------------------------------------
  // Wire helpers
  //---------------------------------------

  /** Reads a status; an error is handed to the actor. Returns true when ok. */
  boolean readStatus(DataInputStream pIn, DeploymentSenderActor pActor, Object pWhat)
    throws IOException
  {
    // Status byte 0 means ok; any other byte is followed by an int level and a message string.
    if (pIn.readByte() == 0)
      return true;
    int level = pIn.readInt();
    String message = readString(pIn, pActor.getMaximumStringLength());
    FileDeploymentError error = new FileDeploymentError(level, message);
    pActor.reportError(pWhat, error);
    // A connection-level error throws after being reported. Other levels return !isError(), so
    // only levels the error counts as errors make the command fail.
    if (level == ERROR_LEVEL_CONNECTION_ERROR)
      throw new IOException(MessageUtils.getResourceString("deploymentCommandFailed",
                                                           String.valueOf(pWhat), message));
    return !error.isError();
  }

  void writeStatus(DataOutputStream pOut, FileDeploymentError pError, int pMax)
    throws IOException
  {
    if (pError == null) {
      pOut.writeByte(0);
    }
    else {
      pOut.writeByte(1);
      pOut.writeInt(pError.getLevel());
      String message = String.valueOf(pError.getMessage());
      // Cuts the message to pMax/4 chars so its UTF-8 form fits. A Java char encodes to at most 3
      // bytes, so with pMax 1024 at most 256 chars give at most 768 bytes, and writeString cannot
      // throw while sending an error.
      if (message.length() > pMax / 4)
        message = message.substring(0, Math.max(0, pMax / 4));
      writeString(pOut, message, pMax);
    }
    pOut.flush();
  }

  static void writeString(DataOutputStream pOut, String pValue, int pMax)
    throws IOException
  {
    // Null is sent as length -1, which readString turns back into null, distinct from a
    // zero-length string.
    if (pValue == null) {
      pOut.writeInt(-1);
      return;
    }
    byte[] bytes = pValue.getBytes(StandardCharsets.UTF_8);
    // The limit applies to encoded bytes, not chars, matching the check in readString.
    if (bytes.length > pMax)
      throw new IOException(MessageUtils.getResourceString
        ("deploymentStringTooLong", String.valueOf(bytes.length), String.valueOf(pMax)));
    pOut.writeInt(bytes.length);
    pOut.write(bytes);
  }

  static String readString(DataInputStream pIn, int pMax)
    throws IOException
  {
    int length = pIn.readInt();
    if (length < 0)
      return null;
    // Checked before allocating, so a length read from the stream never allocates more than pMax
    // bytes.
    if (length > pMax)
      throw new IOException(MessageUtils.getResourceString
        ("deploymentStringTooLong", String.valueOf(length), String.valueOf(pMax)));
    byte[] bytes = new byte[length];
    // readFully blocks until every byte arrives or throws EOFException.
    pIn.readFully(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
