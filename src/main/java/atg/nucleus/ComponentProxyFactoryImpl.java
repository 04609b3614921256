package atg.nucleus;

/**
 * ComponentProxyFactoryImpl is a ComponentProxyFactory that can be a child of an
 * ArrayComponentProxyFactory, and tells its parent when its enabled state changes.
 */
public class ComponentProxyFactoryImpl
  extends ComponentProxyFactoryBase
  implements ArrayComponentProxyFactory.ArrayComponentProxyFactoryChild
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentProxyFactoryImpl.java#3 $$Change: 1174377 $";


  //-------------------------------------
  // Member variables
  //-------------------------------------

  // The parent array factory, set via addedToArrayComponentProxyFactory()
  volatile ArrayComponentProxyFactory mParentProxyFactory;
  

  //-------------------------------------
  // Member functions
  //-------------------------------------

  // Getter for the parent proxy factory
  public ArrayComponentProxyFactory getParentProxyFactory() { return mParentProxyFactory; }


  /**
   * Setter for Enabled property.
   *
   * @beaninfo description: Set false to disable component proxying.
   */
  public void setEnabled (boolean pEnabled)
  {
    // Only a real change is passed on, so setting the same value again does not make the parent
    // recalculate.
    if (pEnabled != mEnabled) {
      super.setEnabled(pEnabled);

      // Before this factory is added to an array factory the parent is null, and only the local
      // flag changes.
      if (mParentProxyFactory != null) mParentProxyFactory.recalculateEnabled();
    }
  }


    //-------------------------------------
    /**
     * Implement ComponentProxyFactoryChild interface
     * @param pArrayComponentProxyFactory is the array factory which will call this 
     * ComponentProxyFactory from it's proxyFactory arrau.
     */
    public void addedToArrayComponentProxyFactory (ArrayComponentProxyFactory pArrayComponentProxyFactory) {
	// The field is volatile so a later setEnabled on another thread sees this parent and notifies
	// it.
	mParentProxyFactory = pArrayComponentProxyFactory;
    }
}
