package atg.purge.condition;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;

/**
 * This class provides a class {@link PurgeCondition} which returns items based on Rql expression.
 **/
public class PurgeTextCondition extends AbstractPurgeCondition {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/purge/condition/PurgeTextCondition.java#4 $$Change: 1179550 $";

    /** RQL query. */
    String mRql;

    /**
     * Returns the RQL.
     * Query fragment being a valid Rql expression.
     */
    public String getRql() {
        return mRql;
    }

    /**
     * Sets the RQL.
     * Query fragment being a valid Rql expression.
     */
    public void setRql(String pRql) {
        mRql = pRql;
    }

    /**
     * Creates query with the given string criteria.
     * <p>
     * Implementation parses the RQL with RqlStatement and builds the query without parameters.
     *
     * @param pView
     *            the repository view used to create query with QueryBuilder
     * @throws RepositoryException if errors occur in repository
     **/
    @Override
    public Query createQuery(RepositoryView pView) throws RepositoryException {
        QueryBuilder qb = pView.getQueryBuilder();
        // The RQL is parsed on every call, so setRql takes effect on the next query. No parameter
        // values are passed, so the expression must be complete without positional parameters.
        Query textQuery = RqlStatement.parseRqlStatement(getRql()).getQuery().getQuery(qb, pView, new Object[0]);
        return textQuery;
    }



}
