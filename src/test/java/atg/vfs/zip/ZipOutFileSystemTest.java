/*
 * Checks two ZIP-writing file systems through their main methods and directly. check() builds a
 * small input tree in the JUnit temporary folder, zips a folder and a lone file by reflection, and
 * reads the archive back with java.util.zip. It then runs main again on the same output and
 * expects a refusal that leaves the file unchanged. The other tests open entries on the file
 * system object itself: only one entry may be writable at a time, and closing the file system
 * before its open entry, then closing it twice, raises nothing.
 */
package atg.vfs.zip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ZipOutFileSystem mains (atg.vfs.zip and atg.vfs.zipout) zip
 * files and folders, and refuse an output that already has content.
 */
public class ZipOutFileSystemTest {

  /**
   * JUnit creates this folder fresh for each test and deletes it afterwards, so the fixed file
   * names used below do not collide between tests.
   */
  @TempDir
  Path mTmp;

  /**
   * Maps each entry name to its UTF-8 text, or to "<dir>" for a directory entry, so a single map
   * lookup checks both file contents and folder entries.
   */
  private Map<String, String> zipContent(File pZip) throws IOException {
    Map<String, String> content = new HashMap<String, String>();
    try (ZipFile zip = new ZipFile(pZip)) {
      for (ZipEntry e : java.util.Collections.list(zip.entries()))
        content.put(e.getName(), e.isDirectory() ? "<dir>" :
                    new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
    }
    return content;
  }

  private void check(String pMainClass) throws Exception {
    Path folder = Files.createDirectories(mTmp.resolve("in/folder/sub"));
    Files.writeString(folder.resolve("deep.txt"), "deep");
    Files.writeString(mTmp.resolve("in/folder/top.txt"), "top");
    Path single = Files.writeString(mTmp.resolve("in/single.txt"), "single");
    Files.setLastModifiedTime(single, java.nio.file.attribute.FileTime.fromMillis(1500000000000L));
    File out = mTmp.resolve(pMainClass + ".zip").toFile();

    // The array is cast to Object so invoke passes it as the one String[] argument of main instead
    // of spreading it as varargs; the last argument is the output and those before it are inputs.
    Class.forName(pMainClass).getMethod("main", String[].class).invoke(null, (Object)new String[] {
      mTmp.resolve("in/folder").toString(), single.toString(), out.getPath() });

    // Entries from the folder argument are named relative to that folder (sub/deep.txt, not
    // folder/sub/deep.txt), while the lone file sits at the root under its own name.
    Map<String, String> content = zipContent(out);
    assertEquals("deep", content.get("sub/deep.txt"));
    assertEquals("top", content.get("top.txt"));
    assertEquals("single", content.get("single.txt"));
    assertEquals("<dir>", content.get("sub/"));
    try (ZipFile zip = new ZipFile(out)) {
      long time = zip.getEntry("single.txt").getTime();
      // ZIP entry times have two-second resolution, so a tolerance of 2000 ms allows for rounding
      // of 1500000000000.
      assertTrue(Math.abs(time - 1500000000000L) <= 2000, "date kept: " + time);
    }

    // An output with content is refused and left as it is.
    long length = out.length();
    Exception exc = assertThrows(Exception.class, () ->
      Class.forName(pMainClass).getMethod("main", String[].class).invoke(null, (Object)new String[] {
        single.toString(), out.getPath() }));
    // Method.invoke wraps whatever main throws in an InvocationTargetException, so the IOException
    // is expected as the cause.
    assertTrue(exc.getCause() instanceof IOException, String.valueOf(exc.getCause()));
    assertEquals(length, out.length());
  }

  @Test
  public void zipMainZipsFilesAndFolders() throws Exception {
    check("atg.vfs.zip.ZipOutFileSystem");
  }

  @Test
  public void zipoutMainZipsFilesAndFolders() throws Exception {
    check("atg.vfs.zipout.ZipOutFileSystem");
  }

  /** Only one file entry may be open at a time, and a written file cannot be written again. */
  @Test
  public void oneOpenEntryAtATime() throws Exception {
    try (ZipOutFileSystem vfs = new ZipOutFileSystem(mTmp.resolve("x.zip").toFile())) {
      java.io.OutputStream a = vfs.getFile("a.txt").getOutputStream();
      // A second entry cannot be started while a.txt is still open.
      assertThrows(IOException.class, () -> vfs.getFile("b.txt").getOutputStream());
      a.write('a');
      a.close();
      assertTrue(vfs.getFile("a.txt").exists());
      // Once closed, a.txt is in the archive and cannot be opened for writing again.
      assertThrows(IOException.class, () -> vfs.getFile("a.txt").getOutputStream());
    }
  }

  /** Closing the file system with an entry open, then the entry and the file system again, is quiet. */
  @Test
  public void closeWithAnOpenEntry() throws Exception {
    ZipOutFileSystem zip = new ZipOutFileSystem(mTmp.resolve("y.zip").toFile());
    java.io.OutputStream a = zip.getFile("a.txt").getOutputStream();
    // The file system closes before its entry, then again after it, and none of these calls may
    // throw; the same sequence is repeated for the zipout class.
    zip.close();
    a.close();
    zip.close();
    atg.vfs.zipout.ZipOutFileSystem zipout = new atg.vfs.zipout.ZipOutFileSystem(mTmp.resolve("z.zip").toFile());
    java.io.OutputStream b = zipout.getFile("b.txt").getOutputStream();
    zipout.close();
    b.close();
    zipout.close();
  }
}
