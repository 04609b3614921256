package atg.service.filter.bean;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;

import java.util.Map;

/**
 * Base of bean filters: a null object filters to null, anything else goes to doApplyFilter.
 * Also holds the property reading that the configurable filters share.
 */
public abstract class BeanFilterImpl implements BeanFilter {

  /**
   * Filters an object; null stays null.
   * @param pTargetObject the object
   * @param pFilterId the filter id, or null
   * @param pOptions options of the filtering
   * @return the filtered object
   * @exception BeanFilterException if the object cannot be filtered
   */
  public Object applyFilter(Object pTargetObject,
                            String pFilterId,
                            Map<BeanFilterRegistry.FilterOptionKey, ?> pOptions)
    throws BeanFilterException
  {
    if (pTargetObject == null)
      return null;
    return doApplyFilter(pTargetObject, pFilterId, pOptions);
  }

  /**
   * Filters a non-null object.
   * @param pTargetObject the object
   * @param pFilterId the filter id, or null
   * @param pOptions options of the filtering
   * @return the filtered object
   * @exception BeanFilterException if the object cannot be filtered
   */
  public abstract Object doApplyFilter(Object pTargetObject,
                                       String pFilterId,
                                       Map<BeanFilterRegistry.FilterOptionKey, ?> pOptions)
    throws BeanFilterException;

  //-------------------------------------
  // Property reading

  /**
   * Reads one property of an object.
   * @param pTarget the object (a bean, a map or a repository item)
   * @param pPropertyName the property
   * @param pLog where a missing property is reported at debug level
   * @return the value, or null if the object has no such property
   * @exception BeanFilterException if reading fails otherwise
   */
  public static Object getPropertyValue(Object pTarget, String pPropertyName, ApplicationLogging pLog)
    throws BeanFilterException
  {
    if (pTarget == null)
      return null;
    try {
      return DynamicBeans.getPropertyValue(pTarget, pPropertyName);
    }
    catch (PropertyNotFoundException exc) {
      if (pLog != null && pLog.isLoggingDebug())
        pLog.logDebug("No property " + pPropertyName + " in " + pTarget.getClass().getName());
      return null;
    }
    catch (RuntimeException exc) {
      throw new BeanFilterException("Cannot read property " + pPropertyName + " of " + pTarget, exc);
    }
  }

  /**
   * Reads a property given by a dotted path, such as "address.city". A null value on the way
   * gives null.
   * @param pTarget the object
   * @param pPropertyPath the dotted path
   * @param pLog where missing properties are reported
   * @return the value, or null
   * @exception BeanFilterException if reading fails
   */
  public static Object getSubPropertyValue(Object pTarget, String pPropertyPath, ApplicationLogging pLog)
    throws BeanFilterException
  {
    Object value = pTarget;
    String[] names = pPropertyPath.split("\\.");
    for (int i = 0; i < names.length && value != null; i++)
      value = getPropertyValue(value, names[i], pLog);
    return value;
  }

  /**
   * Reads a property through a property customizer, a Nucleus component.
   * @param pTarget the object
   * @param pPropertyName the property handed to the customizer
   * @param pCustomizerPath the customizer's Nucleus path
   * @param pAttributes the property's configured attributes
   * @param pLog where failures are reported
   * @return what the customizer returns
   * @exception BeanFilterException if the customizer cannot be found or fails
   */
  public static Object getPropertyCustomizerPropertyValue(Object pTarget,
                                                          String pPropertyName,
                                                          String pCustomizerPath,
                                                          Map<String, String> pAttributes,
                                                          ApplicationLogging pLog)
    throws BeanFilterException
  {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    Object customizer = nucleus == null ? null : nucleus.resolveName(pCustomizerPath);
    if (!(customizer instanceof PropertyCustomizer)) {
      String msg = "Property customizer " + pCustomizerPath + " for property " + pPropertyName
        + " is not a PropertyCustomizer: " + customizer;
      if (pLog != null && pLog.isLoggingError())
        pLog.logError(msg);
      throw new BeanFilterException(msg);
    }
    return ((PropertyCustomizer) customizer).getPropertyValue(pTarget, pPropertyName, pAttributes);
  }
}
