package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.SQLQuery;
import atg.adapter.gsa.Table;
import atg.repository.Query;
import atg.repository.SortDirectives;
import atg.repository.query.ParameterQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A Clause represents an SQL unit that can be evaluated to a boolean
 * predicate, i.e., a <code>ComparisonQuery</code>, an
 * <code>InclusionQuery</code>, or a <code>CompoundQuery</code>.
 *
 * @see ComparisonQuery
 * @see InclusionQuery
 * @see CompoundQuery
 */
public abstract class Clause
  extends Element
  implements ParameterQuery, Query
{
  /**
   * The class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/query/Clause.java#4 $$Change: 1179550 $";

  /**
   * The set of tables referenced by this clause.
   */
  Set mTables = new TreeSet();

  /**
   * This is the live set, not a copy. Because it is a TreeSet with no comparator, every table
   * added must be mutually comparable.
   */
  public Set getTables () {
    return (mTables);
  }

  /**
   * True if this clause contains any parameter expressions.
   */
  boolean mContainsParameterExpressions = false;

  public boolean containsParameterExpressions () {
    return (mContainsParameterExpressions);
  }

  /**
   * Indicates whether an RQL filter has been applied to this query
   * clause. Used internally by the parser.
   */
  boolean mRQLFilterApplied = false;

  public void setRQLFilterApplied (boolean pRQLFilterApplied) {
    mRQLFilterApplied = pRQLFilterApplied;
  }

  public boolean isRQLFilterApplied () {
    return (mRQLFilterApplied);
  }

  /**
   * Indicates whether a context filter has been applied to this query
   * clause. Used internally by the parser.
   */
  boolean mContextFilterApplied = false;

  public void setContextFilterApplied (boolean pContextFilterApplied) {
    mContextFilterApplied = pContextFilterApplied;
  }

  public boolean isContextFilterApplied () {
    return (mContextFilterApplied);
  }

  /**
   * Indicates whether the context property has yet to be checked for this
   * query clause. Used internally by RQL parser.
   */
  boolean mContextPropertyChecked = false;

  public void setContextPropertyChecked (boolean pContextPropertyChecked) {
    mContextPropertyChecked = pContextPropertyChecked;
  }

  public boolean isContextPropertyChecked () {
    return (mContextPropertyChecked);
  }
  
  /**
   * The count of parameter expressions in the query (if any).
   */
  int mNumParameters = 0;

  /**
   * The SortDirectives set on this Clause.
   */
  SortDirectives mSortDirectives;

  public void setSortDirectives (SortDirectives pSortDirectives) {
    this.mSortDirectives = pSortDirectives;
  }

  /**
   * Get the sort directives for this clause.
   */
  public SortDirectives getSortDirectives () {
    return (this.mSortDirectives);
  }

  /**
   * Return true if multiple SQL statements should be issued.
   *
   * @return the split flag.
   */
  public boolean getSplit () {
    return (this.isSplit ());
  }

  /**
   * Return true if multiple SQL statements should be issued.
   *
   * @return the split flag.
   */
  public boolean isSplit () {
    // The list only gathers tables as a side effect of the check. Here it is thrown away, and only
    // the boolean is kept.
    return (this.isSplit (new ArrayList (), false));
  }

  /**
   * Return true if multiple SQL statements should be issued
   * based on the contents of the list.
   */
  // side effect pTables with the real tables (this is why we pass
  // a parameter).
  protected boolean isSplit (List pTables, boolean pInOrClause) {
    // The base clause never splits. Subclasses override this to add their tables to pTables and
    // decide from them.
    return (false);
  }

  /**
   * A TreeSet with no comparator, so the descriptors added must be mutually comparable.
   */
  Set mMultiProperties = new TreeSet ();

  public Set getMultiProperties () {
    return (mMultiProperties);
  }

  void addMultiProperty (GSAPropertyDescriptor pProperty) {
    if (pProperty != null) {
      this.mMultiProperties.add (pProperty);
    }
  }

  /**
   * The list of expressions contained in the query or filter.
   */
  private Set<PropertyExpression> mPropertyExpressions = Collections.EMPTY_SET;

  /**
   * Returns the set of PropertyExpression instances contained in this Clause.
   * @return the set of PropertyExpressions
   */
  public Set<PropertyExpression> getPropertyExpressions () {
    return (mPropertyExpressions);
  }
  
  /**
   * Method used by parser to add property expressions encountered in
   * processing the query string.
   * @param pPropertyExpression - PropertyExpression to add to the clause.
   */
  public boolean addPropertyExpression(PropertyExpression pPropertyExpression) {
    // The shared empty set cannot be changed, so it is swapped for a synchronized HashSet on the
    // first add. equals compares contents, so this test is true only while nothing has been added.
    if (mPropertyExpressions.equals(Collections.EMPTY_SET)) {
      Set s = (Set) new HashSet(7);
      mPropertyExpressions = Collections.synchronizedSet (s);
    }
    // record the map properties found along the property expression chain as multi-valued
    PropertyExpression propexp = pPropertyExpression;
    // Walks from this expression up through its parents. Each map-valued step along the way
    // records its map property as multi-valued, even when the map is not the last step.
    while (propexp != null) {
      if (propexp instanceof MapPropertyExpression) {
        MapPropertyDescriptor prop = (MapPropertyDescriptor) ((MapPropertyExpression)propexp).
          getPropertyDescriptor ();
        if (prop != null) {
          GSAPropertyDescriptor actualProp =
            prop.getMapProperty ();
          if (actualProp != null)
            addMultiProperty (actualProp);
        }
      }
      propexp = propexp.getParent ();
    }
    // Returns false when an equal expression is already in the set.
    return mPropertyExpressions.add (pPropertyExpression);
  }

  /**
   * Adds the given object if it is a property expression.
   * @param pObject - Object - Candidate property expression
   * @return true if pObject is a property expression that was added.
   */
  public boolean addPropertyExpression(Object pObject) {

    // Constants, parameters and value lists are ignored here, and the method returns false for
    // them.
    if (pObject instanceof PropertyExpression) 
      return addPropertyExpression ( (PropertyExpression) pObject);

    return false;
  }

  /**
   * Add the given table to the set of tables.
   */
  protected void addTable (Table pTable) {
    if (pTable != null)
      this.mTables.add (pTable);
  }

  /**
   * Add a unique table to list of tables to split.
   *
   * @param pTables the current list of tables.
   * @param pTable the table to add.
   */
  protected static void addSplitTable (List pTables, Table pTable) {
    // The list never holds more than two entries. Callers only need to know whether more than one
    // distinct table is involved. For example, adding A, A, B, C leaves [A, B].
    if (pTable != null) {
      int osize = pTables.size ();
      if (osize == 0)
        pTables.add  (pTable);
      else if (osize == 1) {
        if (!pTables.contains (pTable))
          pTables.add (pTable);
      }
    }
  }

  /**
   * Placeholder entry used in split table lists in place of a real table.
   */
  static final Object DUMMY_TABLE = new Object ();

  /**
   * Add the placeholder table to list of tables to split.
   *
   * @param pTables the current list of tables.
   */
  protected static void addDummySplitTable (List pTables) {
    // Same two-entry limit as addSplitTable, using the shared placeholder in place of a table.
    int osize = pTables.size ();
    if (osize == 0)
      pTables.add (DUMMY_TABLE);
    else if (osize == 1) {
      if (!pTables.contains (DUMMY_TABLE))
        pTables.add (DUMMY_TABLE);
    }
  }

  /**
   * Generate the contents of this clause into the given query.
   *
   * @param pQuery the SQL query under construction.
   * @param pPhase the generation phase.
   */
  public abstract void generate (SQLQuery pQuery, int pPhase);

  /**
   * Return the negation of this clause.
   *
   * @return a Query.
   */
  public Query negate () {
    return (CompoundQuery.negate (this));
  }

  /**
   * Increment the count of parameters in the clause.
   */
  protected void addParameter () {
    // Any parameter, even one that adds nothing to the count, marks the clause as containing
    // parameters.
    mNumParameters += 1;
    mContainsParameterExpressions = true;
  }

  /**
   * Increment the count of parameters in the clause, generally
   * a set of parameters in an IN clause.
   *
   * @param pNumParameters the number of lists or sets of parameters to add.
   */
  protected void addParameter (int pNumParameters) {
    // The count grows by the given number of parameter lists or sets, not by the number of values
    // inside them.
    mNumParameters += pNumParameters;
    mContainsParameterExpressions = true;
  }

  /**
   * Get the count of parameters in the clause.
   */
  public int getParameterQueryExpressionCount () {
    return (mNumParameters);
  }

  /**
   * Generate expressions based on the list of values approved by the
   * builder.  The value list is broken into multiple ORed IN clauses where
   * necessary so as not to exceed the maximum IN clause size of the
   * repository.
   *
   * @param pQuery - the SQL query.
   * @param pPropertyExpression - the PropertyExpression object
   * @param pPropertyDescriptor - the GSAPropertyDescriptor that this expression
   * is based on.
   * @param pValueList - the ValueList containing values for this expression
   * @param pPhase - the current phase of SQL generation
   */
  void generateValueListExpressions (SQLQuery pQuery,
                                     PropertyExpression pPropertyExpression,
                                     GSAPropertyDescriptor pPropertyDescriptor,
                                     ValueList pValueList,
                                     int pPhase) {
    // A null list splits into no lists, so nothing at all is appended. When there is more than one
    // chunk, the ORed INs are wrapped in parentheses so they bind as one predicate inside an
    // enclosing AND.
    List<ValueList> splitList = splitValueList (pValueList);
    // Now loop through all the lists, generating the correct ORed
    // clauses.
    if (splitList.size () > 1) {
      pQuery.append ('(');
    }
    for (int i=0; i < splitList.size (); i++) {
      ValueList valueList = splitList.get (i);
      if (valueList != null) {
        if (i > 0)
          pQuery.append (" OR ");
        pPropertyExpression.generate (pQuery, pPhase, pPropertyDescriptor);
        pQuery.append (" IN ");
        valueList.generate (pQuery, pPhase, pPropertyDescriptor);	
      }
    }
    if (splitList.size () > 1) {
      pQuery.append (')');
    }
  }

  /**
   * Generate IN expressions on a column based on the list of values approved
   * by the builder.  The value list is broken into multiple ORed IN clauses
   * where necessary so as not to exceed the maximum IN clause size of the
   * repository.
   *
   * @param pQuery - the SQL query.
   * @param pColumnName - the column name.
   * @param pValueList - the ValueList containing values for this expression
   * @param pPhase - the current phase of SQL generation
   */
  void generateValueListExpressions (SQLQuery pQuery,
                                     String pColumnName,
                                     ValueList pValueList,
                                     int pPhase) {
    List<ValueList> splitList = splitValueList (pValueList);
    // Now loop through all the lists, generating the correct ORed
    // clauses.
    if (splitList.size () > 1) {
      pQuery.append ('(');
    }
    for (int i=0; i < splitList.size (); i++) {
      ValueList valueList = splitList.get (i);
      if (valueList != null) {
        if (i > 0)
          pQuery.append (" OR ");
        pQuery.append (pColumnName);
        pQuery.append (" IN ");
        // A raw column name has no property descriptor, so null is passed.
        valueList.generate (pQuery, pPhase, null);	
      }
    }
    if (splitList.size () > 1) {
      pQuery.append (')');
    }
  }

  /**
   * Splits an original value list into a series of value lists
   * whose cumulative size is equal to the original list size and
   * whose individual sizes do not exceed the max IN clause size
   * @param pOriginalList the original list of values
   * @return list of value lists
   */
  List<ValueList> splitValueList (ValueList pOriginalList) {
    if (pOriginalList == null) {
      return new ArrayList<ValueList> ();
    }
    // Used only when there is no repository to supply its own limit.
    int maxValueListSize = 999;
    GSARepository r = getRepository ();
    if (r != null) {
      maxValueListSize = r.getMaxSqlInClauseSize ();
    }
    Collection values = pOriginalList.getValues ();
    // A list at or under the limit is returned as it is, not copied. Chunks follow the
    // collection's iteration order. For example, 2500 values with a limit of 999 make 3 lists of
    // 999, 999 and 502 values.
    if (values!=null && values.size () > maxValueListSize) {
      List<ValueList> multiList =new ArrayList<ValueList> (values.size ()/maxValueListSize+1);
      Builder builder = pOriginalList.getBuilder ();
      List orderedValues = new ArrayList (values);
      for (int marker = 0; marker < orderedValues.size (); marker += maxValueListSize) {
        int endIndex = marker + maxValueListSize;
        if (endIndex > orderedValues.size ()) {
          endIndex = orderedValues.size ();
        }
        List subset = new ArrayList (orderedValues.subList (marker, endIndex));
        multiList.add (new ValueList(builder, subset));
      }
      return multiList;
    } 
    List<ValueList> singleList = new ArrayList<ValueList>(1);
    singleList.add (pOriginalList);
    return singleList;
  }

  /**
   * Generates ORed IN clauses to represent a collection of parameters,
   * where necessary to divide the collection so as to not exceed
   * the repository's maximum IN clause size.
   *
   * @param pQuery the SQL query.
   * @param pPropertyExpression the property expression.
   * @param pPropertyDescriptor the property descriptor.
   * @param pParameterList - the collection of parameters that could be
   * in the thousands.
   * @param pPhase the current generation phase.
   */
  void generateParameterExpressions (SQLQuery pQuery,
                                     PropertyExpression pPropertyExpression,
                                     GSAPropertyDescriptor pPropertyDescriptor,
                                     ParameterExpression pParameterList,
                                     int pPhase) {
    int maxValueListSize = 999;
    GSARepository r = getRepository ();
    if (r != null) {
      maxValueListSize = r.getMaxSqlInClauseSize ();
    }
    // The size comes from the parameter values bound to this query, so the split can differ from
    // one execution to the next.
    int numParameters = pParameterList.getParameterListSize (pQuery);
    
    if (numParameters <= maxValueListSize) {
      pPropertyExpression.generate (pQuery, pPhase, pPropertyDescriptor);
      pQuery.append (" IN ");
      pParameterList.generate (pQuery, pPhase, pPropertyDescriptor);	
    } else {
      pQuery.append ('(');
      // Each chunk is a slice of the same parameter. With 2500 values and a limit of 999, the
      // slices are [0, 999), [999, 1998) and [1998, 2500).
      for (int marker = 0; marker < numParameters; marker += maxValueListSize) {
        if (marker > 0)
          pQuery.append (" OR ");
        int endIndex = marker + maxValueListSize;
        if (endIndex > numParameters) {
          endIndex = numParameters;
        }
        pPropertyExpression.generate (pQuery, pPhase, pPropertyDescriptor);
        pQuery.append (" IN ");
        pParameterList.generateRange (pQuery, pPhase, pPropertyDescriptor,
                                      marker, endIndex - marker, false);
      }
      // Every slice reads the same parameter, so the counter moves forward once after the loop,
      // not once per slice.
      pQuery.incrementParameterCounter (); // because it is ORed, only once!
      pQuery.append (')');
    }
  }

}
