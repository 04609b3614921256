package atg.service.registry;

/** Extends the Descriptor to allow changing values. */

public interface MutableDescriptor extends Descriptor {
    // ---------------------------------------
    /** Class version string */

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/MutableDescriptor.java#3 $$Change: 1174377 $";

    /**
     * Sets the value for a key.
     *
     * @param key the key
     * @param value the new value
     */
    public void setValue(String key, String value);
}
