package atg.nucleus;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.nucleus.logging.LogListener;

import java.util.Enumeration;

import javax.servlet.Servlet;

/**
 * A <code>GenericContext</code> that passes its logging settings and
 * log listeners on to the elements placed in it.
 */
public class InsertableGenericContext
    extends GenericContext
    {
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
          "$Id: //product/DAS/version/11.2/Java/atg/nucleus/InsertableGenericContext.java#3 $$Change: 1174377 $";


  //-------------------------------------
    // Property: PropagateApplicationLoggingBooleans
    boolean mPropagateApplicationLoggingBooleans = true; 

    /**
     * Sets property PropagateApplicationLoggingBooleans
     *
     * @param pPropagateApplicationLoggingBooleans
     */
    public void setPropagateApplicationLoggingBooleans (
                 boolean pPropagateApplicationLoggingBooleans) {
        // Controls only whether putElement copies this context's flags to new elements. The
        // setters below pass flags on to children regardless of it.
        mPropagateApplicationLoggingBooleans = pPropagateApplicationLoggingBooleans;
    }

    /**
     * Returns property PropagateApplicationLoggingBooleans
     */
    public boolean isPropagateApplicationLoggingBooleans () {
        return mPropagateApplicationLoggingBooleans;
    }

  //-------------------------------------
  /**
   * Pass on logging to all of our children.
   *
   * @param pLogging true to turn on informational logging, false to turn off
   */
  @Override
  public void setLoggingInfo (boolean pLogging) {
    // Updates only the children present now, then this context. Elements added later get their
    // values in putElement.
    for (Enumeration elements = listElements(); elements.hasMoreElements(); ) {
      Object element = elements.nextElement();
      if (element instanceof ApplicationLogging)
        ((ApplicationLogging) element).setLoggingInfo(pLogging);
    }
    super.setLoggingInfo(pLogging);
  }

  //-------------------------------------
  /**
   * Pass on logging to all of our children.
   *
   * @param pLogging true to turn on warning logging, false to turn off
   */
  @Override
  public void setLoggingWarning (boolean pLogging) {
    for (Enumeration elements = listElements(); elements.hasMoreElements(); ) {
      Object element = elements.nextElement();
      if (element instanceof ApplicationLogging)
        ((ApplicationLogging) element).setLoggingWarning(pLogging);
    }
    super.setLoggingWarning(pLogging);
  }

  //-------------------------------------
  /**
   * Pass on logging to all of our children.
   *
   * @param pLogging true to turn on error logging, false to turn off
   */
  @Override
  public void setLoggingError (boolean pLogging) {
    for (Enumeration elements = listElements(); elements.hasMoreElements(); ) {
      Object element = elements.nextElement();
      if (element instanceof ApplicationLogging)
        ((ApplicationLogging) element).setLoggingError(pLogging);
    }
    super.setLoggingError(pLogging);
  }

  //-------------------------------------
  /**
   * Pass on logging to all of our children.
   *
   * @param pLogging true to turn on debug logging, false to turn off
   */
  @Override
  public void setLoggingDebug (boolean pLogging) {
    for (Enumeration elements = listElements(); elements.hasMoreElements(); ) {
      Object element = elements.nextElement();
      if (element instanceof ApplicationLogging)
        ((ApplicationLogging) element).setLoggingDebug(pLogging);
    }
    super.setLoggingDebug(pLogging);
  }

  //-------------------------------------
  /**
   * Place an object into a particular named cell.
   * Any previous object that was in that name is replaced.
   *
   * @param pName the name to place the component
   * @param pElement the component to be placed in the <code>NameContext</code>
   * 
   * @see #removeElement
   */
  @Override
    public void	putElement(String pName, Object pElement) {
    // Binds without starting the element. A ServiceException is logged, not rethrown, while an
    // IllegalStateException from a rejected addition still propagates.
    try {
      putElement(pName, pElement, false);
    }
    catch (ServiceException mie) {
      logError(mie);
    }
  }

  /**
   * Place an object into a particular named cell.
   * Any previous object that was in that name is replaced.
   *
   * @param pName the name to place the component
   * @param pElement the component to be placed in the <code>NameContext</code>
   * @param pSendStartService a flag determining whether the calling object
   * should send the startService call to the new component.
   *
   * @throws ServiceException if starting the new component fails
   * @throws IllegalStateException if the component is not allowed to be added
   *
   * @see #removeElement
   */
  protected void putElement(String pName, Object pElement, boolean pSendStartService)
       throws ServiceException {
    // Checked before binding, so a rejected element is never placed in the context.
    if (! allowComponentAddition(pName, pElement))
      throw new IllegalStateException(pName);
    super.putElement(pName,pElement);
    
    // Logging values are copied only after binding succeeds. Listeners added to this context later
    // do not reach the element.
    if(pElement instanceof ApplicationLogging){
      propagateLoggingValues ((ApplicationLogging) pElement);
    }
    if(pSendStartService && (pElement instanceof Service)){
      // A null configuration is passed, so a GenericService element keeps any service info it
      // already has.
      ServiceEvent se = new ServiceEvent (this, pElement, getNucleus(), null);
      ((Service)pElement).startService(se);
    }
  }

  protected void propagateLoggingValues (ApplicationLogging pLogging) {
    propagateLoggingValues(this, pLogging, isPropagateApplicationLoggingBooleans());
  }


  /**
   * Creates an administration Servlet with information about this Service.
   *
   * @return an administration servlet
   */
  @Override
  protected Servlet createAdminServlet () {
   // Only delegates to the inherited version.
   return super.createAdminServlet();
  }

  /**
   * Converts a name to a valid Nucleus name.  Removes leading and
   * trailing whitespace and changes all spaces and all
   * '/' and '\' characters to '_' characters.
   */
  public static String convertToNucleusName(String pName) {
    // Trims first, so the outer spaces are dropped rather than replaced. " a b/c\d " becomes
    // "a_b_c_d". A null name throws NullPointerException.
    pName = pName.trim();
    pName = pName.replace(' ', '_');
    pName = pName.replace('/', '_');
    pName = pName.replace('\\', '_');
    return pName;
  }
  
  /**
   * returns true by default. subclasses can override this to restrict which ApplicationLoggings
   * can be added as components to me. subclasses can do their own logging
   */
  protected boolean allowComponentAddition(String pName, Object pComponent){
    // Called for every putElement, before the element is bound.
    return true;
  }

  /**
   * Convenience method to propagate the Application Loggings w/ the Application Logging Booleans
   * @see #propagateLoggingValues(ApplicationLogging, ApplicationLogging, boolean)
   */
  protected static void propagateLoggingValues (ApplicationLogging pServiceSource, ApplicationLogging pLogging){
    // This overload always copies the flags.
    propagateLoggingValues(pServiceSource, pLogging, true);
  } 
  /**
   * propagate the Application Loggings values, log listeners, and optionally the Booleans
   */
  public static void propagateLoggingValues (ApplicationLogging pServiceSource, ApplicationLogging pLogging, boolean pPropagateApplicationLoggingBooleans){
    // Now the ApplicationLogging values 
    if (pPropagateApplicationLoggingBooleans) {
      // Only info, warning, error and debug are copied. The trace flag is left as the element has
      // it.
      pLogging.setLoggingInfo(pServiceSource.isLoggingInfo());
      pLogging.setLoggingWarning(pServiceSource.isLoggingWarning());
      pLogging.setLoggingError(pServiceSource.isLoggingError());
      pLogging.setLoggingDebug(pServiceSource.isLoggingDebug());
    }
    LogListener[] logListeners;
    // GenericService is tested first. A source of any other type keeps the flags already copied
    // but passes on no listeners.
    if(pServiceSource instanceof GenericService){
      logListeners = ((GenericService) pServiceSource).getLogListeners();
    } else if (pServiceSource instanceof GenericRMIService) {
      logListeners = ((GenericRMIService) pServiceSource).getLogListeners();
    } else if (pServiceSource instanceof ApplicationLoggingImpl) {
      logListeners = ((ApplicationLoggingImpl) pServiceSource).getLogListeners();
    } else {
      return;
    }
    // Listeners are appended, not merged. Calling this twice for the same pair leaves each
    // listener registered twice on a GenericService target. A target of another type gets no
    // listeners.
    if(pLogging instanceof GenericService){
      for (int i=0; i < logListeners.length; i++) {
        ((GenericService) pLogging).addLogListener(logListeners[i]);
      }
    }
    else if(pLogging instanceof ApplicationLoggingImpl){
      for (int i=0; i < logListeners.length; i++) {
        ((ApplicationLoggingImpl) pLogging).addLogListener(logListeners[i]);
      }
    }
    else if(pLogging instanceof GenericRMIService){
      for (int i=0; i < logListeners.length; i++) {
         ((GenericRMIService) pLogging).addLogListener(logListeners[i]);
      }
    }

  } 


}
