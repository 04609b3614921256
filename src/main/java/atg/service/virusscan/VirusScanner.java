package atg.service.virusscan;

import atg.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for possible virus scanning services.
 */
public interface VirusScanner {
  /**
   * Class version string w/ date, time, filename, and revision number.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/virusscan/VirusScanner.java#1 $";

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
  public String hasVirus (String pSource, InputStream pStream, long pLength)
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
    throws IOException ;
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
    throws IOException ;
  //---------------------------------------------------------------------------
}
