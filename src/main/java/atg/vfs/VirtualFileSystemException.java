package atg.vfs;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 *
 * General exception to be thrown by classes implementing the VirtualFileSystem.
 *
 */
public
class VirtualFileSystemException
  extends Exception
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileSystemException.java#3 $$Change: 1174377 $";

  //-------------------------------------
  static final long serialVersionUID = 804929493627164276L;

  //-------------------------------------
  Throwable mSource = null;

  //-------------------------------------
  /**
   * Set the original source exception being wrapped by this exception.
   *
   * @param pSource  original source exception
   **/
  public void setSource( Throwable pSource ) {
    // The wrapped exception is kept in this field, not passed to the superclass as its cause, so
    // getCause() returns null for exceptions built by these constructors.
    mSource = pSource;
  }

        
  //-------------------------------------
  /**
   * Get the original source exception being wrapped by this exception.
   **/
  public Throwable getSource() {
    return mSource;
  }


  //---------------------------------------- 
  /**
   * Constructs an exception with no details.
   **/
  public VirtualFileSystemException() {
    super();
  }
        
  //----------------------------------------
  /**
   *
   * Constructs an exception with the message provided.
   * 
   **/
  public VirtualFileSystemException( String pMsg ) {
    super( pMsg );
  }

  //----------------------------------------
  /**
   *
   * Constructs an exception which wraps the source exception provided.
   * 
   **/
  public VirtualFileSystemException( Throwable pSource ) {
    // No message is given, so toString shows only the class name followed by the source.
    super();
    setSource( pSource );
  }

  //----------------------------------------
  /**
   *
   * Constructs an exception with the message provided and
   * which also wraps the source exception provided.
   * 
   **/
  public VirtualFileSystemException( String pMsg,
                                     Throwable pSource
                                     ) {
    super( pMsg );
    setSource( pSource );
  }

  //-------------------------------------      
  /**
   * Print the stack trace to System.err.
   **/
  public void printStackTrace() {
    // Goes through the PrintStream overload so the source's trace is printed too.
    printStackTrace( System.err );
  }
        
  //-------------------------------------      
  /**
   * Print the stack trace to a printstream.
   **/
  public void printStackTrace( PrintStream pStream ) {
    super.printStackTrace( pStream );
    // This exception's trace is printed first, then the source's trace as a separate block. A null
    // source prints only the first.
    if ( mSource != null ) {
      mSource.printStackTrace( pStream );
    }
  }

  //-------------------------------------      
  /**
   * Print the stack trace to a print writer.
   **/
  public void printStackTrace( PrintWriter pWriter ) {
    super.printStackTrace( pWriter );
    if ( mSource != null ) {
      mSource.printStackTrace( pWriter );
    }
  }

  //-------------------------------------
  /**
   * Returns a human readable version of this object, including the source exception.
   **/
  public String toString() {
    // Example: "atg.vfs.VirtualFileSystemException: bad path: source exception:
    // java.io.IOException: denied".
    if ( getSource() != null ) {
      StringBuffer sb = new StringBuffer();
      sb.append( super.toString() );
      sb.append( ": source exception: " );
      sb.append( getSource().toString() );
      return sb.toString();
    }
    return super.toString();
  }

}
// end of class
