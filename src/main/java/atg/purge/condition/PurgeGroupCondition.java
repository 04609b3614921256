package atg.purge.condition;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

/**
 * Allows two purge criteria to be consolidated into one.
 * <p>
 * Sub purge criteria can also be a PurgeGroup allowing user to build complex expressions.
 * <p>
 * This purge criteria does not contain complex logic for processing the sub queries
 * only combines them using a simple AND or OR operation.
 */
public class PurgeGroupCondition extends AbstractPurgeCondition {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/purge/condition/PurgeGroupCondition.java#4 $$Change: 1179550 $";

    /** First condition. */
    PurgeCondition mFirstCondition;

    /**
     * Returns the first purge criteria.
     */
    public PurgeCondition getFirstCondition() {
        return mFirstCondition;
    }

    /**
     * Sets the first purge criteria.
     */
    public void setFirstCondition(PurgeCondition pFirstCondition) {
        mFirstCondition = pFirstCondition;
    }

    /** Second condition. */
    PurgeCondition mSecondCondition;

    /**
     * Returns the second purge criteria.
     */
    public PurgeCondition getSecondCondition() {
        return mSecondCondition;
    }

    /**
     * Sets the second purge criteria.
     */
    public void setSecondCondition(PurgeCondition pSecondCondition) {
        mSecondCondition = pSecondCondition;
    }

    /** Integer representation of operator: 0 is AND, anything else is OR.*/
    int mType = 0;

    /**
     * Returns the values that specifies how to operate on two subconditions.
     **/
    public int getType() {
        return mType;
    }

    /**
     * Sets operator used to join the two subconditions.
     **/
    public void setType(int pType) {
        mType = pType;
    }

    /**
     * Creates a query with two sub conditions joined together.
     *
     * @param pView
     *            the repository view used to create query with QueryBuilder
     * @throws RepositoryException if errors occur in repository
     **/
    @Override
    public Query createQuery(RepositoryView pView) throws RepositoryException {
        QueryBuilder qb = pView.getQueryBuilder();
        // Both subconditions must be set. Each builds its query on the same view, and a
        // subcondition may itself be a group, so nested groups recurse.
        Query first = getFirstCondition().createQuery(pView);
        Query second = getSecondCondition().createQuery(pView);

        Query result = null;
        // Only 0 selects AND; every other value, negatives included, selects OR.
        if (getType() == 0) {
            // The subconditions' enabled flags are not consulted here; both queries are always
            // combined.
            result = qb.createAndQuery(new Query[] {first, second});
        }
        else {
            result = qb.createOrQuery(new Query[] {first, second});
        }

        return result;
    }

    /**
     * Clones object.
     */
    @Override
    public Object clone() {
        PurgeGroupCondition copy = null;
        try {
            // super.clone copies fields shallowly, so the subconditions are cloned too. The copy
            // can then be changed without touching the original, and nested groups clone
            // recursively.
            copy = (PurgeGroupCondition)super.clone();
            // copy the objects
            copy.mFirstCondition = (PurgeCondition)mFirstCondition.clone();
            copy.mSecondCondition = (PurgeCondition)mSecondCondition.clone();
        }
        catch (CloneNotSupportedException cloneNotSupportedException) {
        }
        return copy;
    }

}
