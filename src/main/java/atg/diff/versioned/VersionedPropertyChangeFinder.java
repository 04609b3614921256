package atg.diff.versioned;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.diff.PropertyChangeFinder;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.Expression;
import atg.repository.dp.PropertyExpression;

import java.util.Iterator;

/**
 * Decides which properties of versioned repository items are compared.
 */
public class VersionedPropertyChangeFinder extends PropertyChangeFinder {
	/** revision */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/diff/versioned/VersionedPropertyChangeFinder.java#4 $$Change: 1179550 $";

    /** 
     * A property is UI writable if the property value in 
     * the bean descriptor is not equal to "false" and the descriptors
     * of every property that makes up calculated property are also UI writable.
     * @param pDescriptor the property descriptor to check
     * @return false if the property value in the bean descriptor is 
     *         equal to "false" otherwise return true.
     */
    public static boolean isPropertyUIWritable(DynamicPropertyDescriptor pDescriptor) {
      // A null descriptor counts as UI writable.
      if (pDescriptor != null){
        if(pDescriptor instanceof RepositoryPropertyDescriptor) {
          // get item descriptor
          RepositoryItemDescriptor itemDescriptor = 
                             ((RepositoryPropertyDescriptor)pDescriptor).getItemDescriptor();
          // An item-level "uiwritable" of "false", in any case, makes every property of that item
          // not UI writable. Any other value, or none, falls through to the property-level check.
          if (itemDescriptor != null && 
              itemDescriptor.getBeanDescriptor() != null) {
      
            // get the property value for uiwritable
            String itemtUIwritable = (String)itemDescriptor.getBeanDescriptor().
                                                        getValue("uiwritable");
      
            if (itemtUIwritable != null) {
              if (itemtUIwritable.equalsIgnoreCase("false")) {
                return false;
              }
            }  
          }
        }
        // check if the property itself is uiwritable not equal to false
        String propUIwritable = (String)pDescriptor.getValue("uiwritable");
        if (propUIwritable != null) {
          if (propUIwritable.equalsIgnoreCase("false")) {
            return false;
          }
        }
        // check if the derived property is uiwritable. This is determined
        // by checking if all properties under derived property's derivation
        // are uiwritable. If one of them is not, then derived property is not
        // uiwritable.
        if (pDescriptor instanceof DerivedPropertyDescriptor) {
          DerivedPropertyDescriptor dpd = (DerivedPropertyDescriptor)pDescriptor;
          
          // A derived property is UI writable only if every property in its derivation is. For
          // example, if it derives from a and b and b has uiwritable=false, the result is false.
          // Backing-map properties are exempt from this check.
          Iterator iter = dpd.getDerivation().getExpressionList().iterator();
          while (iter.hasNext()) {
            Expression exp = (Expression) iter.next();
            if(exp instanceof PropertyExpression) {
              RepositoryPropertyDescriptor rpd  = 
              ((PropertyExpression)exp).getPropertyDescriptor();
              
              if (!isBackingMapPropertyDescriptor(rpd) 
                    && !isPropertyUIWritable(rpd)) {
                return false;
              }
            }
          }
        }
      }
        // neither the bean descriptor nor the property descriptor
        // has a uiwritable value of "false"
        return true;
     }
  
    /**
     * True only when the item has context membership enabled and this descriptor is its membership
     * property.
     */
    public static boolean isContextMembershipProperty(DynamicPropertyDescriptor pDescriptor) {
      if(pDescriptor != null && pDescriptor instanceof RepositoryPropertyDescriptor) {
          // get item descriptor
          RepositoryItemDescriptor itemDescriptor = 
                             ((RepositoryPropertyDescriptor)pDescriptor).getItemDescriptor();
          if (itemDescriptor != null) {
            if(itemDescriptor.isContextMembershipEnabled()) {
              RepositoryPropertyDescriptor contextMembershipProperty = itemDescriptor.getContextMembershipProperty();
              return contextMembershipProperty.equals(pDescriptor);
            }
          }
      }
      return false;
    }
    
