package atg.multisite;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.repository.PropertiesChangedListener;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.dp.Derivation;
import atg.repository.dp.DerivationMethodImpl;
import atg.repository.query.PropertyQueryExpression;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SiteMembershipDerivation
	extends DerivationMethodImpl
{
	//-------------------------------------
	// Class version string
	//-------------------------------------
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteMembershipDerivation.java#2 $$Change: 1180345 $";
	
	protected static final String DERIVATION_NAME = "SiteMembershipDerivation";

	protected static final String ITEM_DESCRIPTOR_NAME_ATTRIBUTE =
		"itemDescriptorName";
	
	protected static final String INCLUDE_SUB_TYPES_ATTRIBUTE =
		"includeSubtypes";
	
	//-------------------------------------
	// Register this derivation method with Derivation.
	//-------------------------------------
	static {
		// Registers under the same key the constructor passes to setName, so definitions naming
		// "SiteMembershipDerivation" resolve to this class when it loads.
		Derivation.registerDerivationMethod("SiteMembershipDerivation",
				SiteMembershipDerivation.class);
	}
	
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 6462946161622546551L;

	//-------------------------------------
	// Member variables
	//-------------------------------------

	/**
	 * Item descriptor name e.g. "product".
	 */
	String mItemDescriptorName;
	
	/**
	 * Set the item descriptor name
	 * @param pItemDescriptorName
	 */
	public void setItemDescriptorName(
			String pItemDescriptorName) {
		mItemDescriptorName = pItemDescriptorName;
	}
	
	/**
	 * Return the item descriptor name.
	 * @return
	 */
	public String getItemDescriptorName() {
		// Resolved lazily from the property's itemDescriptorName attribute unless validate already
		// stored it. If the attribute is absent this stays null and is re-read on each call, while
		// derivePropertyValue calls equals on the result, so the attribute is required.
		if (mItemDescriptorName == null) {
			RepositoryPropertyDescriptor propertyDescriptor =
				getPropertyDescriptor();
			mItemDescriptorName = (String) propertyDescriptor.getValue("itemDescriptorName");
		}
		return mItemDescriptorName;
	}

	/**
	 * Should subtypes of the item descriptor be included? e.g. if 
	 * includeSubtypes and itemDescriptorName = 'product' then sku will
	 * be included in the get ids query. 
	 */
	Boolean mIncludeSubtypes;
	
	/**
	 * Return true if subtypes should be used in the get ids query.
	 * @return
	 */
	
	public boolean isIncludeSubtypes() {
		// A null Boolean means not yet resolved. A missing attribute resolves to true.
		// Boolean.parseBoolean turns anything but "true" in any case into false, so "yes" gives
		// false.
		if (mIncludeSubtypes == null) {
			RepositoryPropertyDescriptor propertyDescriptor =
				getPropertyDescriptor();
			String includeSubtypes =
				(String) propertyDescriptor.getValue(INCLUDE_SUB_TYPES_ATTRIBUTE);
			if (includeSubtypes != null) {
				setIncludeSubtypes(Boolean.parseBoolean(includeSubtypes));
			} else {
				setIncludeSubtypes(true);
			}
		}
		return mIncludeSubtypes;
	}
	
	/**
	 * Set if subtypes should be included in the get ids query.
	 */
	public void setIncludeSubtypes(boolean pIncludeSubtypes) {
		mIncludeSubtypes = pIncludeSubtypes;
	}
	
	/**
	 * The site membership property e.g. contextMemberships from the associated
	 * item descriptor.
	 */
	RepositoryPropertyDescriptor mSiteMembershipProperty;
	
	/**
	 * Set the mSiteMembershipProperty
	 * @param pSiteMembershipProperty
	 */
	public void setSiteMembershipProperty(
			RepositoryPropertyDescriptor pSiteMembershipProperty) {
		mSiteMembershipProperty = pSiteMembershipProperty;
	}
	
	/**
	 * Return the mSiteMembershipProperty.
	 * @return
	 */
	public RepositoryPropertyDescriptor getSiteMembershipProperty() {
		// Falls back to the owning item descriptor's context membership property when validate has
		// not set it.
		if (mSiteMembershipProperty == null) {
			RepositoryPropertyDescriptor propertyDescriptor =
				getPropertyDescriptor();
			mSiteMembershipProperty = propertyDescriptor.getItemDescriptor().getContextMembershipProperty();
		}
		return mSiteMembershipProperty;
	}
	
	//-------------------------------------
	// Constructor method(s)
	//-------------------------------------
	
	/**
	 * Default constructor.
	 */
	public SiteMembershipDerivation() {
		// Set derivation's name to "SiteMembershipDerivation".
		setName(DERIVATION_NAME);
	}
	
	//-------------------------------------
	// Method(s) implementing Derivation Interface
	//-------------------------------------
	@Override
	public List<RepositoryException> validate() {
		LinkedList<RepositoryException> errors =
			new LinkedList<RepositoryException>();
		RepositoryPropertyDescriptor propertyDescriptor = getPropertyDescriptor();
		
		// Every later check dereferences the descriptor, so return at once. All other checks
		// collect their errors instead of stopping at the first.
		if (propertyDescriptor == null) {
			errors.add(new RepositoryException("No property descriptor"));
			return errors;
		}
		
		@SuppressWarnings("rawtypes")
		Class propertyType = propertyDescriptor.getPropertyType();
		
		// The derived value is a Set of ids, so the declared type must be a Set and its elements
		// Strings.
		if (!Set.class.isAssignableFrom(propertyType)) {
			errors.add(new RepositoryException(
					"Property " + propertyDescriptor.getName() +
					" in item descriptor " + propertyDescriptor.getItemDescriptor().getItemDescriptorName() +
					" is not defined as a Set of String."));
		}
		
		@SuppressWarnings("rawtypes")
		Class<?> componentPropertType = propertyDescriptor.getComponentPropertyType();
		
		if (componentPropertType == null || !String.class.isAssignableFrom(componentPropertType)) {
			errors.add(new RepositoryException(
					"Property " + propertyDescriptor.getName() +
					" in item descriptor " + propertyDescriptor.getItemDescriptor().getItemDescriptorName() +
					" is not defined as a Set of String."));	
		}
		
		String itemDescriptorName = (String) propertyDescriptor.getValue(ITEM_DESCRIPTOR_NAME_ATTRIBUTE);
		
		if (itemDescriptorName == null) {
			errors.add(new RepositoryException("No attribute: " + ITEM_DESCRIPTOR_NAME_ATTRIBUTE));
		} else {
			setItemDescriptorName(itemDescriptorName);
		}
		
		// includeSubtypes defaults to true when the attribute is absent.
		String includeSubtypes = (String) propertyDescriptor.getValue(INCLUDE_SUB_TYPES_ATTRIBUTE);
		
		if (includeSubtypes != null) {
			setIncludeSubtypes(Boolean.parseBoolean(includeSubtypes));
		} else {
			setIncludeSubtypes(true);
		}
		
		// The value is computed, never stored, so a writable declaration is rejected.
		boolean isWritable = propertyDescriptor.isWritable();
		
		if (isWritable) {
			errors.add(new RepositoryException(
					"Property " + propertyDescriptor.getName() +
					" in item descriptor " + propertyDescriptor.getItemDescriptor().getItemDescriptorName() +
					" is writable."));
		}
		
		// Rejected to agree with isQueryable and createQuery, which offer no query support.
		boolean isQueryable = propertyDescriptor.isQueryable();
		
		if (isQueryable) {
			errors.add(new RepositoryException(
					"Property " + propertyDescriptor.getName() +
					" in item descriptor " + propertyDescriptor.getItemDescriptor().getItemDescriptorName() +
					" is queryable."));
		}
		
		RepositoryPropertyDescriptor siteMembershipProperty =
			propertyDescriptor.getItemDescriptor().getContextMembershipProperty();

    if (siteMembershipProperty == null) {
		  errors.add(new RepositoryException("No ContextMembershipProperty in item descriptor: " + propertyDescriptor.getItemDescriptor().getItemDescriptorName()));
		} else {
		  setSiteMembershipProperty(siteMembershipProperty);			
		}
		
		// can't do this if the above were invalid.
		if (errors.isEmpty()) {
			
			// Only a GSA membership property gets a cache-invalidating listener. The cast below
			// assumes the owning item descriptor is then a GSAItemDescriptor.
			if (getSiteMembershipProperty() instanceof GSAPropertyDescriptor) {
				// Get the item descriptor from the propertyDescriptor.
				GSAItemDescriptor gsaItemDescriptor =
					(GSAItemDescriptor) propertyDescriptor.getItemDescriptor();

				
				// Get the properties changed listener list from the item descriptor.
				@SuppressWarnings("unchecked")
				List<PropertiesChangedListener> listenerList =
					gsaItemDescriptor.getPropertiesChangedListeners();
	
				// See if there is an existing SiteMembershipDerivedPropertyListener.
				SiteMembershipDerivedPropertyListener siteMembershipListener = getSiteMembershipDerivedPropertyListener(
						listenerList, 
						(GSAPropertyDescriptor) getSiteMembershipProperty());
				
				// If not then create one and add it to the list.
				if (siteMembershipListener == null) {
					// One listener serves each membership property. Every derived property that
					// depends on it is added to that listener, so a single change event clears all
					// of them.
					siteMembershipListener =
						new SiteMembershipDerivedPropertyListener(
							(GSAPropertyDescriptor) getSiteMembershipProperty());
					
					// because this is the first Site Membership Derivation
					// Property with this membership property add it.
					siteMembershipListener.addSiteMembershipDerivationProperties(getPropertyDescriptor());
					// The derived property is registered before the listener is attached, so the
					// first event it receives already covers this property.
					gsaItemDescriptor.addPropertiesChangedListener(siteMembershipListener);
				} else {
					// A listener already exists for this membership property, so this property
					// joins it instead of getting a second listener.
					siteMembershipListener.addSiteMembershipDerivationProperties(getPropertyDescriptor());
				}
			} else {
				// Not a GSA property, so the derived value is not cached.
				getPropertyDescriptor().setCacheable(false);
			}
		}
		
		return errors;
	}

	/**
	 * This derivation method allows no expressions.
	 */
	@Override
	public boolean getAllowNoExpressions() {
		return true;
	}
	 
	/**
	 * This method returns the first SiteMembershipDerivedPropertyListener that
	 * matches the passed in GSAPropertyDescriptor from the passed in list. If
	 * none then returns null.
	 * 
	 * @param pListenerList
	 * @param pSiteMembershipProperty
	 * @return
	 */
	SiteMembershipDerivedPropertyListener getSiteMembershipDerivedPropertyListener(
			List<PropertiesChangedListener> pListenerList,
			GSAPropertyDescriptor pSiteMembershipProperty) {
		
		// A null or empty list yields null, which makes the caller create a new listener.
		if (pListenerList == null || pListenerList.isEmpty())
			return null;
		
		for (PropertiesChangedListener listener : pListenerList) {
			// Matches by reference, so a different descriptor instance for the same property does
			// not match and gets its own listener.
			if (listener instanceof SiteMembershipDerivedPropertyListener &&
			   (((SiteMembershipDerivedPropertyListener) listener).getSiteMembershipProperty() == pSiteMembershipProperty)) {
				return ((SiteMembershipDerivedPropertyListener) listener);
			}
		}
		
		return null;
	}
	
	@Override
	public Object derivePropertyValue(RepositoryItemImpl pItem) throws RepositoryException {
		// Delegates so both overloads share one implementation.
		return derivePropertyValue((Object) pItem);
	}

  /**
   * This derivation method returns the repository ids for the site memberships
   * of the passed in item.
   */
	@Override
	public Object derivePropertyValue(Object pBean) throws RepositoryException {
		// Without a manager nothing can be looked up, so every item derives an empty Set instead
		// of failing.
		if (SiteMembershipManager.getSiteMembershipManager() == null)
			return Collections.emptySet();
		
		// A bean that is not a RepositoryItem gets an empty Set.
		if (!(pBean instanceof RepositoryItem))
			return Collections.emptySet();

		// With multi item type memberships off, only the siteConfiguration and touchpoint
		// descriptor names report anything, and they return the raw context memberships rather
		// than looked-up ids. Every other name gets an empty Set.
		if (!SiteMembershipManager.getSiteMembershipManager().isMultiItemTypeMembershipsEnabled()) {
		  // Without multi item type memberships only siteConfiguration and
		  // touchpoint items report their memberships.
		  if (!getItemDescriptorName().equals("siteConfiguration") &&
		      !getItemDescriptorName().equals("touchpoint")) {
        return Collections.emptySet();		    
		  }
		  // just return the contextMemberships property
		  return ((RepositoryItem)pBean).getContextMemberships();
		}
		
		// pBean is a RepositoryItem and MultiMemberships is enabled so the result
		// is all ids for the site memberships on the passed in repository item.
		RepositoryItem item = (RepositoryItem) pBean;
		Collection<String> siteMemberships =
			item.getContextMemberships();
		
		Collection<String> repositoryIds = null;
		
		try {
			// Passes the item's memberships, the target descriptor name and the subtype flag to
			// the manager, which returns the ids.
			repositoryIds =
				SiteMembershipManager.getSiteMembershipManager().getIds(
						getItemDescriptorName(), siteMemberships, isIncludeSubtypes());
		} catch (SiteContextException e) {
			// Keeps the cause while exposing only RepositoryException to repository callers.
			throw new RepositoryException(e);
		}
		
		return repositoryIds;
	}
	
	@Override
	public boolean isQueryable() {
	    return false;
	}

	/**
	 * This derivation method is not queryable so return null.
	 * 
	 * @return null.
	 */
	@SuppressWarnings("rawtypes")
  @Override
	protected Query createQuery(
	  int pQueryType,
	  boolean pDerivedPropertyOnLeft, 
	  boolean pCountDerivedProperty,
	  QueryExpression pOther, 
	  int pOperator,
	  boolean pIgnoreCase, 
	  QueryExpression pMinScore,
	  QueryExpression pSearchStringFormat,
	  Query pItemQuery, 
	  QueryBuilder pBuilder,
	  PropertyQueryExpression pParentProperty, 
	  List pChildPropertyList)
      throws RepositoryException {
	  
	  return null;
	}

	
}
