package atg.purge.condition;

/**
 * Defines interface for relationship logic between two types.
 */
public interface RelatedCondition extends Cloneable {
    /**
     * Unlike PurgeCondition.clone, this clone declares no CloneNotSupportedException, so
     * implementations must deal with that case themselves. The parameter name and value together
     * form one key/value pair.
     */
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/purge/condition/RelatedCondition.java#4 $$Change: 1179550 $";

    /**
     * Used to determine whether the search should be executed.
     * @return return true if search should be active
     */
    public boolean isEnabled();

    /**
     * Used to determine whether the condition is user editable.
     * @return return true if the condition is editable
     */
    public boolean isEditable();

    /**
     * Used to display relationship in user interface.
     */
    public String getDisplayName();

    /**
     * Returns the name of the parameter.
     *
     * @return name used as a key for storing parameter
     * @see #getParameterValue()
     */
    public String getParameterName();

   /**
     * Returns the value of the parameter.
     * @return the parameter value
     * @see #getParameterName()
     */
    public String getParameterValue();

    /**
     * Clones related condition object.
     **/
    Object clone();

}
