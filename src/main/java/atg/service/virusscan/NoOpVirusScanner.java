package atg.service.virusscan;

import atg.nucleus.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * An implementation of <CODE>VirusScanner</CODE> that does nothing.  This service
 * can be used when no virus scanning capabilities are available.  As
 * such, no viruses are ever detected.
 * 
 * This implementation will report that there is a virus if
 * the alwaysReportVirus property is set to a non null value.
 *
 */
public class NoOpVirusScanner extends AbstractVirusScanner {
  /**
   * Class version string w/ date, time, filename, and revision number.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/virusscan/NoOpVirusScanner.java#1 $";
 
  /**
   * The AtomicInteger lets concurrent scans count invocations without locking.
   */
  private final AtomicInteger mNumInvocations = new AtomicInteger();

  /**
   * Set the number of times hasVirus() was called.
   *
   * @param pNumInvocations an <CODE>int</CODE> value
   */
  public void setNumInvocations (int pNumInvocations) { mNumInvocations.set(pNumInvocations); }

  /**
   * Get the number of times hasVirus() was called.
   *
   * @return an <CODE>int</CODE> value
   */
  public int getNumInvocations () { return mNumInvocations.get(); }

  /**
   * Increment by one the number of times hasVirus() was called.
   */
  public void incrementNumInvocations () { mNumInvocations.incrementAndGet(); }

  //----------------------------------------------------------------------
  private String mAlwaysReportVirus;
  /**
   * Set the Always Report Virus attribute.
   *
   * @param pAlwaysReportVirus a <CODE>String</CODE> value.
   */
  public void setAlwaysReportVirus (String pAlwaysReportVirus) {
    mAlwaysReportVirus = pAlwaysReportVirus;
  }
  /**
   * Get the Always Report Virus attribute.
   *
   * @return a <CODE>String</CODE> value.
   */
  public String getAlwaysReportVirus () {
    return( mAlwaysReportVirus );
  }
    
  //---------------------------------------------------------------------
  /**
   * Return the string specified by the alwaysReportVirus option and increment
   * the number of invocations.
   *
   * @param pSource a <CODE>String</CODE> representing the source of the file
   * to be scanned.
   * @param pStream an <CODE>InputStream</CODE> 
   * @param pLength a <CODE>long</CODE>
   *
   * @return a <CODE>String</CODE>
   */
  public String hasVirus (String pSource, InputStream pStream, long pLength)  throws IOException
  {
    // The count goes up on every call, whatever the input. The stream is never read; the callers
    // in the base class close it.
    incrementNumInvocations ();
    // The configured value is returned unchanged on every call, for any content. A non-null value
    // reports a virus for every file, and null reports none.
    return getAlwaysReportVirus ();
  }
	
  /**
   * Write a warning message to the log stating that no virus scanning
   * is performed.
   *
   * @exception ServiceException if an error occurs
   */
  public void doStartService () throws ServiceException
  {
    super.doStartService ();
    // This warning is logged on every start, so it appears whenever this scanner is in use.
    vlogWarning ("Using NoOpVirusScanner; no viruses will be detected.");
  }

}
