package atg.service.webhook;

import atg.dms.forward.ForwardMessage;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionUtil;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.service.jdbc.DataSourceShutdownEvent;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.service.scheduler.SingletonSchedulableService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.servlet.Servlet;
import javax.transaction.TransactionManager;

/**
 * Class responsible for managing messages that could not be delivered.
 *
 * Failed messages are saved to a repository, where they can be viewed,
 * deleted or marked for resend. Messages marked for resend are requeued
 * periodically by the scheduled task.
 *
 * Properties that can be configured in this component include:
 * <ul>
 * <li>numItemsToProcessPerTransaction, the number of failed messages to
 * process at a time when methods are called on this component that operate on
 * messages. For example, when the scheduled task runs it will check for up to
 * this many messages that have been marked for resend and requeue them. This
 * can enable shorter transactions.</li>
 * <li>repository, repository containing failed messages</li>
 * <li>webHookManager, used to serialize messages for display and to find
 * their remaining target URLs.</li>
 * <li>webHookSendingFilter, used to requeue failed messages for sending and
 * to find the sender for a message type.</li>
 * <li>transactionManager, transaction manager to use to access the repository.
 * </li>
 * <li>serverType, generally one of this class's known constants representing
 * the role of the server this module is running in.</li>
 * <li>knownServerTypes, array of known constants that could be server types, to
 * assist the admin page in finding messages by server type</li>
 * <li>adminMessageViewPageSize, size of pages shown in the admin page for a
 * list of messages</li>
 * </ul>
 *
 * <p>The scheduled task requeues messages marked for resend for the same
 * server type.</p>
 *
 */
