/*
 * Watches directories with the platform WatchService and passes each batch of create, delete and
 * modify events to the registered listeners. startService opens the service, builds the polling
 * task and starts it on its own thread. register then adds one directory or a whole tree, and it
 * throws unless the service has been created. The task loops while mKeepWatching is true and
 * builds one PathChanges for each signalled key. It calls every listener on the polling thread.
 * stopService closes the service and clears the flag, which ends the loop.
 */
package atg.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class FileSystemWatcher {

  /**
   * Longest wait in seconds for a key; while the service stays open, it also bounds how long the
   * loop takes to notice mKeepWatching turning false.
   */
  protected long mPollSeconds = 10L;
  public long getPollSeconds() {
    return mPollSeconds;
  }

  public void setPollSeconds(long pPollSeconds) {
    mPollSeconds = pPollSeconds;
  }

  public boolean isKeepWatching() {
    return mKeepWatching;
  }

  public void setKeepWatching(boolean pKeepWatching) {
    mKeepWatching = pKeepWatching;
  }

  boolean mKeepWatching = true;

  public List<FileSystemEventListener> getListeners() {
    return mListeners;
  }

  /**
   * A copy-on-write list lets other threads, or a listener inside watchEvent, add or remove
   * listeners while notifyListeners iterates over a snapshot.
   */
  public List<FileSystemEventListener> mListeners = new CopyOnWriteArrayList<>();

  public void addListener(FileSystemEventListener pListener) {
    mListeners.add(pListener);
  }

  public void removeListener(FileSystemEventListener pListener) {
    mListeners.remove(pListener);
  }

  public void notifyListeners(PathChanges pChanges) {
    // This runs on the polling thread, so an exception from a listener leaves call() and ends the
    // task, and done() then prints its cause.
    for (FileSystemEventListener listener : mListeners) {
      listener.watchEvent(pChanges);
    }
  }

  public WatchService mWatchService;
  public FutureTask<Integer> mWatchTask;
  public Path mPath;

  public FileSystemWatcher(Path pPath) {
    super();
    mPath = pPath;
  }

  public FileSystemWatcher() {
    super();
  }

  public static void main(String[] pArgs) {
    FileSystemWatcher watcher = new FileSystemWatcher();
    try {
      watcher.startService();
      File f = new File("watch");
      f.mkdir();
      f.deleteOnExit();
      watcher.register(f.toPath(), true);
    } catch (IOException e) {
      try {
        watcher.stopService();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      e.printStackTrace();
    }
  }

  public void startService() throws IOException {
    initWatchService();
    mWatchTask = createWatchTask();
    beginWatching();
  }

  public void stopService() throws IOException {
    if (mWatchService != null) {
      mWatchService.close();
    }
    mKeepWatching = false;
  }

  /**
   * shutdown right after execute refuses further tasks but lets the watch task run until its loop
   * ends, after which the thread exits.
   */
  public void beginWatching() {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(mWatchTask);
    executor.shutdown();
  }

  public WatchService initWatchService() throws IOException {
    if (mWatchService == null) {
      mWatchService = FileSystems.getDefault().newWatchService();
    }
    return mWatchService;
  }

  public void register(Path pStartPath, boolean pRecurse) throws IOException {
    if (mWatchService == null) {
      throw new IOException("Watch service must be started before registering search paths.");
    }
    if (pRecurse) {
      Files.walkFileTree(pStartPath, new WatchRegistrationVisitor(mWatchService));
    } else {
      pStartPath.register(mWatchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
    }
  }

  public FutureTask<Integer> createWatchTask() {
    FutureTask<Integer> watchTask = new FutureTask<>(new Callable<Integer>() {
      private int totalEventCount;

      @Override
      public Integer call() throws Exception {

        while (mKeepWatching) {
          // A timeout returns null, so the flag is checked again; once stopService closes the
          // service, poll throws ClosedWatchServiceException instead.
          WatchKey watchKey = mWatchService.poll(getPollSeconds(),  TimeUnit.SECONDS);
          if (watchKey != null) {
            List<WatchEvent<?>> events = watchKey.pollEvents();
            Path watched = (Path) watchKey.watchable();
            PathChanges pathChanges = new PathChanges(watched);
            for (WatchEvent event: events) {
              WatchEvent.Kind<?> kind = event.kind();
              // OVERFLOW events carry no path and are dropped, so events lost by the platform are
              // not reported.
              if (kind == StandardWatchEventKinds.OVERFLOW) {
                continue;
              }
              // Example: watched /data with context a.txt gives /data/a.txt.
              Path combined = watched.resolve((Path) event.context());
              pathChanges.add(new PathChange(combined, event.kind()));
              totalEventCount++;
            }
            notifyListeners(pathChanges);
            // Without reset the key is not queued again, and no further events would arrive for
            // this directory.
            watchKey.reset();
          }
        }
        // Counts only the events that were not OVERFLOW, and it is returned only when the loop
        // ends because the flag was cleared.
        return totalEventCount;
      }

    }) {
      @Override
      protected void done() {
        // The task keeps a failure to itself, so it is reported here. stopService ends the poll
        // with ClosedWatchServiceException, which is no failure.
        try {
          if (!isCancelled())
            get();
        } catch (ExecutionException e) {
          if (!(e.getCause() instanceof ClosedWatchServiceException))
            e.getCause().printStackTrace();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    };
    return watchTask;
  }
}
