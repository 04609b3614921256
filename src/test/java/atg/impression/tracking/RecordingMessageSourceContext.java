/*
 * Records JMS messages for tests. Both sendMessage overloads append to mSent in call order and
 * ignore any port name, so a test reads back exactly what the code under test sent. Only object
 * messages can be created, and each is a new ActiveMQ object message. Every other message kind
 * throws UnsupportedOperationException.
 */
package atg.impression.tracking;

import atg.dms.patchbay.MessageSourceContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQObjectMessage;

/**
 * A message source context for tests: it keeps the messages sent instead of sending them.
 */
public class RecordingMessageSourceContext implements MessageSourceContext
{
  /** The messages sent, in order */
  public final List<Message> mSent = new CopyOnWriteArrayList<Message>();

  /**
   * The port name is dropped, so messages to different ports end up in one list.
   */
  public void sendMessage(String pPortName, Message pMessage) { mSent.add(pMessage); }
  public void sendMessage(Message pMessage) { mSent.add(pMessage); }
  /**
   * The port name is ignored, and each call returns a new, empty message.
   */
  public ObjectMessage createObjectMessage(String pPortName) { return new ActiveMQObjectMessage(); }
  public ObjectMessage createObjectMessage() { return new ActiveMQObjectMessage(); }
  /**
   * Bytes, map, stream and text messages all throw, so a test fails at once if the code under test
   * asks for one.
   */
  public BytesMessage createBytesMessage(String pPortName) { throw new UnsupportedOperationException(); }
  public BytesMessage createBytesMessage() { throw new UnsupportedOperationException(); }
  public MapMessage createMapMessage(String pPortName) { throw new UnsupportedOperationException(); }
  public MapMessage createMapMessage() { throw new UnsupportedOperationException(); }
  public StreamMessage createStreamMessage(String pPortName) { throw new UnsupportedOperationException(); }
  public StreamMessage createStreamMessage() { throw new UnsupportedOperationException(); }
  public TextMessage createTextMessage(String pPortName) { throw new UnsupportedOperationException(); }
  public TextMessage createTextMessage() { throw new UnsupportedOperationException(); }
}
