package atg.service.zookeeper.impl.vfs;

import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.I0Itec.zkclient.exception.ZkException;
import org.I0Itec.zkclient.exception.ZkNoNodeException;
import org.apache.zookeeper.data.Stat;

/**
 * Presents one ZooKeeper node as a virtual file. A node that exists with no data is reported as a
 * directory. Written bytes reach ZooKeeper only when the output stream is closed.
 */
public class ZooKeeperFile extends VirtualFileImpl<ZooKeeperFileSystemImpl> {

   /**
    * The class version string
    */
   public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/impl/vfs/ZooKeeperFile.java#1 $";


   final String mZkPath;

   /**
    * Create a new ZooKeeperFileSystem file for the given file system and path.
    * @param pFileSystem The ZooKeeperFileSystem
    * @param pPath The file path
    */
   protected ZooKeeperFile(ZooKeeperFileSystemImpl pFileSystem, VirtualPath pPath) {
      super(pFileSystem, pPath);
      // The ZooKeeper path is computed once here. A later change to the file system's subdirectory
      // does not move files that already exist.
      mZkPath = getFileSystem().getZooKeeperPath(pPath);
   }

   /***
    * Answer whether this node exists in ZooKeeper
    *
    * @see atg.vfs.VirtualFile#exists()
    */
   @Override
   public boolean exists() {
      ZooKeeperFileSystemImpl vfs = getFileSystem();
      return vfs.getZkClient().exists(getZkPath());
   }

   /**
    * Returns the time of last modification in milliseconds since Jan 1, 1970.
    */
   @Override
   public long lastModified() {
      Stat stat = getStat();
      if (stat == null) {
         // A missing node reports 0 instead of throwing.
         return 0L;
      } else {
         // ZooKeeper Stat.mTime is in milliseconds time stamp
         return stat.getMtime();
      }
   }

   /**
    * @return true if we can write to the file
    */
   @Override
   public boolean canWrite() {
      return true;
   }

   /**
    * List the children (the sub-paths) of this directory node.
    *
    * @see atg.vfs.VirtualFile#list()
    */
   @Override
   public String[] list() {
      ZooKeeperFileSystemImpl vfs = getFileSystem();
      String strPath = getZkPath();
      List<String> result = vfs.getZkClient().getChildren(strPath);
      if (result == null) {
         return new String[0];
      }
      return result.toArray(new String[0]);
   }

   /**
    * @return an output stream.
    * @throws IOException
    *            if there is a problem loading the file.
    */
   @Override
   public OutputStream getOutputStream() throws IOException {

      Stat stat = getStat();
      // Writing is refused only for a node that has children. A missing node, or a node with data
      // but no children, can be written.
      if (stat == null || stat.getNumChildren() == 0) {
         // Nothing is sent to ZooKeeper until this stream is closed.
         return new ZkByteOutputStream(this);
      }
      throw new IOException("Cannot write to a directory.");
   }

   /**
    * @returns an input stream, positioned at the beginning.
    * @throws IOException if there is a problem loading the file.
    */
   @Override
   public InputStream getInputStream() throws IOException {
      ZooKeeperFileSystemImpl vfs = getFileSystem();
      String strPath = getZkPath();
      try {
         byte[] bytes = vfs.getZkClient().getBytes(strPath);
         return new ByteArrayInputStream(bytes);
      } catch (ZkException e) {
         // ZooKeeper client failures, such as a missing node, are rethrown as IOException as the
         // InputStream contract expects.
         throw new IOException(e);
      }
   }

   /**
    * A "file" is a "directory" if it exists and has no data.
    *
    */
   @Override
   public boolean isDirectory() {
      Stat stat = getStat();
      // Any existing node with zero-length data counts as a directory, including one written with
      // zero bytes.
      return stat != null && 0 == stat.getDataLength( );
   }

