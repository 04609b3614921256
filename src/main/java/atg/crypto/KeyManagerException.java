/*
 * Exception for key-manager failures that carries an underlying throwable in its own source
 * property rather than as the standard cause. The overridden printing and toString methods append
 * the source's output after this exception's own.
 */
package atg.crypto;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception thrown by a KeyManager component.
 **/

public class KeyManagerException extends Exception {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/crypto/KeyManagerException.java#3 $$Change: 1174377 $";

    //----------------------------------------
    // property source
    //----------------------------------------
    Throwable mSource = null;
    public void setSource( Throwable pSource ) { mSource = pSource; }
    public Throwable getSource( ) { return mSource; }

    //----------------------------------------
    // public constructors
    //----------------------------------------
    public KeyManagerException( ) { super( ); }
    public KeyManagerException( String pMsg ) { super( pMsg ); }
    /**
     * Without a message, the source is still stored, but only in source; getMessage stays null and
     * getCause does not return it.
     */
    public KeyManagerException( Throwable pSource ) { setSource( pSource ); }
    public KeyManagerException (String pMsg, Throwable pSource) {
        super (pMsg);
        setSource (pSource);
    }

    //----------------------------------------
    // public methods
    //----------------------------------------
    public void printStackTrace( ) { printStackTrace( System.err ); }
    /**
     * Prints this exception's trace, then the source's full trace to the same stream. The no-arg
     * version routes here with System.err.
     */
    public void printStackTrace( PrintStream pStream ) {
        super.printStackTrace (pStream);
        Throwable source = getSource( );
        if( source != null ) getSource( ).printStackTrace( pStream );
    }
    /**
     * Same two-part output as the PrintStream version, for writers.
     */
    public void printStackTrace( PrintWriter pWriter ) {
        super.printStackTrace (pWriter);
        Throwable source = getSource( );
        if( source != null ) getSource( ).printStackTrace( pWriter );
    }
    /**
     * With a source, this yields the class name, an optional ": message", then ": source
     * exception: " and the source's own toString; without a source, it is the standard form.
     */
    public String toString( ) {
        if( getSource( ) != null ) {
            StringBuffer sb = new StringBuffer( );
            sb.append( super.toString( ) );
            sb.append( ": source exception: " );
            sb.append( getSource( ).toString( ) );
            return sb.toString( );
        } else return super.toString( );
    }

}
