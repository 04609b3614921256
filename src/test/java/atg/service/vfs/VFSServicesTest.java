/*
 * Builds a fresh Nucleus for each test from the services VFS layer, pointing three components at
 * folders under a JUnit temp directory. Each file system is exercised through VirtualFile calls
 * and checked on disk with java.nio. The first test runs in stages over shared state: moves and
 * deletes on the memory file system, selective delete, owner-aware and date-based purges, checksum
 * caching, name filters, and a journal of changes. The second test copies a nested folder tree.
 * The owner id is a static setting, so it is cleared after each test.
 */
package atg.service.vfs;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import atg.vfs.ChecksumCache;
import atg.vfs.DeployableVirtualFileSystem;
import atg.vfs.FileChecksum;
import atg.vfs.FileCopyStatusListener;
import atg.vfs.RegexVirtualFilenameFilter;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileUtils;
import atg.vfs.VfsTestLayers;
import atg.vfs.journal.Journal;
import atg.vfs.owner.OwnerContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file systems served by the VFSService, SelectiveDeleteVFSService,
 * LocalVFSService and VirtualFileSystemWrapperImpl components: memory,
 * journaling, selective delete, owners, the deployable purges, checksums and
 * filters.
 */
public class VFSServicesTest {

  @TempDir
  Path mTmp;

  Nucleus mNucleus;

  @BeforeEach
  public void start() throws Exception {
    // The local folders are created before the components start, so each finds its directory.
    for (String folder : new String[] { "journaled", "protected", "owned" })
      Files.createDirectories(mTmp.resolve(folder));
    // Each map entry gives the properties text for one component; the journaled one gets its URI
    // and journal directory as two lines joined by \n.
    mNucleus = VfsTestLayers.start("services", mTmp, Map.of(
      "/test/JournaledVFS", "URI=file:" + mTmp.resolve("journaled") +
        "\njournalDirectory=" + mTmp.resolve("journal"),
      "/test/ProtectedVFS", "localDirectory=" + mTmp.resolve("protected"),
      "/test/OwnedVFS", "localDirectory=" + mTmp.resolve("owned")));
  }

  @AfterEach
  public void stop() throws Exception {
    // Cleared before stopping, so an owner set in one test does not carry into later ones.
    OwnerContext.setOwnerId(null);
    mNucleus.stopService();
  }

  private VirtualFileSystem vfs(String pName) {
    return (VirtualFileSystem)mNucleus.resolveName(pName);
  }

  private static String read(VirtualFile pFile) throws Exception {
    return new String(VirtualFileUtils.readBytes(pFile), StandardCharsets.UTF_8);
  }

