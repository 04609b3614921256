package atg.vfs.sftp;

import atg.core.io.InputStreamWrapper;
import atg.core.io.OutputStreamWrapper;
import atg.core.util.ObjectPool;
import atg.core.util.ObjectPoolException;
import atg.core.util.ThreadLocalRegistries;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.nucleus.logging.VariableArgumentApplicationLogging;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class SftpFileSystem extends VirtualFileSystemImpl
                                          implements AutoCloseable { 

  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/sftp/SftpFileSystem.java#1 $";

  /**
   *  The session for this FS.
   */
  Session mSession;

  /**
   *  The pool of channels.
   */
  final ChannelPool mPool;

  /**
   *  Keep track of what channels are owned by what threads
   */
  ThreadLocal<WeakReference<ChannelPoolCacheEntry>> mChannelEntryForThread = new ThreadLocal<WeakReference<ChannelPoolCacheEntry>>();
  Set<ChannelPoolCacheEntry> mAllOpenChannelCacheEntries = new ConcurrentSkipListSet<ChannelPoolCacheEntry>();

  public int getCountOfOpenChannels() {
    return mAllOpenChannelCacheEntries.size();
  }

  public int getCountOfBusyOpenChannels() {
    return mPool.numBusy();
  }

  public int getCountOfIdleOpenChannels() {
    return mPool.numNonBusy();
  }

  /**
   *  # of seconds to wait until the thread owning this channel is
   *  considered lost.
   */
  private int mMaxOwnedByThreadSeconds  = 5;

  /**
   * @param pMaxOwnedByThreadSeconds the mMaxOwnedByThreadSeconds to set
   */
  public void setMaxOwnedByThreadSeconds(int pMaxOwnedByThreadSeconds) {
    mMaxOwnedByThreadSeconds = pMaxOwnedByThreadSeconds;
  }

  /**
   * @return the mMaxOwnedByThreadSeconds
   */
  public int getMaxOwnedByThreadSeconds() {
    return mMaxOwnedByThreadSeconds;
  }

  private int mMaxIdleOpenSeconds  = 60;

  /**
   * # of seconds to wait until the idle/unused sftp
   * channels are closed.
   *
   * @param pMaxIdleOpenSeconds the mMaxIdleOpenSeconds to set
   */
  public void setMaxIdleOpenSeconds(int pMaxIdleOpenSeconds) {
    mMaxIdleOpenSeconds = pMaxIdleOpenSeconds;
  }

  /**
   * @return the mMaxIdleOpenSeconds
   */
  public int getMaxIdleOpenSeconds() {
    return mMaxIdleOpenSeconds;
  }

  private int mStreamOpenWarningSeconds  = 300;

  /**
   * # of seconds to wait until logs that the
   * stream is not being closed.
   *
   * @param pStreamOpenWarningSeconds the mStreamOpenWarningSeconds to set
   */
  public void setStreamOpenWarningSeconds(int pStreamOpenWarningSeconds) {
    mStreamOpenWarningSeconds = pStreamOpenWarningSeconds;
  }

  /**
   * @return the mStreamOpenWarningSeconds
   */
  public int getStreamOpenWarningSeconds() {
    return mStreamOpenWarningSeconds;
  }

  private String mBasePath = "./";

  public String getBasePath() {
    return mBasePath;
  }

  public void setBasePath(String pBasePath) {
    if      ("/".equals(pBasePath)) mBasePath = "";
    else if (pBasePath.endsWith("/")) mBasePath = pBasePath;
    else           mBasePath = pBasePath + "/";
  }

  /**
   * Get the virtual file for the given virtual path.
   *
   * @param pPath the VirtualPath for which the file is returned
   * @return VirtualFile associated with the given path
   */
  @Override
  public VirtualFile getFile(VirtualPath pPath) {
    return new SftpFile(this, pPath);
  }

  /**
   * Constructor
   */
  public SftpFileSystem(int pMaxSize, String pUser, String pHost, int pPort, File pFilePrivate, UserInfo pUserInfo) throws IOException {
    JSch jsch=new JSch();
    try {
      if (pFilePrivate!=null) {
        if (!pFilePrivate.canRead()) {
          throw new IOException("Cannot read private key file: " + pFilePrivate.getAbsolutePath());
        }

        jsch.addIdentity(pFilePrivate.getAbsolutePath());
      }

      // Host keys are checked against the user's known hosts, read only.
      File knownHosts = new File(System.getProperty("user.home"), ".ssh/known_hosts");
      if (knownHosts.canRead()) {
        try (InputStream in = new FileInputStream(knownHosts)) { jsch.setKnownHosts(in); }
      }

      Session session = jsch.getSession(pUser, pHost, (pPort==0) ? 22 : pPort);
      session.setUserInfo(pUserInfo);
      if(getServerAliveIntervalMsecs() != 0)
      {
        session.setServerAliveInterval(getServerAliveIntervalMsecs());
      }
      session.connect();

      mSession = session;
      mPool = createChannelPool(pMaxSize);
      ThreadLocalRegistries.REQUEST_REGISTRY.registerThreadLocal(mChannelEntryForThread);
      ThreadLocalRegistries.JOB_REGISTRY.registerThreadLocal(mChannelEntryForThread);
    }
    catch(JSchException e) {
      throw new IOException(e);
    }
  }


  /**
   * Another Constructor
   *
   */
  public SftpFileSystem(int pMaxSize, Session pSession) {
    mSession = pSession;
    mPool = createChannelPool(pMaxSize);
    ThreadLocalRegistries.REQUEST_REGISTRY.registerThreadLocal(mChannelEntryForThread);
    ThreadLocalRegistries.JOB_REGISTRY.registerThreadLocal(mChannelEntryForThread);
  }

  protected ChannelPool createChannelPool(int pMaxSize) {
    ChannelPool pool = new ChannelPool(/*minSize=*/0, pMaxSize);
    return pool;
  }

  /**
   * Pool of sftp channels opened on the session.
   */
  public class ChannelPool extends ObjectPool<ChannelPoolCacheEntry> {
    public ChannelPool(int pMinimumSize, int pMaximumSize) {
      super(pMinimumSize, pMaximumSize);
    }

    @Override
    protected ChannelPoolCacheEntry createPooledObject() throws ObjectPoolException {
      boolean bFinished = false;
      ChannelSftp channel = null;
      try {
        channel = (ChannelSftp)mSession.openChannel("sftp");
        channel.connect(30000);

        ChannelPoolCacheEntry result = new ChannelPoolCacheEntry(channel);
        mAllOpenChannelCacheEntries.add(result);
        bFinished = true;
        return result;
      }
      catch(JSchException e) {
        throw new ObjectPoolException(e);
      }
      finally {
        if(!bFinished && channel != null) {
          channel.disconnect();
        }
      }
    }

    @Override
    protected void destroyPooledObject(ChannelPoolCacheEntry pChannelEntry) {
      // Disconnect the given entry and remove it from the set and the pool:
      pChannelEntry.close();
    }

  }

  /**
   * Returns ChannelPoolCacheEntry for the current thread.
   */
  ChannelPoolCacheEntry getChannelPoolCacheEntry() {
    Thread threadThis = Thread.currentThread();
    WeakReference<ChannelPoolCacheEntry> ref = mChannelEntryForThread.get();
    ChannelPoolCacheEntry entry = ref != null ? ref.get() : null;
    if(entry != null) {
      synchronized (entry) {
      if(threadThis != entry.mOwningThread) {
        // This can occur if a different thread closed the entry after finding it timed out/etc
        entry = null;
      }
      else {
        entry.updateLastUsed();
        if(!entry.mChannel.isClosed()) {
          return entry;
        }
        entry.detachFromThread();  // Bad entry, detach it
        entry = null;
      }
    }
    }

    int numAttempts = 0;
    while(entry == null) {
      if(numAttempts++ > 10000) {
        throw new RuntimeException("Max number of attempts exceeded.");
      }

      try {
        entry = mPool.getNonBusyObject();
        entry.updateLastUsed();
      }
      catch(ObjectPoolException e) {
        throw new RuntimeException(e);
      }

      synchronized(entry) {
        // Protect against closing the channel after we got it
        if(entry.mChannel.isClosed()) {
          // We got an old (broken/etc) entry, close it
          entry.close();
          entry = null;
        }
        else {
          entry.updateLastUsed();
          entry.attachToCurrentThread();
        }
      }
    } // while(entry == null)

    return entry;
  }


  /**
   * A pooled sftp channel together with the thread owning it.
   */
  public class ChannelPoolCacheEntry implements Comparable<Object> {
    final ChannelSftp mChannel;

    volatile Thread mOwningThread;

    AtomicLong   mLastUsed  = new AtomicLong(System.currentTimeMillis());
    volatile String mStreamOpen;
    volatile boolean mStreamOpenWarned;

    /**
     * Orders entries by identity hash code so they can be kept
     * in a sorted set.
     */
    @Override
    public int compareTo(Object pObject) {
      if(pObject == null) return 1;
      return this.hashCode() - System.identityHashCode(pObject);
    }

    ChannelPoolCacheEntry(ChannelSftp pChannel) {
      mChannel = pChannel;
    }

    public long getLastUsed() {
      return mLastUsed.get();
    }

    public synchronized void updateLastUsed() {
      mLastUsed.set(System.currentTimeMillis());
    }

    public boolean isStreamOpen() {
      return mStreamOpen != null;
    }

    public synchronized InputStream getInputStream(String pSource) throws IOException {
      try {
        return new CacheEntryInputStream(this, pSource, mChannel.get(pSource));
      } catch(SftpException e) {
        throw new IOException(e);
      }
    }

    public synchronized OutputStream getOutputStream(String pDest) throws IOException {
      try {
        return new CacheEntryOutputStream(this, pDest, mChannel.put(pDest));
      } catch(SftpException e) {
        throw new IOException(e);
      }
    }

    public synchronized void detachFromThread() {
      if(mOwningThread != null) {
        mOwningThread = null;
        mPool.setBusy(this, false);
      }
    }

    public synchronized void attachToCurrentThread() {
      if(mOwningThread != null) {
        throw new IllegalStateException();
      }
      updateLastUsed();
      mOwningThread = Thread.currentThread();
      mChannelEntryForThread.set(new WeakReference<ChannelPoolCacheEntry>(this));
    }

    public synchronized void close() {
      mChannel.disconnect();
      mAllOpenChannelCacheEntries.remove(this);
      try {
        mPool.remove(this);
      } catch (ObjectPoolException e) {
        if(sLogger.isLoggingError()) sLogger.logError(e);
      }
    }
  }


  /**
   * This class clears the entry from the threadlocal var
   * while the stream is open, and sets it back into the
   * threadlocal when the stream is closed.
   */
  class CacheEntryInputStream extends InputStreamWrapper<InputStream> {
    ChannelPoolCacheEntry mCacheEntry;
    boolean             mOpen      = true;

    public CacheEntryInputStream(ChannelPoolCacheEntry pCacheEntry, String pPath, InputStream pInputStream) throws IOException {
      super(pInputStream);
      mCacheEntry = pCacheEntry;
      if(mCacheEntry.mStreamOpen != null) {
        throw new IOException("Stream already open.");
      }

      mCacheEntry.mStreamOpen = pPath;
      mCacheEntry.updateLastUsed();

      mChannelEntryForThread.set(null);
    }

    @Override
    public void close() throws IOException
    {
      synchronized (mCacheEntry) {
        // Keep the mOpen boolean in sync w/ the cache entry one.
        boolean mWasOpenMismatch  = mOpen != (mCacheEntry.mStreamOpen != null);
        if(mOpen) {
          mCacheEntry.mStreamOpen = null;
          mCacheEntry.mStreamOpenWarned = false;
          mOpen = false;
          mCacheEntry.updateLastUsed();
          super.close();

          Thread threadThis = Thread.currentThread();
          if(threadThis == mCacheEntry.mOwningThread) {
            if(mChannelEntryForThread.get() == null) {
              mChannelEntryForThread.set(new WeakReference<ChannelPoolCacheEntry>(mCacheEntry));
            }
            else {
              mCacheEntry.detachFromThread();
            }
          }
        }
        if(mWasOpenMismatch) {
          throw new IOException("Mismatch between stream and cache entry stream open status.");
        }
      }
    }
  }

  /**
   * This class clears the entry from the threadlocal var
   * while the stream is open, and sets it back into the
   * threadlocal when the stream is closed.
   */
  class CacheEntryOutputStream extends OutputStreamWrapper<OutputStream> {
    ChannelPoolCacheEntry mCacheEntry;
    boolean             mOpen      = true;

    public CacheEntryOutputStream(ChannelPoolCacheEntry pCacheEntry, String pPath, OutputStream pOutputStream) throws IOException {
      super(pOutputStream);
      mCacheEntry = pCacheEntry;
      if(mCacheEntry.mStreamOpen != null) {
        throw new IOException("Stream already open.");
      }

      mCacheEntry.mStreamOpen = pPath;
      mCacheEntry.updateLastUsed();

      mChannelEntryForThread.set(null);
    }

    @Override
    public void close() throws IOException
    {
      synchronized (mCacheEntry) {
        // Keep the mOpen boolean in sync w/ the cache entry one.
        boolean mWasOpenMismatch  = mOpen != (mCacheEntry.mStreamOpen != null);
        if(mOpen) {
          mCacheEntry.mStreamOpen = null;
          mCacheEntry.mStreamOpenWarned = false;
          mOpen = false;
          mCacheEntry.updateLastUsed();
          super.close();

          Thread threadThis = Thread.currentThread();
          if(threadThis == mCacheEntry.mOwningThread) {
            if(mChannelEntryForThread.get() == null) {
              mChannelEntryForThread.set(new WeakReference<ChannelPoolCacheEntry>(mCacheEntry));
            }
            else {
              mCacheEntry.detachFromThread();
            }
          }
        }
        if(mWasOpenMismatch) {
          throw new IOException("Mismatch between stream and cache entry stream open status.");
        }
      }
    }
  }


  /**
   * File separator recognized by this file system
   *
   * @return file separator
   */
  @Override
  public String separator() {
    return "/";
  }

  /**
   *  Simple thread executor to hit the scanForIdle function
   */
  ScheduledExecutorService mScheduler;

  protected void startIdleThread() {
    if(mScheduler != null) {
      mScheduler.shutdown();
      mScheduler = null;
    }
    mScheduler = Executors.newScheduledThreadPool(1);
    mScheduler.scheduleAtFixedRate(new Runnable() {
      @Override
      public void run() {
        scanForIdle();
      }
    }, getMaxOwnedByThreadSeconds(), getMaxOwnedByThreadSeconds()/2, TimeUnit.SECONDS);
  }

  /**
   * Stops the idle scanner, closes all channels, disconnects the
   * session and deregisters the thread local.
   */
  @Override
  public void close() {
    if(mScheduler != null) {
      mScheduler.shutdown();
      mScheduler = null;
    }

    // Force close all the entries
    scanForIdle(true);
    mSession.disconnect();

    if (mChannelEntryForThread != null)
    {
      ThreadLocalRegistries.REQUEST_REGISTRY.deregisterThreadLocal(mChannelEntryForThread);
      ThreadLocalRegistries.JOB_REGISTRY.deregisterThreadLocal(mChannelEntryForThread);
      mChannelEntryForThread  = null;
    }
  }

  static final VariableArgumentApplicationLogging sLogger =
      (VariableArgumentApplicationLogging) ClassLoggingFactory.getFactory().getLoggerForClass(SftpFileSystem.class);


  public void scanForIdle() {
    scanForIdle(false);
  }

  public void scanForIdle(boolean pForceClose) {
    int secMaxOwned = getMaxOwnedByThreadSeconds();
    int secMaxOpen = getMaxIdleOpenSeconds();
    int secStreamWarning = getStreamOpenWarningSeconds();

    // Copy the set to avoid ConcurrentModificationException's
    for(ChannelPoolCacheEntry entryCur : new ArrayList<ChannelPoolCacheEntry>(mAllOpenChannelCacheEntries)) {
      synchronized (entryCur) {
        long secIdle  = (System.currentTimeMillis() - entryCur.getLastUsed()) / 1000;
        if(pForceClose || (entryCur.isStreamOpen() == false)) {
          boolean bClosed = entryCur.mChannel.isClosed();

          // Owned too long, or forced close, or closed: unhook from the owning thread
          if(secIdle >= secMaxOwned || pForceClose || bClosed) {
            if(entryCur.mOwningThread != null) {
                entryCur.detachFromThread();
            }
          }

          // lets see if it has been open for too long
          if(secIdle >= secMaxOpen || pForceClose || bClosed) {
            entryCur.close();  // close will disconnect, remove from mAllOpenChannelCacheEntries and the pool
          }
        }
        else {
          if((secIdle > secStreamWarning) && !entryCur.mStreamOpenWarned && sLogger.isLoggingWarning()) {
            sLogger.logWarning("Stream for " + entryCur.mStreamOpen + " held open for " + String.valueOf(secIdle) + " seconds. This may be the result of failing to close a stream.");
            entryCur.mStreamOpenWarned = true;
          }
        }
      }
    }
  }


  /**
   * Server keep-alive interval in milliseconds; 0 disables it.
   * @return the interval in milliseconds
   */
  protected int getServerAliveIntervalMsecs() {
    return 15000;
  }

  public static class StaticUserInfo implements UserInfo {
    private String mPassphrase;
    private String mPassword;

    public StaticUserInfo() {
    }

    public StaticUserInfo(String pPassphrase, String pPassword) {
      mPassphrase = pPassphrase;
      mPassword = pPassword;
    }

    public void setPassphrase(String pPassphrase) {
      mPassphrase = pPassphrase;
    }
    public String getPassphrase() {
      return mPassphrase;
    }

    public void setPassword(String pPassword) {
      mPassword = pPassword;
    }
    public String getPassword() {
      return mPassword;
    }

    public boolean promptPassword(String message){
      return true;
    }
    public boolean promptPassphrase(String message){
      return true;
    }
    public boolean promptYesNo(String message){
      return false;
    }
    public void showMessage(String message){
    }
  };
}
