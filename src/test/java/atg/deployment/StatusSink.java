package atg.deployment;

import atg.dms.patchbay.MessageSink;

import java.util.concurrent.LinkedBlockingQueue;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * A message sink of the tests: keeps the deployment status messages it receives.
 */
public class StatusSink implements MessageSink {

  public final LinkedBlockingQueue<Message> mReceived = new LinkedBlockingQueue<Message>();

  public void receiveMessage(String pPortName, Message pMessage) throws JMSException {
    mReceived.add(pMessage);
  }
}
