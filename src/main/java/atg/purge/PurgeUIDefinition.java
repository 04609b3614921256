package atg.purge;

import java.util.Map;

/**
 * This is container for elements of the user interface for a
 * {@link atg.purge.handler.PurgeHandler} implementation.
 */
public class PurgeUIDefinition {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/purge/PurgeUIDefinition.java#4 $$Change: 1179550 $";

    /**
     * Map that maps parameter name to element.
     */
    Map<String,String> mElements;

    /**
     * Returns collection of elements.
     * @return map of name to element
     */
    public Map<String,String> getElements() {
        return mElements;
    }

    /**
     * Sets value of elements collection.
     * @param pElements map of name to element
     */
    public void setElements(Map<String,String> pElements) {
        // The map is stored and returned by reference, not copied, so later changes made by the
        // caller show through getElements.
        mElements = pElements;
    }
}
