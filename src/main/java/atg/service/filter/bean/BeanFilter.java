package atg.service.filter.bean;

import java.util.Map;

/**
 * Turns an object into the form that is written out (usually a map of the properties it
 * should show), as the filter named by an id says.
 */
public interface BeanFilter {

  /**
   * Filters an object.
   * @param pTargetObject the object
   * @param pFilterId the id of the filter to apply; null for the default filter
   * @param pOptions options of the filtering
   * @return the filtered form of the object
   * @exception BeanFilterException if the object cannot be filtered
   */
  public Object applyFilter(Object pTargetObject,
                            String pFilterId,
                            Map<BeanFilterRegistry.FilterOptionKey, ?> pOptions)
    throws BeanFilterException;
}
