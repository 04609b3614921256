package atg.service.filter.bean;

/**
 * Defines a BeanFilter which would register itself with the BeanFilterRegistry service.
 * 
 * 
 */
public interface RegisterableBeanFilter
  extends BeanFilter
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/RegisterableBeanFilter.java#4 $$Change: 1179550 $";

  //-------------------------------------
  /**
   * Registers the BeanFilter with the registry.
   * 
   * Typically a BeanFilter registers itself with the 
   * BeanFilterRegistry using the registerFilter method.
   * This can be done in the register method as follows:
   * 
   * <code>
   * pRegistry.registerFilter(SomeClass.class, this);
   * </code>
   * 
   * Then, after this is done, any usages of the SomeClass
   * will call the doApplyFilter of this BeanFilter.
   * 
   * @param pRegistry The registry to use in registration.
   * @throws BeanFilterException Thrown if there are any errors in the registration
   *   of the BeanFilter or when there is an error in validating
   *   the BeanFilter
   */
  public void register(BeanFilterRegistry pRegistry)
    throws BeanFilterException;

  //-------------------------------------
  /**
   * Unregisters this bean filter with the registry.
   *   
   * @param pRegistry The registry to use in unregistration. 
   * @return True if the bean filter was determined to be registered with
   *   the registry.
   * @throws BeanFilterException Thrown if there are any errors with the unregistration.
   */
  public boolean unregister(BeanFilterRegistry pRegistry)
    throws BeanFilterException;
} // end of interface
