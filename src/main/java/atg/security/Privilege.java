package atg.security;

/**
 * <p>This class represents a generic access right/security privilege.
 * There's not much to it.</p>
 * 
 */
public class Privilege extends GenericAccessRight {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/Privilege.java#3 $$Change: 1174377 $";

    /** 
     * Constructs an access right/security privilege.
     **/
    public Privilege () {
        super("privilege");
    }

    /**
     * Returns true if the specified object is a Privilege.
     */
    @Override
    public boolean equals(Object o) {
        // Every Privilege equals every other Privilege, whatever its state.
        if (o == this || o instanceof Privilege) return true;
        return false;
    }

    /**
     * A constant hash keeps hashCode consistent with that equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
