package atg.core.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * An output stream with serialization debugging capabilities
 **/
public class DebugOutputStream extends FilterOutputStream
{
  //-------------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/io/DebugOutputStream.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //--------------------------------------------------
  /**
   * Debug output stream.
   *
   * <P>
   */
  PrintStream mDebugOut;

  //--------------------------------------------------
  /**
   * Debug logging enabled flag.
   *
   * <P>
   */
  boolean mLoggingDebug = true;

  //-------------------------------------
  // Construction
  //-------------------------------------

  //--------------------------------------------------
  /**
   * Create an output stream.
   */

  public DebugOutputStream (OutputStream pOut, PrintStream pDebugOut)
  {
    // mDebugOut must be non-null whenever logging is on, and logging is on by default.
    super (pOut);
    mDebugOut = pDebugOut;
  } // end constructor

  //-------------------------------------
  // Property - LoggingDebug
  //-------------------------------------

  //--------------------------------------------------
  /**
   * Get debug logging flag.
   *
   * <P>
   */
  public boolean isLoggingDebug ()
  {
    return mLoggingDebug;
  } // end method

  //--------------------------------------------------
  /**
   * Set debug logging flag.
   *
   * <P>
   */
  public void setLoggingDebug (boolean pLoggingDebug)
  {
    mLoggingDebug = pLoggingDebug;
  } // end method

  //-------------------------------------
  /**
   * Writes the specified byte to this output stream.
   *
   * <P>
   */
  public synchronized void write (int b) throws IOException 
  {
    // Each byte is printed as a space and its decimal value, with a flush so the log keeps up with
    // the data. b is printed as passed, with no masking to 0-255.
    if (mLoggingDebug) {
      mDebugOut.print (' ');
      mDebugOut.print (b);
      mDebugOut.flush ();
    } // end if

    super.write (b);
  }

  //-------------------------------------
  /**
   * Writes the specified bytes to this output stream.
   *
   * <P>
   */

  public synchronized void write (byte b[]) throws IOException {
    // Goes through the range write, which logs the range and then forwards it.
    write(b, 0, b.length);
  }

  //-------------------------------------
  /**
   * Writes the specified range of bytes to this output stream.
   *
   * <P>
   */

  public void write (byte b[], int off, int len) throws IOException {
    // The first value is preceded by a space and the rest by commas. Masking with 0xff prints
    // negative bytes as 0-255, so bytes {-1, 65} log as " 255,65".
    if (this.mLoggingDebug) {
      for (int i = 0; i < len; i++) {
        if (i > 0) 
          mDebugOut.print (',');
        else 
          mDebugOut.print (' ');
        mDebugOut.print (b [off + i] & 0xff);
      } // end for
      mDebugOut.flush ();
    } // end if
    out.write (b, off, len);
  }

} // end class