public class FailedMessageManager
  extends SingletonSchedulableService
  implements FailedMessagePersister, DataSourceShutdownListener {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/FailedMessageManager.java#1 $";

  public static final String ITEM_DESC_NAME_DEAD_MESSAGE = "deadMessage";
  public static final String PROP_NAME_DM_SAVED_TIME = "savedTime";
  public static final String PROP_NAME_DM_MESSAGE_TYPE = "messageType";
  public static final String PROP_NAME_DM_FORWARD_MESSAGE = "forwardMessage";
  /** setting this True for items will requeue them. */
  public static final String PROP_NAME_DM_RESEND = "resend";
  public static final String PROP_NAME_DM_LAST_ERROR_MESSAGE =
    "lastErrorMessage";
  public static final String PROP_NAME_DM_SERVER_TYPE = "serverType";

  public static final String SERVER_TYPE_PRODUCTION = "production";
  public static final String SERVER_TYPE_PUBLISHING = "publishing";
  public static final String SERVER_TYPE_STAGING = "staging";

  /**
   * Maximum number of failed messages processed in one transaction by the
   * batch operations.
   */
  private int mNumItemsToProcessPerTransaction = 1000;
  /**
   * Repository holding the failed messages and information about how to
   * handle them later.
   */
  private MutableRepository mRepository;

  /**
   * This is used to help convert dead messages into JSON again for admin
   * to view.
   */
  private WebHookManager mWebHookManager;
  /**
   * This needs to be set so failed messages can be sent again.
   */
  private WebHookSendingFilter<?> mWebHookSendingFilter;

  /**
   * Transaction manager used for repository access.
   */
  private TransactionManager mTransactionManager;

  /**
   * Bounds every batch operation: each pass of the delete, resend and requeue loops handles at
   * most this many messages, which sets the size of each transaction.
   */
  public void setNumItemsToProcessPerTransaction(
    int pNumItemsToProcessPerTransaction) {
    mNumItemsToProcessPerTransaction = pNumItemsToProcessPerTransaction;
  }

  public int getNumItemsToProcessPerTransaction() {
    return mNumItemsToProcessPerTransaction;
  }

  public void setRepository(MutableRepository pRepository) {
    mRepository = pRepository;
  }

  public MutableRepository getRepository() {
    return mRepository;
  }

  public void setWebHookManager(WebHookManager pWebHookManager) {
    mWebHookManager = pWebHookManager;
  }

  public WebHookManager getWebHookManager() {
    return mWebHookManager;
  }

  public void setWebHookSendingFilter(
    WebHookSendingFilter<?> pWebHookSendingFilter) {
    mWebHookSendingFilter = pWebHookSendingFilter;
  }

  public WebHookSendingFilter<?> getWebHookSendingFilter() {
    return mWebHookSendingFilter;
  }

  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * The server type value that saved messages are tagged with, so that
   * messages for one server don't show up in batches to requeue for
   * another server, but can be viewed in the admin page. It is also
   * appended to the lock name.
   */
  private String mServerType = SERVER_TYPE_PRODUCTION;

  public void setServerType(String pServerType) {
    mServerType = pServerType;
  }

  public String getServerType() {
    return mServerType;
  }

  /**
   * This list does not affect which messages are requeued; the scheduled task filters only on
   * serverType.
   */
  private String[] mKnownServerTypes =
    { SERVER_TYPE_PRODUCTION };

  public void setKnownServerTypes(String[] pKnownServerTypes) {
    mKnownServerTypes = pKnownServerTypes;
  }

  public String[] getKnownServerTypes() {
    return mKnownServerTypes;
  }

  private int mAdminMessageViewPageSize = 50;

  public void setAdminMessageViewPageSize(int pAdminMessageViewPageSize) {
    mAdminMessageViewPageSize = pAdminMessageViewPageSize;
  }

  public int getAdminMessageViewPageSize() {
    return mAdminMessageViewPageSize;
  }

  @Override
  public void saveFailedMessage(String pPortName, String pMessageType,
    String pLastErrorMessage, ObjectMessage pObjectMessage)
      throws JMSException, WebHookException {
    // The stored message type comes from the JMS type of pObjectMessage. Repository failures are
    // wrapped in WebHookException, the exception type this interface declares.
    try {
      persistFailedMessage(pObjectMessage, pLastErrorMessage);
    } catch (RepositoryException e) {
      throw new WebHookException(e);
    }
  }

  /**
   * Stores the outgoing webhook message in the repository.
   *
   * @param pObjectMessage
   *          message containing the webhook
   * @param pLastErrorMessage
   *          text message describing why the message failed
   * @return the created repository item
   * @throws RepositoryException
   *           In case of repository exceptions
   * @throws JMSException
   *           if the JMS message cannot be read
   */
  public RepositoryItem persistFailedMessage(ObjectMessage pObjectMessage,
    String pLastErrorMessage) throws RepositoryException, JMSException {
    MutableRepository repo = getRepository();
    MutableRepositoryItem item =
      repo.createItem(ITEM_DESC_NAME_DEAD_MESSAGE);
    // The stored type is later used to find the sender when requeueing or rendering JSON.
    item.setPropertyValue(PROP_NAME_DM_MESSAGE_TYPE,
      pObjectMessage.getJMSType());
    try {
      // The JMS object must be a ForwardMessage, otherwise the cast throws ClassCastException. It
      // is stored as Java-serialized bytes, and a serialization failure surfaces as
      // RepositoryException.
      item.setPropertyValue(PROP_NAME_DM_FORWARD_MESSAGE,
        convertForwardMessageToByteArray((ForwardMessage) pObjectMessage
          .getObject()));
    } catch (IOException e) {
      throw new RepositoryException(e);
    }
    item.setPropertyValue(PROP_NAME_DM_SAVED_TIME, new Date(System
      .currentTimeMillis()));
    // Tagging with this server's type is what limits the scheduled requeue to messages saved by
    // servers of the same type.
    item.setPropertyValue(PROP_NAME_DM_SERVER_TYPE, getServerType());
    item.setPropertyValue(PROP_NAME_DM_LAST_ERROR_MESSAGE,
      pLastErrorMessage);
    // when first saved should be resend = False.
    item.setPropertyValue(PROP_NAME_DM_RESEND, Boolean.FALSE);
    // The item is added only after all properties are set, so a failure above leaves nothing in
    // the repository.
    repo.addItem(item);
    return item;
  }

  protected byte[] convertForwardMessageToByteArray(
    ForwardMessage pForwardMessage) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream serialOut = new ObjectOutputStream(bos);
    serialOut.writeObject(pForwardMessage);
    // flush is called by serialOut.close()
    serialOut.close();
    // Must come after close; read earlier, the bytes could end short of the serialized object.
    return bos.toByteArray();
  }

  protected ForwardMessage convertByteArrayToForwardMessage(byte[] pBytes)
      throws IOException {
    // A message saved without a payload yields null, which getAsJson treats as nothing to show.
    if (pBytes == null) {
      return null;
    }
    ByteArrayInputStream bis = new ByteArrayInputStream(pBytes);
    ObjectInputStream serialIn = new ObjectInputStream(bis);
    try {
      ForwardMessage omResult =
        (ForwardMessage) serialIn.readObject();
      serialIn.close();
      return omResult;
    } catch (ClassNotFoundException e) {
      throw new IOException(e);
    }
  }

  /**
   * Deletes up to numItemsToProcessPerTransaction failed messages that match
   * the filter.
   *
   * @param pMessageType
   *          Optional parameter that filters by message type
   * @param pMarkedForResend
   *          Optional parameter that filters by whether to requeue the
   *          message
   * @param pServerType
   *          Optional parameter that filters by server type - generally one
   *          of the known constants
   * @return number of items deleted.
   * @throws RepositoryException if error.
   */
  public int deleteFailedMessages(final String pMessageType,
    final Boolean pMarkedForResend, final String pServerType)
      throws RepositoryException {
    // Removes at most one batch, so more matches may remain afterwards;
    // deleteFailedMessagesAcrossTransactions repeats until none are left.
    return deleteFailedMessages(pMessageType, pMarkedForResend,
      pServerType, getNumItemsToProcessPerTransaction());
  }

  /**
   * Attempts to delete all matching failed messages, across multiple
   * transactions if necessary, in case there are too many to process in
   * one transaction.
   *
   * @param pMessageType optional message type to query against
   * @param pMarkedForResend optional resend flag to query against
   * @param pServerType optional server type to query against
   * @return total number of items deleted.
   * @throws RepositoryException if error (from one of the batches)
   */
  public int deleteFailedMessagesAcrossTransactions(
    final String pMessageType, final Boolean pMarkedForResend,
    final String pServerType) throws RepositoryException {
    int totalProcessed = 0;
    int count = 0;
    // Deleted messages no longer match the query, so every batch reads from index 0 again. The
    // loop ends only when a batch deletes nothing, which costs one extra query after the last
    // non-empty batch.
    do {
      count =
        new TransactionUtil.RepositoryTransactionAction<Integer>() {

          @Override
          public Integer doInTransaction() throws RepositoryException {
            return deleteFailedMessages(pMessageType, pMarkedForResend,
              pServerType, getNumItemsToProcessPerTransaction());
          }

          @Override
          protected int getTransactionAttribute() {
            return TransactionDemarcation.REQUIRES_NEW;
          }
        }.doWithTransaction(getTransactionManager());
      totalProcessed += count;
      // Process another batch until a batch processes nothing
    } while (count > 0);
    return totalProcessed;
  }

  /**
   * Deletes a maximum number of messages matching the filter in this one
   * transaction.
   *
   * @param pMessageType
   *          Optional parameter that filters by message type
   * @param pMarkedForResend
   *          Optional parameter that filters by whether to resend
   * @param pServerType
   *          Optional parameter that filters by server type
   * @param pMaxItems
   *          Maximum number of items to delete in this operation.
   * @return number of messages that were deleted.
   * @throws RepositoryException if error.
   */
  public int deleteFailedMessages(final String pMessageType,
    final Boolean pMarkedForResend, final String pServerType,
    final int pMaxItems) throws RepositoryException {
    return new TransactionUtil.RepositoryTransactionAction<Integer>() {
      @Override
      public Integer doInTransaction() throws RepositoryException {
        // Indexes 0 to pMaxItems, end exclusive, cap the batch at pMaxItems. With no sort
        // directives passed, results come oldest first.
        FailedMessage[] msgs =
          getFailedMessages(pMessageType, pMarkedForResend, pServerType, 0,
            pMaxItems, null);
        // getFailedMessages returns null rather than an empty array when nothing matches.
        if (msgs == null) {
          return 0;
        }
        String[] ids = new String[msgs.length];
        for (int i = 0; i < msgs.length; i++) {
          ids[i] = msgs[i].getRepositoryId();
        }
        deleteFailedMessages(ids);
        vlogDebug("Deleted {0} failed messages.", ids.length);
        return ids.length;
      }
    }.doWithTransaction(getTransactionManager());
  }

  /**
   * Removes the messages from the repository.
   *
   * @param pItemIds
   *          array of item IDs of messages to delete
   * @throws RepositoryException if error.
   */
  public void deleteFailedMessages(final String[] pItemIds)
      throws RepositoryException {
    new TransactionUtil.RepositoryTransactionAction<Void>() {

      @Override
      public Void doInTransaction() throws RepositoryException {
        MutableRepository repo = getRepository();
        for (String idCur : pItemIds) {
          repo.removeItem(idCur, ITEM_DESC_NAME_DEAD_MESSAGE);
        }
        return null;
      }
    }.doWithTransaction(getTransactionManager());
  }

  /**
   * Sets the resend flag on each of the messages.
   *
   * @param pFailedMessages
   *          items to change.
   * @param pResend
   *          flag to indicate whether they should be resent.
   * @throws RepositoryException if error.
   */
  public void setResend(final FailedMessage[] pFailedMessages,
    final boolean pResend)
      throws RepositoryException {
    new TransactionUtil.RepositoryTransactionAction<Void>() {
      @Override
      public Void doInTransaction() throws RepositoryException {
        Boolean boolValue = pResend;
        for (FailedMessage msgCur : pFailedMessages) {
          MutableRepositoryItem mitem =
            RepositoryUtils.getMutableRepositoryItem(msgCur.getRepositoryItem());
          // Items for which no mutable version is obtained are skipped, though the debug log still
          // reports the full array length.
          if (mitem != null) {
            mitem.setPropertyValue(PROP_NAME_DM_RESEND, boolValue);
          }
        }
        vlogDebug("Set resend to {0} on {1} failed messages.",
          pResend, pFailedMessages.length);
        return null;
      }
    }.doWithTransaction(getTransactionManager());
  }

  /**
   * Sets the resend flag on each of the messages with the given IDs.
   * IDs that match no item are skipped.
   *
   * @param pFailedMessageIds
   *          message IDs to edit
   * @param pResend
   *          flag to indicate whether they should be resent
   * @throws RepositoryException if error.
   */
  public void setResend(final String[] pFailedMessageIds,
    final boolean pResend) throws RepositoryException {
    new TransactionUtil.RepositoryTransactionAction<Void>() {
      @Override
      public Void doInTransaction() throws RepositoryException {
        Boolean boolValue = pResend;
        MutableRepository repo = getRepository();
        for (String idCur : pFailedMessageIds) {
          // IDs with no matching deadMessage item are skipped without an error.
          RepositoryItem item = repo.getItem(idCur, ITEM_DESC_NAME_DEAD_MESSAGE);
          if (item != null) {
            MutableRepositoryItem mitem = RepositoryUtils.getMutableRepositoryItem(item);
            if (mitem != null) {
              mitem.setPropertyValue(PROP_NAME_DM_RESEND, boolValue);
            }
          }
        }
        vlogDebug("Set resend to {0} on {1} failed messages.",
          pResend, pFailedMessageIds.length);
        return null;
      }
    }.doWithTransaction(getTransactionManager());
  }

  /**
   * Creates a query to check if a given property is equal to a given
   * constant value.
   *
   * @param pQueryBuilder
   *          Builder that can be used to create the query from some elements
   * @param pPropertyName
   *          Name of the property to be tested
   * @param pPropertyValue
   *          Value to be tested against the property value, using the
   *          EQUALS operator.
   * @return the query
   * @throws RepositoryException
   *           if error
   */
  protected Query
      createPropertyEqualConstantQuery(QueryBuilder pQueryBuilder,
        String pPropertyName, Object pPropertyValue)
          throws RepositoryException {
    QueryBuilder qb = pQueryBuilder;
    return qb.createComparisonQuery(qb
      .createPropertyQueryExpression(pPropertyName), qb
      .createConstantQueryExpression(pPropertyValue), QueryBuilder.EQUALS);
  }

  /**
   * A query for deciding which failed messages match the filters to
   * operate on in an operation.
   *
   * @param pQueryBuilder
   *          used to create the query
   * @param pMessageType
   *          if specified, the message must have this type
   * @param pMarkedForResend
   *          if specified, the message must match this resend flag
   * @param pServerType
   *          if specified, the message must have come from this type of
   *          server
   * @return the query that satisfies all the specified conditions
   * @throws RepositoryException if building the query fails
   */
  protected Query createFailedMessagesQuery(QueryBuilder pQueryBuilder,
    String pMessageType, Boolean pMarkedForResend, String pServerType)
      throws RepositoryException {
    QueryBuilder qb = pQueryBuilder;
    List<Query> queryClauses = new ArrayList<Query>();
    if (pMessageType != null) {
      queryClauses.add(createPropertyEqualConstantQuery(qb,
        PROP_NAME_DM_MESSAGE_TYPE, pMessageType));
    }
    if (pMarkedForResend != null) {
      queryClauses.add(createPropertyEqualConstantQuery(qb,
        PROP_NAME_DM_RESEND, pMarkedForResend));
    }
    if (pServerType != null) {
      queryClauses.add(createPropertyEqualConstantQuery(qb,
        PROP_NAME_DM_SERVER_TYPE, pServerType));
    }

    Query query;
    // No filters means every deadMessage item matches; with two or three filters, all must match.
    if (queryClauses.size() == 0) {
      query = qb.createUnconstrainedQuery();
    } else if (queryClauses.size() == 1) {
      query = queryClauses.get(0);
    } else {
      query = qb.createAndQuery(queryClauses.toArray(new Query[0]));
    }
    return query;
  }

  /**
   * Counts the failed messages matching the filter. This helps to show a
   * count in the admin page.
   *
   * @param pMessageType Filter by message type
   * @param pMarkedForResend Filter whether the message is marked for resend
   * @param pServerType Filter by origin's server type
   * @return number of messages matching the filter.
   * @throws RepositoryException if error.
   */
  public int getFailedMessagesCount(final String pMessageType,
    final Boolean pMarkedForResend, final String pServerType)
      throws RepositoryException {
    return new TransactionUtil.RepositoryTransactionAction<Integer>() {
      @Override
      public Integer doInTransaction() throws RepositoryException {
        Repository repo = getRepository();
        RepositoryView view = repo.getView(ITEM_DESC_NAME_DEAD_MESSAGE);
        QueryBuilder qb = view.getQueryBuilder();
        Query query =
          createFailedMessagesQuery(qb, pMessageType, pMarkedForResend,
            pServerType);
        int iResult = view.executeCountQuery(query);
        vlogDebug("getFailedMessagesCount({0}, {1}, {2}) returning {3}",
          pMessageType, pMarkedForResend, pServerType, iResult);
        return iResult;
      }
    }.doWithTransaction(getTransactionManager());
  }

  /**
   * Returns a page of items matching the criteria
   *
   * @param pMessageType enter null to not filter on this
   * @param pMarkedForResend resend flag to filter on, or null to not filter
   *                         on this
   * @param pServerType server type to filter on, or null to not filter on this
   * @param pStartingIndex start index, inclusive
   * @param pEndingIndex end index, exclusive
   * @param pSortDirectives sort directives to apply, or null to sort by
   *        savedTime oldest first.
   * @return messages matching the filters
   * @throws RepositoryException if error.
   */
  public FailedMessage[] getFailedMessages(final String pMessageType,
    final Boolean pMarkedForResend, final String pServerType,
    final int pStartingIndex, final int pEndingIndex,
    final SortDirectives pSortDirectives) throws RepositoryException {
    return new TransactionUtil.RepositoryTransactionAction<FailedMessage[]>() {

      @Override
      public FailedMessage[] doInTransaction() throws RepositoryException {
        Repository repo = getRepository();
        RepositoryView view = repo.getView(ITEM_DESC_NAME_DEAD_MESSAGE);
        QueryBuilder qb = view.getQueryBuilder();
        Query query =
          createFailedMessagesQuery(qb, pMessageType, pMarkedForResend,
            pServerType);
        RepositoryItem[] items =
          view.executeQuery(query, pStartingIndex, pEndingIndex,
            pSortDirectives == null ? mOldestFirstSortDirectives
              : pSortDirectives);
        // Stays null when the view returns no items, so callers must check for null as well as for
        // an empty array.
        FailedMessage[] result = null;
        if (items != null) {
          result = new FailedMessage[items.length];
          for (int i = 0; i < items.length; i++) {
            result[i] = new FailedMessage(items[i]);
          }
        }
        vlogDebug("getFailedMessages({0}, {1}, {2}, {3}, {4}, {5}, {6}) returning {7} items.",
          pMessageType, pMarkedForResend, pServerType, pStartingIndex, pEndingIndex,
          pSortDirectives, result == null ? 0 : result.length);
        return result;
      }
    }.doWithTransaction(getTransactionManager());
  }

  /**
   * Sets the resend flag on matching messages in batches across
   * transactions, until a batch processes nothing.
   *
   * @param pMessageType the type to query against
   * @param pServerType the server type to query against.
   * @param pResend value to set the resend flag to
   * @throws RepositoryException if error processing any one of the batches
   * @return total number of messages changed.
   */
  public int setResendOnMessagesAcrossTransactions(
    final String pMessageType, final String pServerType, final boolean pResend)
        throws RepositoryException {
    int totalProcessed = 0;
    int count = 0;
    // Each pass changes up to numItemsToProcessPerTransaction messages. For example, 2500 matching
    // messages with a batch size of 1000 take passes of 1000, 1000 and 500, then a final pass of 0
    // that ends the loop.
    do {
      count =
        new TransactionUtil.RepositoryTransactionAction<Integer>() {

          @Override
          public Integer doInTransaction() throws RepositoryException {
            return setResendOnMessages(pMessageType, pServerType,
              getNumItemsToProcessPerTransaction(), pResend);
          }

          @Override
          protected int getTransactionAttribute() {
            return TransactionDemarcation.REQUIRES_NEW;
          }
        }.doWithTransaction(getTransactionManager());
      totalProcessed += count;
      // Process another batch until a batch processes nothing
    } while (count > 0);
    return totalProcessed;
  }

  /**
   * Sets the resend flag on up to numItemsToProcessPerTransaction messages
   * in a single transaction.
   *
   * @param pMessageType
   *          the type to query against
   * @param pServerType
   *          the server type to query against.
   * @param pResend
   *          value to set the resend flag to
   * @return total number of messages changed.
   * @throws RepositoryException if error.
   */
  public int setResendOnMessages(String pMessageType, String pServerType,
    boolean pResend) throws RepositoryException {
    // Handles one batch only; setResendOnMessagesAcrossTransactions repeats until no matching
    // message is left.
    return setResendOnMessages(pMessageType, pServerType,
        getNumItemsToProcessPerTransaction(), pResend);
  }

  /**
   * Sets the resend flag on each failed message in a given range matching
   * certain criteria and not already having that flag value.
   *
   * It gets the list first, then for each message sets the resend flag. Each
   * of these steps occurs in one transaction.
   *
   * @param pMessageType Filter by message type
   * @param pServerType Filter by server type
   * @param pMaxItems maximum number of items to be affected
   * @param pResend flag that determines whether each message is queued for resend
   * @return number of messages that were marked with resend = pResend.
   * @throws RepositoryException if error.
   */
  public int setResendOnMessages(final String pMessageType,
      final String pServerType, final int pMaxItems,
      final boolean pResend) throws RepositoryException {
    return new TransactionUtil.RepositoryTransactionAction<Integer>() {

      @Override
      public Integer doInTransaction() throws RepositoryException {
        // The query asks for messages whose resend flag is the opposite of pResend, so messages
        // already holding the target value are never fetched again. This is what lets the batch
        // loop restart at index 0 each time and stop once a batch comes back empty.
        FailedMessage[] msgs =
          getFailedMessages(pMessageType, !pResend, pServerType, 0,
            pMaxItems, mOldestFirstSortDirectives);
        if (msgs == null) {
          vlogDebug("No messages found to mark for resent to {0}.", pResend);
          return 0;
        } else {
          // setResend runs its own transaction action over the fetched array, so the count
          // returned is the number fetched, including any whose mutable item could not be
          // obtained.
          setResend(msgs, pResend);
          vlogDebug("Marked {0} messages as resend = {1}.", msgs.length, pResend);
          return msgs.length;
        }
      }
    }.doWithTransaction(getTransactionManager());
  }

  /**
   * Instance of sort directives. This is used repeatedly so it's
   * instantiated once here.
   *
   */
  final SortDirectives mOldestFirstSortDirectives =
    createSavedTimeSortDirectives(true);
  final SortDirectives mNewestFirstSortDirectives =
    createSavedTimeSortDirectives(false);

  /**
   * Creates a sort directive with one property, {@value #PROP_NAME_DM_SAVED_TIME}
   * with the sort direction specified.
   *
   * @param pOldestFirst sort order.
   * @return the sort directive object.
   */
  protected SortDirectives createSavedTimeSortDirectives(boolean pOldestFirst) {
    SortDirectives sds = new SortDirectives();
    SortDirective sd =
      new SortDirective(PROP_NAME_DM_SAVED_TIME, pOldestFirst
        ? SortDirective.DIR_ASCENDING
        : SortDirective.DIR_DESCENDING);
    sds.addDirective(sd);
    return sds;
  }

  /**
   * Requeues all of the outgoing messages of this server type that are
   * marked for resend, in batches across transactions, and removes them
   * from the database of failed messages.
   *
   * @return total number of messages requeued
   * @throws RepositoryException if error.
   */
  public int requeueMessagesMarkedForResendAcrossTransactions()
    throws RepositoryException {
    int totalProcessed = 0;
    int count = 0;
    // Requeued messages are removed from the repository, so each pass fetches the next oldest ones
    // from index 0. An exception from any pass propagates and stops the loop, leaving the
    // remaining messages for the next scheduled run.
    do {
      count =
        new TransactionUtil.RepositoryTransactionAction<Integer>() {

          @Override
          public Integer doInTransaction() throws RepositoryException {
            return requeueMessagesMarkedForResend();
          }

          @Override
          protected int getTransactionAttribute() {
            return TransactionDemarcation.REQUIRES_NEW;
          }
        }.doWithTransaction(getTransactionManager());
      totalProcessed += count;
      // Process another batch until a batch processes nothing
    } while (count > 0);
    return totalProcessed;
  }

  /**
   * Requeues up to numItemsToProcessPerTransaction outgoing messages of this
   * server type that are marked for resend, and removes them from the
   * database of failed messages.
   *
   * @return number of messages requeued
   * @throws RepositoryException if error.
   */
  public int requeueMessagesMarkedForResend()
      throws RepositoryException {
    return requeueMessagesMarkedForResend(
      getNumItemsToProcessPerTransaction());
  }

  /**
   * Requeues messages using a batch size limit.
   *
   * @param pMaxItems maximum number of messages to requeue
   * @return total number of items requeued.
   * @throws RepositoryException if error.
   */
  public int requeueMessagesMarkedForResend(final int pMaxItems)
    throws RepositoryException {
    return new TransactionUtil.RepositoryTransactionAction<Integer>() {

      @Override
      public Integer doInTransaction() throws RepositoryException {
        // Only messages tagged with this component's own server type and marked for resend are
        // picked, oldest saved first, so servers of other types never requeue each other's
        // messages.
        FailedMessage[] msgs =
          getFailedMessages(null, true, getServerType(), 0, pMaxItems,
            mOldestFirstSortDirectives);
        int iResult;
        if (msgs != null && msgs.length > 0) {
          iResult = requeueFailedMessagesForSending(msgs);
        } else {
          iResult = 0;
        }
        return iResult;
      }
    }.doWithTransaction(getTransactionManager());
  }

  /**
   * Queues the messages for sending again through the sending filter, and
   * removes each one from the repository once it has been queued.
   *
   * @param pFailedMessages items to resend
   * @return number of messages that were queued and removed from
   *         the repository.
   * @throws RepositoryException  if error.
   */
  public int requeueFailedMessagesForSending(
    final FailedMessage[] pFailedMessages)
      throws RepositoryException {
    return new TransactionUtil.RepositoryTransactionAction<Integer>() {

      @Override
      public Integer doInTransaction() throws RepositoryException {
        MutableRepository repo = getRepository();
        for (FailedMessage msgCur : pFailedMessages) {
          try {
            // A message is removed only after it has been handed to the sending filter. A failure
            // on any message is rethrown as a RepositoryException, so neither that message nor the
            // rest of the array is removed in this call.
            internalRequeueMessage(msgCur);
          } catch (WebHookException e) {
            throw new RepositoryException(e);
          } catch (JMSException e) {
            throw new RepositoryException(e);
          }
          repo.removeItem(msgCur.getRepositoryId(),
            ITEM_DESC_NAME_DEAD_MESSAGE);
        }
        // The count is the whole array length, because reaching this point means every message was
        // queued and removed.
        vlogDebug("Requeued {0} failed messages.", pFailedMessages.length);
        return pFailedMessages.length;
      }
    }.doWithTransaction(getTransactionManager());
  }

  /**
   * Queues the message through the WebHookSendingFilter as a new message,
   * using its original message type.
   *
   * @param pMessage
   *          message to requeue through the filter
   * @throws JMSException if something goes wrong putting the message on a JMS queue
   * @throws WebHookException if something goes wrong queueing the message
   */
  protected void internalRequeueMessage(FailedMessage pMessage)
      throws JMSException, WebHookException {
    getWebHookSendingFilter().queueFailedMessageAsNew(
      pMessage.getMessageType(), pMessage.getForwardMessage());
  }

  @Override
  protected Servlet createAdminServlet() {
    return new FailedMessageManagerAdminServlet(
      (FailedMessageManager) reResolveThis());
  }

  /**
   * Requeues the persisted messages of this server type that are marked
   * for resend, unless the data source has been shut down.
   */
  @Override
  public void doScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    // Once the data source reports shutdown, runs are skipped until the service is started again,
    // which clears the flag.
    if (mDataSourceShutdown) {
      vlogDebug("Data source has been shutdown, ignoring scheduled task.");
      return;
    }
    try {
      requeueMessagesMarkedForResendAcrossTransactions();
    } catch (RepositoryException e) {
      // The error is logged and not rethrown, so the scheduler sees a normal return from this run.
      vlogError(e, "Error during scheduled task: {0}", e);
    }
  }

  @Override
  public void doStartService() throws ServiceException {
    String strLockName = getLockName();
    String strSuffix = "-" + getServerType();
    // The suffix is added only when it is missing, so restarting the service does not stack it.
    // For lock name "webhookLock" and server type "staging" the result is "webhookLock-staging",
    // so servers of different types do not share a lock. A null lock name gives "null-staging".
    if (strLockName == null || !strLockName.endsWith(strSuffix)) {
      setLockName("" + strLockName + strSuffix);
    }
    // Cleared before starting, so a restart after a data source shutdown runs the scheduled task
    // again.
    mDataSourceShutdown = false;
    super.doStartService();
  }

  boolean mDataSourceShutdown;

  @Override
  public void dataSourceShutdown(DataSourceShutdownEvent pEvent) {
    mDataSourceShutdown = true;
  }

  /**
   * Wraps one deadMessage item. It is an inner class because it uses the enclosing manager's
   * sending filter, webhook manager and deserializer. The payload and its JSON are decoded lazily
   * and cached per wrapper instance.
   */
  public class FailedMessage {
    private final RepositoryItem mItem;

    public FailedMessage(RepositoryItem pItem) {
      mItem = pItem;
    }

    public String getRepositoryId() {
      return mItem.getRepositoryId();
    }

    public RepositoryItem getRepositoryItem() {
      return mItem;
    }

    public boolean isResend() {
      return (Boolean) mItem.getPropertyValue(PROP_NAME_DM_RESEND);
    }

    /**
     * Serializes this message's forward message with the sender for its
     * message type. The result is cached.
     *
     * @return JSON version of this object, or null if there is no sender
     *         for its type or it has no forward message
     * @throws WebHookException if failure
     */
    public synchronized String getAsJson() throws WebHookException {
      String result = mAsJson;
      // Only a non-null result is cached. When no sender or payload is found, the lookup repeats
      // on each call.
      if (result == null) {
        WebHookMessageSender sender =
            getWebHookSendingFilter().getSenderForMessageType(getMessageType());
        if (sender == null) {
          return null;
        }
        ForwardMessage fMessage = getForwardMessage();
        if (fMessage == null) {
          return null;
        }
        result =
          mAsJson = sender.serializeMessage(getWebHookManager(),
            fMessage);
      }
      return result;
    }

    private ForwardMessage mForwardMessage;
    private String mAsJson;

    public synchronized ForwardMessage getForwardMessage()
        throws WebHookException {
      ForwardMessage result = mForwardMessage;
      // The stored bytes are deserialized once per wrapper. A null payload is not cached and is
      // read again on the next call.
      if (result == null) {
        try {
          result =
            mForwardMessage =
              convertByteArrayToForwardMessage((byte[]) mItem.getPropertyValue(PROP_NAME_DM_FORWARD_MESSAGE));
        } catch (IOException e) {
          throw new WebHookException(e);
        }
      }
      return result;
    }

    public String getMessageType() {
      return (String) mItem.getPropertyValue(PROP_NAME_DM_MESSAGE_TYPE);
    }

    public String getServerType() {
      return (String) mItem.getPropertyValue(PROP_NAME_DM_SERVER_TYPE);
    }

    public Date getSavedTime() {
      return (Date) mItem.getPropertyValue(PROP_NAME_DM_SAVED_TIME);
    }

    /**
     * Returns the URLs remaining for this message to be sent to, as
     * reported by the webhook manager.
     *
     * @return array of URLs
     * @throws WebHookException if reading the forward message or its
     *         target URLs fails
     */
    public URL[] getRemainingTargetUrls() throws WebHookException {
      return getWebHookManager().getRemainingTargetUrls(getForwardMessage());
    }

    public String getLastErrorMessage() {
      return (String) mItem.getPropertyValue(PROP_NAME_DM_LAST_ERROR_MESSAGE);
    }
  }
}
