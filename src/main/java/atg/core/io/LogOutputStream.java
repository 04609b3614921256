package atg.core.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

//--------------------------------------
/**
 * This stream buffers the written text and adds it to the log as a
 * single entry when flushed.
 **/
class LogOutputStream extends ByteArrayOutputStream {
//-------------------------------------
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/io/Log.java#3 $$Change: 1174377 $";
//-------------------------------------
  private Log mLog;
  private String mTag;
//-------------------------------------
  LogOutputStream (Log iLog, String iTag) {
    mLog = iLog;
    mTag = iTag;
  }
//-------------------------------------
  public static PrintStream getPrintStream (Log iLog, String iTag) {
    // Autoflush makes println and written newlines call flush, so each line becomes a separate log
    // entry.
    return (new PrintStream (new LogOutputStream (iLog, iTag), true));
  } /* end of method getPrintStream */
//-------------------------------------
  public void flush () throws IOException {
    // Bytes are decoded with the platform default charset.
    String sOut = toString ();
    // The buffer is cleared before logging so the next entry starts empty.
    reset ();
    // Only one trailing '\n' is removed, so "abc\n" logs as "abc". With "\r\n", the '\r' is left
    // and formatEntry turns it into a space. An empty flush still adds an empty entry.
    if (sOut.length () > 0 && sOut.charAt (sOut.length()-1) == '\n')
      sOut = sOut.substring(0,sOut.length()-1);
    mLog.addEntry (mTag, sOut);
  } /* end of method flush */
//-------------------------------------
} /* end of LogOutputStream */
