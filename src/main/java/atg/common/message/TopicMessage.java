package atg.common.message;

/**
 * TopicMessages are sent to a distributed messaging system. They are transported in the format the messaging system specifies. They can contain a key, but the key
 * is not required. When a key is specified, all versions of TopicMessages with the same key will be sent to the same partition.
 * <p>
 * <b>Responsibility:</b>
 * <ul>
 * <li>Provide access to the message and key methods
 * <li>Provide ordering for messages with the same key
 * </ul>
 * @param <K> type of TopicMessage's key. Key can be Null
 * @param <V> type of TopicMessage's value.
 */
public interface TopicMessage<K, V> {

    /**
     *  Class version string
     */
    String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/common/message/TopicMessage.java#1 $";

    /**
     * Returns the key associated with this message
     *
     * @return the key associated with this message
     */
    K getKey();

    /**
     * Returns the message itself
     *
     * @return the message itself
     */
    V getMessage();

    /**
     * Return the topic name for this message.
     */
    String getTopic();
    
    /**
     * Return the partition number for this message. 
     * 
     * This needs to return Integer rather than int in order to represent the "no partition set" case.
     * Partition numbers start at 0.
     */
    Integer getPartition();    
    
}
