package atg.core.io;

import atg.core.util.GovernorQueue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;

//-------------------------------------
/**
 * This class provides a thread-safe log to write log entries to.  The
 * class is thread-safe for concurrent invocations of the logging
 * methods.  Note that the underlying implementation serializes the
 * underlying I/O so that entries are written in order.
 * @beaninfo
 *      description: A thread-safe multiple entry log.
 **/
public class Log implements Runnable {
//-------------------------------------
// Constants
//-------------------------------------
/**
 * Class version string
 **/
public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/io/Log.java#3 $$Change: 1174377 $";

//-------------------------------------
// Properties
//-------------------------------------

//---------------------------------------------------------------------------
// property: logStream

  private OutputStream mLogStream;
  public OutputStream getLogStream () { return (mLogStream); }
  public synchronized void setLogStream (OutputStream iNewStream) {
    mLogStream = iNewStream;
  }

  /**
   * Holds the file whose descriptor the buffered log stream writes through.
   */
  private RandomAccessFile mRAF;

//---------------------------------------------------------------------------
// property: warningTag

  protected String mWarningTag = "*** Warning";
  public String getWarningTag () { return (mWarningTag); }
  public synchronized void setWarningTag (String iNewTag) {
    mWarningTag = iNewTag;
  }

  protected String mErrorTag = "*** Error";
  public String getErrorTag () { return (mErrorTag); }
  public synchronized void setErrorTag (String iNewTag) {
    mErrorTag = iNewTag;
  }

  protected String mInfoTag = "*** Info";
  public String getInfoTag () { return (mInfoTag); }
  public void setInfoTag (String iNewTag) {
    mInfoTag = iNewTag;
  }


  /**
   * Separates tag, date string, millisecond time and message in every entry.
   */
  protected String sDelimiter = "\t";
public String getDelimiter() {
    return sDelimiter;
}

/**
 * This is an alias of getDelimiter. Both setters below change the same field.
 */
public String getDelimitor() {
    return sDelimiter;
}



/**
 * Returns the previous delimiter so a caller can restore it.
 */
public String setDelimiter(String iDelimiter) {
    String rtnStr = sDelimiter;
    sDelimiter = iDelimiter;
    return rtnStr;
}

public String setDelimitor(String iDelimiter) {
    String rtnStr = sDelimiter;
    sDelimiter = iDelimiter;
    return rtnStr;
}


  /**
   * Counts only entries added through addErrorEntry. addEntry with the error tag is not counted.
   */
  private int mNumErrorEntries = 0;

  public int numErrorEntries () { return (mNumErrorEntries); }

  private int mNumWarningEntries = 0;

  public int numWarningEntries () { return (mNumWarningEntries); }

  private int mNumInfoEntries = 0;

