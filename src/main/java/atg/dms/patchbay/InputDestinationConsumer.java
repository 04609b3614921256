package atg.dms.patchbay;

import atg.dms.local.SessionImpl;
import atg.dms.sql.SqlJmsXAResource;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.dtm.TransactionManagerWrapper;
import atg.dtm.UserTransactionDemarcation;
import atg.nucleus.ServiceException;
import atg.servlet.ServletUtil;

import java.text.MessageFormat;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

/**
 * Represents a connection with a JMS destination.  This class runs
 * in a separate thread and consumes messages from the connected
 * queue or topic:
 * <ul>
 * <li> If the provider supports XA transactions and an XAResource
 *   is available, each message is received and delivered within
 *   a new transaction that the XAResource is enlisted in.
 * <li> Otherwise, if session pooling is not used, messages are
 *   delivered within a user transaction and the session is
 *   committed or rolled back after each message.
 * <li> Otherwise, messages are delivered without a transaction.
 * </ul>
 *
 * <p>This class implements the Synchronization interface to dissociate
 * the pooled session from the transaction and to commit or roll back
 * the session when the transaction completes.
 *
 */

class InputDestinationConsumer
  implements Runnable, Synchronization 
{
  //-------------------------------------
  /** 
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/dms/patchbay/InputDestinationConsumer.java#4 $$Change: 1179550 $";

  //-------------------------------------
  static final int DELIVERED = 10;
  /**
   * Delivery outcomes returned by processMessageDelivery. In the XA loop only FAILED causes a
   * rollback. Only DELIVERED and REDIRECTED clear a limbo entry that was not marked.
   */
  static final int DELAYED = 11;
  static final int REDIRECTED = 12;
  static final int FAILED = 13;

  //-------------------------------------
  // member variables

  PatchBayManager mManager;
  InputDestination mInputDestination;
  InputPort mInputPort;
  PooledSession mPooledSession;
  Session mSession;
  XAResource mXAResource;
  MessageConsumer mConsumer;
  Provider mProvider;

  //-------------------------------------
  // properties

  //-------------------------------------
  /**
   * Provides	access	to	the	PatchBayManager	associated	with	this	class
   **/

  public PatchBayManager getManager () { return mManager; }
  public void setManager (PatchBayManager pManager) { mManager = pManager; }

  //-------------------------------------
  /**
   * The input destination
   **/
  
  public InputDestination getInputDestination () { return mInputDestination; }
  public void setInputDestination (InputDestination pInputDestination) 
    { mInputDestination = pInputDestination; }

  //-------------------------------------
  /**
   * The input port
   **/

  public InputPort getInputPort () { return mInputPort; }
  public void setInputPort (InputPort pInputPort) 
    { mInputPort = pInputPort; }

  //-------------------------------------
  /**
   * The pooled session that is associated with the transaction
   * during XA message delivery
   * 
   **/
  
  public PooledSession getPooledSession () { return mPooledSession; }
  public void setPooledSession (PooledSession pPooledSession) 
    { mPooledSession= pPooledSession; }

  //-------------------------------------
  /**
   * The underlying JMS session
   **/
  
  public Session getSession () { return mSession; }
  public void setSession (Session pSession) { mSession = pSession; }

  //-------------------------------------
  /**
   * the XA resource
   **/
  
  public XAResource getXAResource () { return mXAResource; }
  public void setXAResource (XAResource pXAResource) 
    { mXAResource = pXAResource; }

  //-------------------------------------
  /**
   * The session consumer
   **/
  
  public MessageConsumer getConsumer () { return mConsumer; }
  public void setConsumer (MessageConsumer pConsumer) 
    { mConsumer = pConsumer; }

  //-------------------------------------
  /**
   * JMS Provider for this component
   **/
  
  public Provider getProvider () { return mProvider; }
  public void setProvider (Provider pProvider) { mProvider = pProvider; }

  //-------------------------------------
  /**
   * Receive messages continuously.  Setting this to false
   * will cause consumers to stop receiving messages.
   * 
   **/

  boolean mReceiveMessages = true;

  public boolean isReceiveMessages () { return mReceiveMessages; }
  public void setReceiveMessages (boolean pReceiveMessages) 
    { mReceiveMessages = pReceiveMessages; }

  //-------------------------------------
  /**
   * Whether the warning about disabling debug traces for rollbacks
   * has already been logged.
   * 
   **/
  static boolean sWarnedAboutDisablingRollbackDebug = false;
  
  //-------------------------------------
  /**
   * Initialize the consumer
   * 
   **/
  ConsumerInitializer mConsumerInitializer = null;

  //-------------------------------------
  // methods

  //-------------------------------------
  /**
   * Create a new pooled session listener
   * 
   **/
  public InputDestinationConsumer  (PatchBayManager pManager, 
			     InputDestination pInputDestination, 
			     InputPort pInputPort,
			     PooledSession pPooledSession,
			     Session pSession, 
			     XAResource pXAResource,
			     MessageConsumer pConsumer,
			     Provider pProvider)
  {
    // Pooled path: the session, XA resource and consumer are supplied ready to use, and no
    // consumer initializer is kept.
    mManager = pManager;
    mInputDestination = pInputDestination;
    mInputPort = pInputPort;
    mPooledSession = pPooledSession;     
    mSession = pSession;
    mXAResource = pXAResource;
    mConsumer = pConsumer;
    mProvider = pProvider;
  }

  //-------------------------------------
  /**
   * Create a new standard listener
   * 
   **/
  public InputDestinationConsumer  (PatchBayManager pManager, 
			     InputDestination pInputDestination, 
			     InputPort pInputPort,
			     ConsumerInitializer pConsumerInitializer,
			     Provider pProvider)
  {
    // Standard path: mSession and mConsumer stay null here. runUserTransactions obtains the
    // consumer through initialize, and commit falls back to the initializer's session while
    // mSession is null.
    mManager = pManager;
    mInputDestination = pInputDestination;
    mInputPort = pInputPort;
    mConsumerInitializer = pConsumerInitializer;
    mProvider = pProvider;
  }

  //-------------------------------------
  /**
   * Implementation of Runnable
   * 
   **/

  public void run ()
  {	
    // Both conditions must hold for the XA loop. A provider without XA support, or one with XA
    // support but no resource, takes one of the other paths.
    if (mProvider.getSupportsXATransactions () && mXAResource != null)
      {
	runXATransactions ();

      } // end if XA
    else
      {
	if (!mManager.isUsePatchBaySessionPooling())
	  {
	    // A normal return breaks out. MaxErrorsReachedException runs runUserTransactions again,
	    // which closes and recreates the consumer, so this loop repeats until that method returns.
	    while (true)
	      {
		try
		  {
		    runUserTransactions ();
		    break;
		  }
		catch (MaxErrorsReachedException e)
		  {
		    if (mProvider.mManager.isLoggingError ())
		      mProvider.mManager.logError 
			("Too many errors. Reinitializing listener thread " 
			  + Thread.currentThread().getName ());
		  }
	      }
	  }
	else
	  {
	    // This path uses mConsumer as already set and never calls initialize.
	    runNoTransactions ();
	  }

      } // end else no XA transactions

  } // end run ()

  //-------------------------------------
  /**
   * Get the current transaction from the TransactionManager and
   * register this listener as a synchronization handler, enlist
   * the XAResource and get messages for this destination
   * 
   **/

  void runXATransactions ()
  {
    TransactionManager tm    = getManager ().getTransactionManager ();

    // Each iteration is one delivery attempt in its own transaction. The flag is checked only
    // between attempts, so a receive already waiting finishes first.
    while (isReceiveMessages ())
      {
      boolean success  = false;
      TransactionDemarcation td = new TransactionDemarcation ();
      Transaction t            = null;
      Throwable thr            = null;
      Message message          = null; 
      long messageReceiveTimestamp = -1;
      int status = FAILED;

      // Optionally disable debug traces of rollbacks for this thread.
      boolean bDisableRollbackDebugOldValue = false;
      TransactionManagerWrapper tmw = null;
      // The flag is per thread, so only this consumer thread stops tracing rollbacks. The old
      // value is saved so the outer finally can restore it.
      if (tm instanceof TransactionManagerWrapper && getManager ().isDisableDebugTracesForRollbacksForInputDestinationConsumer ())
      {
        // The flag is static, so the warning is logged once for all consumers, not once per
        // thread.
        if (!sWarnedAboutDisablingRollbackDebug)
        {
          sWarnedAboutDisablingRollbackDebug = true;
          
          if (getManager ().isLoggingWarning ())
            getManager ().logWarning ("Disabling rollback logging for InputDestinationConsumer in order to reduce clutter. Set disableDebugTracesForRollbacksForInputDestinationConsumer on " + getManager ().getAbsoluteName () + " to false to re-enable for InputDestinationConsumer.");
        }
        
        tmw = (TransactionManagerWrapper)tm;
        bDisableRollbackDebugOldValue = tmw.isDisableDebugTracesForRollbacksForThread ();
        tmw.setDisableDebugTracesForRollbacksForThread (true);
      }

      try
        {
      try
        {
	  //--------------
	  // Begin a new transaction (demarcation mode 4) for this
	  // delivery attempt.
	  td.begin (tm, TransactionDemarcation.REQUIRES_NEW);
	  // Kept in t so the finally blocks and markMessageEntry can use it. It is set back to null if
	  // setRollbackOnly fails.
	  t = tm.getTransaction ();

	  // When the resource cannot be enlisted, this attempt is abandoned and the next iteration
	  // starts a fresh transaction.
	  if (mProvider.getSupportsXATransactions () && mXAResource != null)
	    {
	      // SqlJmsXAResources and SessionImpls are not enlisted.
	      if (mXAResource instanceof SqlJmsXAResource 
		  || mXAResource instanceof SessionImpl) 
		{}
	      else if (! t.enlistResource (mXAResource))
		{
		  logErrorEnlistingResource ();

		  //-------------------
		  // finally block will rollback.
		  continue;
		}
	    } // end if enlisting XA resource
	  
	  // Registered on every attempt so afterCompletion dissociates the pooled session when this
	  // transaction ends.
	  t.registerSynchronization (this);

	  // Associate the pooled session with the transaction.
          if (mInputDestination.getDestinationType() == 2)
              mProvider.associatePooledTopicSessionWithTransaction(t, mPooledSession);
          else if (mInputDestination.getDestinationType() == 1)
              mProvider.associatePooledQueueSessionWithTransaction(t, mPooledSession);

          //-------------------
          // Get the message and pass it directly to the consumer's
          // onMessage() message handler.
          long start = System.currentTimeMillis ();

          message = mConsumer.receive (getManager ().getReceiveTimeout ());          
          messageReceiveTimestamp = System.currentTimeMillis ();
          long delta = messageReceiveTimestamp - start;

          // Early null: JMS returns null before the timeout when the consumer has been closed, so
          // the thread ends. The finally blocks still roll back and end the transaction.
          if (delta < getManager ().getReceiveTimeout () && message == null)
          {
            // Null message before the timeout expired, so stop
            // receiving.
            return;
          }
          
          // Timed out without a message; try again.
          if (message == null)
            continue;

          // Only a FAILED result leaves success false, which makes the finally block mark the
          // transaction rollback-only.
          status = processMessageDelivery(message, messageReceiveTimestamp);
          if (status == FAILED)
            success = false;
          else
            success = true;
        } // end try
      catch (Throwable th)
        {
          // Kept so the setRollbackOnly error log can name the causing error. The rethrow reaches
          // the catch blocks below, which log it again.
          thr = th;
          throw th;
        }
      finally
        {
          try
          {
            // Covers timeouts, early returns, enlistment failures, FAILED results and thrown
            // errors, since each of them leaves success false.
            if (!success && tm.getTransaction() != null)
            {
              try
              {
		tm.setRollbackOnly();
              } catch (IllegalStateException ise)
              {
                // With t null, the delist below is skipped, and markMessageEntry returns false
                // without reading a status.
                t = null;     

                if (getManager ().isLoggingError ())
                {
                  if (thr == null)
                    getManager ().logError ("IllegalStateException in setRollbackOnly trying to deliver message=" + message + " xact status=" + tm.getStatus ());
                  else
                    getManager ().logError ("IllegalStateException in setRollbackOnly.  Causal error is: " + thr + " xact status=" + tm.getStatus (), thr);
                }                  
              }
              
              // SqlJmsXAResources and SessionImpls were not enlisted,
              // and nothing is delisted on WebLogic.
              if (mXAResource instanceof SqlJmsXAResource 
                  || mXAResource instanceof SessionImpl 
                  || t     == null
                  || ServletUtil.isWebLogic ()) 
              {
              } else
                t.delistResource (mXAResource, XAResource.TMSUCCESS);
            }
          } finally
          {
	    // Successful attempts are delisted here, failed ones in the block above. The enclosing
	    // finally makes sure td.end still runs if a delist throws.
	    if (mProvider.getSupportsXATransactions () 
              && mXAResource != null
              && t               != null
              && success) // never delist unless success for normal stuff.
	      {
                // SqlJmsXAResources and SessionImpls were not enlisted.
                if (mXAResource instanceof SqlJmsXAResource 
                  || mXAResource instanceof SessionImpl)
                {
                }
                else
                {
                  t.delistResource (mXAResource, XAResource.TMSUCCESS);
                }
	      }

            //--------------
            // Mark an entry in the limbo manager to note the end time
            // of this particular attempt based on the transaction status.
            if (getInputDestination ().isRedeliveryEnabled ())
            {
              if (message != null)
              {
                String messageId = message.getJMSMessageID ();
                String nucleusName = getInputPort ().getElementManager ().getMessageSinkNucleusName ();
                
                // Marked only when the transaction status shows a rollback. The entry then records
                // this attempt's receive time for the next redelivery decision.
                boolean marked = markMessageEntry(t, messageId,
                                nucleusName, messageReceiveTimestamp);
                
                //--------
                // If we did not mark the entry and the message was
                // delivered or redirected, remove its limbo entry.
                if (!marked
                    && (status == DELIVERED || status == REDIRECTED))
                {
                  // A delivered or redirected message that did not roll back needs no further
                  // attempts. A DELAYED message keeps the entry that delayMessage created.
                  getManager ().getLimbo ().removeMessageDeliveryEntry
                    (messageId, nucleusName);
                }
              }
            }
              
            //------------
            // End the transaction after the limbo entry was marked.
            td.end ();
          } // end inner finally
        } // end outer finally
        }
      catch (RollbackException exc)
        {
          logErrorDeliveringMessage (exc, message);
        }
      catch (IllegalStateException exc)
        {
          logErrorDeliveringMessage (exc, message);
        }
      catch (SystemException exc)
        {
          logErrorDeliveringMessage (exc, message);
        }
      catch (TransactionDemarcationException exc)
        {
          logErrorDeliveringMessage (exc, message);
        }
      catch (JMSException exc)
        {
          logErrorDeliveringMessage (exc, message);
        }
      catch (Throwable exc)
        {
          logErrorDeliveringMessage (exc, message);
        }
      finally
        {
          // Restored on every iteration, including after continue, return or a caught error, so
          // the thread's own setting is never left changed.
          if (tmw != null)
            tmw.setDisableDebugTracesForRollbacksForThread (bDisableRollbackDebugOldValue);
        }
      } // end while receive messages

  } // end runXATransactions

  /**
   * Process the messageDelivery for the message.
   * @throws JMSException 
   */
  private int processMessageDelivery(Message pMessage, long pMessageReceiptTimestamp)
    throws JMSException
  {
    // Without redelivery, limbo is never consulted and every message counts as DELIVERED. An
    // exception from onMessage propagates to the caller.
    if (! getInputDestination ().isRedeliveryEnabled ())
    {
      // Normal message delivery without redelivery support
      mInputDestination.onMessage (pMessage);
      return DELIVERED;
    }


    String messageID =  pMessage.getJMSMessageID ();
    int maxAttempts =
      getInputDestination().getRedeliveryMaxAttempts();
    long delay =
      getInputDestination().getRedeliveryDelay();
    String nucleusName =
      getInputPort ().getElementManager ().getMessageSinkNucleusName ();
      
    //--------
    // Determine whether the message is delivered, delayed, or
    // redirected to the failure output port.
    int deliveryState = getManager().getLimbo().determineMessageDeliveryState
      (nucleusName, messageID, pMessageReceiptTimestamp, maxAttempts, delay);
      
    if (getManager ().isLoggingLimboDebug ())
    {
      String messageId = pMessage.getJMSMessageID ();

      // Log the current attempt number, which is one more than the
      // number of existing attempts.
      int num = 1;
      String sFile = nucleusName;
      if (getManager ().getLimbo ().mRedeliveryManager.hasEntry
        (messageId, nucleusName))
        num += getManager ().getLimbo ().mRedeliveryManager.
          getDeliveryAttempts (messageId, nucleusName);        
      
      switch (deliveryState)
      {
        case MessageLimbo.DELAY: // delayed
          getManager().logDebug(sFile + ": Attempt #" + num +
                                " (IDC); Limbo message " + messageId);
        break;

        case MessageLimbo.REDIRECT: // redirected
          String failurePort = getInputDestination ().getRedeliveryFailureOutputPortName ();
          getManager().logDebug(sFile + ": Attempt #" + num + " (IDC); " + "Redirect message " +
                                messageId + " to output port " + failurePort);
        break;

        default:
          getManager().logDebug(sFile + ": Attempt #" + num + " (IDC); Deliver message " +
                                messageId);
      }
    }

    // Now we deliver, delay, or redirect the message
    switch (deliveryState)
    {
      case MessageLimbo.DELIVER: // deliver
        mInputDestination.onMessage (pMessage);
        return DELIVERED;

      case MessageLimbo.DELAY: // delay
        // For example, a receive at 10000 ms with a 5000 ms delay schedules delivery for 15000 ms.
        long deliveryTime = pMessageReceiptTimestamp + delay;
        
        String failurePort = getInputDestination ().getRedeliveryFailureOutputPortName ();
        getManager().getLimbo().
          delayMessage (nucleusName, getInputPort ().getPortName (),
                        pMessage, deliveryTime, delay, maxAttempts, failurePort);
        return DELAYED;
                        
      case MessageLimbo.REDIRECT: // redirect to the failure output port
      {
        ElementManager em = getInputPort ().getElementManager ();
        // The failurePort declared in the DELAY case is still in scope here, but its initializer
        // did not run on this path, so it must be assigned.
        failurePort = getInputDestination ().getRedeliveryFailureOutputPortName ();

        Message m = getManager().getLimbo().copyMessageForRedelivery
          (em, failurePort, pMessage);
        
        em.redeliverMessage(failurePort, m);
        return REDIRECTED;
      }
    }
    
    // Any other state reaches this line, and the caller then rolls the transaction back.
    return FAILED;   
  } // end processMessageDelivery

  /**
   * Marks the redelivery entry for the message in the limbo
   * if the transaction status indicates a rollback.
   * 
   * @return true if an entry is marked, false if a rollback was not
   *        detected.
   */
  private boolean markMessageEntry(Transaction pTx,
                                String pMessageId,
                                String pNucleusName,
                                long pTimestamp)
    throws JMSException, SystemException
  {
    // A null transaction, including one cleared after a failed setRollbackOnly, is never marked.
    if (pTx != null)   
    {
      int txStatus = pTx.getStatus ();
      boolean txRollbackStatus =
        MessageLimbo.txStatusIndicatesRollback (txStatus);
      if (txRollbackStatus)
      {
        getManager ().getLimbo ().
          markMessageDeliveryEntry(pMessageId, pNucleusName, pTimestamp);
        return true;
      } // end if rollback status, process  markings
    } // end if not null transaction

    return false;
  } // end markMessageEntry
  
  //-------------------------------------
  /**
   * Initialize the consumer.  Closes any existing consumer and
   * obtains a new one from the consumer initializer.
   * 
   **/

  private void initialize ()
    throws ServiceException
  {
    // Called again after too many errors, so the previous consumer is closed first. A failure
    // while closing is ignored so that reinitialization can continue.
    try
      {
        //--------
        // Close the existing consumer before obtaining a new one.
        try { if (mConsumer != null) mConsumer.close (); }
        catch (JMSException exc) { /* ok to ignore */}

	if (mConsumerInitializer != null)
	{
            if (mManager.isLoggingDebug ())
            mManager.logDebug 
            ("Initializing Thread " + this + " " + Thread.currentThread().getName () + " for destination " + mInputDestination.mDestination);

          // A JMSException here is repackaged in a ServiceException.
          mConsumer = mConsumerInitializer.getInitializedConsumer ();
	} else
        {
          if (mManager.isLoggingError ())
            mManager.logError ("Cannot initialize thread " + Thread.currentThread().getName () + " no consumer initializer is set.");
        }
      }
    catch (JMSException exc)
      {
	// Wraps the failure with the port, destination and sink names so the caller's log shows which
	// input failed.
	throw new ServiceException 
	  (MessageFormat.format 
	   (Constants.CANT_CREATE_CONSUMER,
	    "" + mInputDestination.mInputPort.getPortName (),
	    "" + mInputDestination.mDestinationName,
	    "" + mInputDestination.mInputPort.
	    getElementManager ().getMessageSinkNucleusName (),
	    "" + exc),
	   exc);
      }

  } // end initialize

  //-------------------------------------
  /**
   * Message listener without transactions.  This method delivers
   * a message if available and commits or rolls back the session
   * after each receive.
   * 
   **/

  void runNoTransactions ()
  {
    Message message = null;
    // Defaults to rollback, so a timeout, an early return or an error all roll the session back in
    // the finally block.
    boolean rollback = true;

    while (isReceiveMessages ())
      try
	{
	  // Rollback is the default so we can just use continue.
	  rollback = true;

          long start = System.currentTimeMillis ();
	  message = mConsumer.receive (getManager ().getReceiveTimeout ());
          long delta = System.currentTimeMillis () - start;

          // Same early-null rule as the XA loop. The finally block still runs commit(true) before
          // the method returns.
          if (delta < getManager ().getReceiveTimeout () && message == null)
          {
            // Null message before the timeout expired, so stop
            // receiving.
            return;
          }
          
          // Timed out without a message; try again.
          if (message == null)
            continue;

	  mInputDestination.onMessage (message);

	  rollback = false;
	} 
      catch (JMSException exc)
	{
	  logErrorDeliveringMessage (exc, message);
	  
	  if (exc.getLinkedException () != null)
	    logErrorDeliveringMessage (exc.getLinkedException (), message);

          // Pauses after an error so a persistent failure does not become a tight loop.
          sleep (5000);
	}
      catch (Throwable exc)
	{
	  logErrorDeliveringMessage (exc, message);

          sleep (5000);
	}
      finally
	{         
	  commit (rollback);
	} // end outer finally
    
  } // end runNoTransactions

  //-------------------------------------
  /**
   * Message listener with user transactions.  This method delivers
   * a message if available and marks the transaction rollback only
   * on errors.  The session is committed or rolled back after each
   * receive.  Too many consecutive errors throw a
   * MaxErrorsReachedException so that the listener can be reinitialized.
   * 
   **/

  void runUserTransactions ()
	throws MaxErrorsReachedException
  {
    // Counts consecutive failures. Only a successful onMessage resets it, so failing deliveries
    // add up across iterations, also across the timeouts while a rolled back message waits for
    // redelivery.
    int errorCount = 0; 
    UserTransactionDemarcation utd = new UserTransactionDemarcation ();

    Message message = null;
    boolean rollback = true;
    try
      {
	// One user transaction spans the whole loop. setRollbackOnly below marks that transaction, not
	// a single message.
	utd.begin ();

	//----------
	// Obtain the consumer
	initialize ();
	while (isReceiveMessages ())
	  try
	    {
              // With a limit of 3, the fourth consecutive failure makes the next pass throw, and
              // run() reinitializes the listener.
              if (errorCount > mProvider.mManager.mMaxConsecutiveListenerErrors)
		{
		  throw new MaxErrorsReachedException ();
		}

	      // Rollback is the default so we can just use continue.
	      rollback = true;

	      //-------------------
	      // Get the message and pass it directly to the consumer's
	      // onMessage() message handler.
              long start = System.currentTimeMillis ();
	      message = mConsumer.receive (getManager ().getReceiveTimeout ());
              long delta = System.currentTimeMillis () - start;
              // The 10 ms margin keeps a receive that ends just short of the timeout from counting
              // as a closed consumer. For example, with a 1000 ms timeout, a null after 995 ms
              // becomes 1005 and is treated as a timeout.
              delta += 10;
              if (delta < getManager ().getReceiveTimeout () && message == null)
              {
                // Null message before the timeout expired, so stop
                // receiving.
                break;
              }
              
              // Timed out without a message; try again.
              if (message == null)
              {
                continue;
              }
              
	      mInputDestination.onMessage (message);
              errorCount = 0;
	      rollback = false;
	    } catch (MaxErrorsReachedException exc)
	      {
		// Rethrown explicitly so the Throwable handler below cannot count and swallow it. The
		// inner finally still commits or rolls back the session.
		throw exc;
	      }
	    catch (JMSException exc)
	      {
                errorCount++;

		logErrorDeliveringMessage (exc, message);
		
		if (exc.getLinkedException () != null)
		  logErrorDeliveringMessage (exc.getLinkedException (), message);

		try
		  {
		    utd.getUserTransaction ().setRollbackOnly ();
		  } catch (SystemException se)
		    {                    
		      logErrorDeliveringMessage (se, message);
		    }
                catch (IllegalStateException ise)
                  {
                    logErrorDeliveringMessage (ise, message);

                  }

                sleep (5000);
	      }
	    catch (Throwable exc)
	      {
                errorCount++;

		logErrorDeliveringMessage (exc, message);

		try
		  {
		    utd.getUserTransaction ().setRollbackOnly ();
		  } catch (SystemException se)
		    {                    
		      logErrorDeliveringMessage (se, message);
		    }
                catch (IllegalStateException ise)
                  {
                    logErrorDeliveringMessage (ise, message);

                  }

                sleep (5000);
	      }
	    finally
	      {         
		commit (rollback);
	      } // end inner finally
      } // end try
    catch (TransactionDemarcationException exc)
      {
	logErrorDeliveringMessage (exc, message);
      }
    catch (ServiceException exc)
      {
	logErrorDeliveringMessage (exc, message);
      }
    finally
      {
	try
	  {
	    // Runs on every exit, including MaxErrorsReachedException, so each reinitialization starts
	    // a new user transaction.
	    utd.end ();
	  } catch (TransactionDemarcationException exc)
	    {
	      logErrorDeliveringMessage (exc, message);
	    }
      } // end outer finally

  } // end runUserTransactions

  private void sleep (int pMillis)
  {
    // An interrupt only shortens the pause. The loop checks isReceiveMessages to decide whether to
    // stop.
    try { Thread.sleep (pMillis); } catch (InterruptedException exc) {}
  } // end sleep

  //-------------------------------------
  /** 
   * Class MaxErrorsReachedException
   **/

  public class MaxErrorsReachedException 
    extends java.lang.Exception
    {
    } // end MaxErrorsReachedException

  //-------------------------------------
  /**
   * Log that an error came in the 
   * JMS message listener
   * 
   **/

  void logErrorDeliveringMessage (Throwable exc, Message pMessage)
  {
    // Errors are not logged once receiving has been switched off, which keeps shutdown quiet. The
    // null checks let this be called before every field is set.
    if (getManager ().isLoggingError ()
        && isReceiveMessages())
      {
        String portName =      mInputPort == null ? null : mInputPort.getPortName ();
        String destinationName = mInputDestination == null ? null : mInputDestination.getDestinationName ();
        String nucleusName =
          mInputPort == null || mInputPort.getElementManager () == null  ? null
                : mInputPort.getElementManager ().getMessageSinkNucleusName ();
        String messageId = null;
        try
        {
          // An ID that cannot be read is logged as null instead of hiding the original error.
          messageId = pMessage == null ? null : pMessage.getJMSMessageID ();
        } catch (JMSException e)
        {
        }
        getManager ().logError
	    (MessageFormat.format
	     (Constants.ERROR_DELIVERING_MESSAGE,
	      "" + portName,
	      "" + destinationName,
	      "" + nucleusName,
	      "" + messageId),
	     exc);
      }  
  } // end logErrorDeliveringMessage

  //-------------------------------------
  void logErrorEnlistingResource ()
  {
    if (getManager ().isLoggingError ())
      {
    	getManager ().logError
	(MessageFormat.format
	 (Constants.CANT_ENLIST_RESOURCE,
	  "" + mInputPort.getPortName (),
	  "" + mInputDestination.getDestinationName (),
	  "" + mInputPort.
	  getElementManager ().getMessageSinkNucleusName ()));
      }      
  } // end logErrorEnlistingResource

  //-------------------------------------
  // methods from Synchronization

  //-----------------------------------------------
  /**
   * Called before the transaction completes; does nothing.
   */
  public void beforeCompletion () {}

  //-----------------------------------------------
  public void commit (boolean pRollback)
  {
    // Only transacted providers have a session to commit or roll back. Otherwise this does
    // nothing.
    if (mProvider.getSupportsTransactions ())
    {
      if (! pRollback)
	{
	  try
	    {		  
              // The pooled path supplies mSession. The standard path reaches its session through
              // the consumer initializer.
              if (mSession != null)
                mSession.commit ();
              else
                mConsumerInitializer.mSession.getSession ().commit ();
	    }
	  catch (JMSException exc)
	    {
	      if (getManager ().isLoggingError ())
		{
		  getManager ().logError
		    (MessageFormat.format
		     (Constants.ERROR_COMMIT_SESSION,
		      "" + mInputPort.getPortName (),
		      "" + mInputDestination.getDestinationName (),
		      "" + mInputPort.
		      getElementManager ().getMessageSinkNucleusName ()),
		     exc);
		}
	    }
	}
      else
	{
	  try
	    {
              if (mSession != null)
                mSession.rollback ();
              else
                mConsumerInitializer.mSession.getSession ().rollback ();
	    }
	  catch (JMSException exc)
	    {
	      if (getManager ().isLoggingError ())
		{
		  getManager ().logError
		    (MessageFormat.format
		     (Constants.ERROR_ROLLBACK_SESSION,
		      "" + mInputPort.getPortName (),
		      "" + mInputDestination.getDestinationName (),
		      "" + mInputPort.
		      getElementManager ().getMessageSinkNucleusName ()),
		     exc);
		}
	    }
	}
      
    } // end if supports transactions

  } // end commit 

  //-----------------------------------------------
  public void afterCompletion (int pStatus) 
  {
      // Dissociate transactions form sessions regardless of status.

      if (mInputDestination.getDestinationType() == 2)
          mProvider.dissociatePooledTopicSessionFromTransaction(mPooledSession);
      else if (mInputDestination.getDestinationType() == 1)
          mProvider.dissociatePooledQueueSessionFromTransaction(mPooledSession);

      // The session is finished here only for non-XA completion. An XA-capable provider with a
      // resource relies on the transaction manager instead.
      if (mProvider.getSupportsTransactions () 
      && (! mProvider.getSupportsXATransactions () || mXAResource == null))
    {
      // Every status other than committed, including unknown, rolls the session back.
      if (pStatus == javax.transaction.Status.STATUS_COMMITTED)
	{
	  try
	    {
              mSession.commit ();
	    }
	  catch (JMSException exc)
	    {
	      if (getManager ().isLoggingError ())
		{
		  getManager ().logError
		    (MessageFormat.format
		     (Constants.ERROR_COMMIT_SESSION,
		      "" + mInputPort.getPortName (),
		      "" + mInputDestination.getDestinationName (),
		      "" + mInputPort.
		      getElementManager ().getMessageSinkNucleusName ()),
		     exc);
		}
	    }
	}
      else
	{
	  try
	    {
	      mSession.rollback ();
	    }
	  catch (JMSException exc)
	    {
	      if (getManager ().isLoggingError ())
		{
		  getManager ().logError
		    (MessageFormat.format
		     (Constants.ERROR_ROLLBACK_SESSION,
		      "" + mInputPort.getPortName (),
		      "" + mInputDestination.getDestinationName (),
		      "" + mInputPort.
		      getElementManager ().getMessageSinkNucleusName ()),
		     exc);
		}
	    }
	}
      
    } // end if supports transactions            
    
  } // end afterCompletion

} // end class InputDestinationConsumer