  /**
   * Identifies the item's subtype property.
   */
  private boolean isItemTypeProperty(DynamicPropertyDescriptor pDescriptor) {
    if (pDescriptor != null && pDescriptor instanceof GSAPropertyDescriptor) {
      GSAItemDescriptor itemDescriptor = (GSAItemDescriptor)((GSAPropertyDescriptor)pDescriptor).getItemDescriptor();
      if (itemDescriptor != null && itemDescriptor.getSubTypeProperty() != null) {
        return itemDescriptor.getSubTypeProperty().equals(pDescriptor);
      }
    }
    return false;
  }
    
  /**
   * Shared with the static UI-writable check, which is why this helper is static.
   */
  private static boolean isBackingMapPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) 
  {
    if (pPropertyDescriptor instanceof GSAPropertyDescriptor) {
      GSAItemDescriptor gsaItemDescriptor = (GSAItemDescriptor)((GSAPropertyDescriptor) pPropertyDescriptor).getItemDescriptor();
      // contains all dynamic property backing map descriptors
      if (gsaItemDescriptor.getDynamicPropertyBackingMaps() != null && 
          gsaItemDescriptor.getDynamicPropertyBackingMaps().contains(pPropertyDescriptor)
      ) {
        return true;
      } 
    } 
    return false;
  }
    
  private boolean isPropertyWritable(DynamicPropertyDescriptor pDescriptor) {
    // A null descriptor counts as writable.
    if (pDescriptor != null && !pDescriptor.isWritable()) {
      return false;
    } else {
      return true;
    }  
  }

	/**
	 * Filters out the properties we do not want to difference
	 */
	protected boolean shouldDifference(DynamicPropertyDescriptor pDescriptor) {
    if (pDescriptor instanceof WrappedRepositoryPropertyDescriptor) {
      pDescriptor = ((WrappedRepositoryPropertyDescriptor)
                       pDescriptor).getRepositoryPropertyDescriptor();
    }
		// The item type property is checked first, so it is compared even when read-only, not UI
		// writable or hidden.
		if (isItemTypeProperty(pDescriptor)) {
			return true;
		}
		if (!isPropertyWritable(pDescriptor)) {
            return false;
        }
		// A property that is not UI writable is skipped unless it is the context membership
		// property.
		if (!isPropertyUIWritable(pDescriptor)) {
      // If we are here then either the bean descriptor or property descriptor's 
      // uiwritable value is equal to false. If current property is context membership
      // property then return true else return false  	   	
      return isContextMembershipProperty(pDescriptor);
		}
  	
    // Version, last-modified and dynamic-property backing-map properties are never compared.
    if(pDescriptor instanceof GSAPropertyDescriptor) {
    	GSAItemDescriptor gsaItemDescriptor = (GSAItemDescriptor)
                                              ((GSAPropertyDescriptor)pDescriptor).getItemDescriptor();
      if (pDescriptor.equals(gsaItemDescriptor.getVersionProperty())) {
        return false;
      } else if (pDescriptor.equals(gsaItemDescriptor.getLastModifiedProperty())) {
        return false;
      }

      // contains all dynamic property backing map descriptors
      if (gsaItemDescriptor.getDynamicPropertyBackingMaps() != null &&
          gsaItemDescriptor.getDynamicPropertyBackingMaps().contains(pDescriptor))
      {
        return false;
      }
    }
     
    // Id properties are never compared.
    if (pDescriptor instanceof RepositoryPropertyDescriptor) {
      if (((RepositoryPropertyDescriptor)pDescriptor).isIdProperty()) {
        return false;
      }
    }

    // hidden properties are not differenced
    boolean hidden = pDescriptor.isHidden();
    // Hidden properties are dropped before the parent's rules are applied.
    return !hidden && super.shouldDifference(pDescriptor);
    
	}
}