  public int numInfoEntries () { return (mNumInfoEntries); }

//-------------------------------------
// Member variables
//-------------------------------------
  private GovernorQueue mEntryQueue = null;
  private int mMinActive = 1;               // no. of entries to process when not hit threshold
  private int mMaxNormal = 50;              // Number in queue that starts active mode
  private Thread mEntryThread = null;       // Thread to process entries
  private int mNormalPriority = 3;
  private int mActivePriority = 6;

//-------------------------------------
  public Log (OutputStream pLogStream, String pLogName) {
    // mLogName must be set before startEntryThread, which names the writer thread after it.
    mLogStream = pLogStream;
    mLogName = pLogName;
    startEntryThread ();
  }

//-------------------------------------
// create a new log instance. by default the passed-in log name is appended
// to the existing log.  to override use the constructor:
// new Log(String,String,boolean)
public Log (String pDir, String pFile)
throws IOException
{
  this(pDir, pFile, true);
}

//-------------------------------------
// create a new log instance.
public Log (String pFile)
throws IOException
{
  this(null, pFile, true);
}

//-------------------------------------
public Log (String pDir, String pFile, boolean pAppend)
throws IOException
{
  // init must run first, because it sets mLogName and the stream the writer thread uses.
  init(pDir, pFile, pAppend);
  startEntryThread ();
}
//-------------------------------------
// create a new log instance. the passed-in log name is appended
// to the existing log.
public static Log createLog (String pDir, String pFile)
throws IOException
{
  return new Log(pDir, pFile);
}

private void
init(String pDir, String pFile, boolean pAppend)
throws IOException
{
  File f;
  if (pDir == null)
    f = new File(pFile);
  else
    f = new File(pDir, pFile);

  mLogName = f.getPath();

  // Mode "rw" creates a missing file but never truncates, so without append the old text is cut
  // off here, or a longer old tail would stay after the new text.
  RandomAccessFile logFile = new RandomAccessFile(f, "rw");
  if (pAppend)
    logFile.seek(logFile.length());
  else
    logFile.setLength(0);

  // The stream writes at the shared descriptor's current position, so the seek above decides where
  // output begins.
  FileOutputStream fs = new FileOutputStream(logFile.getFD());
  mLogStream = new BufferedOutputStream(fs);
  mRAF = logFile;
} // end init()
//-------------------------------------
// clean up the open file
public void
close()
throws IOException
{
  // Order matters. The writer thread is stopped first, once it has written what it took, so it no
  // longer takes entries, then the calling thread writes out what is queued, then the stream is
  // closed.
  stopThread();
  flushAvailableEntries();
  closeLogStream();
} /* end of method close */

//-------------------------------------
  private void startEntryThread () {
    mEntryThread = new Thread (this, mLogName);
    mEntryQueue = new GovernorQueue (mEntryThread,
                                     mMinActive,
                                     mMaxNormal,
                                     mNormalPriority,
                                     mActivePriority);
    mEntryThread.start ();
  }
//-------------------------------------
  public synchronized void stopThread () {
    if (mEntryThread != null) {
      // The writer ends at its next wait for an entry, so none it took is lost or half written.
      mEntryThread.interrupt ();
      try { mEntryThread.join (); }
      catch (InterruptedException exc) { Thread.currentThread ().interrupt (); }
      mEntryThread = null;
    }
  }
//-------------------------------------
  public synchronized void closeLogStream () {
    try {
      if (mLogStream != null)
        mLogStream.close ();
    }
    catch (IOException exc) { }

    // Close failures are ignored, and the stream is dropped either way.
    mLogStream = null;
  }
//-------------------------------------
  private String mLogName = null;
//-------------------------------------
  public void addEntry (String iMessage) {
    // logs the message with an empty tag
    addEntry("", iMessage);
  }

//---------------------------------------------------------------------------
  /** add an warning entry to the log using the warning formatter **/
  public void addWarningEntry (String iMessage) {
    synchronized (this) {
      mNumWarningEntries++;
    }
    addEntry (mWarningTag, iMessage);
  } /* end of method addWarningEntry */
//---------------------------------------------------------------------------
  /** add an warning entry to the log using the warning formatter **/
  public synchronized void addWarningEntry (String iMessage, Throwable iThrowable) {
    // The lock excludes only the other synchronized add methods. Plain addEntry calls from other
    // threads can still land between the message and its trace.
    addWarningEntry(iMessage);
    addStackTrace (iThrowable, mWarningTag);
  } /* end of method addWarningEntry */

//---------------------------------------------------------------------------
  /** add an error entry to the log using the error formatter **/
  public void addErrorEntry (String iMessage) {
    synchronized (this) {
      mNumErrorEntries++;
    }
    addEntry (mErrorTag, iMessage);
  } /* end of method addErrorEntry */
//---------------------------------------------------------------------------
  /** add an error entry to the log using the error formatter **/
  public synchronized void addErrorEntry (String iMessage, Throwable iThrowable) {
    addErrorEntry(iMessage);
    addStackTrace (iThrowable, mErrorTag);
  } /* end of method addErrorEntry */


//---------------------------------------------------------------------------
  /** add an information entry to the log **/
  public void addInfoEntry (String iMessage) {
    synchronized (this) {
      mNumInfoEntries++;
    }
    addEntry (mInfoTag, iMessage);
  } /* end of method addInfoEntry */


//---------------------------------------------------------------------------
/** Add a stack trace to the log with a specific tagging scheme **/
  public synchronized void addStackTrace (Throwable t, String iTag) {
    // The print stream flushes on each println, so every stack trace line becomes its own entry
    // carrying iTag.
    t.printStackTrace (getEntryStream (iTag));
  } /* end of method addStackTrace */

//---------------------------------------------------------------------------

/** Add a log entry with a specific tagging scheme **/
  public void addEntry (String iTag, String iMessage) {
    // The timestamp is taken when the entry is queued, not when it is written. Only the writer
    // side does file I/O.
    String entry = formatEntry (iTag, iMessage, new Date());
    mEntryQueue.put (entry);
  } /* end of method addEntry */
//---------------------------------------------------------------------------

