package atg.dms.patchbay;

import atg.beans.DynamicBeans;
import atg.dms.registry.MessageFamily;
import atg.dms.registry.MessageRegistry;
import atg.dms.registry.MessageType;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.transaction.TransactionManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The patch bay: connects the output ports of message sources to the input ports of message
 * sinks through JMS destinations, as the messaging configuration files say, and describes the
 * message types (MessageRegistry). A configuration file looks like this:
 * <pre>
 * &lt;dynamo-message-system&gt;
 *   &lt;patchbay&gt;
 *     &lt;provider&gt;
 *       &lt;provider-name&gt;activemq&lt;/provider-name&gt;
 *       &lt;topic-connection-factory-name&gt;TopicConnectionFactory&lt;/topic-connection-factory-name&gt;
 *       &lt;queue-connection-factory-name&gt;QueueConnectionFactory&lt;/queue-connection-factory-name&gt;
 *       &lt;supports-transactions&gt;true&lt;/supports-transactions&gt;
 *       &lt;supports-xa-transactions&gt;false&lt;/supports-xa-transactions&gt;
 *       &lt;initial-context-factory&gt;/atg/dynamo/messaging/JMSInitialContextFactory&lt;/initial-context-factory&gt;
 *     &lt;/provider&gt;
 *     &lt;message-source&gt;
 *       &lt;nucleus-name&gt;/my/Source&lt;/nucleus-name&gt;
 *       &lt;output-port&gt;
 *         &lt;port-name&gt;DEFAULT&lt;/port-name&gt;
 *         &lt;output-destination&gt;
 *           &lt;provider-name&gt;activemq&lt;/provider-name&gt;
 *           &lt;destination-name&gt;dynamicTopics/my.Topic&lt;/destination-name&gt;
 *           &lt;destination-type&gt;Topic&lt;/destination-type&gt;
 *         &lt;/output-destination&gt;
 *       &lt;/output-port&gt;
 *     &lt;/message-source&gt;
 *     &lt;message-sink&gt;
 *       &lt;nucleus-name&gt;/my/Sink&lt;/nucleus-name&gt;
 *       &lt;input-port&gt;
 *         &lt;port-name&gt;DEFAULT&lt;/port-name&gt;
 *         &lt;input-destination&gt; ... as above, plus optional durable-subscriber-name,
 *           message-selector and redelivery (max-attempts, delay, failure-output-port) ...
 *         &lt;/input-destination&gt;
 *       &lt;/input-port&gt;
 *     &lt;/message-sink&gt;
 *     &lt;message-filter&gt; ... a sink and a source at once ... &lt;/message-filter&gt;
 *   &lt;/patchbay&gt;
 *   &lt;message-registry&gt;
 *     &lt;message-family&gt;
 *       &lt;message-family-name&gt;my&lt;/message-family-name&gt;
 *       &lt;message-type&gt;
 *         &lt;jms-type&gt;my.Event&lt;/jms-type&gt;
 *         &lt;message-class&gt;my.Event&lt;/message-class&gt;
 *       &lt;/message-type&gt;
 *     &lt;/message-family&gt;
 *   &lt;/message-registry&gt;
 * &lt;/dynamo-message-system&gt;
 * </pre>
 * Destination names are looked up in the provider's JNDI context.
 */
public class PatchBayManager extends GenericService implements MessageRegistry {

  //-------------------------------------
  // property: configurationFiles
  private String[] mConfigurationFiles;

  /**
   * Sets the messaging configuration files: file names or class path resources, read in order.
   * @param pConfigurationFiles the files
   */
  public void setConfigurationFiles(String[] pConfigurationFiles) { mConfigurationFiles = pConfigurationFiles; }

  /** @return the messaging configuration files */
  public String[] getConfigurationFiles() { return mConfigurationFiles; }

