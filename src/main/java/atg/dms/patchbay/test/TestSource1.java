/*
 * A test message source that sends JMS messages through the message source context to a
 * configurable port. The container sets the context and calls startMessageSource, which marks the
 * source as started and, when runOnStartup is true, starts a thread that waits and then runs 10000
 * transactions, each sending one ObjectMessage. sendTestMessage and sendAllTestMessages can also
 * be called directly; each sends inside a REQUIRED transaction demarcation. Every send can
 * schedule delivery sendDelay milliseconds ahead and can attach a fixed set of typed properties.
 * The transaction manager and context must be set before any send.
 */
package atg.dms.patchbay.test;

import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionUtil;
import atg.nucleus.GenericService;

import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

public class TestSource1 extends GenericService 
  implements MessageSource, Runnable {    

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/dms/patchbay/test/TestSource1.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * Property: messageSourceContext
   **/
  MessageSourceContext mMessageSourceContext;

  
  /**
   * Access property: messageSourceContext
   **/
  public MessageSourceContext getMessageSourceContext() {
    return mMessageSourceContext;
  }

  /**
   * Modify property: messageSourceContext
   **/
  @Override
  public void setMessageSourceContext(MessageSourceContext pMessageSourceContext) {
    mMessageSourceContext = pMessageSourceContext;
  }

  /**
   * Property: transactionManager
   **/
  TransactionManager mTransactionManager;

  
  /**
   * Access property: transactionManager
   **/
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * Modify property: transactionManager
   **/
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /**
   * Property: runOnStartup
   **/
  boolean mRunOnStartup;

  
  /**
   * Access property: runOnStartup
   **/
  public boolean getRunOnStartup() {
    return mRunOnStartup;
  }

  /**
   * Modify property: runOnStartup
   **/
  public void setRunOnStartup(boolean pRunOnStartup) {
    mRunOnStartup = pRunOnStartup;
  }

  /**
   * Property: messageSourceStarted
   **/
  boolean mMessageSourceStarted;

  
  /**
   * Access property: messageSourceStarted
   **/
  public boolean getMessageSourceStarted() {
    return mMessageSourceStarted;
  }

  /**
   * Modify property: messageSourceStarted
   **/
  public void setMessageSourceStarted(boolean pMessageSourceStarted) {
    mMessageSourceStarted = pMessageSourceStarted;
  }

  /**
   * Property: sendDelay
   **/
  private long mSendDelay = 0L;

  
  /**
   * Access property: sendDelay
   **/
  public long getSendDelay() {
    return mSendDelay;
  }

  /**
   * Modify property: sendDelay
   **/
  public void setSendDelay(long pSendDelay) {
    mSendDelay = pSendDelay;
  }
  	
  /**
   * When true, every message built by sendTestMessage and sendAllTestMessages gets the properties
   * from addTestMessageProperties before it is sent.
   */
  boolean mTestMessageProperties = false;
  public void setTestMessageProperties(boolean pTestMessageProperties) {
    mTestMessageProperties = pTestMessageProperties;
  }
  
  public boolean isTestMessageProperties() {
    return mTestMessageProperties;
  }

  /**
   * Inject a port name to send messages to. By default DEFAULT is used.
   */
  String mPortName = "DEFAULT";
	
  public String getPortName() {
    return mPortName;
  }

  public void setPortName(String pPortName) {
    mPortName = pPortName;
  }

  //-------------------------------------
  // Methods
  //-------------------------------------

  void executeOneTransaction()
    throws Exception
  {
    // success becomes true only if the work finished without throwing and the status is not a
    // rollback status. The finally block then commits, and otherwise rolls back, so a throwing
    // send is still rolled back. The listed transaction exceptions, including those from commit or
    // rollback, are logged and swallowed. Any other exception, such as a JMSException, reaches the
    // caller.
    boolean success = false;
    try {
      try {
        mTransactionManager.begin();
        performTransactionalOperation();
        int status = mTransactionManager.getStatus();
        if (! TransactionUtil.isRollbackStatus(status))
          success = true;
      }
      finally {
        if (success)
          mTransactionManager.commit();
        else
          mTransactionManager.rollback();
      }
    }
    catch (NotSupportedException exc) {
      if (isLoggingError())
        logError(exc);
    }
    catch (RollbackException exc) {
      if (isLoggingError())
        logError(exc);
    }
    catch (HeuristicMixedException exc) {
      if (isLoggingError())
        logError(exc);
    }
    catch (HeuristicRollbackException exc) {
      if (isLoggingError())
        logError(exc);
    }
    catch (SecurityException exc) {
      if (isLoggingError())
        logError(exc);
    }
    catch (IllegalStateException exc) {
      if (isLoggingError())
        logError(exc);
    }
    catch (SystemException exc) {
      if (isLoggingError())
        logError(exc);
    }
  }
    
  void performTransactionalOperation()
    throws Exception
  {
    // The message is created for, and sent to, the same port name.
    ObjectMessage msg = mMessageSourceContext.createObjectMessage(getPortName());
    msg.setJMSType("atg.TestMessage");
    long now = System.currentTimeMillis();
    // The delivery date is set only for a positive delay. For example, now = 1000000 and a delay
    // of 5000 give 1005000. A zero or negative delay leaves the property off the message.
    if (getSendDelay() > 0) {
      long deliveryDate = now + getSendDelay();
      msg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
    }
    // Every message from this loop carries the same fixed body arguments.
    TestMessage body = new TestMessage("testuser", 1000);
    msg.setObject(body);
    mMessageSourceContext.sendMessage(getPortName(), msg);
  }

  public void sendTestMessage()
  throws Exception
  {
    // With REQUIRED, the send joins the caller's transaction if there is one, and otherwise one is
    // begun here. end in finally closes the demarcation even when building or sending the message
    // throws.
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
      ObjectMessage msg = mMessageSourceContext.createObjectMessage(getPortName());
      msg.setJMSType("atg.TestMessage2");
      long now = System.currentTimeMillis();
      if (getSendDelay() > 0) {
        long deliveryDate = now + getSendDelay();
        msg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
      }
      // The body carries the send time as a string, so messages sent at different times can be
      // told apart.
      TestMessage body = new TestMessage(String.valueOf(now), 10225);
      msg.setObject(body);
      if(isTestMessageProperties()) {
        this.addTestMessageProperties(msg);
      }
      mMessageSourceContext.sendMessage(getPortName(), msg);
    }
    finally {
      td.end();
    }
  }
    
  protected void addTestMessageProperties(Message pMessage) throws JMSException {
    // Each property name carries the value set on it, so Int_PROPERTY(99) holds 99 and
    // String_PROPERTY(Hello) holds "Hello". All nine JMS property setter kinds are used once.
    pMessage.setBooleanProperty("Boolean_PROPERTY(true)", true);
    pMessage.setByteProperty("Byte_PROPERTY(99)", (byte) 99);
    pMessage.setDoubleProperty("Double_PROPERTY(99.99)", 99.99);
    pMessage.setFloatProperty("Float_PROPERTY(99.99)", (float) 99.99);
    pMessage.setLongProperty("Long_PROPERTY(99)", (long) 99); 
    pMessage.setIntProperty("Int_PROPERTY(99)", 99);
    pMessage.setShortProperty("Short_PROPERTY(99)", (short) 99);
    pMessage.setObjectProperty("Object_PROPERTY(Hello)", "Hello");
    pMessage.setStringProperty("String_PROPERTY(Hello)", "Hello");
    // The properties are read back from the message itself. Each name and value is logged, or "No
    // message properties" if the enumeration is null or empty.
    if(isLoggingDebug()) {
      Enumeration propertyNames = pMessage.getPropertyNames();
      if(propertyNames != null && propertyNames.hasMoreElements()){
        while(propertyNames.hasMoreElements()) {
          java.lang.String name = (java.lang.String) propertyNames.nextElement();
          Object value = pMessage.getObjectProperty(name);
          logDebug("Message property: " + name + "=" + value);
        }
      }else{
        this.logDebug("No message properties");
      }
    }
  }

  public void sendAllTestMessages()
    throws Exception
  {
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
      
      // The delivery date is computed once, so all five messages get the same time. The 0 is never
      // written, because each set is guarded by the same positive-delay check.
      long deliveryDate = 0;
      if (getSendDelay() > 0) {
        long now = System.currentTimeMillis();
        deliveryDate = now + getSendDelay();      
      }
      
      // Five messages with the same JMS type but different body kinds (bytes, map, object, stream,
      // text) are sent in this order within one transaction.
      BytesMessage bmsg = mMessageSourceContext.createBytesMessage(getPortName());
      bmsg.setJMSType("atg.TestMessage");
      if (getSendDelay() > 0)
        bmsg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
      
      if(isTestMessageProperties()) {
        this.addTestMessageProperties(bmsg);
      }
      
      // The bytes body is a single int.
      bmsg.writeInt(99);
      mMessageSourceContext.sendMessage(getPortName(), bmsg);
      
      MapMessage mmsg = mMessageSourceContext.createMapMessage(getPortName());
      mmsg.setJMSType("atg.TestMessage");
      if (getSendDelay() > 0)
        mmsg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
      
      if(isTestMessageProperties()) {
        this.addTestMessageProperties(mmsg);
      }
      
      mmsg.setString("Test", "TEST MAP MESSAGE");
      mMessageSourceContext.sendMessage(getPortName(), mmsg);

      ObjectMessage omsg = mMessageSourceContext.createObjectMessage(getPortName());
      omsg.setJMSType("atg.TestMessage");
      if (getSendDelay() > 0)
        omsg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
      
      if(isTestMessageProperties()) {
        this.addTestMessageProperties(omsg);
      }
      
      omsg.setObject("TEST OBJECT MESSAGE");
      mMessageSourceContext.sendMessage(getPortName(), omsg);

      StreamMessage smsg = mMessageSourceContext.createStreamMessage(getPortName());
      smsg.setJMSType("atg.TestMessage");
      if (getSendDelay() > 0)
        smsg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
      
      if(isTestMessageProperties()) {
        this.addTestMessageProperties(smsg);
      }
      
      smsg.writeString("TEST STREAM MESSAGE");
      mMessageSourceContext.sendMessage(getPortName(), smsg);

      TextMessage tmsg = mMessageSourceContext.createTextMessage(getPortName());
      tmsg.setJMSType("atg.TestMessage");
      if (getSendDelay() > 0)
        tmsg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
      
      if(isTestMessageProperties()) {
        this.addTestMessageProperties(tmsg);
      }
      
      tmsg.setText("TEST TEXT MESSAGE");
      mMessageSourceContext.sendMessage(getPortName(), tmsg);
    }
    finally {
      td.end();
    }
  }
  
  @Override
  public void run()
  {
    // The fixed 15-second wait comes before timing starts. An interrupt cuts it short and is
    // ignored, and the loop still runs.
    System.out.println("Waiting to start");
    try {
      Thread.sleep(15000);
    }
    catch (InterruptedException exc) {
    }
    System.out.println("Starting");
    
    long startTime = System.currentTimeMillis();
    // The first exception that escapes executeOneTransaction ends the loop. It is logged, and the
    // remaining iterations are skipped, but the elapsed time is still printed.
    try {
      for (int i = 0; i < 10000; i++)
        executeOneTransaction();
    }
    catch (Exception exc) {
      if (isLoggingError())
        logError(exc);
    }
    long endTime = System.currentTimeMillis();
    // Elapsed wall-clock time in milliseconds for all completed transactions.
    System.out.println("elapsed = " + (endTime-startTime));
  }

  public void runTest()
  {
    // Nothing happens unless the source is started. Each call starts a new thread, so repeated
    // calls run loops side by side.
    if (mMessageSourceStarted)
      new Thread(this).start();
  }

  @Override
  public void startMessageSource()
  {
    // The flag is set before runTest because runTest checks it.
    mMessageSourceStarted = true;
    if (mRunOnStartup)
      runTest();
  }

  @Override
  public void stopMessageSource()
  {
    // Clearing the flag only stops later runTest calls. A loop already running does not check it
    // and keeps sending.
    mMessageSourceStarted = false;
  }

} // end of class
