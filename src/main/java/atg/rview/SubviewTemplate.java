package atg.rview;

/**
 * 
 * This class represents a template for a subview that is declared
 * on this query.
 * This template includes the names and types of the parameters for the
 * subview and the template SQL for the subview.
 * <p>
 * <b>Implementation note:  This class and all classes
 * within the atg.rview packages which implement java.io.Serializable
 * are internal implementation details.  <i>NO OTHER PACKAGE
 * SHOULD DEPEND UPON ANY FIELDS OR METHODS OF EITHER THE CLASSES
 * THEMSELVES OR THE DATA STORED IN INSTANCES OF THESE CLASSES.</i></b>
 * <i>End of Implementation note.</i>
 * 
 */

class SubviewTemplate {

  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/SubviewTemplate.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  
  // rowmap
  
  RowmapImpl mRowmap;
  
  /**
   * the rowmap this SubviewTemplate is associated with
   **/
  
  public RowmapImpl getRowmap() {
    return mRowmap;
  }
  

  // name
  
  String mName;
  
  /**
   * the subview name
   **/
  
  public String getName() {
    return mName;
  }
  

  // fullName
  
  String mFullName;
  
  /**
   * the full subview name, including the full-path names
   * of each of its ancestors.
   **/
  
  public String getFullName() {
    return mFullName;
  }
  

  // parameterTypes
  
  Class[] mParameterTypes;
  
  /**
   * This property is the list of the types of the declared
   * parameters to this subview.
   **/
  
  public Class[] getParameterTypes() {
    return mParameterTypes;
  }
  

  // ancestorParameterCount
  
  int mAncestorParameterCount;
  
  /**
   * This property is the number of ancestors' parameters is the prefix of
   * parameterTypes.  In other words, the first index of range where this
   * subview's original parameters go is equal to this value.
   **/
  
  public int getAncestorParameterCount() {
    // Example: if ancestors declare 2 parameters and this subview adds 1, parameterTypes has 3
    // entries and this value is 2. This subview's own parameter then sits at index 2.
    return mAncestorParameterCount;
  }
  

  // constraints
  
  SubviewTemplateConstraint[] mConstraints;
  
  /**
   *
   * This property is the list of the constraints on this subview.
   * There is one of this for each parameter for this subview.
   * If there is no constraint associated with this parameter,
   * then there is a null entry in the array.
   **/
  
  public SubviewTemplateConstraint[] getConstraints() {
    // Indexed like the parameters: one slot per parameter, with null where that parameter has no
    // constraint.
    return mConstraints;
  }
  

  // whereClause
  
  String mWhereClause;
  
  /**
   *
   * This property determines the template where clause for the
   * populate statement for elements of this subview.
   **/
  
  public String getWhereClause() {
    return mWhereClause;
  }
  

  // whereClauseParameters
  
  TemplateSQLParameter[] mWhereClauseParameters;
  
  /**
   *
   * This property contains a list of all of the template where clause
   * parameters.
   **/
  
  public TemplateSQLParameter[] getWhereClauseParameters() {
    // Each entry's position is a 0-based character offset into getWhereClause(), and its
    // paramIndex says which parameter value goes there.
    return mWhereClauseParameters;
  }
  

  // whereClauseProperties
  
  String[] mWhereClauseProperties;
  
  /**
   *
   * This property determines list of properties mentioned in the
   * where clause.
   **/
  
  public String[] getWhereClauseProperties() {
    return mWhereClauseProperties;
  }
  

  // orderByClause
  
  String mOrderByClause;
  
  /**
   *
   * This property determines the template order by clause for the
   * populate statement for elements of this subview.
   **/
  
  public String getOrderByClause() {
    return mOrderByClause;
  }
  

  // orderByClauseParameters
  
  TemplateSQLParameter[] mOrderByClauseParameters;
  
  /**
   *
   * This property contains a list of all of the template order by clause
   * parameters.
   **/
  
  public TemplateSQLParameter[] getOrderByClauseParameters() {
    // These positions refer to getOrderByClause(), not to the where clause.
    return mOrderByClauseParameters;
  }
  

  // distinct
  
  boolean mDistinct;
  
  /**
   *
   * This property determines whether we should only select unique
   * rows from the underlying relational database for the subview.
   **/
  
  public boolean getDistinct() {
    return mDistinct;
  }
  

  // subviews
  
  SubviewTemplates mSubviews;
  
  /**
   *
   * This property is the list of the subviews of this subview.
   * along with their parameters.
   **/
  
  public SubviewTemplates getSubviews() {
    return mSubviews;
  }
  

  // dependentTableNames
  
  String[] mDependentTableNames;

  /**
   *
   * This property is the list of tables that this subview 
   * depends on.
   *
   **/
  
