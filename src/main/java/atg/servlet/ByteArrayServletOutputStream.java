package atg.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 *  An OutputStream that goes into a byte array.
 *
 **/
public class ByteArrayServletOutputStream extends ServletOutputStream
{

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/ByteArrayServletOutputStream.java#3 $$Change: 1174377 $";

  //----------------------------------
  // MEMBER VARIABLES
  //----------------------------------
  //-------------------------------------------------------------------------
  /**
   * The byte array stream.
   */
  protected ByteArrayOutputStream mByteStream = new ByteArrayOutputStream();

  //----------------------------------
  // PUBLIC CLIENT INTERFACE METHODS
  //----------------------------------
  //-------------------------------------------------------------------------
  /**
   * Retrieve the byte array.
   *
   * @return the byte array
   **/
  public byte [] toByteArray()
    {
      // ByteArrayOutputStream returns a copy, so later writes do not change an array already
      // returned.
      return mByteStream.toByteArray();
    }
  //-------------------------------------------------------------------------
  /**
   * Return an String representation of the byte array.
   *
   * @return the String representation of the byte array.
   **/
  @Override
  public String toString()
    {
      // Bytes are decoded with the platform default charset, so non-ASCII output can differ
      // between hosts.
      return mByteStream.toString();
    }
  //-------------------------------------------------------------------------
    //
    // ServletOutputStream interface methods
    //
  //-------------------------------------------------------------------------
  /**
   * Write the given int to the byte array.
   *
   * @param item the item to be written to the byte array
   *
   * @exception java.io.IOException if there is an I/O error
   **/
  @Override
  public void write( int item ) throws IOException
    {
      // Only the low 8 bits of the int are stored.
      mByteStream.write( item );
    }
  //-------------------------------------------------------------------------
  /**
   * Write the given byte array to the byte array.
   *
   * @param item the item to be written to the byte array
   *
   * @exception java.io.IOException if there is an I/O error
   **/
  @Override
  public void write( byte [] item ) throws IOException
    {
      // The data stays in memory, so no flush or close is needed before calling toByteArray.
      mByteStream.write( item );
    }
  //-------------------------------------------------------------------------
  /**
   * Write the given bytes starting at the given index and for the given
   * number of bytes.
   *
   * @param pItem the byte array to be written into the byte array
   * @param pStart the index into the byte array to start writing
   * @param pLength the number of bytes to write
   *
   * @exception java.io.IOException if there is an I/O error
   **/
  @Override
  public void write( byte [] pItem, int pStart, int pLength ) throws IOException
    {
      // Offsets outside the array throw IndexOutOfBoundsException from ByteArrayOutputStream.
      mByteStream.write( pItem, pStart, pLength );
    }
  //-------------------------------------------------------------------------


  /**
   * This stream never blocks, so it is always ready to be written.
   * @return true
   */
  @Override
  public boolean isReady()
    {
      return true;
    }

  /**
   * Writes to memory never block: the listener is told at once that it may write.
   * @param pListener the listener to notify
   */
  @Override
  public void setWriteListener( javax.servlet.WriteListener pListener )
    {
      try {
        pListener.onWritePossible();
      }
      catch (IOException e) {
        pListener.onError(e);
      }
    }
} // end of ByteArrayServletOutputStream