   /***
    * This method can not be implemented in ZooKeeper; a warning is logged
    * and the call is ignored.
    */
   @Override
   public void setLastModified(final long pLastModified) {
      // ZooKeeper sets mtime itself, so the request is dropped and only logged.
      ZooKeeperFileSystemImpl vfs = getFileSystem();
      ApplicationLogging logger = vfs.getLogger();
      if (logger.isLoggingWarning()) {
         logger.logWarning("Cannot set last modified on " + getVirtualPath() + ". Ignoring.");
      }
   }

   
   /**
    * Answer with the length of this "file."
    *
    * @see atg.vfs.VirtualFile#length()
    */
   @Override
   public long length() {
      // For directories it will return 0L
      Stat stat = getStat();
      if (stat == null) {
         return 0L;
      } else {
         return stat.getDataLength();
      }
   }

   /**
    *  Map the file to an external form using the file system name
    *  and then the path.
    **/
   @Override
   public String toExternalForm() {
      StringBuilder strbuf = new StringBuilder();
      strbuf.append("zkfs");
      ZooKeeperFileSystemImpl vfs = getFileSystem();
      // Without a bound name, the result is "zkfs" followed directly by the virtual path.
      if (vfs.getVFSName() != null)
         strbuf.append(vfs.getVFSName()).append("/");
      return strbuf.append(getVirtualPath()).toString();
   }

   /**
    * Set the content bytes for this file path.
    * @param pBytes The content bytes.
    */
   public void setContentBytes(byte[] pBytes) {
      ZooKeeperFileSystemImpl vfs = getFileSystem();
      String strPath = getZkPath();
      // The file system's createEphemeral flag decides whether a newly created node disappears
      // with the client session.
      vfs.getUtils().setNodeContentBytes(vfs.getZkClient(), strPath, pBytes, vfs.isCreateEphemeral());
   }

   /**
    * Return a Stat reference for this path. Answer null if the path does not exist.
    * @return the Stat, or null
    */
   protected Stat getStat() {
      ZooKeeperFileSystemImpl vfs = getFileSystem();
      String strPath = getZkPath();
      return vfs.getZkClient().getStat(strPath);
   }

   /**
    * Return the converted ZooKeeper path.
    * @return the converted path.
    */
   public String getZkPath() {
      return mZkPath;
   }

   /**
    * Delete the path represented by this file.
    * @return true if the path was deleted, false if it was not deleted.
    */
   @Override
   public boolean delete() {
      ZooKeeperFileSystemImpl vfs = getFileSystem();
      String strPath = getZkPath();
      try {
         vfs.getZkClient().delete(strPath);
         return true;
      } catch (ZkNoNodeException e) {
         return false;
      }
   }

   /**
    * Create a new directory for this file.
    * @return true if successful.
    */
   @Override
   public boolean mkdir() {
      Stat stat = getStat();
      if ( stat == null) {
         // A null payload creates an empty node, which isDirectory then reports as a directory. An
         // existing node gives false, even if it is already a directory.
         setContentBytes(null);
         return true;
      }
      return false;
   }


   /**
    * Internal class to deal with writing to a "file."
    */
   protected static class ZkByteOutputStream extends ByteArrayOutputStream {
      ZooKeeperFile mFileOwner;

      /**
       * Create a byte output stream for the given zookeeper file.
       * @param pFileOwner the converted zookeeper node
       */
      public ZkByteOutputStream(ZooKeeperFile pFileOwner) {
         mFileOwner = pFileOwner;
      }

      /**
       * @param pFileOwner the converted zookeeper node
       * @param pSize the initial buffer size
       */
      public ZkByteOutputStream(ZooKeeperFile pFileOwner, int pSize) {
         super(pSize);
         mFileOwner = pFileOwner;
      }

      /**
       * @see java.io.OutputStream#close()
       */
      @Override
      public void close() throws IOException {
         super.close();
         // The owner is cleared after the first store, so a second close writes nothing.
         if (mFileOwner != null) {
            mFileOwner.setContentBytes(toByteArray());
            mFileOwner = null;
         }
      }

   }

}
