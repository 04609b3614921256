package atg.purge.condition;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class provides a {@link PurgeCondition} implementation which returns items satisfying
 * a date criteria.
 * <p>
 * In particular given a property name and a date, the query returns items which satisfy the comparison.
 * The purge criteria date is shifted by the number of days before the query is created.
 * This allows the query to be independent of the date it is performed.
 */
public class PurgeDateCondition extends AbstractPurgeCondition {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/purge/condition/PurgeDateCondition.java#4 $$Change: 1179550 $";

    /** Purge criteria date. */
    Date mDate;

    /**
     * Returns date used for comparisons in query.
     */
    public Date getDate() {
        // setDays and createQuery both recompute this date, so it reflects the last of those
        // calls, not the current time.
        return mDate;
    }

    /** Repository property name. */
    String mPropertyName;

    /**
     * Returns the repository property name.
     */
    public String getPropertyName() {
        return mPropertyName;
    }

    /**
     * Sets the repository property name.
     */
    public void setPropertyName(String pPropertyName) {
        mPropertyName = pPropertyName;
    }

    /** Number of days ago. */
    Integer mDays;

    /**
     * Returns number of days to shift date.
     * The date is the given number of days before date the query is executed.
     * Date comparisons are done against the shifted date.
     */
    public Integer getDays() {
        return mDays;
    }

    /**
     * Sets number of days to shift date.
     * The date is the given number of days before date the query is executed.
     * Date comparisons are done against the shifted date.
     */
    public void setDays(Integer pDays) {
        mDays = pDays;
        // Recomputing here lets getDate return a value before any query is built. Until setDays is
        // called, the date is null.
        updateDate();
    }

    /**
     * Comparison operator passed to QueryBuilder.createComparisonQuery().
    **/
    Integer mComparison = QueryBuilder.LESS_THAN;

    /**
     * Returns the comparison operator used in query.
     */
    public int getComparison() {
        // The stored value is passed unchanged to QueryBuilder.createComparisonQuery as its
        // operator argument.
        return mComparison;
    }

    /**
     * Sets the comparison operator used in query.
     */
    public void setComparison(int pComparison) {
        mComparison = pComparison;
    }

    /**
     * Creates query using property name, date and comparison value.
     * <p>
     * Implementation uses QueryBuilder.createComparisonQuery() method.
     *
     * @param pView
     *            the repository view used to create query with QueryBuilder
     * @throws RepositoryException is errors occur in repository
     * @see QueryBuilder#createComparisonQuery(QueryExpression, QueryExpression, int)
     **/
    @Override
    public Query createQuery(RepositoryView pView) throws RepositoryException {
        // set date to proper anchor
        updateDate();

        QueryBuilder qb = pView.getQueryBuilder();
        QueryExpression property = qb.createPropertyQueryExpression(getPropertyName());
        // The date becomes a constant fixed at the moment of this call. Each new query re-anchors
        // it to the time it is created.
        QueryExpression value = qb.createConstantQueryExpression(getDate());
        Query dateQuery = qb.createComparisonQuery(property, value, getComparison());
        return dateQuery;
    }

    /** Shift date by given number of days into the past and return shifted date. */
    private Date shiftDays(int pDays) {
        Calendar cal = GregorianCalendar.getInstance();
        // Example: 30 days back from 31 March 10:00 gives 1 March 10:00 in the default time zone,
        // keeping the time of day. A negative value shifts into the future.
        cal.add(Calendar.DAY_OF_MONTH, - pDays);
        return cal.getTime();
    }

    /** Utility to update Date used in queries. */
    private void updateDate() {
        // Requires the day count to be set. getDays is unboxed here, so createQuery depends on
        // setDays having been called.
        mDate = shiftDays(getDays());
    }
}