  public String[] getDependentTableNames() {
    return mDependentTableNames;
  }
  
  // unique
  
  boolean mUnique;
  
  /**
   * Is it the case that any statement for this rowmap
   * will only return one row with all of its values.
   **/
  
  public boolean isUnique() {
    // When true, any statement for this subview returns at most one row.
    return mUnique;
  }
  

  // affectedCaches
  
  CacheInvalidations mAffectedCaches;
  
  /**
   *
   * This property is a collection of all of the
   * caches for this query which could potentially need
   * to be invalidated.
   **/
  
  public CacheInvalidations getAffectedCaches() {
    return mAffectedCaches;
  }
  
  /**
   * The caches are not constructor arguments. Each getter returns null until its matching setter
   * has run.
   */
  public void setAffectedCaches(CacheInvalidations pAffectedCaches) {
    mAffectedCaches = pAffectedCaches;
  }
  

  // allCache
  
  Cache mAllCache;
  
  /**
   * The "result vector" cache
   **/
  
  public Cache getAllCache() {
    return mAllCache;
  }
  
  public void setAllCache(Cache pAllCache) {
    mAllCache = pAllCache;
  }
  

  // oneCache
  
  Cache mOneCache;
  
  /**
   * The "first result" cache
   **/
  
  public Cache getOneCache() {
    return mOneCache;
  }
  
  public void setOneCache(Cache pOneCache) {
    mOneCache = pOneCache;
  }
  

  // rangeCache
  
  Cache mRangeCache;
  
  /**
   * The "ranged result" cache
   **/
  
  public Cache getRangeCache() {
    return mRangeCache;
  }
  
  public void setRangeCache(Cache pRangeCache) {
    mRangeCache = pRangeCache;
  }
  

  // countCache
  
  Cache mCountCache;
  
  /**
   * The "count" cache
   **/
  
  public Cache getCountCache() {
    return mCountCache;
  }
  
  public void setCountCache(Cache pCountCache) {
    mCountCache = pCountCache;
  }
  

  // existsCache
  
  Cache mExistsCache;
  
  /**
   * The "existence" cache
   **/
  
  public Cache getExistsCache() {
    return mExistsCache;
  }
  
  public void setExistsCache(Cache pExistsCache) {
    mExistsCache = pExistsCache;
  }
  
  
  //-------------------------------------
  // Constructors
  
  /**
   *
   * This constructor creates a new SubviewTemplate
   *
   * @param pRowmap the Rowmap
   * @param pName the name of the subview
   * @param pFullName the full name (including parents) of the subview
   * @param pParameterTypes the types of the parameters to this
   *             subview
   * @param pAncestorParameterCount the size of the prefix not
   *             affiliated with this subview in pParameterTypes
   * @param pConstraints the constraints for this subview and
   *             what parameter they are attached to
   * @param pWhereClause the template where clause for this subview
   * @param pWhereClauseParameters the parameters appearing in the template
   *             where clause
   * @param pWhereClauseProperties the properties appearing in the template
   *             where clause
   * @param pOrderByClause the template order by clause for this subview
   * @param pOrderByClauseParameters the parameters appearing in the template
   *             order by clause
   * @param pDistinct whether only unique rows are selected
   * @param pSubviews the subviews of this subview
   * @param pDependentTableNames the tables this subview depends on
   * @param pUnique is it the case that automatically returns only
   *             one row, no matter what
   *
   **/
  
  public SubviewTemplate(RowmapImpl pRowmap,
			 String pName,
			 String pFullName, 
                         Class[] pParameterTypes,
                         int pAncestorParameterCount,
			 SubviewTemplateConstraint[] pConstraints,
			 String pWhereClause,
			 TemplateSQLParameter[] pWhereClauseParameters,
			 String[] pWhereClauseProperties,
			 String pOrderByClause,
			 TemplateSQLParameter[] pOrderByClauseParameters,
			 boolean pDistinct,
			 SubviewTemplates pSubviews,
			 String[] pDependentTableNames,
			 boolean pUnique) {
    // Arrays and the subview collection are stored as passed, without copying, so callers must not
    // change them afterwards.
    mRowmap = pRowmap;
    mName = pName;
    mFullName = pFullName;
    mParameterTypes = pParameterTypes;
    mAncestorParameterCount = pAncestorParameterCount;
    mConstraints = pConstraints;
    mWhereClause = pWhereClause;
    mWhereClauseParameters = pWhereClauseParameters;
    mWhereClauseProperties = pWhereClauseProperties;
    mOrderByClause = pOrderByClause;
    mOrderByClauseParameters = pOrderByClauseParameters;
    mDistinct = pDistinct;
    mSubviews = pSubviews;
    mDependentTableNames = pDependentTableNames;
    mUnique = pUnique;
  }
}
