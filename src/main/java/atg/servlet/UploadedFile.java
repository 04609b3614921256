package atg.servlet;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

//--------------------------------------------------------------------------
/**
 * A class representing an uploaded file within an HTTP multipart
 * form.  Instances of this class should only be exposed via the
 * DeclaredUploadedFile bean property decorator in order to ensure that
 * users of this file understand the file lifetime requirements.
 *
 */
public class UploadedFile 
{
  //-----------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/UploadedFile.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //----------------------------------------
  /**
   * Holds value of property filename
   */
  String mFilename;

  //----------------------------------------
  /**
   * Holds value of property contentType
   */
  String mContentType;

  //----------------------------------------
  /**
   * Holds value of property fileSize
   */
  int mFileSize;

  //----------------------------------------
  /**
   * Holds value of property file
   */
  File mFile;

  //----------------------------------------
  /**
   * Buffer used if the file data was small enough to be put into memory.
   * This will be null if the data is stored in a temporary file.
   */
  byte [] mBuf;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Creates a new file that stores its contents in a temporary file on
   * disk.
   */
  public UploadedFile(String pFilename, String pContentType,
		      int pFileSize, File pFile)
  {
    mFilename = pFilename;
    mContentType = pContentType;
    mFileSize = pFileSize;
    mFile = pFile;
  }

  /**
   * Creates a new file that stores its contents in the given buffer array.
   */
  public UploadedFile(String pFilename, String pContentType,
		      int pFileSize, byte [] pBuf)
  {
    mFilename = pFilename;
    mContentType = pContentType;
    mFileSize = pFileSize;
    // Only the first pFileSize bytes are kept, so mBuf.length always equals mFileSize afterwards.
    // For example, an 8192-byte buffer holding 100 bytes of data becomes a 100-byte copy. A buffer
    // shorter than pFileSize makes arraycopy throw IndexOutOfBoundsException.
    if (pBuf.length != pFileSize) {
      mBuf = new byte [pFileSize];
      System.arraycopy(pBuf, 0, mBuf, 0, mBuf.length);
    } else {
      // An exact-size array is kept without copying, so later writes by the caller to pBuf show up
      // in this file's contents.
      mBuf = pBuf;
    }
  }

  //-------------------------------------------------------------------------
  /**
   * Deletes the temporary file associated with this uploaded file.
   */
  public void deleteTemporaryFile()
  {
    // In memory mode mFile is null and nothing is deleted. The result of delete is ignored, so a
    // file that cannot be removed goes unreported.
    if (mFile != null)
      mFile.delete();
  }

  //-------------------------------------------------------------------------
  /**
   * Returns the filename as a String
   */
  public String toString()
  {
    // Returns null when the filename is null.
    return getFilename();
  }

  //-------------------------------------
  // Property: filename
  //-------------------------------------
  
  //-------------------------------------
  /**
   * Set the filename property.
   */
  public void setFilename(String pFilename) { mFilename = pFilename; }
  //-------------------------------------
  /**
   * Get the filename property.
   */
  public String getFilename() { return mFilename; }

  //-------------------------------------
  // Property: contentType
  //-------------------------------------
  
  //-------------------------------------
  /**
   * Get the contentType property.
   */
  public String getContentType() { return mContentType; }

  //-------------------------------------
  // Property: fileSize
  //-------------------------------------
  
  //-------------------------------------
  /**
   * Get the fileSize property.
   */
  public int getFileSize() { return mFileSize; }

  //-------------------------------------------------------------------------
  /**
   * Returns an input stream that can be used to read the contents of the
   * uploaded file.  This stream should be closed after use.
   */
  public InputStream getInputStream() throws IOException
  {
    // Memory mode
    if (mBuf != null)
      return new ByteArrayInputStream(mBuf);

    // Disk mode
    FileInputStream din = new FileInputStream(mFile);
    // Disk mode gives a buffered stream over the temporary file. The caller must close it or the
    // file handle stays open.
    BufferedInputStream bin = new BufferedInputStream(din);
    return bin;
  }

  //-------------------------------------------------------------------------
  /**
   * Returns the temporary file where the uploaded data is stored or null if
   * the file is stored in memory.  Normally you would use the getInputStream()
   * method, which will work regardless of where the file is stored.
   */
  public File getInputFile()
  {
    // This is null in memory mode, so callers that need the data in both modes should use
    // getInputStream.
    return mFile;
  }

  //-------------------------------------------------------------------------
  /**
   * Returns a byte array containing this file.  Please note that this
   * byte array could potentially be huge (as big as the file.)
   */
  public byte [] toByteArray()
    throws IOException
  {
    // The array is sized from fileSize rather than from the stored data, and reading stops once it
    // is full.
    byte [] ret = new byte [getFileSize()];
    InputStream in = null;
    try {
      in = getInputStream();

      // A single read may return fewer bytes than asked for, so reading continues at the current
      // offset until the array is full.
      for (int totalread = 0; totalread < ret.length; ) {
	int numread =
	  in.read(ret, totalread, ret.length - totalread);
	totalread += numread;
      }

      return ret;
    } finally {
      // Make sure we don't leave the stream open
      try {
	// A failure to close is ignored so that it never replaces the returned array or an exception
	// raised while reading.
	if (in != null) in.close();
      } catch (IOException exc) { }
    }
  }

} // UploadedFile
