/*
 * Builds a small jar in a temporary folder and serves it through a Nucleus component configured
 * with a zip: URI. It checks that the jar reads as a read-only file system whose folders are
 * inferred from entry names. It then resolves three forms through the shared
 * ExternalFormResolverManager: the jar file's external form, a zip: form derived from it, and a
 * plain file: URI. Last, it shows which forms give null and which throw.
 */
package atg.vfs.zip;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import atg.vfs.ExternalFormResolverManager;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileUtils;
import atg.vfs.VfsTestLayers;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A jar read as a read-only file system through a VFSService
 * (VirtualFileSystemFactoryManager, ZipFileSystemFactory), and zip:, jar: and
 * file: forms resolved by the ExternalFormResolverManager.
 */
public class ZipFileSystemTest {

  @TempDir
  Path mTmp;

  Nucleus mNucleus;

  @AfterEach
  public void stop() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
  }

  private Path makeJar() throws IOException {
    // A space in the jar name and in an entry name makes the external forms carry %20.
    Path jar = mTmp.resolve("some jar.jar");
    // The Manifest argument writes a META-INF entry, which shows up in the root listing.
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), new Manifest())) {
      out.putNextEntry(new ZipEntry("docs/a b.txt"));   // no entry of its own for docs/
      out.write("in the jar".getBytes(StandardCharsets.UTF_8));
      out.putNextEntry(new ZipEntry("top.txt"));
      out.write("top".getBytes(StandardCharsets.UTF_8));
      out.closeEntry();
    }
    return jar;
  }

  @Test
  public void jarIsAReadOnlyFileSystemAndItsFormsResolve() throws Exception {
    Path jar = makeJar();
    mNucleus = VfsTestLayers.start("zip", mTmp, Map.of(
      "/test/JarVFS", "URI=zip:/" + jar.toAbsolutePath()));
    VirtualFileSystem vfs = (VirtualFileSystem)mNucleus.resolveName("/test/JarVFS");

    VirtualFile file = vfs.getFile("docs/a b.txt");
    assertEquals("in the jar", new String(VirtualFileUtils.readBytes(file), StandardCharsets.UTF_8));
    // docs has no entry of its own, yet it is listed and reported as a folder.
    assertTrue(vfs.getFile("docs").isDirectory());
    String[] root = vfs.getFile("/").list();
    Arrays.sort(root);
    assertEquals(Arrays.asList("META-INF", "docs", "top.txt"), Arrays.asList(root));
    assertTrue(vfs.getDescriptor().isReadOnly());
    // Writing a new file fails with IOException.
    assertThrows(IOException.class, () -> vfs.getFile("new.txt").getOutputStream());

    // The file's external form (jar:file:...!/docs/a%20b.txt) and its zip: twin resolve to it.
    ExternalFormResolverManager manager = ExternalFormResolverManager.getManager();
    String form = file.toExternalForm();
    assertTrue(form.startsWith("jar:file:"), form);
    assertEquals("in the jar", new String(VirtualFileUtils.readBytes(manager.resolveExternalForm(form)),
                                          StandardCharsets.UTF_8));
    // Strips the leading jar: and everything from !/ onward to keep the jar's file: URI, then
    // builds zip:file:/.../some%20jar.jar!/top.txt from it.
    VirtualFile top = manager.resolveExternalForm("zip:" + form.substring(4, form.indexOf("!/")) + "!/top.txt");
    assertEquals("top", new String(VirtualFileUtils.readBytes(top), StandardCharsets.UTF_8));
    // A missing entry still resolves to a file object, one that does not exist.
    assertFalse(manager.resolveExternalForm("jar:" + jar.toUri() + "!/missing.txt").exists());

    // A local file's file: form resolves too.
    Path local = Files.writeString(mTmp.resolve("local.txt"), "local");
    VirtualFile vfLocal = manager.resolveExternalForm(local.toUri().toString());
    assertEquals("local", new String(VirtualFileUtils.readBytes(vfLocal), StandardCharsets.UTF_8));
  }

  /** An external form without "!/" or of an unknown protocol resolves to nothing. */
  @Test
  public void unresolvableForms() throws Exception {
    ExternalFormResolverManager manager = ExternalFormResolverManager.getManager();
    // A jar: form lacking !/ and an ftp: form both give null, not an exception.
    assertNull(manager.resolveExternalForm("jar:file:/no/separator.jar"));
    assertNull(manager.resolveExternalForm("ftp://host/x"));
    // A string with no protocol at all throws IllegalArgumentException instead.
    assertThrows(IllegalArgumentException.class, () -> manager.resolveExternalForm("no-protocol"));
  }
}
