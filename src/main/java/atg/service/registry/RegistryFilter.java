package atg.service.registry;

import java.io.Serializable;

/**
 * Interface provided by filters to implement selection/rejection of nodes in the tree
 */

public interface RegistryFilter extends Serializable {
    // ---------------------------------------
    /** Class version string */

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/RegistryFilter.java#3 $$Change: 1174377 $";

    /**
     * Indicates whether the given node should be presented or not
     */
    public boolean acceptNode(RegistryTreeNode node);

}
