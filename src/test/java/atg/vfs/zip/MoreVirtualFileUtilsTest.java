/*
 * Fills two in-memory file systems with one equal, one differing, one removed and one added file.
 * It runs syncDirectory from before to after with a callback that only records each change, then
 * checks the report and that after is left as it was.
 */
package atg.vfs.zip;

import static org.junit.jupiter.api.Assertions.*;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileUtils;
import atg.vfs.VirtualPath;
import atg.vfs.mem.MemFileSystem;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Comparing two file systems reports what was added, removed and changed,
 * and changes neither.
 */
public class MoreVirtualFileUtilsTest {

  @Test
  public void compareReportsDifferences() throws Exception {
    MemFileSystem before = new MemFileSystem("before");
    MemFileSystem after = new MemFileSystem("after");
    before.addFile(new VirtualPath("a/same.txt", "/"), true, "same".getBytes());
    after.addFile(new VirtualPath("a/same.txt", "/"), true, "same".getBytes());
    before.addFile(new VirtualPath("a/changed.txt", "/"), true, "one".getBytes());
    after.addFile(new VirtualPath("a/changed.txt", "/"), true, "two".getBytes());
    before.addFile(new VirtualPath("gone/old.txt", "/"), true, "old".getBytes());
    after.addFile(new VirtualPath("b/new.txt", "/"), true, "new".getBytes());

    final List<String> reported = new ArrayList<String>();
    MoreVirtualFileUtils.CompareCallbackSyncOptions options =
      new MoreVirtualFileUtils.CompareCallbackSyncOptions(null,
        (VirtualFile file, MoreVirtualFileUtils.FileChangedType type) -> reported.add(type + " " + file.getPath())) {
        // Compares contents as text rather than metadata: a missing destination or different bytes
        // counts as needing an update.
        public boolean needsUpdating(VirtualFile pSource, VirtualFile pDestination) {
          try {
            return !pDestination.exists() || !new String(VirtualFileUtils.readBytes(pSource))
              .equals(new String(VirtualFileUtils.readBytes(pDestination)));
          }
          catch (java.io.IOException exc) {
            // The overridden method declares no checked exception, so read failures are wrapped.
            throw new RuntimeException(exc);
          }
        }
      };
    MoreVirtualFileUtils.syncDirectory(before.getFile("/"), after.getFile("/"), options);
    java.util.Collections.sort(reported);
    // The report is sorted first and seen from after's side: b/new.txt is added, gone/old.txt
    // removed, and same.txt is not reported.
    assertEquals(List.of("ADDED b/new.txt", "CHANGED a/changed.txt", "REMOVED gone/old.txt"), reported);
    // after keeps its own tree: gone is not made and new.txt is not deleted.
    assertFalse(after.getFile("gone").exists());
    assertTrue(after.getFile("b/new.txt").exists());
  }
}
