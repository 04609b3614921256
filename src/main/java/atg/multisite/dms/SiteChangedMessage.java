package atg.multisite.dms;

import atg.multisite.annotation.SiteId;
import atg.nucleus.dms.DASMessage;

/**
 * This class represents a change to an end user's assigned "site".
 *
 */
public class SiteChangedMessage extends DASMessage {
    /**
     * Source-control identifier string; the message logic below does not read it.
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/multisite/dms/SiteChangedMessage.java#3 $$Change: 1174377 $";

    /** The serial version UID */
    private static final long serialVersionUID = 2860905655033199225L;

    /** The site the user has requested to view */
    private String mNewSiteId;

    /** The site the user had previously accessed */
    private String mOldSiteId;

    /**
     * @return The newly activated site's id.
     */
    @SiteId
    public String getNewSiteId() {
        // Null until set. The no-argument constructor leaves both ids null.
        return mNewSiteId;
    }

    /**
     * @param pNewSiteId The newly activated site's id.
     */
    public void setNewSiteId(String pNewSiteId) {
        mNewSiteId = pNewSiteId;
    }

    /**
     * @return The previously activated site's id.
     */
    @SiteId
    public String getOldSiteId() {
        return mOldSiteId;
    }

    /**
     * @param pOldSiteId The previously activated site's id.
     */
    public void setOldSiteId(String pOldSiteId) {
        mOldSiteId = pOldSiteId;
    }

    /**
     * Create an instance of the SiteChangedMessage with an oldSiteId
     *  and newSiteId set to null.
     */
    public SiteChangedMessage() {
    }

    /**
     * Create an instance of the SiteChangedMessage with the oldSiteId
     * set to pOldSiteId and the newSiteId set to pNewSiteId.
     *
     * @param pOldSiteId the site being swapped from
     * @param pNewSiteId the site being activated.
     */
    public SiteChangedMessage(String pOldSiteId, String pNewSiteId) {
        // Runs the no-argument constructor first so any setup there happens before the ids are
        // assigned; the two setters do not depend on each other's order.
        this();
        setOldSiteId(pOldSiteId);
        setNewSiteId(pNewSiteId);
    }

    /**
     * Returns a String representation of this object's properties for debugging.
     *
     * @return a String representation of this object's properties for debugging.
     */
    @Override
    public String toStringProperties() {
        // Appended straight after the superclass string with no separator added here. A null id
        // prints inside its brackets, e.g. oldSiteId[null]; newSiteId[s2].
        return super.toStringProperties() + "oldSiteId[" + getOldSiteId() +
            "]; newSiteId[" + getNewSiteId() + "]";
    }

}