  @Test
  public void fileSystemsOfTheServices() throws Exception {
    // Memory
    VirtualFileSystem mem = vfs("/test/MemVFS");
    VirtualFile memFile = mem.getFile("a/b/c.txt");
    // getFile gives a handle even when nothing exists at the path, and mkdirs then creates both a
    // and a/b.
    assertFalse(memFile.getParentFile().exists());
    assertTrue(memFile.getParentFile().mkdirs());
    VirtualFileUtils.writeBytes(memFile, "memory".getBytes(StandardCharsets.UTF_8));
    // The rename moves the file up from a/b to a, leaving a with the empty folder b and d.txt, the
    // two names listed below in that order.
    assertTrue(memFile.renameTo(mem.getFile("a/d.txt")));
    assertEquals("memory", read(mem.getFile("a/d.txt")));
    assertEquals(Arrays.asList("b", "d.txt"), Arrays.asList(mem.getFile("a").list()));
    // delete refuses a folder that is not empty, while deleteAll removes its contents first.
    assertFalse(mem.getFile("a").delete(), "not empty");
    assertTrue(VirtualFileUtils.deleteAll(mem.getFile("a")));
    assertFalse(mem.getFile("a").exists());

    // Selective delete
    Path prot = mTmp.resolve("protected");
    Files.createDirectories(prot.resolve("keep"));
    Files.writeString(prot.resolve("page.jsp"), "jsp");
    Files.writeString(prot.resolve("keep/me.txt"), "kept");
    Files.writeString(prot.resolve("gone.txt"), "gone");
    // Returns false here, where page.jsp and keep/me.txt stay and only gone.txt is removed.
    assertFalse(((DeployableVirtualFileSystem)vfs("/test/ProtectedVFS")).deleteAllFiles());
    assertTrue(Files.exists(prot.resolve("page.jsp")));
    assertTrue(Files.exists(prot.resolve("keep/me.txt")));
    assertFalse(Files.exists(prot.resolve("gone.txt")));

    // Owners and purges
    Path owned = mTmp.resolve("owned");
    DeployableVirtualFileSystem ownedVfs = (DeployableVirtualFileSystem)vfs("/test/OwnedVFS");
    Files.writeString(owned.resolve("bob.txt"), "bob's");
    Files.writeString(owned.resolve("old.txt"), "old");
    Files.writeString(owned.resolve("new.txt"), "new");
    Files.createDirectories(owned.resolve("empty"));
    // Three entries are backdated ten days and the purge cutoff is one day ago, so only new.txt is
    // newer than the cutoff.
    long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
    for (String name : new String[] { "bob.txt", "old.txt", "empty" })
      Files.setLastModifiedTime(owned.resolve(name), FileTime.fromMillis(now - 10 * day));
    OwnerContext.setOwnerId("alice");
    // Age alone does not decide: bob.txt is as old as old.txt yet stays, so the purge also depends
    // on the owner id set just before it.
    assertTrue(ownedVfs.deleteAllBeforeDate(now - day));
    assertFalse(Files.exists(owned.resolve("old.txt")));
    assertTrue(Files.exists(owned.resolve("bob.txt")), "bob's file");
    assertTrue(Files.exists(owned.resolve("new.txt")));
    // Run after the file purge, so the backdated folder is empty and older than the cutoff.
    ownedVfs.deleteOldEmptyFolders(now - day, null);
    assertFalse(Files.exists(owned.resolve("empty")));
    OwnerContext.setOwnerId("bob");
    // With the owner id switched, deleteAllFiles empties the folder, including the file the
    // previous purge left.
    assertTrue(ownedVfs.deleteAllFiles());
    assertEquals(0, owned.toFile().list().length);

    // Checksums, cached by path until the file changes
    VirtualFileSystem ownedFs = vfs("/test/OwnedVFS");
    VirtualFile sum = ownedFs.getFile("sum.txt");
    VirtualFileUtils.writeBytes(sum, "checksum".getBytes(StandardCharsets.UTF_8));
    long checksum = sum.getChecksum();
    // The file's checksum matches FileChecksum computed over the same bytes.
    assertEquals(FileChecksum.calculateChecksum("checksum".getBytes(StandardCharsets.UTF_8)), checksum);
    ChecksumCache cache = (ChecksumCache)mNucleus.resolveName("/test/ChecksumCache");
    // After getChecksum the cache holds an entry under the file's absolute path.
    assertEquals(checksum, cache.get(sum.getAbsolutePath()).getChecksum());
    VirtualFileUtils.writeBytes(sum, "CHECKSUMS".getBytes(StandardCharsets.UTF_8));
    // Writing new bytes changes the checksum that a fresh handle returns, so the cached value is
    // not reused for changed content.
    assertNotEquals(checksum, ownedFs.getFile("sum.txt").getChecksum());

    // Filters
    RegexVirtualFilenameFilter filter = new RegexVirtualFilenameFilter(".*\\.txt");
    filter.setAcceptDirectories(false);
    Files.createDirectories(owned.resolve("dir"));
    Files.writeString(owned.resolve("x.jsp"), "x");
    // The folder holds only sum.txt, dir and x.jsp at this point; dir is refused as a directory
    // and x.jsp fails the regex.
    assertEquals(Arrays.asList("sum.txt"), Arrays.asList(ownedFs.getFile("/").list(filter)));

    // Journal
    VFSService journaled = (VFSService)vfs("/test/JournaledVFS");
    // The journal records each change in order as mkdir, write, delete, and the write entry keeps
    // the written bytes in a content file.
    assertTrue(journaled.getFile("docs").mkdir());
    VirtualFileUtils.writeBytes(journaled.getFile("docs/j.txt"), "journaled".getBytes(StandardCharsets.UTF_8));
    assertTrue(journaled.getFile("docs/j.txt").delete());
    List<String> changes = new ArrayList<String>();
    for (Journal.Entry e : journaled.getJournal().getEntries())
      changes.add(e.toString());
    assertEquals(Arrays.asList("mkdir /docs", "write /docs/j.txt", "delete /docs/j.txt"), changes);
    // Entry 1 is the write, whose content file still holds the bytes although the file was later
    // deleted.
    assertEquals("journaled", Files.readString(journaled.getJournal().getEntries().get(1).getContentFile().toPath()));
    // After handleUpdate the journal has no entries left.
    journaled.handleUpdate();
    assertTrue(journaled.getJournal().getEntries().isEmpty());
  }

  /** Without creating every folder, a nested file's folder is still made before its copy. */
  @Test
  public void copyDirectoryMakesNestedFolders() throws Exception {
    VirtualFileSystem mem = vfs("/test/MemVFS");
    assertTrue(mem.getFile("from/a/b").mkdirs());
    VirtualFileUtils.writeBytes(mem.getFile("from/a/b/c.txt"), "nested".getBytes(StandardCharsets.UTF_8));
    // The listener returns true from transferred, so every copy goes on.
    VirtualFileUtils.copyDirectory(mem.getFile("from"), mem.getFile("to"), new FileCopyStatusListener() {
        public void copyingFile(VirtualFile pFile) {}
        public boolean transferred(long pNumBytes, long pNumBytesExpected) { return true; }
      }, null, false);
    assertEquals("nested", read(mem.getFile("to/a/b/c.txt")));
  }
}
