package atg.purge.condition;

import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

/**
 * Defines interface for a distinct purge criteria.
 * This is used primarily by implementations of the {@link atg.purge.handler.PurgeHandler} to
 * query for {@link atg.repository.Repository} items which should be purged.
 */
public interface PurgeCondition extends Cloneable {
    /**
     * Conditions are copied through this interface. Interface methods are public, so clone can be
     * called here even though Object.clone is protected.
     */
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/purge/condition/PurgeCondition.java#4 $$Change: 1179550 $";

    /**
     * Returns whether this condition is enabled.
     */
    public boolean isEnabled();

    /**
     * Returns the display name of the criteria.
     * Can be used be an optional user interface to provide a label.
     */
    public String getDisplayName();

    /**
     * Creates a query which selects items satisfying this criteria.
     * @param pView the view used to construct the query (via QueryBuilder)
     */
    public Query createQuery(RepositoryView pView) throws RepositoryException;

    /**
     * Clones purge condition object.
     * @throws CloneNotSupportedException if object cannot be copied
     **/
    Object clone() throws CloneNotSupportedException;
}
