package atg.deployment.messaging;

import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.transaction.TransactionManager;

//----------------------------------------------------------------------
// CLASS
//----------------------------------------------------------------------

/**
 * The deployment JMS message source.  Other nucleus components send messages
 * through this component.  It provides some utility methods
 * to make it easy to publish messages.  Specifically, it does not
 * actually declare a JMS sender or anything like that -- that would
 * be done in the properties file for it.
 * 
 *  A message source becomes active at startMessageSource, and inactive
 *  at stopMessageSource.
 */
public class DeploymentMessagingSource extends GenericService implements MessageSource
{
  //----------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/messaging/DeploymentMessagingSource.java#3 $$Change: 1174377 $";


  /** Whether we're started or stopped.  Starts started. **/
  private boolean mSendingMessages = true;

  /** The message source context.  This is like the source's manager, giving
   * the source programmatic control of its output ports.
   */
  private MessageSourceContext mMessageSourceContext = null;

  /** Get property mMessageSourceContext. **/
  public MessageSourceContext getMessageSourceContext()
      {  return mMessageSourceContext;  }

  /** Set property messageSourceContext. **/
  public void setMessageSourceContext(MessageSourceContext pContext)
  {
        mMessageSourceContext = pContext;
  }

  /**
   * The TransactionManager to use in forming our transactions.
   */
  private TransactionManager mTransactionManager = null;
  /** Get and set property TransactionManager. **/
  public TransactionManager getTransactionManager() {  return mTransactionManager;  }
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }


  /** Start sending messages. **/
  public void startMessageSource()
  {
    // The flag starts true, so sends work even before this is called.
    mSendingMessages = true;
  }

  /** Stop sending messages. **/
  public void stopMessageSource()
  {
    mSendingMessages = false;
  }

  /**
   * Sends a JMS message for the given message object to the given
   * output port.
   */
  public void sendMessage(Serializable pMessageBean,
  			  String pPortName,
			  String pJMSType)
      throws JMSException, TransactionDemarcationException
  {
      // This check comes before the stopped check, so an uninitialized source throws even while
      // stopped.
      if (getMessageSourceContext() == null)
	  throw new JMSException ("DeploymentMessagingSource not initialized "
				  + "properly");
      
    // A stopped source drops the message and returns normally, so the caller cannot tell that
    // nothing was sent.
    if (! mSendingMessages) {
      if (isLoggingDebug())
        logDebug("not sending messages");
      return;
    }
    if (isLoggingDebug())
      logDebug("firing JMS message of type " + pJMSType + " to output port "
	       + pPortName + ", message = " + pMessageBean);

    ObjectMessage message = null;
    TransactionDemarcation td = null;
    // This stays false unless sendMessage returns normally. Any exception while creating, filling
    // or sending the message leaves it false, and the transaction is then ended with rollback.
    boolean success = false;

    try {
        td = new TransactionDemarcation ();
        td.begin (mTransactionManager, TransactionDemarcation.REQUIRED);
    
        message = mMessageSourceContext.createObjectMessage(pPortName);
	// Receivers can tell deployment messages apart by this JMS type.
	message.setJMSType(pJMSType);
	message.setObject(pMessageBean);
        
        mMessageSourceContext.sendMessage(pPortName, message);
        
        success = true;
    }

    // Clean up; roll back unless the message was sent.
    finally 
    {
	try 
	{
	    // td is null only if its constructor threw. If begin threw, end is still called.
	    if (td != null)
		td.end(!success);
	}
	catch (TransactionDemarcationException exc) 
	{
	    // After a failed send, end failures are logged, not rethrown, so an exception from the try
	    // block still reaches the caller. A send that succeeded but failed to end throws the end
	    // failure to the caller.
	    if (success)
		throw exc;
	    if (isLoggingError())
		logError (exc);
	}
    }

  }
  
}
