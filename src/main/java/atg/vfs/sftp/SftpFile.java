package atg.vfs.sftp;

import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualPath;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class SftpFile extends VirtualFileImpl<SftpFileSystem>
{
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/sftp/SftpFile.java#1 $";

    /**
     * Basic Constructor
     * @param pFileSystem - The SFTP file system.
     * @param pPath - The path to the file this class represents.
     */
    public SftpFile(SftpFileSystem pFileSystem, VirtualPath pPath)
    {
        super(pFileSystem, pPath);
    }

    public String getRemotePath() {
      return mFileSystem.getBasePath() + getPath();
    }

    protected SftpATTRS getAttrs(ChannelSftp pChannel){
      try
      {
        return pChannel.stat(getRemotePath());
      }
      catch(SftpException e)
      {
      }

      return null;
    }

    protected SftpATTRS getAttrs() throws SftpException
    {
      SftpFileSystem vfs = mFileSystem;

      while(true)
      {
        SftpFileSystem.ChannelPoolCacheEntry       entry = vfs.getChannelPoolCacheEntry();
        synchronized (entry)
        {
          // Paranoid for race conditions:
          if (entry.mOwningThread != Thread.currentThread()) {
            System.out.println("Not owning thread of " + entry);
            continue;
          }

          return entry.mChannel.stat(getRemotePath());
        }
      }
    }

    /**
     * Tests if file exists on this file system.
     * @return True if File Exists. False if not.
     */
    @Override
    public boolean exists()
    {
      try
      {
        SftpATTRS ret = getAttrs();
        return ret != null;
      }
      catch(SftpException e)
      {
        return false;
      }
    }


    /**
     * Gets an InputStream for this FileSystem.
     * @return InputStream - Stream for reading.
     */
    @Override
    public InputStream getInputStream() throws IOException
    {
      SftpFileSystem vfs = mFileSystem;
      while(true)
      {
        SftpFileSystem.ChannelPoolCacheEntry      entry = vfs.getChannelPoolCacheEntry();
        synchronized (entry) {
          if (entry.mOwningThread != Thread.currentThread()) {
            continue;
          }
          return entry.getInputStream(getRemotePath());
        }
      }
    }

    /**
     * Gets an OutputStream for this FileSystem.
     * @return OutputStream - Stream for writing.
     */
    @Override
    public OutputStream getOutputStream() throws IOException
    {
      SftpFileSystem vfs = mFileSystem;
      while(true)
      {
        SftpFileSystem.ChannelPoolCacheEntry      entry = vfs.getChannelPoolCacheEntry();
        synchronized (entry) {
          if (entry.mOwningThread != Thread.currentThread()) {
            continue;
          }
          return entry.getOutputStream(getRemotePath());
        }
      }
    }

    /**
     * List a directory
     * @return A String array of the file names in this dir,
     * without "." and "..".
     */
    @Override
    public String[] list()
    {
      SftpFileSystem vfs = mFileSystem;
      while(true)
      {
        SftpFileSystem.ChannelPoolCacheEntry      entry = vfs.getChannelPoolCacheEntry();

        synchronized(entry)
        {
          if (entry.mOwningThread != Thread.currentThread()) {
            continue;
          }
          try
          {
            Vector<ChannelSftp.LsEntry> vecResult = entry.mChannel.ls(getRemotePath());

            ArrayList<String> listResults = new ArrayList<String>(vecResult.size());
            for (Iterator<ChannelSftp.LsEntry> iterIt = vecResult.iterator(); iterIt.hasNext();)
            {
              ChannelSftp.LsEntry entryCur = iterIt.next();
              String strFileName = entryCur.getFilename();
              if (!strFileName.equals(".") && !strFileName.equals(".."))
                listResults.add(strFileName);
            }

            return listResults.toArray(new String[0]);
          }
          catch(SftpException e)
          {
            return new String[0];
          }
        }
      }
    }

    /**
     * Create a new file, as in "touch".
     * @return A boolean indicating success.
     * @exception IOException
     */
    @Override
    public boolean createNewFile() throws IOException
    {
      if (exists())
        return false;

      OutputStream ostrm = getOutputStream();
      ostrm.close();
      return true;
    }


    /**
     * Make a new directory
     * @return A boolean indicating success.
     */
    @Override
    public boolean mkdir()
    {
      SftpFileSystem vfs = mFileSystem;

      while(true)
      {
        SftpFileSystem.ChannelPoolCacheEntry      entry = vfs.getChannelPoolCacheEntry();

        synchronized(entry)
        {
          if (entry.mOwningThread != Thread.currentThread()) {
            continue;
          }
          try
          {
            if(null != getAttrs(entry.mChannel))
              return false;   // we already exist, and we can't make a new dir here
              entry.mChannel.mkdir(getRemotePath());
              SftpATTRS ret = getAttrs(entry.mChannel);
              if (ret == null)
                return false;
              return ret.isDir();
            }
            catch(SftpException e)
            {
              return false;
            }
          }
      }
    }


    /**
     * Is this File a Directory.
     * @return A boolean indicating success.
     */
    @Override
    public boolean isDirectory()
    {
      try
      {
        SftpATTRS ret = getAttrs();
        if (ret == null)
          return false;
        return ret.isDir();
      }
      catch(SftpException e)
      {
        return false;
      }
    }


    /**
     * Is this File a File?
     * @return A boolean indicating success.
     */
    @Override
    public boolean isFile()
    {
      return exists() && ! isDirectory();
    }

    @Override
    public void setLastModified(long pTime) throws IOException {
      SftpFileSystem vfs = mFileSystem;

      while(true)
      {
        SftpFileSystem.ChannelPoolCacheEntry      entry = vfs.getChannelPoolCacheEntry();

        synchronized (entry)
        {
          if (entry.mOwningThread != Thread.currentThread()) {
            continue;
          }
          try {
            // SFTP mtime is in seconds, pTime is in ms
            entry.mChannel.setMtime(getRemotePath(), (int) (pTime / 1000L));
            return;
          } catch(SftpException e) {
            throw new IOException(e);
          }
        }
      }
    }


    /**
     * When was this File last Modified?
     * @return A long time value
     */
    @Override
    public long lastModified()
    {
      try
      {
        SftpATTRS ret = getAttrs();
        if (ret == null)
          return 0;
        return ret.getMTime()*1000L;  // mtime is in sec, result is in ms
      }
      catch(SftpException e)
      {
        return 0;
      }
    }


    /**
     * Length of this file.
     * @return lengthof file.
     */
    @Override
    public long length()
    {
      try
      {
        SftpATTRS ret = getAttrs();
        if (ret == null)
          return 0;
        return ret.getSize();
      }
      catch(SftpException e)
      {
        return 0;
      }
    }



    /**
     * Can we write to this File?
     * @return True if Writable. False if not.
     */
    @Override
    public boolean canWrite()
    {
      return exists();
    }

    /**
     * Can we read this File?
     * @return True if readble.
     */
    @Override
    public boolean canRead()
    {
      return exists();
    }


    @Override
    public boolean delete()
    {
      SftpFileSystem vfs = mFileSystem;

      while(true)
      {
        SftpFileSystem.ChannelPoolCacheEntry entry = vfs.getChannelPoolCacheEntry();

        synchronized (entry)
        {
          if (entry.mOwningThread != Thread.currentThread()) {
            continue;
          }
          try
          {
            SftpATTRS attrs = getAttrs(entry.mChannel);
            if (null == attrs)
              return false; // we don't exist already, we can't delete :P

            if (attrs.isDir())
              entry.mChannel.rmdir(getRemotePath());
            else
              entry.mChannel.rm(getRemotePath());
            return null == getAttrs(entry.mChannel); // did it go away?
          }
          catch (SftpException e)
          {
            return false;
          }
        }
      }
    }

    @Override
    public String toExternalForm ()
    {
        SftpFileSystem vfs = mFileSystem;
         // note this is not a uri, lets build one
         // sftp://username@host:port/remote/site/name
         StringBuilder strbuf = new StringBuilder(40);
         strbuf.append("sftp://");
         String strUser = vfs.mSession.getUserName();
         if (strUser != null)
             strbuf.append(strUser).append("@");
         strbuf.append(vfs.mSession.getHost());
         if (vfs.mSession.getPort() != 22)
         {
             strbuf.append(":");
             strbuf.append(Integer.toString(vfs.mSession.getPort()));
         }

         // remote site root path
         // strip off anything that looks like a .
         String strBasePath = vfs.getBasePath();
         if (strBasePath.startsWith("."))
         {
             // just append whatever the server relative portion is
             strbuf.append("/~");
             strbuf.append(strBasePath.substring(1));
         }
         else if (!strBasePath.startsWith("/"))
         {
             // assume they are home relative
             // coerced to ~
            strbuf.append("/~/").append(strBasePath);
         }
         else
             strbuf.append(strBasePath);

         // now the local file which is usually relative to the remote root
         strbuf.append (getPath());
         return strbuf.toString ();
    }

}
