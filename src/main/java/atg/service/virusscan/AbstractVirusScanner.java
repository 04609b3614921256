package atg.service.virusscan;

import atg.nucleus.GenericService;
import atg.vfs.VirtualFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * Abstract base class of virus scanner implementations.
 * Currently, handles conversions form a <CODE>File</CODE> or a 
 *   <CODE>VirtualFile</CODE> to an <CODE>InputStream</CODE> and from
 *   an <CODE>InputStream</CODE> to a Java string suitable for logging.
 *
 */
public abstract class AbstractVirusScanner extends GenericService implements VirusScanner {
  /**
   * Class version string w/ date, time, filename, and revision number.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/virusscan/AbstractVirusScanner.java#1 $";

  //---------------------------------------------------------------------------
  /**
   * Should the entire file content be logged as a debug message?
   */
  private boolean mLoggingDebugContent; 
  /**
   * Set the debug content flag.
   *
   * @param pLoggingDebugContent a <CODE>boolean</CODE> value
   */
  public void setLoggingDebugContent (boolean pLoggingDebugContent) {
    mLoggingDebugContent = pLoggingDebugContent;
  }
  /**
   * Get the debug content flag.
   *
   * @return a <CODE>boolean</CODE> value
   */
  public boolean isLoggingDebugContent (){
    return( mLoggingDebugContent );
  }

