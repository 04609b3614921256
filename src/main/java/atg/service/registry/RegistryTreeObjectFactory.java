package atg.service.registry;

/**
 * A factory to build a RegistryTreeObject (or a subclass) given a Descriptor for the object.
 */
public interface RegistryTreeObjectFactory {
    // ---------------------------------------
    /** Class version string */

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/RegistryTreeObjectFactory.java#3 $$Change: 1174377 $";

    /**
     * Creates a RegistryTreeObject which wraps the passed in descriptor.
     * If a subclass of RegistryTreeObject is desired, the method simply needs to create an instance of that subclass.
     */
    public RegistryTreeObject createObject(Descriptor descriptor);
}