  public String formatEntry(String iTag, String iMessage, Date iTimestamp){
    // The entry is tag, date, millis and message, separated by the delimiter. For example, "***
    // Info\tMon Jan 05 10:00:00 UTC 1970\t400000000\thi". A null message fails at length().
    StringBuffer result = new StringBuffer(128);

    // lead-tag
    result.append(iTag);
    // tab delimiter
    result.append(sDelimiter);

    // datetime string
    result.append(iTimestamp.toString());
    result.append(sDelimiter);

    // the long time version (milliseconds since the epoch)
    result.append(iTimestamp.getTime());
    result.append(sDelimiter);

    int messageLen = iMessage.length();
    char c;
    for(int i = 0; i < messageLen; i++){
      c = iMessage.charAt(i);
      // CR and LF become spaces so each entry stays on one line. "a\r\nb" becomes "a  b".
      if(c == '\n' || c == '\r')
        result.append(' ');
      else
        result.append(c);
    } /* end of for loop */

    return (result.toString());
  } // end formatEntry()
//---------------------------------------------------------------------------

  /** use the log entry tagging scheme to return a print stream to print entries with.
      Note, you will have to call flush when all the entries have been printed.
  **/
  public PrintStream getEntryStream (String iTag) {
    // Each call returns a new stream. Text reaches the log only when it is flushed.
    return (LogOutputStream.getPrintStream (this, iTag));
  } /* end of method getEntryStream */

//---------------------------------------------------------------------------
/**
 * After possible IO failure, attempt to flush the buffer.
 * @exception IOException if an I/O error occurs.
 */
  public void flush ()
    throws IOException
  {
    mLogStream.flush ();
  }

//---------------------------------------------------------------------------
// general private methods
//---------------------------------------------------------------------------
  private void flushAvailableEntries () {
    // The count is read once, so entries added during the drain wait for the next pass.
    int size = mEntryQueue.size ();
    for (int i = 0; i < size; i++) {
      getAndWriteEntry ();
    }

    try {
      flush ();
    }
    catch (IOException exc) { exc.printStackTrace(); }
  }
//---------------------------------------------------------------------------
// methods to implement Runnable
//---------------------------------------------------------------------------
  public void run () {
    // One entry is written, then the queue is drained and the stream flushed, so flushes happen
    // per batch rather than per entry.
    while (!Thread.currentThread ().isInterrupted ()) {
      getAndWriteEntry ();
      flushAvailableEntries ();
    }
  }

//--------------------------------------------------------------------------->
  private byte[] mByteArray = new byte[1024];
//--------------------------------------------------------------------------->
  private void getAndWriteEntry () {
    String entry = (String)mEntryQueue.get ();
    // null when the writer thread is interrupted while it waits
    if (entry == null)
      return;
    int len = entry.length ();
    try {
      // Entries under 1024 chars reuse the shared buffer. Longer ones get their own array.
      if (len < 1024) {
        // This getBytes overload keeps only the low 8 bits of each char, so characters above 255
        // are not encoded.
        entry.getBytes (0, len, mByteArray, 0);
        mLogStream.write (mByteArray, 0, len);
        // Each entry ends with a single '\n'.
        mLogStream.write ('\n');
      } else {
        byte[] array = new byte[len];
        entry.getBytes (0, len, array, 0);
        mLogStream.write (array, 0, len);
        mLogStream.write ('\n');
      }
    }
    catch (IOException exc) {
      exc.printStackTrace ();
    }
  }
  protected void finalize () throws Throwable {
    // Only the thread is stopped here. Queued entries are not written, and the stream is not
    // closed.
    stopThread ();
    super.finalize();
  }
} /* end of Log */