  //---------------------------------------------------------------------------
  /**
   * Scans InputStream to see if it has a virus.
   *
   * @param pSource a <CODE>String</CODE> which names the source file
   * @param pStream an <CODE>InputStream</CODE> whose contents are
   * to be scanned
   * @param pLength a <CODE>long</CODE> size of stream
   * @return a <CODE>String</CODE> to be used as message to logging viewer
   * @exception IOException will be thrown if there is a problem reading pStream.
   */
  public abstract String hasVirus (String pSource, InputStream pStream, long pLength)
    throws IOException;
  //---------------------------------------------------------------------------
  /**
   * Scans file to see if it has a virus.
   *
   * @param pFile a <CODE>File</CODE> whose contents are to be scanned.
   * @return a <CODE>String</CODE> to be used as message to logging viewer
   * @exception IOException will be thrown if there is a problem reading pStream.
   */
  public String hasVirus(File pFile) 
    throws IOException {
    
    // Content logging opens a second stream, so the file is read twice. A read failure here is
    // only logged, and the scan below still runs.
    if( isLoggingDebugContent() && isLoggingDebug() ){
      try (InputStream istrmTemp = new FileInputStream( pFile )) {
        vlogDebug ("Content of {0}: {1}", pFile,
          toJavaString (istrmTemp, (int)pFile.length() ));
      } catch( IOException e ){
        vlogDebug (e, "Couldn't read content of {0}.", pFile);
      }
    }

    try (InputStream istrm = new FileInputStream( pFile )) {
      // The file's URI is used as the source name given to the scanner.
      return( hasVirus( pFile.toURI().toString(), istrm, pFile.length() ) );
    }
  }
  //---------------------------------------------------------------------------
  /**
   * Scans VirtualFile to see if it has a virus.
   *
   * @param pFile a <CODE>VirtualFile</CODE> whose contents are
   * to be scanned
   * @return a <CODE>String</CODE> to be used as message to logging viewer
   * @exception IOException will be thrown if there is a problem reading pStream.
   */
  public String hasVirus( VirtualFile pFile ) 
    throws IOException {
    
    if( isLoggingDebugContent() && isLoggingDebug() ){
      // A VirtualFile is also read twice when content logging is on. Each stream is closed by
      // try-with-resources.
      try (InputStream istrmTemp = pFile.getInputStream()) {
        vlogDebug( "Content of {0}: {1}", pFile, toJavaString( istrmTemp,
          (int)pFile.length() ) );
      } catch( IOException e ){
        vlogDebug (e, "Couldn't read content of {0}.", pFile);
      }
    }

    try (InputStream istrm = pFile.getInputStream()) {
      // The source name comes from toExternalForm().
      return( hasVirus( pFile.toExternalForm(), istrm, pFile.length() ) );
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Convert an InputStream to a string containing the contents of the
   * steam in 'java string' format (backslash is used to escape illegal
   * characters)
   *
   * @param pStream an <CODE>InputStream</CODE> value
   * @param pSize an <CODE>int</CODE> value used for allocation of internal
   * buffer.
   * @return a <CODE>String</CODE> containing the contents of <I>pStream</I>
   * with escaped non-printable characters and other special characters.
   * @exception IOException if an error occurs
   */
  public static String toJavaString (InputStream pStream, int pSize)
    throws IOException {

    // pSize only sets the initial capacity. The buffer grows with the stream, and escapes make the
    // output longer than the input.
    StringBuffer buf = new StringBuffer (pSize);
    int ch;
    
    // read() returns 0 to 255, or -1 at end, so every ch inside the loop is a valid byte and
    // indexes sCharStrings.
    while( -1 != ( ch = pStream.read() ) ){
      if(    ch < 0
          || ch > 0xF5
          || ch == 0xC0
          || ch == 0xC1 ){
        // Bytes above 0xF5 and the bytes 0xC0 and 0xC1 are written as \\u escapes.
        buf.append("\\u");
        buf.append( sHexDigits[(ch >> 12) & 0xF] );
        buf.append( sHexDigits[(ch >> 8)  & 0xF] );
        buf.append( sHexDigits[(ch >> 4)  & 0xF] );
        buf.append( sHexDigits[ch & 0xF] );
      } else {
        // Special characters are escaped.
        // Normal characters remain unchanged.
        String s = sCharStrings[ch];
        // A null entry marks a printable ASCII byte, which is appended as a char.
        if (s == null) {
          buf.append ((char)ch);
        }
        else {
          buf.append (s);
        }
      }
    }

    return( buf.toString() );
  }

  //---------------------------------------------------------------------------
  // UTILITY FUNCTIONS/DATA
  //---------------------------------------------------------------------------
  /**
   *  Digits for converting/printing values by toJavaString().
   */
  protected static final char[] sHexDigits = new char[] {'0', '1', '2', '3', '4',
                                                         '5', '6', '7', '8', '9',
                                                         'a', 'b', 'c', 'd', 'e', 'f'};
  //--------------------------------------------------------------------------
  /**
   *  Java string say whether to print the given char or print an escape sequence.
   *  Null means print the character as-is.
   *  Used for toJavaString().
   */
  protected static final String sCharStrings[] = charStrings();

  //----------------------------------------------------------------------
  //  "Constructor" for sCharStrings[]
  //----------------------------------------------------------------------
  protected static String[] charStrings ()
  {
    // There is one entry for each possible byte value, 0 to 255.
    String[] ret = new String[256];
    for (int i=0; i < 256; i++) {
      // Decide whether or not to print the char.  By default,
      // printable characters print as-is, and other characters
      // are converted to octal.
      if (i >= ' ' && i <= '~') ret[i] = null;
      else {
        char ch[] = new char[4];
        ch[0] = '\\';
        // Three octal digits cover 0 to 255, so the top digit needs only two bits. For example,
        // 200 becomes "\310" and 1 becomes "\001".
        ch[1] = (char) ('0' + ((i >> 6) & 3));
        ch[2] = (char) ('0' + ((i >> 3) & 7));
        ch[3] = (char) ('0' + (i & 7));
        ret[i] = new String(ch);
      }
    }

    // Certain chars are explicitly converted to special escape sequences.
    ret['\n'] = "\\n";
    ret['\t'] = "\\t";
    ret['\b'] = "\\b";
    ret['\r'] = "\\r";
    ret['\f'] = "\\f";
    ret['\\'] = "\\\\";
    ret['\''] = "\\'";
    ret['\"'] = "\\\"";
    
    return ret;
  }
}
