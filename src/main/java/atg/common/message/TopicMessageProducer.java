package atg.common.message;

import java.util.List;

/**
 * TopicMessageProducers produce and send TopicMessages to a distributed message queue. Multiple threads are able to send and create messages using one 
 * TopicMessageProducer instance. Producers are able to create any generic TopicMessage when requested to do so. 
 * <p>
 * <b>Responsibility:</b>
 * <ul>
 * <li>Create messages
 * <li>Send messages
 * </ul>
 */
public interface TopicMessageProducer<K, V> extends AutoCloseable {

    /**
     *  Class version string
     */
    String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/common/message/TopicMessageProducer.java#1 $";
    
    /**
     * Send a message
     * 
     * @param message the message to send
     */
    void send(TopicMessage<K, V> message);

    /**
     * Send a set of messages
     * 
     * @param messages the messages to send
     */
    void send(List<TopicMessage<K, V>> messages);
    
    /**
     * Closes the producer.  Must be called when you are done sending messages in order to free up resources.
     */
    @Override
    void close();
    
    <K2, V2> TopicMessage<K2, V2> createMessage(String topic, K2 key, int partition, V2 payload);
    
    <K2, V2> TopicMessage<K2, V2> createMessage(String topic, K2 key, V2 payload);
    
    <K2, V2> TopicMessage<K2, V2> createMessage(String topic, V2 payload);
}
