package atg.repository.dynamic;

/**
 * This class reports what change has occurred to the dynamic type.
 *
 *
 */
public class DynamicTypeEvent {

    /** The Constant CLASS_VERSION. */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/dynamic/DynamicTypeEvent.java#2 $$Change: 1192807 $";

    /** The descriptor that changed. */
    String mDescriptorName;
    /** The parent descriptor that changed. */
    String mParentDescriptorName;
    /** The dynamic typed mutation. */
    DynamicEvent mEventType;

    /**
     * The Enum DynamicEvent, which represents the operation done on dynamic type.
     */
    public enum DynamicEvent {

        /** The create a new sub type. */
        SUBTYPE_ADDED,

        /** The removing of a sub type. */
        SUBTYPE_REMOVED,

        /** The mutation of the sub type. */
        SUBTYPE_CHANGED,

        /** The add dynamic property. */
        PROPERTY_ADDED,

        /** The removing of a dynamic property. */
        PROPERTY_REMOVED,

        /** The mutation of the dynamic property. */
        PROPERTY_CHANGED
    }

    /**
     * Sets the descriptor name.
     *
     * @param pDescriptorName
     *            The new descriptor name.
     */
    public void setDescriptorName(String pDescriptorName) {
        // No validation is done: null is accepted and kept.
        mDescriptorName = pDescriptorName;
    }

    /**
     * Gets the descriptor name.
     *
     * @return The descriptor name.
     */
    public String getDescriptorName() {
        return mDescriptorName;
    }

    /**
     * Sets the parent descriptor name.
     *
     * @param pParentDescriptorName
     *            The new parent descriptor name.
     */
    public void setParentDescriptorName(String pParentDescriptorName) {
        mParentDescriptorName = pParentDescriptorName;
    }

    /**
     * Gets the parent descriptor name.
     *
     * @return The parent descriptor name.
     */
    public String getParentDescriptorName() {
        return mParentDescriptorName;
    }

    /**
     * Sets the event type.
     *
     * @param pEventType
     *            The new event type.
     */
    public void setEventType(DynamicEvent pEventType) {
        // The type stays null if this is never called after the no-argument constructor.
        mEventType = pEventType;
    }

    /**
     * Gets the event type.
     *
     * @return The event type.
     */
    public DynamicEvent getEventType() {
        return mEventType;
    }

    /**
     * Instantiates a new dynamic type event.
     */
    public DynamicTypeEvent() {

    }

    /**
     * Instantiates a new dynamic type event for an item.
     *
     * @param pEventType
     *            The event type.
     * @param pDescriptorName
     *            The descriptor name.
     */
    public DynamicTypeEvent(DynamicEvent pEventType, String pDescriptorName) {
        // The parent descriptor name stays null with this form.
        mEventType = pEventType;
        mDescriptorName = pDescriptorName;
    }

    /**
     * Instantiates a new dynamic type event.
     *
     * @param pEventType
     *            The event type.
     * @param pParentDescriptorName
     *            The parent descriptor name that experienced the change that caused the mutation.
     * @param pDescriptorName
     *            The descriptor that is being mutated.
     */
    public DynamicTypeEvent(DynamicEvent pEventType, String pParentDescriptorName, String pDescriptorName) {
        // The parent name comes before the descriptor name. Both are Strings, so swapping them
        // still compiles but reverses the meaning.
        mEventType = pEventType;
        mDescriptorName = pDescriptorName;
        mParentDescriptorName = pParentDescriptorName;
    }


    /**
     * Returns basic identity information about this object.
     *
     * @return the basic identity information about this object.
     */
    @Override
    public String toString() {
        // Unset fields print as "null". The labels use the field names, not the getter names.
        return "DynamicTypeEvent [mDescriptorName=" + mDescriptorName + ", mParentDescriptorName="
                + mParentDescriptorName + ", mEventType=" + mEventType + "]";
    }


}
