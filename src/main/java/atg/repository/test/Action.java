package atg.repository.test;

import org.w3c.dom.Node;

/**
 * The Action interface. Methods needed to be implemented for a Action object.
 * Set/Cleanup scripts are made of a collection of Action objects.
 *
 *
 */
public interface Action extends Constants {
    /**
     * Every Action inherits the attribute and tag names from Constants, so implementations use
     * NAME, TAG and the like unqualified. The shown implementations call construct from their own
     * constructors, so attributes are read before execute can run; execute receives the shared
     * context, usually a Map.
     */
    final static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/repository/test/Action.java#3 $$Change: 1174377 $";

    /**
     * Construct method. Initializes itself from the
     * node
     *
     * @param pNode contains information for this Action object
     * @param pTest the test that owns this action
     *
     * @exception Exception an error occured while creating
     * the object
     */
    public abstract void construct(Node pNode, Test pTest)
            throws Exception;
    /**
     * This method actually executes the Action.
     *
     * @param pMap the Map object represents the context
     * for the action. One example will be contain the
     * repository object added for this test.
     *
     * @exception Exception any exception happened during execution
     */
    public abstract Object execute(Object pMap)
           throws Exception;

    /**
     * The tag associated with this dom Node this Action was
     * constructed from
     *
     *
     * @param pTag the tag for this dom
     */
    public abstract void setTag(String pTag);

    /**
     * The tag associated with this dom Node this Action was
     * constructed from
     *
     *
     * @return the tag for this dom
     */
    public abstract String getTag();
}
