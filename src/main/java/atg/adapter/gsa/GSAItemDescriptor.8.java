package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEvent;
import atg.adapter.gsa.event.GSAEventServer;
import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryView;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.service.jdbc.SQLTransactionRollbackException;
import atg.service.perfmonitor.PerformanceMonitor;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import javax.transaction.Transaction;

public class GSAItemDescriptor
  extends ItemDescriptorImpl
  implements Serializable,
              Constants,
              RepositoryItemDescriptorContainer,
              Comparable<Object>,
              ContentPropertyItemDescriptor,
              DynamicRepositoryItemDescriptor
{
  /** to implement autoUpdateSubscribers */
  boolean mSubscribed = false;

  /** True if this item descriptor stores transient items in an internal table */
  boolean mStoreTransientItems;

  /**
   * Called by the event server to establish our subscription
   */
  public void subscribe ()
  {
    // Repeated calls are no-ops once a subscription row has been added.
    if (mSubscribed) return;

    if (isLoggingDebug()) {
      debug(getItemDescriptorName() + ".subscribe()", 5);
    }

    // With loadSubscribersOnStartup off, nothing is registered, and the event server is not even
    // checked.
    if (!getGSARepository().getLoadSubscribersOnStartup ()) {
      return;
    }

    GSARepository r = getGSARepository().getSubscriberRepository();
    GSAItemDescriptor desc = getSubscriberItemDescriptor();
    if (desc == null) {
      return;
    }

    GSAEventServer es = r.getEventServer();
    if (!es.isRunning()) {
      if (isLoggingError()) {
        logError("EventServer: " + es.getAbsoluteName() + " failed to start properly - distributed cache mode is disabled");
      }
      return;
    } else if (!es.getEnabled()) {
      if (isLoggingWarning()) {
        logWarning("EventServer: " + es.getAbsoluteName() + " is disabled - distributed cache mode is disabled");
      }
      return;
    }
    
    String subscriberDescName = "das_gsa_subscriber";
    
    String addr = es.getHostAddr().getHostAddress();
    int port = es.getLocalPort();

    // if we were previously subscribed, then remove any subscription
    // table entries so that we start off fresh.
    unsubscribe();
    
    if (getGSARepository().getAutoUpdateSubscribers ()) {
      // add ourselves
      try {
        MutableRepositoryItem subscription = r.createItem(subscriberDescName);
        
        subscription.setPropertyValue("address", addr);
        subscription.setPropertyValue("port", port);
        subscription.setPropertyValue("itemdescriptor", getItemDescriptorName());
        subscription.setPropertyValue("repository", getGSARepository().getInvalidationAbsoluteName());
        
        r.addItem(subscription);
        
        // Set only after addItem succeeds, so a failed add leaves subscribe free to try again on
        // the next call.
        mSubscribed = true;
        if (isLoggingDebug() || es.isLoggingDebug()) {
          logDebug("Subscribed listener at " + addr + ":" + port + " for item descriptor " + getItemDescriptorName() + " autoUpdateSubscribers=" + getGSARepository().getAutoUpdateSubscribers());
        }
      }
      catch (RepositoryException exc) {
        if (isLoggingError()) {
          logError("Failed to add ourselves to the subscribers table: " + exc);
        }
      }
    }
  }
  
  /**
   * Called by the event server when shutting down.
   */
  public void unsubscribe ()
  {
    // look for ourselves.
    // remove the subscription if we're enabled.
    if (!getGSARepository().getAutoUpdateSubscribers()) {
      return;
    }

    // Cleared before removal, so it stays false even if deleting the table entry fails.
    mSubscribed = false;

    GSARepository r = getGSARepository().getSubscriberRepository();
    GSAEventServer es = r.getEventServer();

    String subscriberDescName = "das_gsa_subscriber";

    String addr = es.getHostAddr().getHostAddress();
    int port = es.getLocalPort();
    
    
    // do a query to get our current subscribers.
    RepositoryItem[] subscribers = querySubscribers(false);
    if (subscribers != null) {
      for (int i = 0; i < subscribers.length; i++) {
        String oldaddr = (String)subscribers[i].getPropertyValue("address");
        int oldport = ((Integer)subscribers[i].getPropertyValue("port")).intValue();
        
        // The query already restricts rows to this item descriptor and repository. Address and
        // port then pick out this server's own entry among them.
        if (oldaddr.equals(addr) && oldport == port) {
          if (isLoggingDebug() || es.isLoggingDebug()) {
            logDebug("Removing subscriber-table entry for " + getItemDescriptorName());
          }

          // A failed removal is logged and the loop goes on with the remaining entries.
          try {
            r.removeItem(subscribers[i].getRepositoryId(), subscriberDescName);
          }
          catch (RepositoryException exc) {
            if (isLoggingError()) {
              logError("Error trying to remove our entry from the subscriber table" + getItemDescriptorName() + " " + addr + ":" + port);
            }
          }
        }
      }
    }
  }
  
  /**
   * Called by the das_gsa repository's event server
   * when we're enabling our item descriptors
   */
  void initSubscribers ()
  {
    // Subscribers are notified only in distributed cache mode.
    if (isDistributedCacheMode ()) {
      getGSARepository().getEventServer();
      sendEventToSubscribers(new GSAEvent(3, new Object[0]));
    }
  }

  /**
   * Get the list of subscribers for this item descriptor.
   * RepositoryItem objects returned are instances of the subscriberItemDescriptor.
   * If the GSARepository property loadSubscribersOnStartup is false then nothing
   * is returned.
   * @param pDoNotCache if set to true then the query will be done fresh against the database
   * @return a list of RepositoryItems, or null if loading subscribers is disabled
   * or the query could not be created.
   */
   
  RepositoryItem[] querySubscribers (boolean pDoNotCache)
  {
    // check flag
    if (!getGSARepository().getLoadSubscribersOnStartup()) {
      return null;
    }

    GSAItemDescriptor desc = getSubscriberItemDescriptor();
    if (desc == null) {
      return new RepositoryItem[0];
    }
    

    GSARepository r = desc.getGSARepository();
    
    RepositoryView view = desc.getRepositoryView();
    if (view == null) {
      if (isLoggingError()) {
        logError(format("ERR_NO_SUBSCRIBER_ITEM_DESCRIPTOR"));
      }
      return new RepositoryItem[0];
    }

    QueryBuilder qb = view.getQueryBuilder();

    Query q = null;

    try {
      QueryExpression pqe = qb.createPropertyQueryExpression("itemdescriptor");
      QueryExpression cqe = qb.createConstantQueryExpression(getItemDescriptorName());

      q = qb.createComparisonQuery(pqe, cqe, 4);

      QueryExpression rpqe = qb.createPropertyQueryExpression("repository");
      QueryExpression rcqe = qb.createConstantQueryExpression(getGSARepository().getInvalidationAbsoluteName());
      Query rq = qb.createComparisonQuery(rpqe, rcqe, 4);

      // A subscriber row matches only when both its item descriptor name and its repository
      // invalidation name equal this descriptor's.
      Query[] andElements = { q, rq };
      q = qb.createAndQuery(andElements);
    }
    catch (RepositoryException exc) {
      if (isLoggingError()) {
        logError("Unable to create query for subscribers: " + exc);
      }
      return null;
    }

    RepositoryItem[] subscribers = null;

    TransactionDemarcation td = new TransactionDemarcation();
   try
   {
     td.begin(r.getTransactionManager(), 3);
     // pDoNotCache marks the query as not cacheable, so the result is read fresh from the
     // database.
     if (pDoNotCache) {
       QueryOptions qo = new QueryOptions(0, -1, null, null);
       qo.setDoNotCacheQuery(true);
       subscribers = view.executeQuery(q, qo);
     } else {
       subscribers = view.executeQuery(q);
     }
   } catch (TransactionDemarcationException tde) {
     if (isLoggingError()) {
       logError(tde);
     }
   } catch (RepositoryException exc) {
      if (isLoggingError()) {
        logError("Error trying to get subscribers: " + exc);
      }
    }
    finally
    {
      try
      {
        // end runs on every path, including after a failed query, so the demarcated transaction
        // never stays open.
        td.end();
      }
      catch (TransactionDemarcationException tde)
      {
        if (isLoggingError()) {
          logError(tde);
        }
      }
    }

    return subscribers;
  }

  /**
   * Get the transaction from the repository, creating one if none is present.
   * We use the connection of the transaction elsewhere on, obtained through {@link #getConnection getConnection()}
   * as we do queries.
   * @return the transaction used.
  */

  public GSATransaction getGSATransaction()
  {
    return getGSATransaction(true);
  }

  /**
   * Get the transaction from the repository.
   * We use the connection of the transaction elsewhere on, obtained through {@link #getConnection getConnection()}
   * as we do queries.
   * @param pCreate true to create the transaction if none is present
   * @return the transaction used.
   */
  public GSATransaction getGSATransaction(boolean pCreate)
  {
    // With pCreate false the result may be null when no GSATransaction exists.
    if (pCreate) {
      return GSATransaction.getGSATransaction(getGSARepository());
    } else {
      return GSATransaction.findGSATransaction(getGSARepository());
    }
  }

  /**
   * Get a database connection for the datasource associated with this repository.
   * @return the connection used; if null then there is no GSATransaction
   * @param pTr the transaction
   * @exception SQLException if the datasource could not be contacted
   */
  
  
  public Connection getConnection (GSATransaction pTr)
    throws SQLException
  {
    // No transaction means no connection. Callers must handle null.
    if (pTr == null) {
      return null;
    }
    return pTr.getConnection();
  }
  
  /**
   * Return the Connection to the Repository
   * @param pTr the transaction
   * @param pConnection the connection
   */

  public void close (GSATransaction pTr, Connection pConnection)
  {
    // The connection goes back through the transaction only when both are present. Otherwise
    // nothing is released.
    if (pConnection != null && pTr != null) {
      try {
        pTr.closeConnection(pConnection);
      }
      catch (Throwable exer) {
        error(exer);
      }
    }
  }

  /**
   * Close the result set
   * @param pResultSet the resultset to close
   */
  protected void close (ResultSet pResultSet)
  {
    if (pResultSet != null) {
      try {
        pResultSet.close();
      }
      catch (Throwable exer) {
        error(exer);
      }
    }
  }
  
  /**
   * Close the statement (which closes any associated result sets)
   * @param pStatement the statement to close
   */
  public void close(Statement pStatement) {
      if (pStatement != null) {
          try {
              pStatement.close();
              pStatement = null;
          }
          catch (Throwable exer) {
              error(exer);
          }
      }
  }
  
    /**
     * Close the connection when we're done with it
     * @param pConnection  the connection to close
     */
    
    protected void close (Connection pConnection)
    {
      if (pConnection != null) {
          try {
              pConnection.close();
          }
          catch (Throwable exer) {
              error(exer);
          }
      }
    }

  /**
   * Centralized method to close GSA resources: result set, statement, connection, and transaction
   * @param pResultSet the current result set (may be null)
   * @param pStatement the current statement (may be null)
   * @param pConnection the current connection (may be null)
   * @param pTransaction the current transaction (may be null)
   */
  
  protected final void close (ResultSet pResultSet, SQLStatement pStatement, Connection pConnection,
                        GSATransaction pTransaction)
  {
    // Nested finally blocks close each resource even if an earlier close throws. The order is
    // result set, then statement, then the connection handed back through the transaction.
    try {
      close(pResultSet);
    }
    finally {
      try {
        close(pStatement);
      }
      finally {
        close(pTransaction, pConnection);
      }
    }
  }
  
    /**
     * Centralized method to close this repo's resources, the ResultSet, statement, and Connection
     * @param pResultSet the current result set (may be null)
     * @param pStatement the current statement (may be null)
     * @param pConnection the current connection (may be null)
     */

  protected final void close (ResultSet pResultSet, SQLStatement pStatement, Connection pConnection)
  {
      // Unlike the four-argument form, this closes the connection directly instead of returning it
      // through a GSATransaction.
      try {
          close(pResultSet);
      }
      finally {
          try {
              close(pStatement);
          }
          finally {
              close(pConnection);
          }
      }
    
  }
  
  /**
   * Close the SQL statement
   * @param pStatement the statement to close (may be null)
   */
  protected final void close (SQLStatement pStatement) {
      if (pStatement != null) {
        try {
            pStatement.close();
        }
        catch (Throwable exer) {
            error(exer);
        }          
      }
  }

  /**
   * This method forces a rollback on a GSATransaction.
   */
    
  public void rollback ()
  {
    GSARepository r = getGSARepository();
    if (r != null) {
      r.rollback();
    }
  }

  /**
   * Separator between the parts of a multi-column id string, as used by stringToRawId.
   */
  char mIdSeparator = ':';

  public void setIdSeparator(char pValue) {
    mIdSeparator = pValue;
  }

  public char getIdSeparator() {
    return mIdSeparator;
  }

  GSAPropertyDescriptor[] mDefaultProperties = null;
  
  /**
   * translates a separated string into the raw GSA id used internally.
   */

  public GSAId stringToRawId( String pStringId) {
    if (pStringId == null)
      return null;

    // Without a primary table the id is treated as a single column.
    Table pri = getPrimaryTable();
    int idColCnt;
    if (pri != null) {
      idColCnt = pri.getIdColumnCount();
    } else {
      idColCnt = 1;
    }

    if (idColCnt == 1) {
      Class type = getIdTypes()[0];
      Object tmp = null;
      try {
    	  // The literal string "null" gives a null element. An id type outside the listed ones
    	  // also gives null instead of failing.
    	  if(pStringId.equals("null")) tmp = null;
          else if (type == String.class) tmp = pStringId;
          else if (type == Integer.class) tmp = Integer.valueOf(pStringId);
          else if (type == Long.class) tmp = Long.valueOf(pStringId);
          else if (type == Float.class) tmp = Float.valueOf(pStringId);
          else if (type == Double.class) tmp = Double.valueOf(pStringId);
          else if (type == Short.class) tmp = Short.valueOf(pStringId);
          else if (type == Timestamp.class) tmp = Timestamp.valueOf(pStringId);
          else if (type == Date.class) tmp = java.sql.Date.valueOf(pStringId);
          else tmp = null;
      } catch (IllegalArgumentException iae) {
        String[] args = new String[]{pStringId, type.getName()};
        throw new IllegalArgumentException(format("ERR_INVALID_KEY_ENCODING", args)); 
      }
      return generateGSAId(tmp);
    } else { 
      // multiple key parts, break up the string using the
      // given separator
      Class[] types = getIdTypes();
      // For example, with the separator ':' and types Integer and String, "12:abc" yields the
      // elements 12 and "abc". Splitting honours quoting, so a quoted separator stays inside its
      // part.
      String[] idStrings = StringUtils.splitStringAtCharacterWithQuoting(pStringId, getIdSeparator());
      // The number of parts must equal the number of id columns exactly, or the whole string is
      // rejected.
      if (idStrings.length != idColCnt) {
        String[] args = new String[]{pStringId, getItemDescriptorName()};
        throw new IllegalArgumentException(format("ERR_INVALID_KEY_ENCODING", args));
      }
      Object[] idObjects = new Object[idStrings.length];
      for (int i = 0; i < idStrings.length; i++) {
        Object tmp = null;
        try {
        	if(idStrings[i].equals("null")) tmp = null;
            else if (types[i] == String.class) tmp = idStrings[i];
            else if (types[i] == Integer.class) tmp = Integer.valueOf(idStrings[i]);
            else if (types[i] == Long.class) tmp = Long.valueOf(idStrings[i]);
            else if (types[i] == Float.class) tmp = Float.valueOf(idStrings[i]);
            else if (types[i] == Double.class) tmp = Double.valueOf(idStrings[i]);
            else if (types[i] == Short.class) tmp = Short.valueOf(idStrings[i]);
            else if (types[i] == Timestamp.class) tmp = Timestamp.valueOf(idStrings[i]);
            else if (types[i] == Date.class) tmp = java.sql.Date.valueOf(idStrings[i]);
            else tmp = null;
        } catch (IllegalArgumentException iae) {
          String[] args = new String[]{idStrings[i], types[i].getName()};
          throw new IllegalArgumentException(format("ERR_INVALID_KEY_ELEMENT", args));
        }
        idObjects[i] = tmp;
      }
      return generateGSAId(idObjects);
    }
  }

  /**
   * return true if we're sure we run a transaction when getting a cached item.
   * @param pReadWrite true if we intend to write the result.
   * @return true if we use a transaction
   */
  boolean getUseTransactionsForCachedGetValue (boolean pReadWrite)
  {
    // Cached reads use a transaction when the repository forces it, when the isolation level is
    // not 0, or for writes in locked cache mode.
    if (getGSARepository().getUseTransactionsForCachedReads()) {
      return true;
    }

    // any isolation level other than 0 requires a transaction
    if (getIsolationLevel() != 0) {
      return true;
    }

    // if we are in "locked" cache mode, then when updating
    // an item we'll need to check the locks.  This requires
    // that we run the risk of running off to the database
    // if we find that the item has been modified.
    if (pReadWrite && isLockedCacheMode()) {
      return true;
    }

    return false;
  }

  /**
   * Check for a persistent item with the given id.  This is done uncached and is intended for
   * getItemForUpdate and getItemForInsert processing.
   * @param pId the ID of the item to check
   * @return true if we know the item exists in the repository
   */

  public boolean checkForPersistentItem (GSAId pId)
  {
    if (isLoggingDebug()) {
      debug("checkForPersistentItem<" + getItemDescriptorName() + ">(" + pId + ")", 1);
    }
    
    Table t = getPrimaryTable();
    if (t == null) return true;

    Connection c = null;
    SQLQuery    sq = null;
    ResultSet results = null;

    Transaction tran = getGSARepository().ensureTransaction();
    GSATransaction tr = getGSATransaction();
    if (tr == null) return true;
    try {

      PerformanceMonitor.startOperation("GSA Uncached checkForItem", getItemDescriptorName());

      c = getConnection(tr);

      // create a query that will do the check
      Builder builder = getBuilder();
      Clause queryClause = (Clause) builder.createIdMatchingQuery(new GSAId[]{pId});
      
      // add the wrapper for the filter clause if it is used.
      Clause fq = getFilterQuery();
      // With a filter query, the id must also pass the filter, so filtered-out rows count as
      // absent.
      if (fq != null) {
        Query[] pieces = { queryClause, fq };
        queryClause = (Clause) builder.createAndQuery(pieces);
      }

      sq = new SQLQuery(this, queryClause);
      sq.setCountOnly(true);

      results = sq.executeQuery(c);

      // The query is count-only, so the first column of the single row holds the number of
      // matching rows. Any count above zero means the item exists.
      if (results.next()) {
        return results.getInt(1) > 0;
      } else {
        // is this even possible?
        return false;
      }
    }      
    catch (SQLTransactionRollbackException rbe) {
      // assume it's there
      return true;
    }
    catch (SQLException sqle) {
      // assume it's there on other errors
      return true;
    }
    catch (RepositoryException re) {
      // ditto
      return true;
    }
    finally {
      close(results, sq, c, tr);
      // Commit only when ensureTransaction returned null. When it returned a transaction, that
      // transaction is left open, and the close above has already handed the connection back
      // through tr.
      if (tran == null) {
        getGSARepository().commitTransaction();
      }
      PerformanceMonitor.endOperation("GSA Uncached checkForItem", getItemDescriptorName(), getRepositoryImpl());
    }
  }

  /**
   * Get an item, using repository transactions
   * @param pId the id
   * @param pReadWrite true if this is a getItemForUpdate
   * @exception RepositoryException if something goes wrong
   */

  public GSAItem getItem (GSAId pId, boolean pReadWrite)
    throws RepositoryException
  {
    // Null ids and ids that Utils treats as null return null without touching the cache or a
    // transaction.
    if (pId == null || Utils.isNullId(pId)) {
      return null;
    }
    String idStr = pId.toString();

    GSARepository repos = getGSARepository();
    Transaction tr = null;
    boolean transactionEnsured = false;
    
    GSAItem item = null;
    GSAItem tItem = null;

    try {

      // the cached item can be "removed" for two reasons: firstly the item was
      // created in the current repository transaction, and then deleted.
      // the second reason is that a remove-item event was processed, which indicates
      // that the item was deleted in some other transaction context.

      // there are two ways of viewing this.  first, the remove-item case indicates that
      // the item contents must either have already been flushed out and/or junked, or
      // that the item being inavalid means that we should treat it like it's not even
      // loaded into the cache.

      // so if we get a removed flag, it really means that we
      // have to read our transaction context to see if we are allowed
      // to see the item.

      item = getCachedItem(idStr);

      // Items of ambiguous existence skip the cache answer and go on to the transient and
      // persistent lookups below.
      if (item != null && !item.isAmbiguousExistence()) {
        if (item.isRemovedInternal()) {
          if (isLoggingDebug()) {
            logGetItem (idStr, pReadWrite, null, "cached item was marked as removed");
          }
          return null;
        } 
        
        // Without transactions, a cached item can only be hidden by a removal recorded in the
        // current transaction, and only items with open transactions are checked.
        if (!getUseTransactionsForCachedGetValue(pReadWrite)) {
          // if there are no transactions then the item could not have been
          // deleted.
          if (item.getNumTransactions() > 0) {
            Transaction t = repos.currentTransaction();
            ItemTransactionState state = null;

            if (t != null && (state = item.lookupItemTransactionState(t)) != null && state.isRemoved()) {
              if (isLoggingDebug()) {
                logGetItem (idStr, pReadWrite, null, "cached item was marked as removed");
              }
              return null;
            }
          }
        } else {
          // Here a transaction is required. State is looked up for it, and a missing state is an
          // error rather than a miss.
          if (!transactionEnsured) {
            tr = repos.ensureTransaction();
            transactionEnsured = true;
          }

          ItemTransactionState state;
          state = item.getItemTransactionState(pReadWrite, tr);
          if (state == null) {
            throw new RepositoryException("Not in a transaction");
          }

          if (state.isRemoved()) {
            if (isLoggingDebug()) {
              logGetItem (idStr, pReadWrite, null, "item removed in this transaction");
            }
            return null;
          }
        }

        // With a supertype, a cached item whose descriptor is not an instance type of this one is
        // reported as not found.
        if (getSuperTypeDescriptor() != null &&
            !areInstances(item.getItemDescriptor())) {
          if (isLoggingDebug()) {
            logGetItem (idStr, pReadWrite, null, "item is the wrong type");
          }
          return null;
        }
        
        return item;
      } else if (mStoreTransientItems) {
        // check the transient list
        tItem = getTransientItem  (idStr);
        GSATransaction t = getGSATransaction(false);
        if (t != null && tItem == null) {
          tItem = t.getCreatedItem(getBaseDescriptor(), idStr);
        }
        if (tItem != null) {
          if (isLoggingDebug()) {
            logGetItem (idStr, pReadWrite, tItem, "found in transient item table");
          }

          if (tItem.isRemoved()) {
            if (isLoggingDebug()) {
              logGetItem (idStr, pReadWrite, tItem, "found deleted in transient item table");
            }
            return null;
          }
        }
      }

      // see if we can find it in some other way.  this doesn't use the
      // getItem* methods at all!        
      if (tItem == null) {
        if (!transactionEnsured) {
          transactionEnsured = true;
          tr = repos.ensureTransaction();
        }

        tItem = getOrWaitForPersistentItem(pId);
      }

      return tItem;
    }
    catch (RemovedItemException exc) {
      if (isLoggingDebug()) {
        logGetItem (idStr, pReadWrite, null, "caught removed item exception - returning null");
      }

      return null;
    } finally {
      // Commit only if this call ensured the transaction and ensureTransaction returned null. The
      // transactionEnsured flag keeps ensureTransaction to at most one call per getItem.
      if (transactionEnsured && tr == null) {
        repos.commitTransaction();
      }
    }
  }

  /**
   * Prefix names the public call the lookup came from, getItemForUpdate when pReadWrite is true.
   */
  protected void logGetItem (String pId, boolean pReadWrite, GSAItem pItem, String pDetail)
  {
    String prefix;
    if (pReadWrite) {
      prefix = "getItemForUpdate";
    } else {
      prefix = "getItem";
    }

    logDebug(prefix + "(" + getItemDescriptorName() + ":" + pId + ") -> " + pItem + " (" + pDetail + ")");
  }

  /**
   * This will return the items that match the given IDs.  If pReadWrite is true
   * then the items will be cached in write mode.
   * If some of the ids cannot be found (i.e. their items do not exist in the repository)
   * then they will not appear in the resulting list.
   * @param pIds a collection of ids
   * @param pReadWrite TRUE if we need the items in read-write mode in the cache.
   * @return a map of ids to GSAItem instances
   */

  public Map<String, GSAItem> getItems (Collection<GSAId> pIds, boolean pReadWrite)
    throws RepositoryException
  {
    // Transient items are included by default.
    return getItems (pIds, pReadWrite, true);
  }

  public Map<String, GSAItem> getItems (Collection<GSAId> pIds, final boolean pReadWrite, boolean pGetTransientItems)
    throws RepositoryException
  {
    // Passes true for the remaining flag.
    return getItems (pIds, pReadWrite, pGetTransientItems, true);
  }
}
