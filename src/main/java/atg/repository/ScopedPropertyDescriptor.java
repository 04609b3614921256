package atg.repository;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.Table;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

/**
 *
 * ScopedPropertyDescriptor is a property descriptor that
 * can store data in a nucleus component's scope.  The only supported
 * nucleus component that supports scoping is dynamoHttpServletRequest
 * at this moment.  Repository items store data in GSA columns or properties.
 * ScopedPropertyDescriptor is similar to TransientPossertyDescriptor, but the difference is that
 * ScopedPropertyDescriptor can store the property data in a configurable nucleus component, and can query against
 * an existing GSA table column.
 *
 * @see ScopedPropertyDescriptorData
 */
public class ScopedPropertyDescriptor extends GSAPropertyDescriptor {

	  /**
	   * This holds information to version number of this class.
	   */  
	  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/ScopedPropertyDescriptor.java#3 $$Change: 1174377 $";


	private static final long serialVersionUID = 1L;

	/**
	 * The default property to use when ScopedPropertyDescriptor does not store anything in scope
	 */
	private static final String DEFAULT_PROPERTY = "defaultProperty";
	/**
	 * The property whose table and columns are used when querying
	 */
	private static final String QUERYABLE_PROPERTY = "queryableProperty";
	private static final String DATA_COMPONENT_NAME_PROPERTY = "componentName";
	private static final String STORE_NULL_IN_SCOPE = "storeNullInScope";
	private static final String STORE_DEFAULT_IN_SCOPE = "storeDefaultInScope";
	
	
	/**
	 * Prefixed to the component path to form the request attribute that caches the resolved data
	 * holder, so on the write path resolveName runs once per request.
	 */
	public static final String SCOPED_PREFIX = "SPD--";
	
	

	private String mNucleusComponentToStoreData="/atg/repository/RequestPropertyDescriptorData";
	private String mDefaultProperty;
	private String mQueryableProperty;
	
	private boolean mStoreNullInScope;
	
	
	public String getNucleusComponentToStoreData() 		{  return mNucleusComponentToStoreData;}
	public void setNucleusComponentToStoreData(String pNucleusComponentToStoreData)		{ mNucleusComponentToStoreData = pNucleusComponentToStoreData; }
	public String getDefaultProperty()	{ return mDefaultProperty; }
	public void setDefaultProperty(String pDefaultProperty)		{ mDefaultProperty = pDefaultProperty;	}
	public String getQueryableProperty	()			 { return mQueryableProperty;}
	public void setQueryableProperty(String pQueryableProperty)		{ mQueryableProperty = pQueryableProperty; }  
	public boolean isStoreNullInScope() { return mStoreNullInScope; }
	public void setStoreNullInScope(boolean pStoreNullInScope) { mStoreNullInScope = pStoreNullInScope; }
	private boolean mStoreDefaultInScope=true;
	public boolean isStoreDefaultInScope() 		{return mStoreDefaultInScope; }
	public void setStoreDefaultInScope(boolean pStoreDefaultInScope)	{ mStoreDefaultInScope = pStoreDefaultInScope;  }
	

	/**
	 * This property is only queryable if a queryable property is set. 
	 */
	@Override
	public boolean isQueryable() {
		return getQueryableProperty()!=null;
	}
	private GSAPropertyDescriptor mQueryablePropertyDescriptor;
	
	/**
	 * Table and columns come from the queryable property's descriptor, which is looked up once and
	 * kept. With no queryable property there is nothing to query, so null is returned. The item
	 * descriptor must be a GSAItemDescriptor.
	 */
	@Override
	public Table getTable() {
		if (getQueryableProperty()!=null)
		{
		 if (mQueryablePropertyDescriptor==null)
		    { 
		    mQueryablePropertyDescriptor = 
		    	((GSAItemDescriptor) getItemDescriptor()).getGSAPropertyDescriptor(getQueryableProperty()); 
		    }
			return mQueryablePropertyDescriptor.getTable();
		}
		return null;
	}
	
