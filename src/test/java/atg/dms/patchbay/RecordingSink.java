package atg.dms.patchbay;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * A message sink of the tests: keeps what it receives; fails the first deliveries when told.
 */
public class RecordingSink implements MessageSink {

  final LinkedBlockingQueue<Message> mReceived = new LinkedBlockingQueue<Message>();
  final AtomicInteger mFailuresLeft = new AtomicInteger();
  final AtomicInteger mAttempts = new AtomicInteger();

  public void receiveMessage(String pPortName, Message pMessage) throws JMSException {
    mAttempts.incrementAndGet();
    if (mFailuresLeft.getAndDecrement() > 0)
      throw new JMSException("refused on purpose");
    mReceived.add(pMessage);
  }
}
