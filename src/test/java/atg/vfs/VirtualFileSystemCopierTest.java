/*
 * Starts Nucleus with the copier test layer, giving its Source and Destination components
 * temporary local folders. It then checks the sync that resolving /test/Copier performs and the
 * mirror run that performVirtualFileSystemCopy does on demand. The destination is seeded with a
 * stale file, a file of the same size but different content, and an extra folder, so deletion,
 * checksum comparison and timestamp keeping each show in the result.
 */
package atg.vfs;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * VirtualFileSystemCopier components sync one local folder into
 * another, with and without verifyByChecksum, preserveTimestamps and noDelete.
 */
public class VirtualFileSystemCopierTest {

  @TempDir
  Path mTmp;

  Nucleus mNucleus;

  @AfterEach
  public void stop() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
  }

  @Test
  public void copierSyncsOnStartupAndMirrorsOnDemand() throws Exception {
    Path src = Files.createDirectories(mTmp.resolve("src/docs/deep"));
    Path dst = Files.createDirectories(mTmp.resolve("dst/docs"));
    Files.writeString(mTmp.resolve("src/a.txt"), "alpha");
    Files.writeString(src.resolve("b.txt"), "bravo");
    // A fixed modification time on the source, checked on the copy after the sync.
    Files.setLastModifiedTime(mTmp.resolve("src/a.txt"), FileTime.fromMillis(1400000000000L));
    Files.writeString(dst.resolve("stale.txt"), "stale");
    Files.writeString(mTmp.resolve("dst/a.txt"), "ALPHA");     // same size, other content
    Files.createDirectories(mTmp.resolve("dst/mirror"));
    Files.writeString(mTmp.resolve("dst/mirror/extra.txt"), "kept");

    mNucleus = VfsTestLayers.start("copier", mTmp, Map.of(
      "/test/Source", "localDirectory=" + mTmp.resolve("src"),
      "/test/Destination", "localDirectory=" + mTmp.resolve("dst")));
    // Only resolves the component; its startup does the first sync.
    mNucleus.resolveName("/test/Copier");

    // Checksum verification finds the same-size change; the stale file goes; dates are kept.
    assertEquals("alpha", Files.readString(mTmp.resolve("dst/a.txt")));
    assertEquals("bravo", Files.readString(mTmp.resolve("dst/docs/deep/b.txt")));
    assertFalse(Files.exists(dst.resolve("stale.txt")));
    assertFalse(Files.exists(mTmp.resolve("dst/mirror")), "not in the source");
    assertEquals(1400000000000L, Files.getLastModifiedTime(mTmp.resolve("dst/a.txt")).toMillis());

    // The mirror copies the docs folder without deleting what the destination has more.
    Files.createDirectories(mTmp.resolve("dst/mirror"));
    Files.writeString(mTmp.resolve("dst/mirror/extra.txt"), "kept");
    VirtualFileSystemCopier mirror = (VirtualFileSystemCopier)mNucleus.resolveName("/test/MirrorCopier");
    mirror.performVirtualFileSystemCopy();
    // The source's docs folder lands under dst/mirror, and extra.txt survives the copy.
    assertEquals("bravo", Files.readString(mTmp.resolve("dst/mirror/deep/b.txt")));
    assertEquals("kept", Files.readString(mTmp.resolve("dst/mirror/extra.txt")));
  }
}