	@Override
	public String[] getColumnNames() {
		if (getQueryableProperty()!=null)
		{
		 if (mQueryablePropertyDescriptor==null)
		    { 
		    mQueryablePropertyDescriptor = 
		    	((GSAItemDescriptor) getItemDescriptor()).getGSAPropertyDescriptor(getQueryableProperty()); 
		    }
			return mQueryablePropertyDescriptor.getColumnNames();
		}
		return null;
	}
	
	
	/**
	 * A null item or value is ignored. Without a current request the value is dropped, because the
	 * request is the only scope used.
	 */
	@Override
	public void setPropertyValue(RepositoryItemImpl pItem, Object pValue) {
		if (pItem==null || pValue==null) { return; }
		DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
		if (req!=null)
		{
			Object scopedDataHolderObject = null;
			scopedDataHolderObject = req.getAttribute(SCOPED_PREFIX+getNucleusComponentToStoreData(),false);
			if (scopedDataHolderObject==null) 
			{
				scopedDataHolderObject = req.resolveName(getNucleusComponentToStoreData());
				req.setAttribute(SCOPED_PREFIX+getNucleusComponentToStoreData(),scopedDataHolderObject);
			}
			// The configured component must be a ScopedPropertyDescriptorData, or this cast throws
			// ClassCastException.
			ScopedPropertyDescriptorData scopedDataHolder = (ScopedPropertyDescriptorData) scopedDataHolderObject;
			// A stored NULL_OBJECT reads back as an explicit null. When that is not wanted it
			// becomes null instead, which makes the holder delete any existing entry.
			if (pValue == RepositoryItemImpl.NULL_OBJECT && ! isStoreNullInScope()) { pValue = null;  }
			scopedDataHolder.setPropertyValue(pItem, this, pValue);
		}
	}
	
	@Override
	public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
		// we need to check to see if we fullfilled the data value in the past.
		if (pItem==null) {return null;}
		DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
		ScopedPropertyDescriptorData scopedDataHolder = null;
		Object returnValue = null;
		Object scopedDataHolderObject = null;
		if (req!=null)
		{
			scopedDataHolderObject = req.getAttribute(SCOPED_PREFIX+getNucleusComponentToStoreData(),false);
			// Unlike the write path, the resolved holder is not cached as a request attribute
			// here.
			if (scopedDataHolderObject==null) { scopedDataHolderObject = req.resolveName(getNucleusComponentToStoreData());  }
		}
		if (scopedDataHolderObject!=null)
		{
			scopedDataHolder = (ScopedPropertyDescriptorData) scopedDataHolderObject;
			returnValue = scopedDataHolder.getPropertyValue(pItem, this);
			// An explicit stored null ends the lookup, and the default property is not consulted.
			if (returnValue!=null && returnValue.equals(RepositoryItemImpl.NULL_OBJECT)) {return null;}
			if (returnValue!=null) {return returnValue;}
		}

		// hasProperty guards item descriptors that lack the default property, and null is returned
		// in that case.
		if (getDefaultProperty()!=null && pItem.getItemDescriptor().hasProperty(getDefaultProperty()))
		{
			returnValue = pItem.getPropertyValue(getDefaultProperty());
			// Copying the default into scope lets later reads in the same request skip the default
			// property. A null default is not stored, because setPropertyValue ignores null.
			if (scopedDataHolder!=null && isStoreDefaultInScope())
			{
			  setPropertyValue(pItem, returnValue);
			}
		}
		return returnValue;
	}

	
	@Override
	public void setValue(String pAttributeName, Object pValue) {
		  // The superclass keeps every attribute first, and only the names below also set fields,
		  // matched case-insensitively. A null value leaves the field unchanged, and for the flags
		  // any text but "true" gives false.
		  super.setValue(pAttributeName,pValue);
		  if ( pValue==null || pAttributeName==null) {return;}
		  if (pAttributeName.equalsIgnoreCase(DEFAULT_PROPERTY)) { 	setDefaultProperty(pValue.toString()); }
		  if (pAttributeName.equalsIgnoreCase(DATA_COMPONENT_NAME_PROPERTY)) { setNucleusComponentToStoreData(pValue.toString()); }
		  if (pAttributeName.equalsIgnoreCase(QUERYABLE_PROPERTY)) { setQueryableProperty(pValue.toString()); }
		  if (pAttributeName.equalsIgnoreCase(STORE_NULL_IN_SCOPE)) { setStoreNullInScope(Boolean.parseBoolean(pValue.toString())); }
		  if (pAttributeName.equalsIgnoreCase(STORE_DEFAULT_IN_SCOPE)) { setStoreDefaultInScope(Boolean.parseBoolean(pValue.toString())); }
	}
}
