package atg.service.filter.bean;

/**
 * Defines a base class that automatically handles unregistration of the BeanFilter.
 * Subclasses only need to implement the registration.
 * 
 * 
 */
public abstract class RegisterableBeanFilterImpl
  extends BeanFilterImpl
  implements RegisterableBeanFilter
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/RegisterableBeanFilterImpl.java#4 $$Change: 1179550 $";

  //-------------------------------------
  /**
   * Registers the BeanFilter with the registry.
   * You must override this method in your subclass.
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
  public abstract void register(final BeanFilterRegistry pRegistry)
    throws BeanFilterException;

  /**
   * Unregisters the registered bean filter.
   * 
   * @param pRegistry The registry which is used for unregistration.
   * @return true if the registry unregistered this filter.
   * @throws BeanFilterException Thrown if there are any errors with the unregistration.
   */
  public boolean unregister(final BeanFilterRegistry pRegistry)
    throws BeanFilterException
  {
    // The runtime class of this instance is passed, so each subclass is unregistered under its own
    // class, not this base class. The registry's answer is returned unchanged, and a null registry
    // throws NullPointerException.
    return pRegistry.unregisterFilter(this.getClass());
  }

} // end of class
