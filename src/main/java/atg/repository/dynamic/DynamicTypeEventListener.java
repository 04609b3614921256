package atg.repository.dynamic;

/**
 * The listener that will be informed when a mutation occurs.
 */
public interface DynamicTypeEventListener {

    /**
     * Receive event when a mutation interesting to the caller occurs on a
     * dynamic type.
     *
     * @param pDynamicTypeEvent the dynamic type event
     */
    public void receiveEvent(DynamicTypeEvent pDynamicTypeEvent);
}
