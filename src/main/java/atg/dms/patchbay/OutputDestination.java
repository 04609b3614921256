/*
 * Sends messages from an output port to one JMS queue or topic through a Provider. The destination
 * type code picks the path: 1 uses the provider's queue connection and a pooled session's queue
 * sender, and 2 uses the topic connection and a pooled topic publisher. initializeConnection sets
 * up the matching provider connection. sendMessage and the session getters then take sessions from
 * the provider. Each send returns its pooled session after delisting its XA resource, asking for a
 * rollback unless the send completed.
 */
package atg.dms.patchbay;

import atg.nucleus.ServiceException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

/**
 * Represents a JMS destination that messages from an OutputPort are
 * sent to.
 */

class OutputDestination {
  
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/dms/patchbay/OutputDestination.java#4 $$Change: 1179550 $";
  
  //-------------------------------------
  
  PatchBayManager mManager;
  OutputPort mOutputPort;
  Provider mProvider;
  String mDestinationName;
  Destination mDestination;
  // 1 for a queue, 2 for a topic
  int mDestinationType;
  /**
   * The Set flags record whether priority and delivery mode were configured. When neither is set,
   * sends use the sender's or publisher's own defaults.
   */
  boolean mPrioritySet;
  int mPriority;
  boolean mDeliveryModeSet;
  int mDeliveryMode;



  // Constructor

  public OutputDestination (PatchBayManager pManager,
          Provider pProvider,
          String pDestinationName,
          Destination pDestination,
          int pDestinationType,
          boolean pPrioritySet,
          int pPriority,
          boolean pDeliveryModeSet,
          int pDeliveryMode) {
    mManager = pManager;
    mProvider = pProvider;
    mDestinationName = pDestinationName;
    mDestination = pDestination;
    mDestinationType = pDestinationType;
    mPrioritySet = pPrioritySet;
    mPriority = pPriority;
    mDeliveryModeSet = pDeliveryModeSet;
    mDeliveryMode = pDeliveryMode;
  } // constructor

  public void initializeConnection()
  throws ServiceException {
  // A type code other than 1 or 2 initializes no connection.
  if (mDestinationType == 2)
    mProvider.initializeTopicConnection();
  else if (mDestinationType == 1)
    mProvider.initializeQueueConnection();
  }



  public void setOutputPort (OutputPort pOutputPort) {
    mOutputPort = pOutputPort;
  } // setOutputPort

  public void sendMessage (Message pMessage) throws JMSException {
      
      
    // mOutputPort stays null until setOutputPort is called. The debug message reads the manager,
    // port name and element manager from it, so logging is skipped without one.
    if (mOutputPort != null &&
        mOutputPort.getManager().isLoggingDebug())
    {
        String jmsType = "can't get type";

        // A failing getJMSType only leaves the placeholder text in the log and does not stop the
        // send.
        try {
            jmsType = pMessage.getJMSType();
        }
        catch (JMSException exc) { }
        
        mOutputPort.getManager().logDebug
        ("Sending message type \"" +
                jmsType +
                "\" to destination \"" +
                mDestinationName +
                "\" on port \"" +
                mOutputPort.getPortName() +
                "\" for component \"" +
                mOutputPort.getElementManager().getMessageSourceNucleusName() +
                "\"");
    }

    // defaults to true unless it's sent successfully
    boolean rollback = true;
    PooledSession ps = null;
    try {
      switch (mDestinationType) {
        case 1: // queue
          ps = mProvider.getQueueSession();
          Queue queue = (Queue)mDestination;
          QueueSender qs = ps.getQueueSender();
          // If only one of the two is set, the other takes a default: delivery mode PERSISTENT or
          // priority 0, with DEFAULT_TIME_TO_LIVE. Example: mPrioritySet true with mPriority 7 and
          // mDeliveryModeSet false sends PERSISTENT at priority 7.
          if (!mDeliveryModeSet && !mPrioritySet) {
            qs.send(queue, pMessage);
          } else {
            int deliveryMode = mDeliveryModeSet ? mDeliveryMode :
              javax.jms.DeliveryMode.PERSISTENT;
            int priority = mPrioritySet ? mPriority : 0;
            qs.send(queue, pMessage, deliveryMode,
                  priority, javax.jms.Message.DEFAULT_TIME_TO_LIVE);
          }
          
          // This is set only after send returns, so an exception from send leaves rollback true
          // for the cleanup in finally.
          rollback = false;
          break;
          
        case 2: // topic
          ps = mProvider.getTopicSession();
          Topic topic = (Topic)mDestination;
          TopicPublisher tp = ps.getTopicPublisher();
          if (!mDeliveryModeSet && !mPrioritySet) {
            tp.publish(topic, pMessage);
          } else {
            int deliveryMode = mDeliveryModeSet ? mDeliveryMode :
              javax.jms.DeliveryMode.PERSISTENT;
            int priority = mPrioritySet ? mPriority : 0;
            tp.publish(topic, pMessage, deliveryMode,
                  priority, javax.jms.Message.DEFAULT_TIME_TO_LIVE);
          }
          rollback = false;
          break;
      }  
 
    } finally {
      // ps stays null if getting the session threw or the type matched no case, so cleanup runs
      // only for a session actually obtained. For a type other than 1 or 2, nothing is sent and no
      // exception is raised.
      if (ps != null) {
        ps.delistXAResource();
        ps.sessionCleanUp(rollback);
      }
    }
 
  } // sendMessage


  public Session getSession () throws JMSException {

    switch (mDestinationType) {
    case 1: // queue
      // Returns the underlying JMS session of a pooled session taken from the provider, and no
      // cleanup of that pooled session happens here.
      QueueSession s = (QueueSession)mProvider.getQueueSession().getSession();
      return s;
    case 2: // topic
      TopicSession t = (TopicSession)mProvider.getTopicSession().getSession();
      return t;
    }

    // Any other type code yields null.
    return null;
    
  }
  
  public PooledSession getPooledSession() throws JMSException {

    switch (mDestinationType) {
    case 1: // queue
      return mProvider.getQueueSession();
    case 2: // topic
      return mProvider.getTopicSession();
    default:
      return null;
    }

    
  }

  public String getDestinationName () {
    return mDestinationName;
  } // getDestinationName

  public int getDestinationType () {
    return mDestinationType;
  } // getDestinationType

  public String getDestinationTypeString () {
    switch (mDestinationType) {
      case 2:
        return "topic";
      case 1:
        return "queue";
      default:
        return "?";
    }
  } // getDestinationTypeString


  @Override
  public String toString () {
    StringBuffer strbuf = new StringBuffer(super.toString());

    strbuf.append("(");
    strbuf.append("destinationName=").append(mDestinationName);
    // Any type other than 1 prints as "topic" here, while getDestinationTypeString returns "?" for
    // codes other than 1 and 2.
    strbuf.append(",destinationType=").append(mDestinationType == 1 ? "queue" : "topic");
    strbuf.append(")");

    return strbuf.toString();
  } // toString

} // class OutputDestination
