package atg.purge.condition;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;

import java.util.ResourceBundle;

/**
 * This class is base class for {@link PurgeCondition} implementations.
 */
public abstract class AbstractPurgeCondition implements PurgeCondition {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/purge/condition/AbstractPurgeCondition.java#4 $$Change: 1179550 $";

    /** The base name of the resource bundle that contains UI text strings. */
    private static final String BUNDLE_NAME =
            "atg.purge.Resources";

    /**
     * The Resource bundle that contains user visible Strings.
     */
    private static ResourceBundle sResourceBundle = LayeredResourceBundle.getBundle(BUNDLE_NAME);

    /** Caches display name. */
    String mDisplayName;

/**
    Whether or not this condition is active.
**/
    boolean mEnabled;

    /**
     * Returns whether this condition is active or not.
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
     * Returns the display name for this component. The display name is used
     * to present the user with <code>this</code> component in the user
     * interface.
     * @return the display name for this component
     */
    @Override
    public String getDisplayName() {
        // Resolved once and then cached. Calling setDisplayKey or setDefaultName later does not
        // change a name that is already cached.
        if (mDisplayName == null) {
            if (getDisplayKey() != null)
                mDisplayName = ResourceUtils.getMsgResource(getDisplayKey(), BUNDLE_NAME, sResourceBundle);
            // A missing key or a blank lookup result falls back to the default name. If that is
            // also null, nothing is cached and the lookup runs again on the next call.
            mDisplayName = StringUtils.extractStringIfBlank(mDisplayName, getDefaultName());
        }

        return mDisplayName;
    }

    /**
     * Clones object.
     *
     * @throws CloneNotSupportedException
     *             if object cannot be copied
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the copy shares field values with the original. Subclasses that hold
        // mutable conditions must copy them too, as PurgeGroupCondition does.
        return super.clone();
    }
}
