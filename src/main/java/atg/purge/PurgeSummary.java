package atg.purge;

/**
 * This class provides summary purge information for an {@link atg.purge.handler.PurgeHandler} implementation.
 */
public class PurgeSummary {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/purge/PurgeSummary.java#4 $$Change: 1179550 $";

    String mItemType;
    /**
     * Counts are boxed so that an unknown count can stay null. A null count makes
     * getEstimatedPercentage return "N/A" instead of failing.
     */
    Integer mEstimatedCount;
    Integer mTotalCount;
    String mCriteria;
    String mRelatedCriteria;

    /**
     * Returns the item type.
     */
    public String getItemType() {
        return mItemType;
    }

    /**
     * Sets the item type.
     */
    public void setItemType(String pItemType) {
        mItemType = pItemType;
    }

    /**
     * Returns the estimated count of items which satisfy criteria.
     */
    public Integer getEstimatedCount() {
        return mEstimatedCount;
    }

    /**
     * Sets estimated count of items which satisfy criteria.
     */
    public void setEstimatedCount(Integer pEstimatedCount) {
        mEstimatedCount = pEstimatedCount;
    }

    /**
     * Returns the total count of items of this type.
     */
    public Integer getTotalCount() {
        return mTotalCount;
    }

    /**
     * Sets the total count of items of this type.
     */
    public void setTotalCount(Integer pTotalCount) {
        mTotalCount = pTotalCount;
    }

    /**
     * Returns text describing purge criteria.
     */
    public String getCriteria() {
        return mCriteria;
    }

    /**
     * Sets the text describing the purge criteria.
     */
    public void setCriteria(String pCriteria) {
        mCriteria = pCriteria;
    }

    /**
     * Returns text describing related criteria. Can be <code>null</code>.
     */
    public String getRelatedCriteria() {
        return mRelatedCriteria;
    }

    /**
     * Sets the text describing related criteria.
     */
    public void setRelatedCriteria(String pRelatedCriteria) {
        mRelatedCriteria = pRelatedCriteria;
    }

    /**
     * Returns estimated percentage given total count and estimated count.
     */
    public String getEstimatedPercentage() {
        // Worked out on every call and never stored, so it follows later changes to either count.
        // Example: estimated 25 of total 200 gives 0.125, shown as "12.5%" in an English locale. A
        // null or zero total gives "N/A".
        return PurgeUtils.formatPercent(getEstimatedCount(), getTotalCount());
    }

    @Override
    public String toString () {
        // Goes through the getters, so the derived percentage is included. Null fields print as
        // "null".
        StringBuilder sb = new StringBuilder();
        sb.append ("purgeSummary: itemType=");
        sb.append(getItemType());
        sb.append(", estimatedCount=");
        sb.append(getEstimatedCount());
        sb.append(", totalCount=");
        sb.append(getTotalCount());
        sb.append(", estimatedPercentage=");
        sb.append(getEstimatedPercentage());
        sb.append(", criteria=");
        sb.append(getCriteria());
        sb.append(", relatedCriteria=");
        sb.append(getRelatedCriteria());
        return sb.toString();
    }
}
