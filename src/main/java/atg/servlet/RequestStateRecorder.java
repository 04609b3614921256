package atg.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * This interfaces is to be implemented by classes which make it possible to
 * record/snapshot internal state and place it in public API. Such recorders
 * will also implement RequestStateRestorer interface.
 */
public interface RequestStateRecorder {
  /**
   * recordState returns the object whose restoreState later reads the saved data back from the
   * same request.
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/RequestStateRecorder.java#3 $$Change: 1174377 $";

  /**
   * Snapshot internal state and place it in public API.
   * 
   * @param r current request the data should be saved to
   * @return restoration object
   */
  public RequestStateRestorer recordState(HttpServletRequest r);
}
