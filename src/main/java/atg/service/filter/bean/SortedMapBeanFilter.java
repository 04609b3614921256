package atg.service.filter.bean;

import atg.nucleus.annotation.Service;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Filters {@link java.util.SortedMap} objects by returning a new {@link java.util.TreeMap}
 * copy of the passed in SortedMap.
 */
@Service(requiredProperties={"beanFilterRegistry"})
public class SortedMapBeanFilter
  extends RegisterableBeanFilterImpl
{  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/SortedMapBeanFilter.java#3 $$Change: 1174377 $";
  public static final long serialVersionUID = CLASS_VERSION.hashCode();
  
  private static final String ERROR_EXPECTED_SORTED_MAP = 
    "atg.service.filter.bean.SortedMapBeanFilter.errorExpectedSortedMap";
  
  /**
   * Registers this filter for SortedMap objects.
   */
  @Override
  public void register(BeanFilterRegistry pRegistry)
    throws BeanFilterException
  {
    // Registered against the SortedMap interface itself, not a concrete map class.
    pRegistry.registerFilter(SortedMap.class, this);
  }
  
  /**
   * Copies the SortedMap object into a new TreeMap.
   */
  @Override
  public Object doApplyFilter(Object pTargetObject, String pFilterId,
      Map<BeanFilterRegistry.FilterOptionKey, ?> pOptions) throws BeanFilterException
  {       
    // A null target passes through as null.
    if (pTargetObject == null) {
      return null;
    }
    if (!(pTargetObject instanceof SortedMap)) {
      String msg = Messages.getString(ERROR_EXPECTED_SORTED_MAP, 
        new Object[] { pTargetObject.getClass() });
      throw new BeanFilterException(msg);
    }
    // TreeMap's SortedMap constructor keeps the source comparator and order. The copy is shallow,
    // so keys and values are shared with the source.
    return new TreeMap((SortedMap)pTargetObject);
  }
}
