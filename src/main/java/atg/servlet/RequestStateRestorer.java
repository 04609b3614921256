package atg.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * This interfaces is to be implemented by classes which make it possible to
 * restore internal state from data saved with
 * RequestStateRecorder.recordState implementation.
 */
public interface RequestStateRestorer {
  /**
   * Implementations read back what the matching recordState stored on this request.
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/RequestStateRestorer.java#3 $$Change: 1174377 $";

  /**
   * Restore internal state from data saved with
   * {@link RequestStateRecorder#recordState(HttpServletRequest)} implementation.
   * 
   * @param r current request with saved data
   */
  public void restoreState(HttpServletRequest r);
}