  //-------------------------------------
  // property: transactionManager
  private TransactionManager mTransactionManager;

  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }

  /** @return the transaction manager the listeners deliver in */
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  //-------------------------------------
  // property: receiveTimeout
  private long mReceiveTimeout = 1000;

  /**
   * Sets how long a listener waits for a message before looking again whether it should stop.
   * @param pReceiveTimeout milliseconds
   */
  public void setReceiveTimeout(long pReceiveTimeout) { mReceiveTimeout = pReceiveTimeout; }

  /** @return how long a listener waits for a message, in milliseconds */
  public long getReceiveTimeout() { return mReceiveTimeout; }

  //-------------------------------------
  // property: usePatchBaySessionPooling
  private boolean mUsePatchBaySessionPooling = true;

  /**
   * Sets whether each listener gets its session and consumer from the patch bay when the input
   * starts (committing the session after each message), rather than making them itself in a
   * user transaction.
   * @param pUsePatchBaySessionPooling true for sessions made by the patch bay
   */
  public void setUsePatchBaySessionPooling(boolean pUsePatchBaySessionPooling) { mUsePatchBaySessionPooling = pUsePatchBaySessionPooling; }

  /** @return whether listeners get their sessions from the patch bay */
  public boolean isUsePatchBaySessionPooling() { return mUsePatchBaySessionPooling; }

  //-------------------------------------
  // property: disableDebugTracesForRollbacksForInputDestinationConsumer
  private boolean mDisableDebugTracesForRollbacksForInputDestinationConsumer;

  public void setDisableDebugTracesForRollbacksForInputDestinationConsumer(boolean pDisable) {
    mDisableDebugTracesForRollbacksForInputDestinationConsumer = pDisable;
  }

  /** @return whether the listeners keep rollbacks out of the transaction manager's debug traces */
  public boolean isDisableDebugTracesForRollbacksForInputDestinationConsumer() {
    return mDisableDebugTracesForRollbacksForInputDestinationConsumer;
  }

  //-------------------------------------
  // property: loggingLimboDebug
  private boolean mLoggingLimboDebug;

  public void setLoggingLimboDebug(boolean pLoggingLimboDebug) { mLoggingLimboDebug = pLoggingLimboDebug; }

  /** @return whether the redelivery decisions are logged */
  public boolean isLoggingLimboDebug() { return mLoggingLimboDebug; }

  //-------------------------------------
  // property: maxConsecutiveListenerErrors
  int mMaxConsecutiveListenerErrors = 10;

  /**
   * Sets after how many errors in a row a listener starts over with a new consumer.
   * @param pMax the number of errors
   */
  public void setMaxConsecutiveListenerErrors(int pMax) { mMaxConsecutiveListenerErrors = pMax; }

  /** @return after how many errors in a row a listener starts over */
  public int getMaxConsecutiveListenerErrors() { return mMaxConsecutiveListenerErrors; }

  //-------------------------------------
  // property: consumersPerDestination
  private int mConsumersPerDestination = 1;

  public void setConsumersPerDestination(int pCount) { mConsumersPerDestination = pCount; }

  /** @return the number of listener threads of each input destination */
  public int getConsumersPerDestination() { return mConsumersPerDestination; }

  //-------------------------------------
  // State

  private final MessageLimbo mLimbo = new MessageLimbo(this);
  private final Map<String, Provider> mProviders = new LinkedHashMap<String, Provider>();
  private final Map<String, ElementManager> mElementManagers = new LinkedHashMap<String, ElementManager>();
  private final List<InputDestination> mInputDestinations = new ArrayList<InputDestination>();
  private final List<MessageFamily> mMessageFamilies = new ArrayList<MessageFamily>();
  private final Map<String, MessageType> mMessageTypes = new HashMap<String, MessageType>();
  private final List<ElementManager> mSources = new ArrayList<ElementManager>();

  /** @return the keeper of messages to redeliver */
  MessageLimbo getLimbo() { return mLimbo; }

  /**
   * @param pNucleusName a configured component
   * @return its element manager, or null
   */
  synchronized ElementManager getElementManager(String pNucleusName) {
    return mElementManagers.get(pNucleusName);
  }

  /**
   * @return the Nucleus names of the configured components
   */
  public synchronized String[] getElementNames() {
    return mElementManagers.keySet().toArray(new String[mElementManagers.size()]);
  }

  //-------------------------------------
  // Life cycle

  /**
   * Reads the configuration, connects the destinations, starts the listeners and then the
   * sources.
   */
  @Override
  public synchronized void doStartService() throws ServiceException {
    if (mConfigurationFiles != null) {
      for (String file : mConfigurationFiles)
        readConfiguration(file);
    }
    for (ElementManager em : mElementManagers.values()) {
      for (OutputPort port : em.mOutputPorts.values())
        port.initializeConnections();
      for (InputPort port : em.mInputPorts.values())
        port.initializeConnections();
    }
    for (ElementManager em : mElementManagers.values()) {
      for (InputPort port : em.mInputPorts.values())
        port.initializeInputs();
    }
    for (ElementManager em : mSources)
      em.startSource();
    if (isLoggingInfo())
      logInfo("Patch bay started with " + mProviders.size() + " provider(s) and "
              + mElementManagers.size() + " component(s)");
  }

  /**
   * Stops the sources, the listeners and the provider connections.
   */
  @Override
  public synchronized void doStopService() throws ServiceException {
    for (ElementManager em : mSources)
      em.stopSource();
    for (ElementManager em : mElementManagers.values()) {
      for (InputPort port : em.mInputPorts.values()) {
        try {
          port.disconnect();
        }
        catch (JMSException exc) {
          if (isLoggingError())
            logError(exc);
        }
      }
    }
    for (Provider provider : mProviders.values())
      provider.close();
    mLimbo.shutdown();
    mProviders.clear();
    mElementManagers.clear();
    mInputDestinations.clear();
    mSources.clear();
    mMessageFamilies.clear();
    mMessageTypes.clear();
  }

  //-------------------------------------
  // MessageRegistry

  public synchronized MessageFamily[] getMessageFamilies() {
    return mMessageFamilies.toArray(new MessageFamily[mMessageFamilies.size()]);
  }

  public synchronized MessageType getMessageType(String pJMSType) {
    return mMessageTypes.get(pJMSType);
  }

  //-------------------------------------
  // Configuration

  /**
   * Reads one configuration file.
   * @param pName a file name or class path resource
   * @exception ServiceException if it cannot be read or names unknown parts
   */
  void readConfiguration(String pName) throws ServiceException {
    Element root;
    InputStream in = null;
    try {
      in = openDefinition(pName);
      if (in == null)
        throw new ServiceException("Messaging configuration " + pName + " not found");
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setExpandEntityReferences(false);
      root = factory.newDocumentBuilder().parse(in).getDocumentElement();
    }
    catch (ServiceException exc) {
      throw exc;
    }
    catch (Exception exc) {
      throw new ServiceException("Cannot read messaging configuration " + pName, exc);
    }
    finally {
      if (in != null) {
        try { in.close(); } catch (Exception exc) { }
      }
    }
    for (Element patchbay : children(root, "patchbay")) {
      for (Element prov : children(patchbay, "provider"))
        readProvider(prov);
      for (Element src : children(patchbay, "message-source"))
        readElement(src, true, false);
      for (Element sink : children(patchbay, "message-sink"))
        readElement(sink, false, true);
      for (Element filter : children(patchbay, "message-filter"))
        readElement(filter, true, true);
    }
    for (Element registry : children(root, "message-registry")) {
      for (Element family : children(registry, "message-family")) {
        MessageFamily fam = readFamily(family);
        mMessageFamilies.add(fam);
      }
    }
  }

  private void readProvider(Element pElem) throws ServiceException {
    JMSProviderConfiguration config = new JMSProviderConfiguration();
    config.setProviderName(text(pElem, "provider-name"));
    config.setTopicConnectionFactoryName(text(pElem, "topic-connection-factory-name"));
    config.setQueueConnectionFactoryName(text(pElem, "queue-connection-factory-name"));
    config.setXATopicConnectionFactoryName(text(pElem, "xa-topic-connection-factory-name"));
    config.setXAQueueConnectionFactoryName(text(pElem, "xa-queue-connection-factory-name"));
    config.setSupportsTransactions("true".equalsIgnoreCase(text(pElem, "supports-transactions")));
    config.setSupportsXATransactions("true".equalsIgnoreCase(text(pElem, "supports-xa-transactions")));
    config.setUsername(text(pElem, "username"));
    config.setPassword(text(pElem, "password"));
    config.setClientId(text(pElem, "client-id"));
    String factoryPath = text(pElem, "initial-context-factory");
    if (factoryPath != null) {
      Object factory = resolveName(factoryPath);
      if (!(factory instanceof JMSInitialContextFactory))
        throw new ServiceException("Initial context factory " + factoryPath + " of JMS provider "
                                   + config.getProviderName() + " is not a JMSInitialContextFactory: " + factory);
      config.setInitialContextFactory((JMSInitialContextFactory) factory);
    }
    String translatorPath = text(pElem, "destination-name-translator");
    if (translatorPath != null)
      config.setDestinationNameTranslator((DestinationNameTranslator) resolveName(translatorPath));
    if (config.getProviderName() == null)
      throw new ServiceException("A JMS provider has no provider-name");
    mProviders.put(config.getProviderName(), new Provider(this, config));
  }

  private Provider provider(Element pDest) throws ServiceException {
    String name = text(pDest, "provider-name");
    Provider provider = name != null ? mProviders.get(name)
      : mProviders.isEmpty() ? null : mProviders.values().iterator().next();
    if (provider == null)
      throw new ServiceException("Unknown JMS provider " + name);
    return provider;
  }

  private static int destinationType(Element pDest) throws ServiceException {
    String type = text(pDest, "destination-type");
    if (type == null || type.equalsIgnoreCase("topic"))
      return 2;
    if (type.equalsIgnoreCase("queue"))
      return 1;
    throw new ServiceException("Unknown destination type " + type);
  }

  private void readElement(Element pElem, boolean pSource, boolean pSink) throws ServiceException {
    String nucleusName = text(pElem, "nucleus-name");
    if (nucleusName == null)
      throw new ServiceException("A messaging component has no nucleus-name");
    ElementManager em = mElementManagers.get(nucleusName);
    if (em == null) {
      em = new ElementManager(this, nucleusName);
      mElementManagers.put(nucleusName, em);
    }
    if (pSource) {
      if (!mSources.contains(em))
        mSources.add(em);
      for (Element portElem : children(pElem, "output-port")) {
        String portName = text(portElem, "port-name");
        OutputPort port = em.getOutputPort(portName == null ? ElementManager.DEFAULT_PORT : portName);
        for (Element destElem : children(portElem, "output-destination")) {
          Provider provider = provider(destElem);
          String destName = text(destElem, "destination-name");
          Destination dest = provider.lookupDestination(destName);
          String priority = text(destElem, "priority");
          String mode = text(destElem, "delivery-mode");
          port.addDestination(new OutputDestination(this, provider, destName, dest, destinationType(destElem),
            priority != null, priority == null ? 0 : Integer.parseInt(priority),
            mode != null, "NON_PERSISTENT".equalsIgnoreCase(mode) ? DeliveryMode.NON_PERSISTENT : DeliveryMode.PERSISTENT));
        }
      }
    }
    if (pSink) {
      for (Element portElem : children(pElem, "input-port")) {
        String portName = text(portElem, "port-name");
        InputPort port = em.getInputPort(portName == null ? ElementManager.DEFAULT_PORT : portName);
        for (Element destElem : children(portElem, "input-destination")) {
          InputDestination dest = new InputDestination(this, provider(destElem),
                                                       text(destElem, "destination-name"), destinationType(destElem));
          dest.mDurableSubscriberName = text(destElem, "durable-subscriber-name");
          dest.mMessageSelector = text(destElem, "message-selector");
          for (Element red : children(destElem, "redelivery")) {
            dest.mRedeliveryEnabled = true;
            String max = text(red, "max-attempts");
            if (max != null)
              dest.mRedeliveryMaxAttempts = Integer.parseInt(max);
            String delay = text(red, "delay");
            if (delay != null)
              dest.mRedeliveryDelay = Long.parseLong(delay);
            dest.mRedeliveryFailureOutputPortName = text(red, "failure-output-port");
          }
          port.addDestination(dest);
          mInputDestinations.add(dest);
        }
      }
    }
  }

  private MessageFamily readFamily(Element pElem) {
    List<MessageType> types = new ArrayList<MessageType>();
    for (Element typeElem : children(pElem, "message-type")) {
      String jmsType = text(typeElem, "jms-type");
      String className = text(typeElem, "message-class");
      atg.beans.DynamicBeanInfo info = null;
      if (className != null) {
        try {
          info = DynamicBeans.getClassBeanInfo(Class.forName(className));
        }
        catch (Exception exc) {
          if (isLoggingWarning())
            logWarning("Cannot describe message class " + className + " of type " + jmsType + ": " + exc);
        }
      }
      MessageTypeImpl type = new MessageTypeImpl(jmsType, info, className);
      type.setMessageContext(text(typeElem, "message-context"));
      type.setDisplayName(text(typeElem, "display-name"));
      type.setDisplayNameResource(text(typeElem, "display-name-resource"));
      type.setDescription(text(typeElem, "description"));
      type.setDescriptionResource(text(typeElem, "description-resource"));
      type.setResourceBundle(text(typeElem, "resource-bundle"));
      type.setHidden("true".equalsIgnoreCase(text(typeElem, "hidden")));
      type.setExpert("true".equalsIgnoreCase(text(typeElem, "expert")));
      types.add(type);
      mMessageTypes.put(jmsType, type);
    }
    List<MessageFamily> families = new ArrayList<MessageFamily>();
    for (Element famElem : children(pElem, "message-family"))
      families.add(readFamily(famElem));
    return new MessageFamilyImpl(text(pElem, "message-family-name"),
                                 types.toArray(new MessageType[types.size()]),
                                 families.toArray(new MessageFamily[families.size()]));
  }

  private static String text(Element pParent, String pTag) {
    List<Element> elems = children(pParent, pTag);
    if (elems.isEmpty())
      return null;
    String value = elems.get(0).getTextContent().trim();
    return value.length() == 0 ? null : value;
  }

  /**
   * @return the child elements of pParent named pTag
   */
  public static List<Element> children(Element pParent, String pTag) {
    List<Element> result = new ArrayList<Element>();
    NodeList nodes = pParent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE && pTag.equals(((Element) node).getTagName()))
        result.add((Element) node);
    }
    return result;
  }

  /**
   * Opens a definition: a file of the Nucleus configuration path, else a file, else a class
   * path resource.
   * @param pName the name
   * @return the stream, or null if none is found
   */
  public static InputStream openDefinition(String pName) throws java.io.IOException {
    if (pName.startsWith("/")) {
      try {
        InputStream in = new atg.nucleus.ConfigPathFile(pName).getAsStream();
        if (in != null)
          return in;
      }
      catch (atg.nucleus.ConfigPathFileException exc) {
        // not in the configuration path
      }
    }
    File file = new File(pName);
    if (file.isFile())
      return new FileInputStream(file);
    ClassLoader loader = PatchBayManager.class.getClassLoader();
    return loader == null ? null : loader.getResourceAsStream(pName.startsWith("/") ? pName.substring(1) : pName);
  }
}
