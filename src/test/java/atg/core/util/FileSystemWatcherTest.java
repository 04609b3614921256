package atg.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FileSystemWatcher's main watches a "watch" folder of its working directory and keeps running;
 * the watcher reports changes anywhere under a recursively registered tree to its listeners.
 */
public class FileSystemWatcherTest {

  @TempDir
  File mDir;

  @Test
  void mainWatchesFolder() throws Exception {
    String classPath = new File(FileSystemWatcher.class.getProtectionDomain().getCodeSource()
                                .getLocation().toURI()).getPath();
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                   "-cp", classPath, "atg.core.util.FileSystemWatcher")
      .directory(mDir).redirectErrorStream(true).redirectOutput(new File(mDir, "out.txt")).start();
    try {
      File watch = new File(mDir, "watch");
      for (int i = 0; i < 300 && !watch.isDirectory(); i++) Thread.sleep(50);
      assertTrue(watch.isDirectory());
      // main has returned, and the watch thread keeps the program running
      assertTrue(!p.waitFor(1, TimeUnit.SECONDS) && p.isAlive());
    }
    finally {
      p.destroy();
      assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    }
    // it prints nothing and fails nowhere
    assertEquals("", Files.readString(mDir.toPath().resolve("out.txt")).trim());
  }

  @Test
  void reportsChangesUnderTree() throws Exception {
    FileSystemWatcher watcher = new FileSystemWatcher();
    Path root = mDir.toPath();
    // paths are registered only once the service runs
    assertThrows(IOException.class, () -> watcher.register(root, true));

    Path sub = Files.createDirectory(root.resolve("sub"));
    List<PathChange> seen = new CopyOnWriteArrayList<>();
    watcher.addListener(changes -> seen.addAll(changes.getChanges()));
    watcher.setPollSeconds(1);
    watcher.startService();
    try {
      watcher.register(root, true);
      Path file = Files.writeString(sub.resolve("a.txt"), "x");
      for (int i = 0; i < 200 && seen.isEmpty(); i++) Thread.sleep(50);
      assertTrue(seen.stream().anyMatch(c -> c.mTarget.equals(file)
                                             && c.mKind == StandardWatchEventKinds.ENTRY_CREATE),
                 seen.toString());
      watcher.setKeepWatching(false);
      // the task ends within a poll and returns the number of events it reported
      assertTrue(watcher.mWatchTask.get(10, TimeUnit.SECONDS) >= 1);
    }
    finally {
      watcher.stopService();
    }
  }

  @Test
  void reportsListenerFailure() throws Exception {
    FileSystemWatcher watcher = new FileSystemWatcher();
    watcher.addListener(changes -> { throw new IllegalStateException("listener failed"); });
    watcher.setPollSeconds(1);
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream oldErr = System.err;
    System.setErr(new PrintStream(err, true));
    try {
      watcher.startService();
      watcher.register(mDir.toPath(), false);
      Files.writeString(mDir.toPath().resolve("b.txt"), "x");
      // watching ends with the listener's failure, and says so
      assertThrows(ExecutionException.class, () -> watcher.mWatchTask.get(10, TimeUnit.SECONDS));
      for (int i = 0; i < 100 && !err.toString().contains("listener failed"); i++) Thread.sleep(20);
      assertTrue(err.toString().contains("listener failed"));
    }
    finally {
      System.setErr(oldErr);
      watcher.stopService();
    }
  }
}
