package atg.common.message;

import atg.core.util.callback.Callback;

/**
 * TopicMessageProcessorFactory objects create topic message processors. 
 * @param <K> The key type associated with the TopicMessages
 * @param <V> The type of messages processed
 */
public interface TopicMessageProcessorFactory<K, V> {

    /**
     *  Class version string
     */
    String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/common/message/TopicMessageProcessorFactory.java#1 $";

    /**
     * Create a TopicMessageProcessor that is able to process the provided topic.
     */
    Callback<TopicMessage<K, V>> createTopicMessageProcessor(String pTopic);
}
