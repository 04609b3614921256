package atg.core.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Allows you to write .properties or .xml files with a translated
 * version of non standard ascii characters.  This Writer writes
 * directly to an OutputStream.
 *
 * By default characters are written as a straight unicode escape,
 * such as \u0410.
 **/

public class EscapedUnicodeWriter
  extends Writer
{
  
  //-------------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/io/EscapedUnicodeWriter.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Members
  //-------------------------------------
  private OutputStream mOut = null;
  private byte[] mTempArray = new byte[6];

  //-------------------------------------
  // Constructor & Property Accessors
  //-------------------------------------
  public EscapedUnicodeWriter (OutputStream pOut) {
    super ();
    mOut = pOut;
  } // end method
  
  //-------------------------------------
  /**
   * Writes a portion of an array of characters.
   *
   * <P>
   * @param cbuf Array of characters
   * @param off Offset from which to start writing characters
   * @param len Number of characters to write
   */
  public void write (char cbuf[], int off, int len)
    throws IOException
    {
      // Set to null by close, so writing after close fails here.
      if (mOut == null)
        throw new IOException("Stream closed");
    
    int ci = off;
    int end = off + len;
    int ch;
    int lenEscape;

    while (ci < end) {
      ch = cbuf[ci];
      // A positive count from fillWithEscape overrides the default rule. Zero or less falls
      // through to shouldEscape.
      if (0 < (lenEscape = fillWithEscape (ch, mTempArray))) {
        mOut.write (mTempArray, 0, lenEscape);
      } else if (shouldEscape (ch)) {
        mTempArray[0] = '\\';
        mTempArray[1] = 'u';
        mTempArray[2] = (byte)Character.forDigit ((ch & 0x0000F000) >> 12, 16);
        mTempArray[3] = (byte)Character.forDigit ((ch & 0x00000F00) >> 8, 16);
        mTempArray[4] = (byte)Character.forDigit ((ch & 0x000000F0) >> 4, 16);
        mTempArray[5] = (byte)Character.forDigit ((ch & 0x0000000F) >> 0, 16);
        mOut.write (mTempArray);
      } else {
        // Only the low 8 bits are written. With the default shouldEscape, only tab, newline,
        // carriage return and 0x20-0x7E reach here, so the output stays pure ASCII.
        mOut.write ((byte)ch);
      } // end if
      ci++;
    } // end while
  } // end method

  /**
   * If this method is overridden to return non-zero, then the
   * filled in array will be written.  This allows certain forms
   * to be set.
   *
   * <P>
   * @param pChar The (Unicode) character to filter.
   * @param pTempArray A array to write the escape sequence into.
   * It will be at least 6 characters long.  The method may choose
   * to write less characters than the length of this arrar.
   * @return The number of characters written.
   */
  protected int fillWithEscape (int pChar, byte[] pTempArray) {
    return 0;
  } // end method

  /**
   * Returns true if the character should be escaped.  By
   * default, this is true for all non-ascii characters and
   * control characters other than newline, carriage return and tab.
   *
   * <P>
   * @param pChar The (Unicode) character to filter.
   * @return True if the character should be escaped, false otherwise
   */
  protected boolean shouldEscape (int pChar) {
    // DEL (0x7F) and every character above '~' are escaped, as are all controls except 9, 10 and
    // 13.
    if (pChar < 0x20 || pChar > '~') {
      // newline, carriage return and tab are 'valid'
      if (pChar == 10 || pChar == 13 || pChar == 9)
        return false;
      return true;
    } // end if
    return false;
  } // end method

  //-------------------------------------
  /**
   * Flush the stream.
   *
   * <P>
   */
  public void flush ()
    throws IOException
  {
    mOut.flush ();
  } // end method
  
  //-------------------------------------
  /**
   * Close this stream for output.
   *
   * <P>
   */
  public void close ()
    throws IOException
    {
      // A second close is a no-op.
      if (mOut == null) 
        return;
      mOut.close ();
      mOut = null;
    } // end method
  
} // end class
