/*
 * Defines an event that pairs a transaction manager with one of five lifecycle kinds, and a static
 * helper that delivers one event to an array of listeners. Delivery follows array order, and the
 * event kind picks which listener method is called.
 */
package atg.dtm;

import atg.nucleus.logging.ApplicationLogging;

import java.util.EventObject;

import javax.transaction.TransactionManager;

public class TransactionManagerEvent extends EventObject {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/dtm/TransactionManagerEvent.java#3 $$Change: 1174377 $";

	public enum EventType {
		BEGIN, COMMIT, ROLLBACK, SUSPEND, RESUME;
	}

	private EventType mEventType;
	private TransactionManager mTransactionManager;

	public EventType getEventType() {
		return mEventType;
	}

	public TransactionManager getTransactionManager() {
		return mTransactionManager;
	}

	/**
	 * The manager is both the EventObject source and the stored field, so a null manager makes the
	 * superclass constructor throw.
	 */
	public TransactionManagerEvent(TransactionManager pTransactionManager, EventType pEventType) {
		super(pTransactionManager);
		mTransactionManager = pTransactionManager;
		mEventType = pEventType;
	}

	public static void sendTransactionManagerEvent(TransactionManagerEvent pEvent,
			TransactionManagerListener[] pTransactionManagerListeners,
			ApplicationLogging pLogger) {
		// A null array means no listeners, so nothing is sent or logged.
		if (pTransactionManagerListeners == null) {
			return;
		}

		for (TransactionManagerListener listenCur : pTransactionManagerListeners) {
			try {
				EventType type = pEvent.getEventType();
				if (type == EventType.BEGIN) {
					listenCur.transactionBegin(pEvent);
				} else if (type == EventType.COMMIT) {
					listenCur.transactionCommit(pEvent);
				} else if (type == EventType.ROLLBACK) {
					listenCur.transactionRollback(pEvent);
				} else if (type == EventType.SUSPEND) {
					listenCur.transactionSuspend(pEvent);
				} else if (type == EventType.RESUME) {
					listenCur.transactionResume(pEvent);
				} else if ((pLogger != null) && pLogger.isLoggingError()) {
					pLogger.logError("Unknown event type " + pEvent.getEventType() + " cannot send.");
				}
			} catch (ThreadDeath e) {
				throw e;
			} catch (Exception e) {
				if ((pLogger != null) && pLogger.isLoggingError()) {
					pLogger.logError("Exception while invoking listener " + listenCur, e);
				}
			}
		}
	}
}
