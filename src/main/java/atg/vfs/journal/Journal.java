package atg.vfs.journal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The record of the changes made through a JournalingFileSystem, kept in a
 * folder: one line a change in the file journal.log (time, operation, path,
 * and for a rename the new path), and, when file content is journaled, the
 * content each write left, in content/{number}. An entry read back after a
 * restart is the same as the one written.
 */
public class Journal
{
  /** The name of the log file in the journal folder. */
  public static final String LOG_FILE_NAME = "journal.log";

  /** The name of the folder of saved content in the journal folder. */
  public static final String CONTENT_DIRECTORY_NAME = "content";

  /** A file was written. */
  public static final String WRITE = "write";
  /** A file or folder was deleted. */
  public static final String DELETE = "delete";
  /** A folder was made. */
  public static final String MKDIR = "mkdir";
  /** A file or folder was renamed; the entry's target is the new path. */
  public static final String RENAME = "rename";

  //-------------------------------------
  /**
   * One change of the journal.
   */
  public static class Entry
  {
    final int mNumber;
    final long mTime;
    final String mOperation;
    final String mPath;
    final String mTarget;
    final File mContentFile;

    Entry(int pNumber, long pTime, String pOperation, String pPath, String pTarget,
          File pContentFile) {
      mNumber = pNumber;
      mTime = pTime;
      mOperation = pOperation;
      mPath = pPath;
      mTarget = pTarget;
      mContentFile = pContentFile;
    }

    /** Returns the time of the change. */
    public long getTime() { return mTime; }

    /** Returns the operation: WRITE, DELETE, MKDIR or RENAME. */
    public String getOperation() { return mOperation; }

    /** Returns the absolute path of the file changed. */
    public String getPath() { return mPath; }

    /** Returns the new path of a RENAME, else null. */
    public String getTarget() { return mTarget; }

    /** Returns the saved content of a WRITE, or null if content is not journaled. */
    public File getContentFile() { return mContentFile; }

    public String toString() {
      return mOperation + " " + mPath + (mTarget != null ? " " + mTarget : "");
    }
  }

  //-------------------------------------
  private final File mDirectory;
  private final boolean mSaveContent;
  private final List<Entry> mEntries = new ArrayList<Entry>();
  private Writer mLog;
  private int mNextNumber;

  /**
   * @param pDirectory the journal folder
   * @param pSaveContent whether each write's content is saved too
   */
  public Journal(File pDirectory, boolean pSaveContent) {
    mDirectory = pDirectory;
    mSaveContent = pSaveContent;
  }

  //-------------------------------------
  /**
   * Reads the entries already in the folder and opens the log to append.
   */
  public synchronized void open() throws JournalException {
    if (mLog != null)
      return;
    File log = new File(mDirectory, LOG_FILE_NAME);
    try {
      Files.createDirectories(mDirectory.toPath());
      mEntries.clear();
      mNextNumber = 0;
      if (log.exists()) {
        byte[] data = Files.readAllBytes(log.toPath());
        int end = data.length;
        while (end > 0 && data[end - 1] != '\n')
          end--;
        if (end < data.length) {
          try (RandomAccessFile raf = new RandomAccessFile(log, "rw")) {
            raf.setLength(end);
          }
        }
        BufferedReader in = new BufferedReader(
          new InputStreamReader(new ByteArrayInputStream(data, 0, end), StandardCharsets.UTF_8));
        try {
          for (String line; (line = in.readLine()) != null; ) {
            if (line.length() > 0)
              mEntries.add(parse(line));
          }
        }
        finally {
          in.close();
        }
      }
      mLog = new BufferedWriter(
        new OutputStreamWriter(new FileOutputStream(log, true), StandardCharsets.UTF_8));
    }
    catch (IOException | RuntimeException exc) {
      throw new JournalException("Unable to open the journal in " + mDirectory, exc);
    }
  }

