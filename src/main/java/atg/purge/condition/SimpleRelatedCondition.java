package atg.purge.condition;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;

import java.util.ResourceBundle;

/**
 * A basic implementation of an {@link RelatedCondition}.
 */
public class SimpleRelatedCondition implements RelatedCondition {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/purge/condition/SimpleRelatedCondition.java#4 $$Change: 1179550 $";

    /** The base name of the resource bundle that contains UI text strings. */
    private static final String BUNDLE_NAME = "atg.purge.Resources";

    /**
     * The Resource bundle that contains user visible Strings.
     */
    private static ResourceBundle sResourceBundle = LayeredResourceBundle
            .getBundle(BUNDLE_NAME);

    /** Caches display name. */
    String mDisplayName;

    /**
    Whether or not this condition is active.
    **/
    boolean mEnabled;

    /** {@inheritDoc}
     */
    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Sets whether this condition is active or not.
     */
    public void setEnabled(boolean pEnabled) {
        mEnabled = pEnabled;
    }

    /**
    Whether or not this condition is user editable.
    **/
    boolean mEditable;

    /** {@inheritDoc}
     */
    @Override
    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Sets whether this condition is user editable.
     */
    public void setEditable(boolean pEditable) {
        mEditable = pEditable;
    }

    /**
    Default display name.
    **/
    String mDefaultName;

    /**
     * Returns the default name.
     * The default name is used if the display key is bad or cannot be found.
     */
    public String getDefaultName() {
        return mDefaultName;
    }

    /**
     * Sets the default name.
     * Name to display or show in user interface.
     */
    public void setDefaultName(String pDefaultName) {
        mDefaultName = pDefaultName;
    }

    /**
    Display key.
    **/
    String mDisplayKey;

    /**
     * Returns display key.
     */
    public String getDisplayKey() {
        return mDisplayKey;
    }

    /**
     * Sets display key.
     * This is key used to lookup the user visible string.
     */
    public void setDisplayKey(String pDisplayKey) {
        mDisplayKey = pDisplayKey;
    }

    /**
    Name of parameter.
     **/
    String mParameterName;

    /**
     * Returns the parameter name (used as map key).
     */
    @Override
    public String getParameterName() {
        // Name and value are set independently; no check ties one to the other.
        return mParameterName;
    }

    /**
     * Stores parameter name property.
     */
    public void setParameterName(String pParameterName) {
        mParameterName = pParameterName;
    }

    /**
    Value of parameter.
     **/
    String mParameterValue;

    /**
     * Returns the parameter value.
     */
    @Override
    public String getParameterValue() {
        return mParameterValue;
    }

    /**
     * Stores parameter value property.
     */
    public void setParameterValue(String pParameterValue) {
        mParameterValue = pParameterValue;
    }


    /**
     * Returns the display name for this component. The display name is used
     * to present the user with <code>this</code> component in the user
     * interface.
     * @return the display name for this component
     */
    @Override
    public String getDisplayName() {
        // Resolved once and then cached. Calling setDisplayKey or setDefaultName later has no
        // effect on a name that is already cached.
        if (mDisplayName == null) {
            if (getDisplayKey() != null)
                mDisplayName = ResourceUtils.getMsgResource(getDisplayKey(),
                        BUNDLE_NAME, sResourceBundle);
            // A missing key or a blank lookup result falls back to the default name. If that is
            // also null, nothing is cached and the lookup runs again on the next call.
            mDisplayName = StringUtils.extractStringIfBlank(mDisplayName,
                    getDefaultName());
        }

        return mDisplayName;
    }

    /**
     * Clones object.
     *
     */
    @Override
    public Object clone() {
        SimpleRelatedCondition copy = null;
        try {
            // A shallow copy is enough because every field is a String or a boolean. The copy also
            // shares any cached display name.
            copy = (SimpleRelatedCondition) super.clone();
        } catch (CloneNotSupportedException cloneNotSupportedException) {
        }
        // This class is Cloneable through RelatedCondition, so super.clone never throws here, and
        // the copy is never null.
        return copy;
    }


}
