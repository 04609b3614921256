package atg.nucleus;

import atg.naming.NameResolver;

/**
 * An InstanceFactory can create or copy instances of Nucleus components.
 */
public interface InstanceFactory {

    /**
     * Class version string
     */

    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/nucleus/InstanceFactory.java#3 $$Change: 1174377 $";


  /**
   * Name of the configuration attribute that stores a component's
   * InstanceFactory
   */
  public static final String INSTANCE_FACTORY_CONFIG_KEY =
      "$instanceFactory";

 /**
  * Create a new instance of the designated component.
  *
  * @param pNucleus Nucleus that owns this instance factory
  * @param pPropertyConfiguration Configuration specifying the new instance's expected
  *        properties
  * @param pSubClasser SubClasser used to fulfill the classing decisions
  * @param pRequestor Object that requested creation of this instance
  * @param pNameResolver NameResolver needed for resolving paths in the
  *        requesting object
  *
  * @return     an object that is an instance of a class
  * 
 * @throws InstanceFactoryException if there is a problem with creating the instance
  */
  public Object createInstance (Nucleus pNucleus,
                                PropertyConfiguration pPropertyConfiguration,
                                SubClasser pSubClasser,
                                Object pRequestor,
                                NameResolver pNameResolver) throws InstanceFactoryException;


    /**
     * Returns the class this component will be after properties are set.
     *
     * @param pNucleus	the nucleus for which this instance factory
     * should find the service class
     * @param pConfiguration the properties for the service
     *
     * @return	the service class
     * @exception InstanceFactoryException if there is a problem with creating the instance
     * @see atg.nucleus.Nucleus
     */
    public Class getServiceClass(Nucleus pNucleus, PropertyConfiguration pConfiguration) throws InstanceFactoryException;

  /**
   * Copy references to internal state over to the new instance from the old instance.
   *
   * @param pNucleus Nucleus that owns this InstanceFactory
   * @param pPropertyConfiguration Configuration specifying the old instance's new properties
   * @param pSource old instance of the Object which may require a copy of the state from
   * @param pNewObject new instance that may require a copy of component state from the
   *                   <code>pSource</code> component.
   *
   * @return           true if the state was copied, false otherwise
   * @throws InstanceFactoryException if there is a problem with creating the instance
   *
   */
  public boolean copyState (Nucleus pNucleus,
                            PropertyConfiguration pPropertyConfiguration,
                            Object pSource,
                            Object pNewObject) throws InstanceFactoryException;


    /**
     * Some InstanceFactories are reloadable and some are not.
     *
     * @return	does this InstanceFactory generate objects that are reloadable?
     */
    public boolean isReloadable();

    /**
     * Same question as isReloadable(), asked for one component by full name. Implementations
     * answer this form separately.
     */
    public boolean isReloadable(String pFullName);


} // end of InstanceFactory class
