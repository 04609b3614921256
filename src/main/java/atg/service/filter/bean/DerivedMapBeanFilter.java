package atg.service.filter.bean;

import atg.nucleus.annotation.Service;
import atg.repository.dp.DerivedMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a handler for processing of converting DerivedMap generated from
 * a Repository into a standard map.
 * 
 * 
 */
@Service(requiredProperties="beanFilterRegistry")
public class DerivedMapBeanFilter
  extends RegisterableBeanFilterImpl
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/DerivedMapBeanFilter.java#3 $$Change: 1174377 $";

  /** Serial version UID */
  public static final long serialVersionUID = CLASS_VERSION.hashCode();

  //-------------------------------------
  /** Resource key for error messages */
  private static final String ERROR_EXPECTED_DERIVED_MAP =
    "atg.service.filter.bean.DerivedMapBeanFilter.errorExpectedDerivedMap";

  //-------------------------------------
  /**
   * Registers the BeanFilter with the registry.
   * 
   * Typically a BeanFilter registers itself with the 
   * BeanFilterRegistry using the registerFilter method.
   * This can be done in the register method as follows:
   * 
   * pRegistry.registerFilter(SomeClass.class, this);
   * 
   * Then, after this is done, any usages of the SomeClass
   * will call the doApplyFilter of this BeanFilter.
   * 
   * @param pRegistry The registry to use in registration.
   * @throws BeanFilterException Thrown if there are any errors in the registration
   *   of the BeanFilter or when there is an error in validating
   *   the BeanFilter
   */
  @Override
  public void register(BeanFilterRegistry pRegistry)
    throws BeanFilterException
  {
    // Instances of DerivedMap reaching the registry are routed to doApplyFilter below.
    pRegistry.registerFilter(DerivedMap.class, this);
  }

  //-------------------------------------
  /**
   * Applies the BeanFilter to the given object depending upon its
   * class and data.
   * 
   * @param pTargetObject The target object to process.
   * @param pFilterId The id of the filter to be applied.
   * @param pOptions The options to use when processing the filter.
   * @return  The output from the filtering of the target object.
   * @throws BeanFilterException Thrown when there is an exception
   *   with the process of filtering an object.
   */
  @Override
  public Object doApplyFilter(Object pTargetObject,
                              String pFilterId,
                              Map<BeanFilterRegistry.FilterOptionKey, ?> pOptions)
    throws BeanFilterException
  {
    // If null, just return
    // if it is not of the type DerivedMap throw an exception since we cannot
    // handle anything else.
    if(pTargetObject==null){
      // A null target passes through as null rather than failing.
      return null;
    }else if(!(pTargetObject instanceof DerivedMap)){
      // Any other type is refused, since only a DerivedMap can be copied here.
      String msg = Messages.getString(ERROR_EXPECTED_DERIVED_MAP, new Object[]{pTargetObject.getClass()});
      throw new BeanFilterException(msg);
    }
    // The result is a new HashMap snapshot. Later changes to the DerivedMap are not reflected, and
    // entry order is not kept.
    return new HashMap((DerivedMap)pTargetObject);
  } // end of method

} // end of class
