package atg.adapter.gsa;
import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.CompoundQuery;
import atg.adapter.gsa.query.IncludesItemQuery;
import atg.adapter.gsa.query.Logical;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.query.SqlPassthroughQuery;
import atg.adapter.gsa.query.SubQueryContainer;
import atg.adapter.gsa.query.UnconstrainedQuery;
import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.jdbc.ResultSetGetter;
import atg.core.util.FastContainsArrayList;
import atg.core.util.StringUtils;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.UnsupportedFeatureException;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents an item descriptor in a GSA repository.
 */
public class GSAItemDescriptor 
  extends ItemDescriptorImpl 
  implements Serializable, Constants, RepositoryItemDescriptorContainer, 
    Comparable<Object>, ContentPropertyItemDescriptor, DynamicRepositoryItemDescriptor 
{
  
	/**
	 * Sorts the items in place according to the given sort directives.
	 * @param pItems the items to be sorted
	 * @param pSortDirectives the sort directives
	 * @exception RepositoryException if an error occurs
	 */
	protected void sort(List<GSAItem> pItems, SortDirectives pSortDirectives) throws RepositoryException {

	  final int numProperties = pSortDirectives.getNumDirectives();
	  final int numItems = pItems.size();
	  final SortProxy[] proxies = new SortProxy[numItems];
	  
	  if (numProperties == 0) {
	    return;
	  }
	  
    Collator collator = pSortDirectives.getCollator();
    
    if (numProperties == 1) {
      SortDirective directive = pSortDirectives.getDirective(0);
      String propertyName = directive.getSortProperty();
      RepositoryPropertyDescriptor pd = getSubPropertyDescriptor(propertyName);
      boolean subProperty = isSubProperty(propertyName);
      
      // differentiate delegated properties and non-delegated properties...
      if(!subProperty && pd == null){
        throw new IllegalArgumentException(String.valueOf(pSortDirectives));
      }
  
      boolean useCurrentProperties = false;
      if(!subProperty && pd instanceof GSAPropertyDescriptor){
        GSAPropertyDescriptor gpd = (GSAPropertyDescriptor)pd;
        useCurrentProperties = gpd.isDefaultProperty(); // compute this once
      }
  
      for (int i=0;i<numItems;i++) {
        GSAItem item = pItems.get(i);
        Object value = null;
        
        // The cached raw value is converted through the descriptor. A null value falls back to the
        // normal property lookup.
        if(useCurrentProperties){
          // if we can retrieve from the current set of properties, let's do that instead
          value = item.getCurrentProperty(pd);
          if(value == null){
            value = item.getPropertyValue(propertyName);
          }else{
            value = ((GSAPropertyDescriptor)pd).getPropertyValue(item, value);
          }
        }else if(!subProperty){
          value = item.getPropertyValue(propertyName);
        }else{
          try{
            value = DynamicBeans.getSubPropertyValue(item, propertyName);
          }catch(PropertyNotFoundException nfe){
            // A dotted path that cannot be resolved is reported as a repository error.
            throw new RepositoryException(format("ERR_INVALID_PROPERTY", propertyName, getItemDescriptorName()));
          }
        }
        
        SortProxy proxy = SortProxy.create(item, value, pd, directive, collator);
        // If a proxy cannot be created, the method returns before any write-back, so the list
        // keeps its original order.
        if (proxy == null) {
          return;
        }
        proxies[i] = proxy;
      }
  
    } else {
  
      // multi-property
      for (int i=0;i<numItems;i++) {
        GSAItem item = pItems.get(i);
        Object[] values = new Object[numProperties];
        for (int j=0;j<numProperties;j++) {
          SortDirective directive = pSortDirectives.getDirective(j);
          String propertyName = directive.getSortProperty();
          try{
            values[j] = DynamicBeans.getSubPropertyValue(item, propertyName);
          }catch(PropertyNotFoundException nfe){
            if(isLoggingError()){
              logError(nfe);
            }
            // Unlike the single-property path, a missing property here is only logged, and the
            // list is left unsorted.
            return;
          }
        }
        
        SortProxy proxy = SortProxy.create(item, values, pSortDirectives);
        if (proxy == null) {
          return;
        }
        proxies[i] = proxy;
      }
    }
  
    // return sorted
    Arrays.sort(proxies);
    for (int i=0;i<numItems;i++) {
      // The list must support set(). Items are written back in sorted order.
      pItems.set(i, proxies[i].getItem());
    }
  }
	  
  /**
   * Reads the rows of the result set into a list of direct SQL results.
   * @param pResultSet a <code>ResultSet</code> object
   * @param pStartIndex the start index (offset)
   * @param pEndIndex the end index, negative for no limit
   * @param pReturnProps the return properties
   * @param pContainsIdProp <code>true</code> if the return properties contain the id properties
   * @exception SQLException if an error occurs
   */
  private List<DirectSqlResult> getResults(ResultSet pResultSet, int pStartIndex, int pEndIndex, RepositoryPropertyDescriptor[] pReturnProps, boolean pContainsIdProp) throws SQLException, RepositoryException {
    
    List<DirectSqlResult> list = new ArrayList<DirectSqlResult>();
        
    // for performance issues, we need to detect if ranging in memory
    boolean rangeInMemory = getGSARepository().getHandleRangesInMemory();

    // When ranging in memory, reading starts at row 0 and the start offset is trimmed from the
    // list afterwards.
    int idx = pStartIndex;
    if(pStartIndex < 0 || rangeInMemory){
      idx = 0;
    }
    
    if(idx > 0){
      // absolute(n) leaves the cursor on row n (1-based), so the next call to next() reads
      // zero-based row n. For example, pStartIndex 10 skips ten rows, and the first row read is
      // the eleventh.
      pResultSet.absolute(idx);
    }
    
    if (pReturnProps == null || pReturnProps.length == 0) {

      // return ID properties only
      while (pResultSet.next() && (pEndIndex < 0 || idx < pEndIndex)) {

        GSAId id = null;
        // JDBC columns are 1-based, and the id columns lead the row.
        int colNum = 1;
          
        // read values for the group
        Object[] idVals = getPropertyColumnValue(pResultSet, getIdGetters(), colNum);
        id = generateGSAId(idVals);
        list.add(new DirectSqlResult(id));
        idx++;
      }
    } else {

      while (pResultSet.next() && (pEndIndex < 0 || idx < pEndIndex)) {

        GSAId id = null;
        Map<GSAPropertyDescriptor, Object> values = new HashMap<GSAPropertyDescriptor, Object>(pReturnProps.length);
  
        int colNum = 1;
  
        // When the id is not among the return properties, its columns come first and are skipped
        // over.
        if(!pContainsIdProp){
          Object[] idVals = getPropertyColumnValue(pResultSet, getIdGetters(), colNum);
          id = generateGSAId(idVals);
          colNum += idVals.length;
        }
                
        for (int i = 0; i < pReturnProps.length; i++) {
          GSAPropertyDescriptor prop = (GSAPropertyDescriptor)pReturnProps[i];
          ResultSetGetter[] getters = prop.getResultSetGetters();
          Object[] value = getPropertyColumnValue(pResultSet, getters, colNum);
          // The column counter advances before the value is checked, so a property skipped below
          // still uses up its columns and later properties stay aligned with the select order.
          colNum += getters.length;
  
          if (value != null && value.length > 0) {
            if (prop == getIdProperty()) {
              id = generateGSAId(value);
            } else {
              // reassign the value for nested types
              RepositoryItemDescriptor desc = prop.getPropertyItemDescriptor();
              if(desc != null){
                if(desc instanceof GSAItemDescriptor){
                 // A reference to another GSA item is stored as its id built from the referencing
                 // columns.
                 value[0] = generateGSAId(value);  
                }else{
                  // Properties referencing descriptors outside the GSA are left out of the map.
                  continue; // skip nested types outside the GSA
                }
              }
              values.put(prop, value[0]);
            }
          }
        }
        // Rows without an id are dropped and do not advance idx, so pEndIndex counts kept rows
        // only.
        if (id != null) {
          list.add(new DirectSqlResult(id, values));
          idx++;
        }
      }
    }
    
    // subList yields a view backed by the list just read.
    if(rangeInMemory && pStartIndex > 0){
      if(pStartIndex >= list.size()){
        list = new ArrayList<DirectSqlResult>();
      }else{
        list = list.subList(pStartIndex, list.size());
      }
    }

    return list;
  }
  
  
  /** <code>DirectSqlResult</code> is a convenience class that holds the id plus a possibly null set of result properties. */
	public static class DirectSqlResult {
	  
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSAItemDescriptor.java#5 $$Change: 1182522 $";
		
		public GSAId id;
		public Map<GSAPropertyDescriptor, Object> defaultProps;

		/**
		 * defaultProps stays null when only the id is known.
		 */
		public DirectSqlResult(GSAId pId) { id = pId; }
		
		public DirectSqlResult(GSAId pId, Map<GSAPropertyDescriptor, Object> pDefaultProps) {
			id = pId;
			defaultProps = pDefaultProps;
		}
	}
		 
	/** Returns <code>true</code> if the name denotes a sub-property, i.e. contains a dot. */
	private static final boolean isSubProperty(String pName) { return (pName.indexOf('.') != -1); }
	
	/**
	 * For a given property, this method traverses the property (if it is a sub-property)
	 * and returns the last property descriptor in the chain.
	 * @param pName property name to retrieve a RepositoryPropertyDescriptor for
	 * @return RepositoryPropertyDescriptor
	 * @exception RepositoryException if an error occurs
	 */
	private final RepositoryPropertyDescriptor getSubPropertyDescriptor(String pName) throws RepositoryException {
	  
    RepositoryItemDescriptor itemDesc = this;
    RepositoryPropertyDescriptor currProp = null;
    String[] pieces = StringUtils.splitStringAtCharacter(pName, '.');
    final int num = pieces.length;
    int i = 0;
    // The walk stops at the first property that does not reference an item descriptor. For
    // example, in "a.b" where a is not item-valued, the descriptor of a is returned and b is not
    // checked here.
    do {
      RepositoryPropertyDescriptor nextProp = (RepositoryPropertyDescriptor)itemDesc.getPropertyDescriptor(pieces[i]);
      if(nextProp ==  null){
        String descName = itemDesc.getItemDescriptorName();
        throw new RepositoryException(format("ERR_INVALID_PROPERTY", pieces[i], descName));
      }
      currProp = nextProp;
      itemDesc = currProp.getPropertyItemDescriptor();
    }while(itemDesc != null && ++i<num);
    return currProp;
	}

  /**
   * Executes the given query and returns the results.
   * @param pClause a <code>Clause</code> value
   * @param pSortDirectives a <code>SortDirectives</code> value
   * @param pStartIndex a <code>int</code> value
   * @param pEndIndex a <code>int</code> value
   * @param pConnection a <code>Connection</code> value
   * @return a <code>Collection</code> value
   * @exception SQLException if an error occurs
   * @exception RepositoryException if an error occurs
	 */
	@SuppressWarnings("unchecked")
  public Collection<GSAId> executeQuery(Clause pClause, SortDirectives pSortDirectives, int pStartIndex, int pEndIndex, Connection pConnection, Object[] pParameterValues, GSATransaction pTr, QueryOptions pOptions)
    throws SQLException, RepositoryException {
	  
	  if(isLoggingDebug()){
	    debug("eq2(desc=" + getItemDescriptorName() + ", clause=" + pClause, 6);
	  }
	  
    if (getSplitQueries() && pClause.isSplit()) {
      // the split query processing goes here if option is set
      // split by OR and AND
      Clause[] elements;
      int numElements;
      // Only compound queries and includes-item queries can be split. An includes-item query is
      // first rewritten into a compound one.
      if(!(pClause instanceof CompoundQuery)){
        if(!(pClause instanceof IncludesItemQuery)){
          throw new UnsupportedFeatureException();
        }else{
          pClause = ((IncludesItemQuery)pClause).splitCompoundSubQuery();
        }
      }
      CompoundQuery cq = (CompoundQuery)pClause;
      elements = cq.getElements();
      numElements = elements.length;
      Logical operator = cq.getLogicalOperator();
      // A NOT compound is never split. It falls through and runs as a single query below.
      if (cq.isSplit() && operator != Logical.NOT()) {
        boolean isUnion = (operator == Logical.OR());
        ArrayList<GSAId> answer = new ArrayList<GSAId>(29);
        
        // now we have a list of sub expressions to execute
        // we need to merge the results via either (a) Set for OR
        // or fold then out for AND
        int paramNdx = 0;
        boolean foundFirstSet = false;
        for (int i = 0; i < numElements; i++) {
            
          // check here for reduced clause
          // if there, move on to next one (very optional, just a bit faster)
          if(
            (operator == Logical.AND()) && 
            (elements[i].isNoop() || elements[i] instanceof UnconstrainedQuery)){
            
            // need to check here for the split set
            if(i < (numElements-1) || foundFirstSet){
              continue;
            }
          }
          
          int paramCount = elements[i].getParameterQueryExpressionCount();
          Object params[] = null;

          // Parameters are consumed in clause order: each element takes the next paramCount
          // values. An element with no parameters receives the whole array.
          if (paramCount > 0) {
            // have to pick the subset in order and pass in
            params = new Object[paramCount];
            System.arraycopy(pParameterValues, paramNdx, params, 0, paramCount);
            paramNdx += paramCount;
          }

          // Each branch starts at 0. OR branches may stop at pEndIndex. AND branches must return
          // every id because the intersection is formed before the range is applied.
          Collection<GSAId> partial = executeQuery(elements[i], pSortDirectives, 0, (isUnion ? pEndIndex : -1), pConnection, (params == null ? pParameterValues : params), pTr, pOptions);

          if(isLoggingDebug()) {
            debug("eq2: isUnion=" + isUnion + ", partial=" + partial, 7);
          }

          // The intersection is built in LinkedHashSets, so ids keep the order of the first result
          // and duplicates are removed.
          if (! isUnion && foundFirstSet) {
            // ... to preserve the order
            LinkedHashSet<GSAId> answerSet = new LinkedHashSet<GSAId>(answer);
            LinkedHashSet<GSAId> partialSet = new LinkedHashSet<GSAId>(partial);
            answerSet.retainAll(partialSet);
            answer = new ArrayList<GSAId>(answerSet);
          }
          else {
            answer.addAll(partial);
          }
          foundFirstSet = true;
          if(isLoggingDebug()) {
            debug("eq2: answer=" + answer, 7);
          }
        }
        // The OR result is returned as a HashSet. Duplicates across branches are removed, the
        // order is lost, and the start index is not applied on this path.
        if (isUnion) {
          // treat like a set
          Set<GSAId> answerSet = new HashSet<GSAId>(answer);
          return answerSet;
        }

        answer = applyRange(answer, pStartIndex, pEndIndex);
        return answer;
      }
    }else if(
      pClause instanceof SubQueryContainer && 
      ((SubQueryContainer)pClause).isComposite() &&
      getGSARepository().getUseSubQueriesForIncludesItem()) {
      
      // run the sub query first and constrain by its ids
      Clause subQuery = ((SubQueryContainer)pClause).getSubClause();
      PropertyExpression expression = ((SubQueryContainer)pClause).getPropertyExpression();
      Builder subQueryBuilder = subQuery.getBuilder();
      GSAItemDescriptor subDesc = subQueryBuilder.getItemDescriptor();
      Clause fq = subDesc.getFilterQuery();
      // The sub descriptor's filter query is ANDed in unless the sub query is an SQL pass-through.
      if(fq != null && !(subQuery instanceof SqlPassthroughQuery)){
        Query pieces[] = { subQuery, fq };
        subQuery = (Clause)subQueryBuilder.createAndQuery(pieces);
      }
      subQuery = subDesc.applyContextFilters(subQuery);
      Collection<GSAId> subIds = subDesc.executeQuery(subQuery, null, 0, -1, pConnection, pParameterValues, pTr, pOptions);
      QueryExpression idqe = getBuilder().createConstantQueryExpression(subIds);
      // An includes-item clause becomes an includes-any clause over the sub query ids. Its
      // negation flag is carried over onto the new clause.
      if(pClause instanceof IncludesItemQuery){
        boolean negate = ((IncludesItemQuery)pClause).isNegated();
        pClause = (Clause)getBuilder().createIncludesAnyQuery(expression, idqe);
        if(negate){
          pClause = (Clause)pClause.negate();
        }
      }else{
        pClause = (Clause)getBuilder().createIncludesQuery(idqe, expression);
      }
    }

    try {
      return executeSingleQuery(pClause, pSortDirectives, pStartIndex, pEndIndex, pConnection, pParameterValues, pTr, pOptions);
    } catch (SQLException e) {
      throw e;
    } catch (RepositoryException e) {
      throw e;
    } catch (NullPointerException e) {
        throw e;
    }
	}
  
  /**
   * Applies range the the query result if applicable.
   * @param pInitial an <code>ArrayList</code> value
   * @param pStartIndex a <code>int</code> value
   * @param pEndIndex a <code>int</code> value
   * @return an <code>ArrayList</code> value
   */
  protected ArrayList<GSAId> applyRange(ArrayList<GSAId> pInitial, int pStartIndex, int pEndIndex) {
    
    // Here only -1 means no end. When there is no range at all, the same list instance is
    // returned; otherwise the result is a copy.
    if(pStartIndex <= 0 && pEndIndex == -1){
      return pInitial;
    }
    if(pStartIndex < 0){
      pStartIndex = 0;
    }
    // For example, with five ids, start 2 and end 4 give ids 2 and 3, end 10 is clamped to give
    // ids 2 through 4, and start 5 gives an empty list.
    if(pStartIndex >= pInitial.size() || (pStartIndex >= pEndIndex && pEndIndex != -1)){
      return new ArrayList<GSAId>();
    }else{
      if(pEndIndex == -1 || pEndIndex > pInitial.size()){
        return new ArrayList<GSAId>(pInitial.subList(pStartIndex, pInitial.size()));
      }else{
        return new ArrayList<GSAId>(pInitial.subList(pStartIndex, pEndIndex));
      }
    }
  }

  /**
   * Executes a query with an existing connection to that this descriptor will 
   * reuse as it should be inside an existing transaction.  
   * @param pClause a <code>Clause</code> value
   * @param pSortDirectives a <code>SortDirectives</code> value
   * @param pStartIndex a <code>int</code> value
   * @param pEndIndex a <code>int</code> value
   * @param pConnection a <code>Connection</code> value
   * @return a <code>Collection</code> value
   * @exception SQLException if an error occurs
   * @exception RepositoryException if an error occurs
   */
  Collection<GSAId> executeQuery(Clause pClause, SortDirectives pSortDirectives, int pStartIndex, int pEndIndex, Connection pConnection) 
    throws SQLException, RepositoryException 
  {
    // Runs with no parameters, the current transaction and no query options.
    return executeQuery(pClause, pSortDirectives, pStartIndex, pEndIndex, pConnection, null, getGSATransaction(), null);
  }
  
  /**
   * Executes a single query and returns the results.
   * @param pClause a <code>Clause</code> value
   * @param pSortDirectives a <code>SortDirectives</code> value
   * @param pStartIndex a <code>int</code> value
   * @param pEndIndex a <code>int</code> value
   * @param pConnection a <code>Connection</code> value
   * @return a <code>List</code> value
   * @exception SQLException if an error occurs
   * @exception RepositoryException if an error occurs
   */
  @SuppressWarnings("unchecked")
  public List<GSAId> executeSingleQuery(Clause pClause, SortDirectives pSortDirectives, int pStartIndex, int pEndIndex, Connection pConnection, Object[] pParameterValues, GSATransaction pTr, QueryOptions pOptions) 
    throws SQLException, RepositoryException {
	  
	  if(isLoggingDebug()){
	    debug("eq3(desc=" + getItemDescriptorName() + ", clause=" + pClause, 6);
	  }
	  
    List<GSAId> list = new FastContainsArrayList();
    
    SQLQuery sq = new SQLQuery(this, pClause, pSortDirectives);
    sq.setParameterValues(pParameterValues);
    
    boolean cacheItemsWithQuery = getCacheItemsWithQuery(pOptions);
    
	// Skip adding the subtype property when the SQL string is overridden (pass-through query).
	if (getSubTypeProperty() != null && sq.getOverrideSqlString() == null)
	    addPropertyToQuery(sq, getSubTypeProperty());
	    
	  if (cacheItemsWithQuery) {
		  addPropertiesToQuery(sq);
	  }
	  
	  boolean cacheSomePropertiesWithQuery = false;
	  
	  //look for the list properties on the options object and update the query object appropriate
	  List<GSAPropertyDescriptor> extraProperties = new ArrayList<GSAPropertyDescriptor>();
	  String[] extraPropNames = null;
	  
	  if (pOptions != null)
	  {
	      extraPropNames = pOptions.getPrecachedPropertyNames();
	  }
	  
	  // Named precached properties are considered only when the whole item is not already cached
	  // with the query.
	  if (!cacheItemsWithQuery &&
	      extraPropNames != null &&
	      extraPropNames.length > 0)
	  {
	      ArrayList<GSAPropertyDescriptor> extraPropDesc = new ArrayList<GSAPropertyDescriptor>(extraPropNames.length);
	      for (int ePropIndex = 0; ePropIndex < extraPropNames.length; ePropIndex++)
	      {   
	          String extraPropName = extraPropNames[ePropIndex];	          
	          
	          // Empty names are ignored. A name that does not resolve throws.
	          if (! StringUtils.isEmpty(extraPropName))
	          {
	              RepositoryPropertyDescriptor extraProp = getRepositoryPropertyDescriptor(extraPropName);
	              if (extraProp == null)
	              {
	                  throw new RepositoryException(format("ERR_INVALID_PROPERTY", extraPropName, getItemDescriptorName()));
	              }
	              if (extraProp instanceof GSAPropertyDescriptor) {
	                extraPropDesc.add((GSAPropertyDescriptor)extraProp);
	              } else if (extraProp instanceof DerivedPropertyDescriptor){
	                // A derived property contributes only those underlying GSA properties that
	                // belong to this descriptor.
	                DerivedPropertyDescriptor dpd = (DerivedPropertyDescriptor) extraProp;
	                List underlyingDesc = dpd.getUnderlyingPropertyDescriptors();
	                for (Object desc : underlyingDesc) {
	                  if (desc instanceof GSAPropertyDescriptor 
	                      && ((GSAPropertyDescriptor)desc).getItemDescriptor()==this)
	                    extraPropDesc.add ((GSAPropertyDescriptor) desc);
	                }
	              }
	          }
	      }

	      for (GSAPropertyDescriptor extraProp : extraPropDesc) {
	          boolean isInAuxiliaryTable = (extraProp != null && extraProp.getTable() != null && extraProp.getTable().isAuxiliaryTable());
	          boolean isInPrimaryTable = (extraProp != null && extraProp.getTable() != null && extraProp.getTable() == getPrimaryTable());
	          // Only default properties, or properties stored in the primary or an auxiliary
	          // table, are precached. The subtype and version properties are excluded because they
	          // are added separately.
	          if ( extraProp != null &&
	               (extraProp.isDefaultProperty() || isInAuxiliaryTable  || isInPrimaryTable) )
	          {
	              if (isDefaultCacheableProperty(extraProp) &&
	                  ((getSubTypeProperty() == null) || (! extraProp.equals(getSubTypeProperty()))) &&
	                  ((getVersionProperty() == null) || (! extraProp.equals(getVersionProperty()))))
	              {
	                  extraProperties.add(extraProp);
	                  cacheSomePropertiesWithQuery = true;
	              }   
	          }	         
	      }
	      
	      if (cacheSomePropertiesWithQuery)
	      {
	          // The version property is selected ahead of the extra properties whenever at least
	          // one extra property is kept.
	          if(getVersionProperty() != null){
	            addPropertyToQuery(sq, (GSAPropertyDescriptor)getVersionProperty());
	          }
	          for (int i = 0; i < extraProperties.size(); i++) {
	            addPropertyToQuery(sq, extraProperties.get(i));
	          }
	      }        
	  }//end if (extraPropNames != null...
	
    ResultSet rs = null;
    try {
      rs = sq.executeQuery(pConnection);
      
      // for performance issues, we need to detect if ranging in memory
      boolean rangeInMemory = getGSARepository().getHandleRangesInMemory();

      // Integer is immutable, so processResultSetRow cannot change this counter; only this method
      // advances it.
      Integer idx = new Integer(pStartIndex);
      
      if(idx.intValue() < 0 || rangeInMemory){
        idx = 0;
      }
      
      if(idx.intValue() > 0){
        rs.absolute(idx);
      }
      
      if(pOptions != null && pOptions.getNthIndex() > 1 && !rangeInMemory){
        // note that we are not ranging (nth) in memory
        if (rs.next())
        {
          processResultSetRow(sq, rs, pOptions, list, pStartIndex, cacheSomePropertiesWithQuery, idx, extraProperties,pTr);
          // In nth mode, idx advances by the stride per row taken, so pEndIndex is compared
          // against source row positions. For example, with stride 3 and start 0, rows 0, 3, 6 and
          // so on are taken.
          idx = idx.intValue() + pOptions.getNthIndex();
          
          if(!rs.isLast()){
            while (rs.relative(pOptions.getNthIndex()) && (pEndIndex < 0 || idx.intValue() < pEndIndex))
            {
              processResultSetRow(sq, rs, pOptions, list, pStartIndex, cacheSomePropertiesWithQuery, idx, extraProperties,pTr);
              idx = idx.intValue() + pOptions.getNthIndex();
            }
            
            // special condition if we skip over the end
            // then go to last
            if(!rs.isLast()){
              // special cases for when nth is greater than remaining record count
              if((pEndIndex < 0 || idx.intValue() < pEndIndex) && rs.last()){
                // if so, we should go to last
                processResultSetRow(sq, rs, pOptions, list, pStartIndex, cacheSomePropertiesWithQuery, idx, extraProperties,pTr);
                idx = idx.intValue() + pOptions.getNthIndex();
              }else if(rs.absolute(pEndIndex)){
                processResultSetRow(sq, rs, pOptions, list, pStartIndex, cacheSomePropertiesWithQuery, idx, extraProperties,pTr);
                idx = idx.intValue() + pOptions.getNthIndex();
              }
            }else if(idx.intValue() == pEndIndex){
              
              // missed it!
              if(rs.isLast()){
                // if so, we should back up by one
                if(rs.previous()){
                  processResultSetRow(sq, rs, pOptions, list, pStartIndex, cacheSomePropertiesWithQuery, idx, extraProperties,pTr);
                  idx = idx.intValue() + pOptions.getNthIndex();
                }
              }
            }
            // otherwise, we just move on normally
          } // else, skip input
        }
        
      }else{
        // all normal processing
      
        while (rs.next() && (pEndIndex < 0 || idx.intValue() < pEndIndex))
        {
          // filter nulls 
          int preProcessSize = list.size();
          processResultSetRow(sq, rs, pOptions, list, pStartIndex, cacheSomePropertiesWithQuery, idx, extraProperties,pTr);
          if(list.size() > preProcessSize){
            idx++;
          }
        }
      }
      
      // apply range in memory if we are handling this ourselves
      if(rangeInMemory && pStartIndex > 0 && (pOptions == null || pOptions.getNthIndex() <= 1)){
        if(pStartIndex >= list.size()){
          list = new ArrayList<GSAId>();  
        }else{
          list = list.subList(pStartIndex, list.size());  
        }
      }else if(pOptions != null && rangeInMemory && pOptions.getNthIndex() > 1){
        if(pStartIndex < list.size()){
          list = list.subList(pStartIndex, list.size());  
        }
        //need to iterate again through the list and remove
        //the ids that we don't need
        int rowCounter = 0;
        for (Iterator<GSAId> i = list.iterator(); i.hasNext(); )
        {
          i.next();
          int mod = rowCounter % pOptions.getNthIndex();
                    
          //we don't remove if this is the first row
          if (rowCounter > 0 && i.hasNext() && mod != 0)
          {
            i.remove();
          }
          rowCounter++;
        }
      }
      
    } finally {
      // Both are closed on every exit path, the result set before the query.
      close(rs);
      close(sq);
    }
    
    return list;
  }
    
}
