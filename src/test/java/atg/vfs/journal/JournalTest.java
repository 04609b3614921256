/*
 * Writes journal entries to a folder, closes and reopens it, and checks what getEntries() loads
 * back. Paths with a tab, backslash or newline come back unchanged, a closed journal throws
 * JournalException, and an incomplete line appended to the log file is skipped when the journal
 * opens.
 */
package atg.vfs.journal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The journal's entries outlast a restart, odd paths included, and a closed
 * journal refuses to record.
 */
public class JournalTest {

  @TempDir
  Path mTmp;

  @Test
  public void entriesOutlastARestart() throws Exception {
    File dir = mTmp.resolve("journal").toFile();
    Journal journal = new Journal(dir, false);
    journal.open();
    // Tab, backslash and newline must survive the line-based log.
    journal.record(Journal.RENAME, "/a\tb\\c", "/new\nname", null);
    journal.close();
    assertThrows(JournalException.class, () -> journal.record(Journal.DELETE, "/x", null, null));

    Journal reopened = new Journal(dir, false);
    reopened.open();
    Journal.Entry entry = reopened.getEntries().get(0);
    assertEquals("/a\tb\\c", entry.getPath());
    assertEquals("/new\nname", entry.getTarget());
    assertNull(entry.getContentFile());
    reopened.record(Journal.DELETE, "/x", null, null);
    assertEquals(2, reopened.getEntries().size());
    reopened.close();
  }

  @Test
  public void aTruncatedLastLineIsDroppedAtOpen() throws Exception {
    File dir = mTmp.resolve("journal").toFile();
    Journal journal = new Journal(dir, false);
    journal.open();
    journal.record(Journal.DELETE, "/a", null, null);
    journal.close();
    // The appended text has no line end, which leaves a cut-off last entry.
    Files.writeString(new File(dir, Journal.LOG_FILE_NAME).toPath(), "1\t17", StandardOpenOption.APPEND);

    // The same instance is opened again after close, and its next record follows the dropped
    // fragment.
    journal.open();
    journal.record(Journal.DELETE, "/b", null, null);
    journal.close();
    Journal reopened = new Journal(dir, false);
    reopened.open();
    assertEquals("[delete /a, delete /b]", reopened.getEntries().toString());
    reopened.close();
  }
}