  /**
   * Closes the log; the entries stay in the folder.
   */
  public synchronized void close() throws JournalException {
    if (mLog == null)
      return;
    try {
      mLog.close();
    }
    catch (IOException exc) {
      throw new JournalException("Unable to close the journal in " + mDirectory, exc);
    }
    finally {
      mLog = null;
    }
  }

  //-------------------------------------
  /**
   * Records a change.
   * @param pOperation WRITE, DELETE, MKDIR or RENAME
   * @param pPath the absolute path of the file changed
   * @param pTarget the new path of a RENAME, else null
   * @param pContent the content of a WRITE, saved if content is journaled
   */
  public synchronized void record(String pOperation, String pPath, String pTarget, byte[] pContent)
    throws JournalException
  {
    if (mLog == null)
      throw new JournalException("The journal in " + mDirectory + " is not open");
    int number = mNextNumber++;
    File contentFile = null;
    try {
      if (mSaveContent && pContent != null) {
        contentFile = new File(new File(mDirectory, CONTENT_DIRECTORY_NAME), Integer.toString(number));
        Files.createDirectories(contentFile.getParentFile().toPath());
        Files.write(contentFile.toPath(), pContent);
      }
      Entry entry = new Entry(number, System.currentTimeMillis(), pOperation, pPath, pTarget,
                              contentFile);
      mLog.write(format(entry));
      mLog.write('\n');
      mLog.flush();
      mEntries.add(entry);
    }
    catch (IOException exc) {
      throw new JournalException("Unable to write the journal in " + mDirectory, exc);
    }
  }

  /**
   * Returns the entries recorded since the journal was last cleared, oldest first.
   */
  public synchronized List<Entry> getEntries() {
    return Collections.unmodifiableList(new ArrayList<Entry>(mEntries));
  }

  /**
   * Forgets every entry and its saved content, as after the changes have
   * been handled.
   */
  public synchronized void clear() throws JournalException {
    boolean wasOpen = mLog != null;
    close();
    try {
      Files.deleteIfExists(new File(mDirectory, LOG_FILE_NAME).toPath());
      File[] contents = new File(mDirectory, CONTENT_DIRECTORY_NAME).listFiles();
      if (contents != null) {
        for (File f : contents)
          Files.deleteIfExists(f.toPath());
      }
    }
    catch (IOException exc) {
      throw new JournalException("Unable to clear the journal in " + mDirectory, exc);
    }
    mEntries.clear();
    mNextNumber = 0;
    if (wasOpen)
      open();
  }

  //-------------------------------------
  // Log line: number TAB time TAB operation TAB path [TAB target]; a TAB,
  // newline or backslash in a path is escaped.

  private String format(Entry pEntry) {
    StringBuilder line = new StringBuilder();
    line.append(pEntry.mNumber).append('\t').append(pEntry.mTime).append('\t')
      .append(pEntry.mOperation).append('\t').append(escape(pEntry.mPath));
    if (pEntry.mTarget != null)
      line.append('\t').append(escape(pEntry.mTarget));
    return line.toString();
  }

  private Entry parse(String pLine) {
    String[] fields = pLine.split("\t");
    int number = Integer.parseInt(fields[0]);
    mNextNumber = Math.max(mNextNumber, number + 1);
    File contentFile = new File(new File(mDirectory, CONTENT_DIRECTORY_NAME), fields[0]);
    return new Entry(number, Long.parseLong(fields[1]), fields[2], unescape(fields[3]),
                     fields.length > 4 ? unescape(fields[4]) : null,
                     contentFile.exists() ? contentFile : null);
  }

  private static String escape(String pText) {
    return pText.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
  }

  private static String unescape(String pText) {
    StringBuilder out = new StringBuilder(pText.length());
    for (int i = 0; i < pText.length(); i++) {
      char c = pText.charAt(i);
      if (c == '\\' && i + 1 < pText.length()) {
        char n = pText.charAt(++i);
        out.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
      }
      else
        out.append(c);
    }
    return out.toString();
  }
}
