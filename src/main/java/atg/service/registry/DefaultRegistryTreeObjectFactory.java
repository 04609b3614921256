package atg.service.registry;

/**
 * Produces plain RegistryTreeObject instances. The descriptor must be non-null, because the
 * constructor reads its ID.
 */
public class DefaultRegistryTreeObjectFactory
implements RegistryTreeObjectFactory {
    // ---------------------------------------
    /** Class version string */

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/DefaultRegistryTreeObjectFactory.java#3 $$Change: 1174377 $";

    /**
     * Creates a RegistryTreeObject which wraps the passed in descriptor.
     */
    public RegistryTreeObject createObject(Descriptor descriptor) {
        return (new RegistryTreeObject(descriptor));
    }
}
