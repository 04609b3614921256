package atg.dms.patchbay;

import atg.nucleus.ServiceException;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * Joins one Nucleus component of the messaging configuration (a message source, sink or
 * filter) to the patch bay: it is the component's MessageSourceContext, sending what the
 * component sends out of its output ports, and it delivers the messages of its input ports to
 * the component.
 */
class ElementManager implements MessageSourceContext, MessageEndpointPortInfo {

  /** The port used when a source names none. */
  static final String DEFAULT_PORT = "DEFAULT";

  final PatchBayManager mManager;
  final String mNucleusName;
  final Map<String, InputPort> mInputPorts = new LinkedHashMap<String, InputPort>();
  final Map<String, OutputPort> mOutputPorts = new LinkedHashMap<String, OutputPort>();
  private Object mComponent;

  ElementManager(PatchBayManager pManager, String pNucleusName) {
    mManager = pManager;
    mNucleusName = pNucleusName;
  }

  public String getMessageSinkNucleusName() { return mNucleusName; }
  public String getMessageSourceNucleusName() { return mNucleusName; }

  /** @return the component, resolved on first use */
  synchronized Object getComponent() throws ServiceException {
    if (mComponent == null) {
      mComponent = mManager.resolveName(mNucleusName);
      if (mComponent == null)
        throw new ServiceException("Messaging component " + mNucleusName + " cannot be resolved");
    }
    return mComponent;
  }

  InputPort getInputPort(String pName) {
    InputPort port = mInputPorts.get(pName);
    if (port == null) {
      port = new InputPort(mManager);
      port.setPortName(pName);
      port.setElementManager(this);
      mInputPorts.put(pName, port);
    }
    return port;
  }

  OutputPort getOutputPort(String pName) {
    OutputPort port = mOutputPorts.get(pName);
    if (port == null) {
      port = new OutputPort(mManager, this, pName);
      mOutputPorts.put(pName, port);
    }
    return port;
  }

  /**
   * Makes the component a source of this context.
   */
  void startSource() throws ServiceException {
    Object comp = getComponent();
    if (comp instanceof MessageSource) {
      ((MessageSource) comp).setMessageSourceContext(this);
      ((MessageSource) comp).startMessageSource();
    }
  }

  /** Tells a source component to stop sending. */
  void stopSource() {
    if (mComponent instanceof MessageSource)
      ((MessageSource) mComponent).stopMessageSource();
  }

  //-------------------------------------
  // Delivery

  /**
   * Delivers a message of an input port to the component. A failure of the component is
   * thrown on as an unchecked exception, so that the listener rolls the delivery back.
   * @param pPortName the input port
   * @param pMessage the message
   */
  public void deliverMessage(String pPortName, Message pMessage) {
    Object comp;
    try {
      comp = getComponent();
    }
    catch (ServiceException exc) {
      throw new IllegalStateException(exc.getMessage(), exc);
    }
    if (!(comp instanceof MessageSink)) {
      if (mManager.isLoggingError())
        mManager.logError("Component " + mNucleusName + " has input ports but is not a MessageSink");
      return;
    }
    try {
      ((MessageSink) comp).receiveMessage(pPortName, pMessage);
    }
    catch (JMSException exc) {
      throw new IllegalStateException("Message sink " + mNucleusName + " failed on port " + pPortName, exc);
    }
  }

  /**
   * Sends a message that could not be delivered out of an output port of the component.
   * @param pPortName the output port
   * @param pMessage the message
   * @exception JMSException if sending fails
   */
  public void redeliverMessage(String pPortName, Message pMessage) throws JMSException {
    sendMessage(pPortName, pMessage);
  }

  //-------------------------------------
  // MessageSourceContext

  public void sendMessage(String pPortName, Message pMessage) throws JMSException {
    OutputPort port = mOutputPorts.get(pPortName);
    if (port == null)
      throw new JMSException("Component " + mNucleusName + " has no output port " + pPortName);
    port.sendMessage(pMessage);
  }

  public void sendMessage(Message pMessage) throws JMSException {
    sendMessage(DEFAULT_PORT, pMessage);
  }

  /** Returns the session of the port's first destination, on which its messages are created. */
  private PooledSession getMessageFactorySession(String pPortName) throws JMSException {
    OutputPort port = mOutputPorts.get(pPortName);
    if (port == null)
      throw new JMSException("Component " + mNucleusName + " has no output port " + pPortName);
    return port.getMessageFactorySession();
  }

  public BytesMessage createBytesMessage(String pPortName) throws JMSException {
    PooledSession ps = getMessageFactorySession(pPortName);
    try { return ps.getSession().createBytesMessage(); } finally { ps.sessionCleanUp(false); }
  }

  public BytesMessage createBytesMessage() throws JMSException { return createBytesMessage(DEFAULT_PORT); }

  public MapMessage createMapMessage(String pPortName) throws JMSException {
    PooledSession ps = getMessageFactorySession(pPortName);
    try { return ps.getSession().createMapMessage(); } finally { ps.sessionCleanUp(false); }
  }

  public MapMessage createMapMessage() throws JMSException { return createMapMessage(DEFAULT_PORT); }

  public ObjectMessage createObjectMessage(String pPortName) throws JMSException {
    PooledSession ps = getMessageFactorySession(pPortName);
    try { return ps.getSession().createObjectMessage(); } finally { ps.sessionCleanUp(false); }
  }

  public ObjectMessage createObjectMessage() throws JMSException { return createObjectMessage(DEFAULT_PORT); }

  public StreamMessage createStreamMessage(String pPortName) throws JMSException {
    PooledSession ps = getMessageFactorySession(pPortName);
    try { return ps.getSession().createStreamMessage(); } finally { ps.sessionCleanUp(false); }
  }

  public StreamMessage createStreamMessage() throws JMSException { return createStreamMessage(DEFAULT_PORT); }

  public TextMessage createTextMessage(String pPortName) throws JMSException {
    PooledSession ps = getMessageFactorySession(pPortName);
    try { return ps.getSession().createTextMessage(); } finally { ps.sessionCleanUp(false); }
  }

  public TextMessage createTextMessage() throws JMSException { return createTextMessage(DEFAULT_PORT); }

  //-------------------------------------
  // MessageEndpointPortInfo

  public String[] getOutputPortNames() {
    return mOutputPorts.keySet().toArray(new String[mOutputPorts.size()]);
  }

  public String[] getInputPortNames() {
    return mInputPorts.keySet().toArray(new String[mInputPorts.size()]);
  }
}
