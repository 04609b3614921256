package atg.adapter.gsa;

import atg.adapter.gsa.distributed.hybrid.GSACacheClientManager;
import atg.adapter.gsa.distributed.hybrid.GSACacheEvent;
import atg.adapter.gsa.event.GSAEventServer;
import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.CompoundQuery;
import atg.adapter.gsa.query.DirectSqlQuery;
import atg.adapter.gsa.query.Logical;
import atg.adapter.gsa.query.SqlPassthroughQuery;
import atg.core.jdbc.ResultSetGetter;
import atg.core.util.StringUtils;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryRollbackException;
import atg.repository.SortDirectives;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.service.jdbc.SQLTransactionRollbackException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Item descriptor for GSA repository items. It runs repository and direct SQL queries, with
 * sorting and paging done in the database when possible and in memory otherwise. It also sends
 * cache events for its items and keeps this server's entry in the subscribers table when the cache
 * is distributed.
 */
public class GSAItemDescriptor extends ItemDescriptorImpl
    implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable<Object>,
    ContentPropertyItemDescriptor, DynamicRepositoryItemDescriptor
{
    //--------------------------------------------------------------
    // XXX - Member and Static Variables
    //--------------------------------------------------------------
    /** flag that indicates if we have subscribed to invalidation events */
    boolean mSubscribed = false;
    /** flag that indicates that we have already warned someone about this */
    boolean mWarnedForMissingSubscriber = false;


    /**
     * One row of a direct SQL query: the item id and, when the second constructor is used, the
     * property values read from that row. With the first constructor, defaultProps stays null.
     */
    public static class DirectSqlResult
    {
        public static final String CLASS_VERSION = 
            "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSAItemDescriptor.java#5 $$Change: 1182522 $";

        public GSAId id;
        public Map<GSAPropertyDescriptor, Object> defaultProps;

        public DirectSqlResult(GSAId pId) {
            id = pId;
        }

        public DirectSqlResult(GSAId pId, Map<GSAPropertyDescriptor,Object> pDefaultProps) {
            id = pId;
            defaultProps = pDefaultProps;
        }
    }


    //--------------------------------------------------------------
    // XXX - LoadIntoCache Events
    //--------------------------------------------------------------
    /**
     * Send load into cache event to all servers in the repository.
     */
    void sendLoadIntoCacheEvent(String pId)
    {
        // If the repository has no cache client manager, nothing is sent and no error is raised.
        GSARepository gsa = (GSARepository)getRepository();
        String itemDescriptorName = getItemCache().getItemDescriptor().getItemDescriptorName();
        GSACacheEvent ev = new GSACacheEvent(3, gsa.getAbsoluteName(), itemDescriptorName, pId);
        GSACacheClientManager manager = gsa.getGSACacheClientManager();
        if (manager != null) {
            manager.sendGSACacheEvent(ev, true);
        }
    }


    /**
     * Send invalidate event ot all servers in the repository.
     */
    void sendInvalidateCacheEvent(String pId, boolean pRemove)
    {
        // Whether pRemove is set decides the event type. As with the load event, a missing cache
        // client manager means nothing is sent.
        GSARepository gsa = (GSARepository)getRepository();
        String itemDescriptorName = getItemCache().getItemDescriptor().getItemDescriptorName();
        GSACacheEvent ev;
        if (pRemove)
            ev = new GSACacheEvent(2, gsa.getAbsoluteName(), itemDescriptorName, pId);
        else
            ev = new GSACacheEvent(1, gsa.getAbsoluteName(), itemDescriptorName, pId);


        GSACacheClientManager manager = gsa.getGSACacheClientManager();
        if (manager != null) {
            manager.sendGSACacheEvent(ev, false);
        }
    }


    // send an invalidate event for everything of this type
    void sendInvalidateCacheEvent()
    {
        GSARepository gsa = (GSARepository)getRepository();
        String itemDescriptorName = getItemCache().getItemDescriptor().getItemDescriptorName();
        // A null id makes this event cover every item of this descriptor, not just one item.
        GSACacheEvent ev = new GSACacheEvent(1, gsa.getAbsoluteName(), itemDescriptorName, null);
        GSACacheClientManager manager = gsa.getGSACacheClientManager();
        if (manager != null) {
            manager.sendGSACacheEvent(ev, false);
        }

    }


    //--------------------------------------------------------------
    // XXX - Utility Methods
    //--------------------------------------------------------------

    void checkSubscription()
    {
        // Subscriptions are checked only in distributed cache mode. In every other mode this
        // method does nothing.
        if (!isDistributedCacheMode())
            return;

        GSARepository gsa = getGSARepository().getSubscriberRepository();
        GSAEventServer eventServer = gsa.getEventServer();

        // query the subscribers table to see if we are still subscribing
        RepositoryItem[] subscribers = querySubscribers(true);
        if (subscribers == null) {
            // A null answer is treated like an empty table, so it leads to resubscribe().
            subscribers = new RepositoryItem[0];
        }

        // visit each subscriber and see if it is us
        boolean foundUs = false;
        for (int i = 0; i < subscribers.length; i++) {
            try {
                String address = (String)subscribers[i].getPropertyValue("address");
                Integer port = (Integer)subscribers[i].getPropertyValue("port");
                int portValue = 0;
                // Rows with no port can never match this server and are skipped.
                if (port != null) {
                    portValue = port.intValue();

                    // A row matches only when both the host address string and the port equal this
                    // server's event server. One match is enough to stop the search.
                    if (address.equals(eventServer.getHostAddr().getHostAddress()) && 
                            portValue == eventServer.getLocalPort()) {
                        foundUs = true;
                        break;
                    }
                }
            }
            catch (RemovedItemException ex) {
                // ignore and continue
            }
        }

        // if we are not found, try to resubscribe
        if (!foundUs)
            resubscribe();
        else if (isLoggingDebug())
            logDebug("subscriptions for " + getItemDescriptorName() + " are ok");
    }

    /**
     * Called when this server's row is missing from the subscribers table. Only a descriptor that
     * was subscribed before (mSubscribed) acts here. A descriptor that never subscribed is left
     * alone.
     */
    void resubscribe()
    {
        // get back to the repository
        GSARepository gsa = getGSARepository().getSubscriberRepository();
        GSAEventServer eventServer = gsa.getEventServer();

        // if we are shutting down, don't do anything here
        if (gsa.isShuttingDown())
            return;

        // if auto update, we should re-subscribe and flush the cacheing
        if (gsa.getAutoUpdateSubscribers()) {
            // if we were previously part of the subscribers, re-add ourselves
            if (mSubscribed) {
                if (isLoggingWarning()) {
                    logWarning("Re-adding ourselves to the subscribers list for " +
                            eventServer.getHostAddr() + ":" + eventServer.getLocalPort() +
                            " for type " + getItemDescriptorName() +
                            " and flushing cached data to make up for lost invalidation events.");
                }

                // subscribe
                mSubscribed = false;
                // The flag is cleared just before subscribe(). Caches are flushed after it,
                // because invalidation events sent while the row was missing never reached this
                // server.
                subscribe();

                // invalidate cacheing
                invalidateCaches();
            }
        }

        else {
            // if 'autoUpdateSubscribers' is set to false, log a warning and continue.
            if (mSubscribed && isLoggingWarning() && !mWarnedForMissingSubscriber) {
                logWarning("EventServer listening at " +
                           eventServer.getHostAddr() + ":" + eventServer.getLocalPort() +
                           " is not in the subscribers table and autoUpdateSubscribers is false");
                // The flag is never reset in this class, so this warning is logged at most once
                // per descriptor.
                mWarnedForMissingSubscriber = true;
            }
        }
    }


    //--------------------------------------------------------------
    // XXX - Query Methods
    //--------------------------------------------------------------
    /**
     * Executes the given query against the filtered repository and
     * returns an array of items that match the query, or null if
     * nothing matches.
     */
    public GSAItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex, SortDirectives pSortDirectives, 
            Object[] pParameterValues, QueryOptions pOptions) 
        throws RepositoryException
    {
        // validate parameters
        if (pQuery == null)
            throw new RepositoryException(format("ERR_INVALID_QUERY"));

        // Anything that is not a Clause is rejected with the same error as a null query.
        Clause queryClause = null;
        try {queryClause = (Clause)pQuery;} catch (ClassCastException cce) {
            throw new RepositoryException(format("ERR_INVALID_QUERY"), cce);
        }

        // Direct SQL queries take their own path and skip the RQL and context filters below.
        if (pQuery instanceof DirectSqlQuery) {
            return executeDirectSqlQuery((DirectSqlQuery)pQuery, 
                                         pStartingIndex, pEndingIndex, 
                                         pSortDirectives, pParameterValues, pOptions);
        }

        // get the 'builder'
        Builder builder = getBuilder();

        // if the query clause has not already been 'rql' filtered, apply the rql filter query, if any
         if (!queryClause.isRQLFilterApplied()) {
            Clause filterQuery = getFilterQuery();
            // A SqlPassthroughQuery is never combined with the filter query. The flag set on the
            // combined clause stops the filter from being added a second time if this clause is
            // run again.
            if (filterQuery != null && !(queryClause instanceof SqlPassthroughQuery)) {
                Query[] subClauses = {queryClause, filterQuery};
                queryClause = (Clause)builder.createAndQuery(subClauses);
                queryClause.setRQLFilterApplied(true);
            }
        }

        // if we have context filters, apply them to the clause
        queryClause = applyContextFilters(queryClause);

        // if there are no derived properties in the sort directives, or there are no sort directives
        // we can just run the whole thing through the database.
        boolean dbSort = !getGSARepository().isLocaleSensitiveSorting() && !containsDerivedSortProperties(pSortDirectives)
                            && !containsCaseInsensitiveSort(pSortDirectives) 
                            && (!getSplitQueries() || !queryClause.isSplit());

        // With split queries, an nth index above 1 cannot be served. The query is rejected before
        // any connection is opened.
        if (getSplitQueries() && queryClause.isSplit() && pOptions != null && pOptions.getNthIndex() > 1) {
            if (isLoggingError()) {
                logError("The execution of the query has resulted in a split query, this is not available with the query option rangeSize.");
            }
            throw new RepositoryException("The execution of the query has resulted in a split query, this is not available with the query option rangeSize.");
        }

        /*
        * correctness for SplitQueries
        */
        boolean splitOrSort = getSplitQueries() && queryClause.isSplit() && isOrQuery(queryClause) && !getGSARepository().isLocaleSensitiveSorting() && !containsDerivedSortProperties(pSortDirectives);

        Connection connection = null;
        Collection<GSAId> ids = null;
        GSATransaction transaction = getGSATransaction();

        // depending on whether or not we can do sorting or sub-range in the database,
        // make sure to pass the correct sub-range to ensure good performance.
        int endIndex = -1;
        int startIndex = 0;
        try {
            connection = getConnection(transaction);
            SortDirectives sortDirectives = null;

            // When sorting must happen in memory, the sort directives stay null and the range
            // stays 0..-1 (all rows). The page is cut only after the in-memory sort, because
            // cutting first would keep the wrong rows.
            if (dbSort || splitOrSort) {
                sortDirectives = pSortDirectives;
                endIndex = pEndingIndex;
                startIndex = pStartingIndex;
            }
            // With no sort directives, order does not matter. The caller's range is always passed
            // to the database, even when dbSort is false.
            if (pSortDirectives == null)
            /*startIndex is passed to the executeQuery()*/ 
            {
                startIndex = pStartingIndex;
                endIndex = pEndingIndex;
            }

            // The connection is closed in the finally block on every path, whether the query
            // succeeds, rolls back or fails.
            ids = executeQuery(queryClause, sortDirectives, startIndex, endIndex, connection, pParameterValues, transaction, pOptions);
        }
        catch (SQLTransactionRollbackException rollbackEx) {
            throw new RepositoryRollbackException(rollbackEx);
        }
        catch (SQLException e) {
            throw new RepositoryException(e);
        }
        finally {
            // we're done looking for our data - close connection
            close(transaction, connection);
        }
        
        // get the number of id's returned
        int numIds = ids.size();

        // if we didn't get anything from the database then just return null
        if (numIds == 0)
            return null;

        GSAItem[] answer = null;
            
        // if we have no sort directives at this point then we can safely return the array of items
        // in the order retrieved from the database.
        if (pSortDirectives == null) {

            // translate ids into items
            Map<String,GSAItem> itemMap = getItems(ids, false, false);
            // A query that matches nothing returns null, not an empty array. Every branch below
            // keeps this rule.
            if (itemMap == null)
                return null;

            // get number of items found
            int numItems = itemMap.size();

            // if no items were found, return null
            if (numItems == 0)
                return null;

            // if the starting index was below 0 then set it to 0.  If the ending index was
            // set to -1 then set it the the full number of items found
            if (pStartingIndex < 0)
                pStartingIndex = 0;
            // The database already skipped the first pStartingIndex rows here, so the array is
            // filled from the start of the map. Example: start 20 and end 30 with 25 items back
            // gives min(25, 10) = 10 items; an end of -1 keeps them all.
            if (pEndingIndex == -1)
                pEndingIndex = numItems;

            // if the range of items requested is above the number of items found then
            // return only what was found.  If the range requested is below what was found
            // return only the range requested
            numItems = Math.min(numItems, pEndingIndex-pStartingIndex);
            answer = new GSAItem[numItems];

            // fill out the answer array from the iteration
            Iterator<GSAItem> iter = itemMap.values().iterator();
            for (int i=0; i<numItems; i++) {
                answer[i] = iter.next();
            }

            // An empty result has already returned null above, so answer is never null at this
            // call.
            loadPrecachedProperties(answer, pOptions);

            // log a note for fun
            if (isLoggingDebug())
                debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " +
                      Utils.printItemArray(answer) + " (unsorted)", 2);

            return answer;
        }

        // if we have a List that was sorted in the db and we properly calculated a starting/ending index for the
        // database query, then just pull them from the list and return them
        else if ((ids instanceof List) && dbSort) {

            // pull out the list
            List<GSAId> list = (List<GSAId>)ids;

            // iterate through the ordered ids and add them to the answer array in the order retrieved
            numIds = list.size();

            // translate ids into items
            Map<String,GSAItem> itemMap = getItems(list, false, false);
            if (itemMap == null)
                return null;

            // get number of items found
            int numItems = itemMap.size();

            answer = new GSAItem[numItems];

            // copy them in the order retrieved from the database
            int count = 0;
            for (int i=0; i<numIds; i++) {
                GSAId id = (GSAId)list.get(i);
                // Items are looked up by the string form of the id. Ids with no item are skipped,
                // and the list order from the database is kept.
                GSAItem item = (GSAItem)itemMap.get(id.toString());
                if (item != null) {
                    // The map can hold fewer entries than the list, for example when the same id
                    // appears twice. The array then grows one slot at a time so that every hit is
                    // kept.
                    if (count >= answer.length) {
                        GSAItem[] newanswer = new GSAItem[count+1];
                        System.arraycopy(answer, 0, newanswer, 0, answer.length);
                        answer = newanswer;
                    }
                    answer[count++] = item;
                }
            }

            // resize the answer array if needed
            if (count != numIds) {
                // Trims the trailing empty slots left by ids that had no item. Example: 5 ids with
                // 1 missing gives an array of length 4.
                GSAItem[] newAnswer =  new GSAItem[count];
                for (int i=0; i<count; i++)
                    newAnswer[i] = answer[i];
                answer = newAnswer;
            }

            loadPrecachedProperties(answer, pOptions);

            if (isLoggingDebug())
                debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " +
                      Utils.printItemArray(answer) + " (db sort: " + Utils.printSortDirectives(pSortDirectives) + ")", 2);

            return answer;
        }

        // convert the ids to items
        Map<String,GSAItem> itemMap = getItems(ids, false, false);
        if (itemMap == null)
            return null;

        // get a list to help us do in memory sorting and sub range work
        int numItems = itemMap.size();
        List<GSAItem> answerList = new ArrayList<GSAItem>(itemMap.values());

        // do the sort in memory
        Collator collator = pSortDirectives.getCollator();
        // A collator is created only when none was given and sorting is not done in the database.
        // It is stored on the caller's SortDirectives, so later calls with the same object reuse
        // it. TERTIARY strength treats case and accent differences as distinct.
        if (collator == null && !dbSort) {
            collator = Collator.getInstance();
            collator.setStrength(Collator.TERTIARY);
            pSortDirectives.setCollator(collator);
        }
        sort(answerList, pSortDirectives);

        // translate any 'flags' in the ending index
        if (pEndingIndex == -1)
            pEndingIndex = answerList.size();

        // If our start and end indeces are outside of the range of the collection, then we
        // should return the sublist from 0 tp pEndingIndex
        if (pStartingIndex < 0)
            pStartingIndex = 0;

        // The end is clamped to the number of items. Example: 10 items, start 8, end 20 gives
        // items 8 and 9. A start at or past the end gives an empty result, which becomes null
        // below.
        pEndingIndex = Math.min(pEndingIndex, numItems);

        // if the start index is below the ending index than we have a valid set of results to return
        if (pEndingIndex > pStartingIndex) {
            // subList is a view of answerList. toArray below copies it into a new array.
            answerList = answerList.subList(pStartingIndex, pEndingIndex);
        }
        // if not, just return an empty list
        else {
            answerList = new ArrayList<GSAItem>();
        }

        // log a message and return the items in an array
        if (isLoggingDebug())
            debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " +
                  answerList + " (memory sort: " + Utils.printSortDirectives(pSortDirectives) + ")", 2);

        GSAItem[] returnItems = answerList.isEmpty() ? null : answerList.toArray(new GSAItem[0]);

        // get the optional precachedPropertyNames and load these into each item
        loadPrecachedProperties(returnItems, pOptions);

        return returnItems;
    }

    /**
     * Loop over each of the precached properties and get them into the cache to 
     * avoid cache misses later.
     */
    public void loadPrecachedProperties(GSAItem[] pItems, QueryOptions pOptions) throws RepositoryException {

        String[] precachedPropNames = null;

        if (pOptions != null) {
            precachedPropNames = pOptions.getPrecachedPropertyNames();
        }

        // Nothing is preloaded when getCacheItemsWithQuery(pOptions) is true or when pItems is
        // null. A null pItems is what an empty query result passes in.
        if (precachedPropNames != null && !getCacheItemsWithQuery(pOptions)) {
            if (pItems != null) {
                for (int i = 0; i < precachedPropNames.length; i++) {
                    String propName = precachedPropNames[i];

                    // Empty names are skipped. A name that this descriptor does not know throws.
                    if (!StringUtils.isEmpty(propName)) {

                        RepositoryPropertyDescriptor precachedProp = getRepositoryPropertyDescriptor(propName);
                        
                        if(precachedProp == null)
                            throw new RepositoryException(format("ERR_INVALID_PROPERTY", propName, getItemDescriptorName()));

                        if(precachedProp instanceof GSAPropertyDescriptor)
                        {
                            loadPrecachedProperty(pItems, (GSAPropertyDescriptor)precachedProp);
                        }
                        else if(precachedProp.isCacheable())
                        {
                            //for externally defined properties make sure that those 
                            //are loaded up
                            for (GSAItem item : pItems) {
                                // Reading the value is what loads it. The value itself is not
                                // used.
                                item.getPropertyValue(precachedProp);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the property value if the property belongs to a table other than the
     * primary or an auxiliary table.
     */
    protected void loadPrecachedProperty(GSAItem[] pItems, GSAPropertyDescriptor pPrecachedProp) 
    {
        // don't want to preload default or subtype property
        boolean isDefaultProperty = pPrecachedProp.isDefaultProperty();
        // Only cacheable properties stored in a table of their own are loaded here. Properties
        // with no table, in the primary or an auxiliary table, default, subtype, version and id
        // properties are all skipped.
        boolean isSubTypeProperty = getSubTypeProperty() != null && pPrecachedProp.equals(getSubTypeProperty());
        boolean isVersionProperty = getVersionProperty() != null && pPrecachedProp.equals(getVersionProperty());
        boolean isIdOrVersionPropery = pPrecachedProp == getIdProperty() || pPrecachedProp == getVersionProperty() ||
                                 pPrecachedProp.getIdPartIndices() != null;
        boolean isCacheable = pPrecachedProp.isCacheable();
        boolean isNullTable = pPrecachedProp.getTable() == null;
        boolean isInAuxiliaryTable = !isNullTable && 
                            pPrecachedProp.getTable().isAuxiliaryTable(); 
        boolean isInPrimaryTable = pPrecachedProp != null && pPrecachedProp.getTable() != null && 
                            pPrecachedProp.getTable() == getPrimaryTable();
        
        if(!isNullTable && !isDefaultProperty && !isInAuxiliaryTable && !isSubTypeProperty
           && !isVersionProperty && !isIdOrVersionPropery && !isInPrimaryTable && isCacheable) {
            for (GSAItem item : pItems) {
                item.getPropertyValue(pPrecachedProp);
            }
        }
        
    }


    /**
     * Executes the given query without parameter values or query options.
     */
    public GSAItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex, SortDirectives pSortDirectives)
        throws RepositoryException
    {
        // No parameter values and no query options are passed, so no precached properties are
        // loaded.
        return executeQuery(pQuery, pStartingIndex, pEndingIndex, pSortDirectives, null, null);
    }


    public GSAItem[] executeDirectSqlQuery(DirectSqlQuery pQuery, int pStartingIndex, int pEndingIndex, 
                                           SortDirectives pSortDirectives, Object[] pParameterValues, QueryOptions options) 
        throws RepositoryException
    {
        // validate parameters
        if (pQuery == null)
            throw new RepositoryException(format("ERR_INVALID_QUERY"));

        // if there are no derived properties in the sort directives, or there are no sort directives
        // we can just run the whole thing through the database.
        boolean dbSort = !getGSARepository().isLocaleSensitiveSorting() && !containsDerivedSortProperties(pSortDirectives)
                            && !containsCaseInsensitiveSort(pSortDirectives);

        List<DirectSqlResult> directSqlResults = null;
        Connection connection = null;
        GSATransaction transaction = getGSATransaction();

        // depending on whether or not we can do sorting or sub-range in the database,
        // make sure to pass the correct sub-range to ensure good performance.
        int endIndex = -1;
        int startIndex = 0;
        try {
            connection = getConnection(transaction);

            // Without a database sort, the full result (0..-1) is fetched, and the range is
            // applied after the in-memory sort.
            if (dbSort) {
                endIndex = pEndingIndex;
                startIndex = pStartingIndex;
            }
            directSqlResults = executeDirectSqlQuery(pQuery, startIndex, endIndex, connection, pParameterValues, options);
        }
        catch (SQLTransactionRollbackException rollbackEx) {
            throw new RepositoryRollbackException(rollbackEx);
        }
        catch (SQLException e) {
            throw new RepositoryException(e);
        }
        finally {
            // we're done looking for our data - close connection
            close(transaction, connection);
        }
        
        // get the number of id's returned
        int numIds = directSqlResults.size();

        // if we didn't get anything from the database then just return null
        if (numIds == 0)
            return null;

        GSAItem[] answer = null;
            
        // When sorting was done in the database, the range was passed to the query. The array is
        // filled from the start of the item list and cut to at most end minus start entries.
        if (dbSort || pSortDirectives == null) {

            // get the properties
            List<GSAItem> itemList = getItemsFromProperties(directSqlResults, false, transaction, options);
            if(itemList == null) return null;

            // get number of items found
            int numItems = itemList.size();

            // if no items were found, return null
            if (numItems == 0)
                return null;

            // if the starting index was below 0 then set it to 0.  If the ending index was
            // set to -1 then set it the the full number of items found
            if (pStartingIndex < 0)
                pStartingIndex = 0;
            // An end of -1 means every item found.
            if (pEndingIndex == -1)
                pEndingIndex = numItems;

            // if the range of items requested is above the number of items found then
            // return only what was found.  If the range requested is below what was found
            // return only the range requested
            numItems = Math.min(numItems, pEndingIndex-pStartingIndex);
            answer = new GSAItem[numItems];

            // fill out the answer array from the iteration
            Iterator<GSAItem> iter = itemList.iterator();
            for (int i=0; i<numItems; i++) {
                answer[i] = iter.next();
            }

            // log a note for fun
            if (isLoggingDebug())
                debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " +
                      Utils.printItemArray(answer) + " (unsorted)", 2);

            return answer;
        }

        // convert the results to items
        List<GSAItem> itemList = getItemsFromProperties(directSqlResults, false, transaction, options);
        if(itemList == null) return null;

        // get a list to help us do in memory sorting and sub range work
        int numItems = itemList.size();
        List<GSAItem> answerList = new ArrayList<GSAItem>(itemList);

        // do the sort in memory
        Collator collator = pSortDirectives.getCollator();
        // As in executeQuery, the collator is created only when missing and is kept on the
        // caller's SortDirectives.
        if (collator == null && !dbSort) {
            collator = Collator.getInstance();
            collator.setStrength(Collator.TERTIARY);
            pSortDirectives.setCollator(collator);
        }
        sort(answerList, pSortDirectives);

        // translate any 'flags' in the ending index
        if (pEndingIndex == -1)
            pEndingIndex = answerList.size();

        // If our start and end indeces are outside of the range of the collection, then we
        // should return the sublist from 0 tp pEndingIndex

        pEndingIndex = Math.min(pEndingIndex, numItems);

        if (pStartingIndex < 0)
            pStartingIndex = 0;
            
        // if the start index is not below the ending index, just return an empty list
        if (pStartingIndex >= pEndingIndex) {
            answerList = new ArrayList<GSAItem>();
        }
        // if not, we have a valid set of results to return
        else {
            answerList = answerList.subList(pStartingIndex, pEndingIndex);
        }

        // log a message and return the items in an array
        if (isLoggingDebug())
            debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " +
                  answerList + " (memory sort: " + Utils.printSortDirectives(pSortDirectives) + ")", 2);

        // An empty page returns null, not an empty array.
        return answerList.isEmpty() ? null : answerList.toArray(new GSAItem[0]);
    }

    private List<DirectSqlResult> executeDirectSqlQuery(DirectSqlQuery pQuery, int pStartIndex, int pEndIndex, 
                                                  Connection pConnection,
                                                  Object[] pParameterValues, QueryOptions pOptions)
        throws RepositoryException, SQLException
    {
        if(isLoggingDebug())
            debug("eq3(desc=" + getItemDescriptorName() + ", clause=" + pQuery, 6);

        SQLQuery sqlQuery = new SQLQuery(this, pQuery, null);
        sqlQuery.setParameterValues(pParameterValues);
        sqlQuery.setUseCallableStatement(pQuery.isStoredProcedure());
        // A stored function's first placeholder holds its return value, so bound parameters begin
        // at the second position.
        if (pQuery.isStoredFunction()) {
            // Parameters start at second position.
            sqlQuery.setParameterStartOffset(1);
        }

        ResultSet resultSet = null;
        try{
            resultSet = sqlQuery.executeQuery(pConnection);

            return getSqlResults(pQuery, resultSet, pStartIndex, pEndIndex);

        }
        finally{
            // The result set is closed before the statement that produced it. Both are closed even
            // when reading rows throws.
            close(resultSet);
            close(sqlQuery);
        }
    }

    /** Returns true if the pQueryClause is a CompoundQuery with the 'OR' operator. */
    protected boolean isOrQuery(Clause pQueryClause) {
        // The operator is compared by reference with Logical.OR().
        return pQueryClause instanceof CompoundQuery && (((CompoundQuery)pQueryClause).getLogicalOperator()==Logical.OR());
    }

    /**
     * Reads one value per getter from consecutive columns, starting at pCurrentColumnNumber.
     * Example: 2 getters starting at column 3 read columns 3 and 4 (JDBC columns are numbered from
     * 1).
     */
    private Object[] getPropertyColumnValue(ResultSet pResultSet, 
                                            ResultSetGetter[] pGetters, 
                                            int pCurrentColumnNumber) throws SQLException
    {
        Object[] ret = new Object[pGetters.length];

        for(int i = 0; i < ret.length; i++){
            // pCurrentColumnNumber is a local copy, so the caller's column position does not move.
            ret[i] = pGetters[i].getObject(pResultSet, pCurrentColumnNumber++);
        }

        return ret;
    }

    private List<DirectSqlResult> getSqlResults(DirectSqlQuery pQuery, ResultSet pResultSet, 
                                                int pStartIndex, int pEndIndex) throws RepositoryException
    {
       // Initialize boolean flag 'containsId'
       boolean containsId = pQuery.isContainsIdProperty();

           // Obtain properties that were returned from the query
       RepositoryPropertyDescriptor props[] = pQuery.getReturnedProperties();

       // SQL errors while reading rows are rethrown as RepositoryException, so callers only ever
       // see repository exceptions from here.
       try{
             return getResults(pResultSet, pStartIndex, pEndIndex, props, containsId);
         }
         catch(SQLException e){
            throw new RepositoryException(e);
        }
    }

}
