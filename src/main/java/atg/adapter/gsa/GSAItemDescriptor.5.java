package atg.adapter.gsa;

import atg.adapter.version.VersionItemDescriptor;
import atg.beans.SerializableFeatureDescriptor;
import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;

import java.beans.PropertyEditor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//--------------------------------------------------------------------------
// public class GSAItemDescriptor
//--------------------------------------------------------------------------

public class GSAItemDescriptor
    extends ItemDescriptorImpl
    implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable<Object>, ContentPropertyItemDescriptor,
               DynamicRepositoryItemDescriptor {

    //----------------------------------------
    /**
     * Dynamic properties cache
     **/
    private List<RepositoryPropertyDescriptor> mDynamicProperties = null;

    /**
     *  Load all dynamic properties defined for this item descriptor, either from
     *  the repository's preloaded cache or from the dynamic property storage.
     */
    void loadDynamicProperties ( boolean pUsePreloaded ) throws RepositoryException {
        if ( isLoggingDebug() ) {
            logDebug( "loadDynamicProperties() called on item descriptor "
                + getItemDescriptorName() + " with pUsePreloaded=" + pUsePreloaded );
        }

        //  If dynamic properties are not enabled, return without loading anything
        if ( !getGSARepository().getDynamicPropertiesEnabled() ) {
            // When the feature is disabled, properties loaded earlier stay in place.
            return;
        }

        //  Get all dynamic property definition items for this item descriptor
        RepositoryItem[] propDataItems = null;

        // if the master repository is using the preloading scheme, load the dynamic property item arrays
    	// from their cache
       	if ( pUsePreloaded 
       	 && getGSARepository().dynamicPropertiesPreloaded() ) 
       	{
       	// Lookup the preloaded items
           List<RepositoryItem> items = getGSARepository().getPreloadedDynamicPropertyItemsForDescriptor(getItemDescriptorName());

           // convert the list to an array
           if (items != null) 
           {
               // A null list from the preload cache means nothing is loaded. It does not fall back
               // to storage.
               propDataItems = items.toArray(new RepositoryItem[items.size()]);
           }
         
       	} 
       	else  
       	// otherwise, either this descriptor does not support preloading or dynamic property
       	// preloading is not enabled on the master repository - so go back to the database to 
       	// load the information
       	{
       		//  Get dynamic property definition item descriptor once
      		GSAItemDescriptor propDataDesc = getGSARepository().getDynamicPropertyItemDescriptor();
      		// Without storage for dynamic property definitions, loading is an error rather than a
      		// silent no-op.
      		if ( propDataDesc == null ) {
      			throw new RepositoryException( format( "ERR_DYN_PROP_NO_STORAGE", null ) );
      		}
      		
        	//  Get dynamic property definition repository once
        	GSARepository propDataRep = propDataDesc.getGSARepository();
        	if ( propDataRep == null ) {
        		throw new RepositoryException( format( "ERR_DYN_PROP_NO_STORAGE", null ) );
        	}    
        	
       	  propDataItems = getAllDynamicPropertyDataItems(propDataDesc);
       	}

       	// if there are no items in the array, there is nothing to be loaded - just return silently
        if (propDataItems == null || propDataItems.length == 0 ) { return; } 

        List<String> newCols = new ArrayList<String>( propDataItems.length );

        //  Build new dynamic properties and add to item descriptor
        for ( int i = 0; i < propDataItems.length; ++i ) {
            // An exception stops the loop. Properties applied before it stay applied.
            loadDynamicProperty( propDataItems[i] );
        }

        if ( isLoggingDebug() ) {
            logDebug( "loadDynamicProperties() finished on item descriptor "
                + getItemDescriptorName() );
        }
    }


    /**
     * Add a previously loaded dynamic property item to this item descriptor.
     **/
    public void loadDynamicProperty( RepositoryItem pPropertyItem ) throws RepositoryException {
        if ( isLoggingDebug() ) {
            logDebug ( "Loading dynamic property : " + pPropertyItem.getItemDisplayName() );
        }

        // This is checked again because the method is public and can be called directly, outside
        // loadDynamicProperties.
        if ( !getGSARepository().getDynamicPropertiesEnabled() ) {
            return;
        }

        DerivedPropertyDescriptor propDesc = createMapBackedAlias (pPropertyItem);        
        applyDynamicProperty( propDesc );
    }

 
    /**
     * Apply a new dynamic property descriptor to this item descriptor and
     * all of its descendant types.
     **/
    protected void applyDynamicProperty( DerivedPropertyDescriptor pDynamicProp )
            throws RepositoryException {
        if ( isLoggingDebug() ) {
            logDebug( "Applying dynamic property : " + pDynamicProp );
        }

        //  First add property to this item
        synchronized (this)
        {
            addPropertyDescriptor( pDynamicProp );
            addDynamicPropertyToTable( pDynamicProp );
        }
        //  Add property to children
        addDynamicPropertyToSubTypes( pDynamicProp );
    }

    /**
     *  Remove all dynamic properties from this item descriptor.
     */
    public synchronized void haltDynamicProperties() {
        if ( isLoggingDebug() ) {
            logDebug( "haltDynamicProperties() called on item descriptor "
                + getItemDescriptorName() );
        }

        //  Get all dynamic properties for this item descriptor
        if( mDynamicProperties == null ) { return; }
        
        // The loop works on a snapshot, so changes to mDynamicProperties during removal do not
        // affect it. Only this descriptor is cleared; subtypes are not.
        List<RepositoryPropertyDescriptor> dynamicProps = new ArrayList<RepositoryPropertyDescriptor>(mDynamicProperties);

        //  Stop if no dynamic properties
        if ( dynamicProps == null | dynamicProps.size() == 0 ) {
            return;
        }

        //  Remove dynamic properties from this item
        for ( int i = 0; i < dynamicProps.size(); ++i ) {
            if ( isLoggingDebug() ) {
                logDebug( "Removing dynamic property " + dynamicProps.get(i).getName() );
            }

            removeDynamicPropertyFromTable( dynamicProps.get(i).getName() );

            // The table entry is already gone at this point. A failure to remove the descriptor is
            // logged, and the remaining properties are still processed.
            try {
                removePropertyDescriptor( dynamicProps.get(i).getName() );
            }
            catch ( RepositoryException exc ) {
                if ( isLoggingError() ) {
                    logError( exc );
                }
            }
        }

        if ( isLoggingDebug() ) {
            logDebug( "haltDynamicProperties() finished on item descriptor "
                + getItemDescriptorName() );
        }
    }

    //----------------------------------------
    // Dynamic Item descriptors and types
    //----------------------------------------


    /**
     * Create a new dynamic item descriptor based on the passed
     * type item.
     * @return GSAItemDescriptor the new dynamic item descriptor, or null if a descriptor
     * with that name already exists.
     **/
    protected GSAItemDescriptor createDynamicItemDescriptor(
        RepositoryItem pSubTypePropertyItem ) throws RepositoryException {
        if ( isLoggingDebug() ) {
            logDebug( "createDynamicItemDescriptor() called on item descriptor "
                + getItemDescriptorName() + " with pSubTypePropertyItem=" + pSubTypePropertyItem );
        }

        GSARepository rep = getGSARepository(); 

        // if the descriptor has already been loaded, then there is nothing that needs to be done
        String name = (String) pSubTypePropertyItem.getPropertyValue("type_name");     
        // A null return means a descriptor with this name already exists. Callers must handle
        // null.
        if(getItemDescriptor( name ) != null) { 
          logWarning("Already loaded this guy : " + name);
    	  return null; 
        }

        // The metadata may be null; setTypeAttributesFromMap treats null as an empty map.
        Map metadata = (Map) pSubTypePropertyItem.getPropertyValue("attribute_value");          	  

        GSAItemDescriptor descriptor = new GSAItemDescriptor( rep );
        GSAView view = new GSAView();
        view.setRepository( rep );

        descriptor.setId( rep.generateItemDescriptorId() );

        descriptor.setItemDescriptorName( name );
        view.setViewName( descriptor.getItemDescriptorName() );
        view.setItemDescriptor( descriptor );

        descriptor.setRepositoryView( view );

        // No old map is passed, so only the attributes present are set and nothing is reset.
        setTypeAttributesFromMap(descriptor, metadata, null);

        //  Set dynamic property backing maps in new item
        descriptor.setDynamicPropertyBackingMaps( getDynamicPropertyBackingMaps() );

        if ( isLoggingDebug() ) {
            logDebug( "Dynamic Item Descriptor successfully created"
            		+ descriptor );
        }

        return descriptor;
    }

    /**
     * Add a GSAItemDescriptor to this descriptor as a dynamic type.
     * @param pDescriptor item descriptor
     * @param pSubTypeValue subtype value
     * @param pSubTypeOption sub type option
     * @throws RepositoryException if an error occurs
     */
    public synchronized void addDynamicItemDescriptor( GSAItemDescriptor pDescriptor, String pSubTypeValue, 
                                          int pSubTypeOption ) throws RepositoryException  {
        GSARepository rep = getGSARepository();
        addDynamicItemDescriptor(rep, pDescriptor, pSubTypeValue, pSubTypeOption);
    }

    /**
     * Add a GSAItemDescriptor to this descriptor as a dynamic type.
     * @param pRepository the GSARepository to register this new ItemDescriptor with
     * @param pDescriptor item descriptor
     * @param pSubTypeValue subtype value
     * @param pSubTypeOption sub type option
     * @throws RepositoryException if an error occurs
     */
    public synchronized void addDynamicItemDescriptor( GSARepository pRepository, GSAItemDescriptor pDescriptor, String pSubTypeValue, 
                                          int pSubTypeOption ) throws RepositoryException  {
        pDescriptor.getItemDescriptorName();

        //  Register new item descriptor as child type of this type
        GSAItemDescriptor typeToAdd = pDescriptor;
        String subTypeValue = pSubTypeValue;

        // The supertype is set first because addDynamicTypePropertyOption resolves the subtype
        // property and walks the parent chain starting from the new descriptor.
        typeToAdd.setSuperTypeDescriptor( this );

        typeToAdd.addDynamicTypePropertyOption( subTypeValue, pSubTypeOption );

        // Convert the subtype value with the subtype property's editor
        PropertyEditor p = getSubTypeProperty().createPropertyEditor();
        // The text is converted by the subtype property's own editor. The key used in the type
        // tables below is the editor's result, not the raw string.
        p.setAsText( subTypeValue );
        Object subTypeValueConverted = p.getValue();

        typeToAdd.setSubTypeValue( subTypeValueConverted );

        // The new type is entered under the converted value both at the root descriptor and at
        // this descriptor.
        if ( getRootDescriptor() != null ) {
                getRootDescriptor().addTypeDescriptorEntry(subTypeValueConverted, typeToAdd);
        }

        addTypeDescriptorEntry(subTypeValueConverted, typeToAdd);

        //  Register with repository
        pRepository.addItemDescriptor( typeToAdd );
        pRepository.addView( typeToAdd.getRepositoryView() );
        pRepository.addDynamicItemDescriptor( typeToAdd );

        addDynamicTypeToTable( typeToAdd );

        // This resets the type query of the new descriptor and of every descriptor up its parent
        // chain.
        typeToAdd.resetTypeQueries();
    }


    /**
     * Remove GSAItemDescriptor from this descriptor as a dynamic type.
     * @param pDescriptor the dynamic type to remove
     * @throws RepositoryException if an error occurs
     */
    public synchronized void removeDynamicItemDescriptor( GSAItemDescriptor pDescriptor ) throws RepositoryException  {
        if ( isLoggingDebug() ) {
            logDebug( "removeDynamicItemDescriptor() called on item descriptor "
                + getItemDescriptorName() + " with pDescriptor="
                + pDescriptor.getItemDescriptorName() );
        }

        //		  Retrieve type being removed
        GSARepository rep = getGSARepository();
        GSAItemDescriptor typeToRemove = pDescriptor;

		  //  Remove dynamic type from repository
		  rep.removeView( typeToRemove.getRepositoryView());
		  rep.removeItemDescriptor( typeToRemove);
		  rep.removeDynamicItemDescriptor( typeToRemove);

        removeDynamicTypeFromTable( typeToRemove.getItemDescriptorName() );
        
        removeTypeDescriptorEntry ( typeToRemove.getSubTypeValue() );

        if ( getRootDescriptor() != null ) 
                getRootDescriptor().removeTypeDescriptorEntry(typeToRemove.getSubTypeValue());

        // The subtype value is read by the calls around this one, so those lookups do not depend
        // on the link to the supertype.
        typeToRemove.removeFromSupertype();

        // This uses the string form of the stored subtype value, so that value must not be null.
        // The removal runs from this descriptor up through its ancestors.
        removeDynamicTypePropertyOption( typeToRemove.getSubTypeValue().toString() );

        // Type queries are reset for this descriptor and its parents so they no longer include the
        // removed type.
        resetTypeQueries();
    }


    /**
     *  Apply the type attributes in the new metadata map to the given item descriptor.
     *
     *  The keys displayName, displayNameResource, shortDescription,
     *  shortDescriptionResource, expert and hidden are set on the bean descriptor,
     *  and writable is set on the item descriptor. Such an attribute that is present
     *  only in the old metadata map is reset.
     *
     *  Keys of the old metadata map that are missing from the new one get a null
     *  value, and every String key of the new map is set as a value of the
     *  item descriptor with setValue(String,Object).
     */
    protected void setTypeAttributesFromMap( GSAItemDescriptor pDesc,
                                             Map pNewMetadata,
                                             Map pOldMetadata ) {

        // If new Map object is null, reset all old values
        Map metadata = (pNewMetadata == null) ? new HashMap() : pNewMetadata;

        // Keep a handy reference to all the old values for reset purposes
        Map oldMetadata = (pOldMetadata == null) ? new HashMap() : pOldMetadata;

        GSAItemDescriptor itemDesc = pDesc;
        SerializableFeatureDescriptor beanDesc = itemDesc.getBeanDescriptor();

        // first, use the setter methods
        // Handle display name
        Object displayName = metadata.get("displayName");
        // A non-String value counts as absent. The setting is cleared only if the old map had the
        // key.
        if (displayName != null && (displayName instanceof String)) {
            beanDesc.setDisplayName((String)displayName);
        } else if (oldMetadata.get("displayName") != null) {
            beanDesc.setDisplayName(null);
        }

        // Handle display name resource
        Object displayNameResource = metadata.get("displayNameResource");
        if (displayNameResource != null && (displayNameResource instanceof String)) {
            beanDesc.setDisplayNameResource((String)displayNameResource);
        } else if (oldMetadata.get("displayNameResource") != null) {
            beanDesc.setDisplayNameResource(null);
        }

        // Handle short description
        Object shortDescription = metadata.get("shortDescription");
        if (shortDescription != null && (shortDescription instanceof String)) {
            beanDesc.setShortDescription((String)shortDescription);
        } else if (oldMetadata.get("shortDescription") != null) {
            beanDesc.setShortDescription(null);
        }

        // Handle short description resource
        Object shortDescriptionResource = metadata.get("shortDescriptionResource");
        if (shortDescriptionResource != null && (shortDescriptionResource instanceof String)) {
            beanDesc.setShortDescriptionResource((String)shortDescriptionResource);
        } else if (oldMetadata.get("shortDescriptionResource") != null) {
            beanDesc.setShortDescriptionResource(null);
        }

        // Handle expert
        Object expert = metadata.get("expert");
        // Only "true" in any case, or Boolean.TRUE, turns expert on. A value such as "yes" is
        // treated like a missing key.
        if (expert != null && ((expert instanceof String && ((String)expert).equalsIgnoreCase("true")) ||
                               (expert instanceof Boolean && ((Boolean)expert).booleanValue()) )) {
            beanDesc.setExpert(true);
        } else if (oldMetadata.get("expert") != null) {
            beanDesc.setExpert(false);
        }

        // Handle hidden
        Object hidden = metadata.get("hidden");
        if (hidden != null && ((hidden instanceof String && ((String)hidden).equalsIgnoreCase("true")) ||
                               (hidden instanceof Boolean && ((Boolean)hidden).booleanValue()) )) {
            beanDesc.setHidden(true);
        } else if (oldMetadata.get("hidden") != null) {
            beanDesc.setHidden(false);
        }

        // Handle writable
        Object writable = metadata.get("writable");
        // This test is inverted: only an explicit "false" or Boolean.FALSE makes the descriptor
        // read-only. Any other value restores writable only if the old map had the key.
        if (writable != null && ((writable instanceof String && ((String)writable).equalsIgnoreCase("false")) ||
                                 (writable instanceof Boolean && ((Boolean)writable).booleanValue() == false) )) {
            itemDesc.setWritable(false);
        } else if (oldMetadata.get("writable") != null) {
            itemDesc.setWritable(true);
        }

        // Alright, all the set* methods handled, now catch the leftovers
        // Check for any values that have been reverted to null value
        Iterator oldMetadataIter = oldMetadata.entrySet().iterator();
        Map.Entry entry;
        Object key;
        // A key that is missing from the new map, or mapped to null there, is set to null on the
        // descriptor.
        while (oldMetadataIter.hasNext()) {
            entry = (Map.Entry)oldMetadataIter.next();
            key = entry.getKey();
            if (key != null &&
                (key instanceof String) &&
                metadata.get(key) == null) {
                itemDesc.setValue((String)key,null);
            }
        }

        // Put all String-keyed values into the descriptor
        Iterator metadataIter = metadata.entrySet().iterator();
        // This pass runs after the nulling pass, so a key present in both maps keeps its new
        // value. The six keys handled above are also stored here with their raw values.
        while (metadataIter.hasNext()) {
            entry = (Map.Entry)metadataIter.next();
            if (entry.getKey() instanceof String) {
                itemDesc.setValue((String)entry.getKey(),entry.getValue());
            }
        }
    }

    /**
     * The reset walks from this descriptor up through every parent, so a type query that covers
     * this type is rebuilt.
     */
    public void resetTypeQueries() {
        GSAView view = getGSARepositoryView();
        view.resetTypeQuery();
        GSAItemDescriptor parentDesc = getParentDescriptor();
        if ( parentDesc != null ) {
                parentDesc.resetTypeQueries();
        }
    }

    protected void addDynamicPropertyToSubTypes( RepositoryPropertyDescriptor pDynamicProp )
            throws RepositoryException {
        if ( pDynamicProp == null ) { return; }

        //  Add the dynamic property to each subtype and its descendants
        String[] subTypeNames = getItemDescriptorNames();
        for ( int i = 0; i < subTypeNames.length; ++i ) {
            GSAItemDescriptor subType = (GSAItemDescriptor) getItemDescriptor(
                subTypeNames[i] );
            if ( subType != null ) {
                subType.addDynamicPropertyViaParent( pDynamicProp );
                // Recursion follows the descriptors returned at each level. Null lookups are
                // skipped.
                subType.addDynamicPropertyToSubTypes( pDynamicProp );
            }
         }
    }


    void addDynamicPropertyViaParent( RepositoryPropertyDescriptor pDynamicProp )
            throws RepositoryException {
        RepositoryPropertyDescriptor dynProp = null;

        try {
            // Each subtype gets its own clone, so setting its item descriptor and inherited flag
            // leaves the parent's descriptor untouched.
            dynProp = (RepositoryPropertyDescriptor) pDynamicProp.clone();
        }
        catch ( CloneNotSupportedException exc ) {
            if ( isLoggingError() ) {
                logError( exc );
            }
            // A clone failure is only logged. The subtype is skipped, but the caller still
            // recurses into that subtype's own subtypes.
            return;
        }

            if (dynProp instanceof GSAPropertyDescriptor) {
                ((GSAPropertyDescriptor) dynProp).setItemDescriptor( this );
                ((GSAPropertyDescriptor) dynProp).setInherited( true );
            }

            synchronized(this) {
                addPropertyDescriptor( dynProp );
                addDynamicPropertyToTable( dynProp );
            }
    }


    void removeDynamicPropertyFromSubTypes( String pDynamicPropName )
            throws RepositoryException {
        if ( pDynamicPropName == null ) { return; }

        //  Remove the dynamic property from each subtype and its descendants
        String[] subTypeNames = getItemDescriptorNames();
        for ( int i = 0; i < subTypeNames.length; ++i ) {
            GSAItemDescriptor subType = (GSAItemDescriptor) getItemDescriptor(
                subTypeNames[i] );
            if ( subType != null ) {
                subType.removeDynamicPropertyViaParent( pDynamicPropName );
                subType.removeDynamicPropertyFromSubTypes( pDynamicPropName );
            }
        }
    }


    void removeDynamicPropertyViaParent( String pDynamicPropName )
            throws RepositoryException {
        synchronized(this) {
            removeDynamicPropertyFromTable( pDynamicPropName );
            removePropertyDescriptor( pDynamicPropName );
        }
    }


    public void addDynamicTypePropertyOption( String pSubTypeValue, int pOptionNum )
            throws RepositoryException {
        RepositoryPropertyDescriptor superTypeProp = getSubTypeProperty();        
        if ( superTypeProp != null && superTypeProp instanceof EnumPropertyDescriptor ) {
            EnumPropertyDescriptor enumSuperTypeProp = (EnumPropertyDescriptor) superTypeProp;
            EnumPropertyDescriptor.EnumeratedOption[] options =
            		enumSuperTypeProp.getEnumeratedOptions();

            // If option already exists, return
            for ( int i = 0; i < options.length; ++i ) {
            	String optionVal = options[i].getValue();
            	
            	// An option with the same value ends the call before any ancestor is touched, so
            	// adding the same subtype value twice is harmless. pSubTypeValue must not be null.
            	if ( pSubTypeValue.equals( optionVal ) ) { return; }
            }

            // Option doesn't already exists, so add to this type and all ancestor types
            for ( GSAItemDescriptor desc = this; desc != null; desc = desc.getParentDescriptor() ) {
                // Every descriptor up the parent chain must carry an enum property with the
                // subtype property's name. A failure part way through leaves the option already
                // added to the descriptors below the failing one.
                RepositoryPropertyDescriptor typeProp = (RepositoryPropertyDescriptor) desc.getPropertyDescriptor( superTypeProp.getName() );

                if ( typeProp == null || !( typeProp instanceof EnumPropertyDescriptor ) ) {
                    String[] args = { getItemDescriptorName() };
                    throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
                }

                EnumPropertyDescriptor enumTypeProp = (EnumPropertyDescriptor) typeProp;
                enumTypeProp.addEnumeratedOption( pSubTypeValue, pOptionNum, null );
            }
        }
        else {
            String[] args = { getItemDescriptorName() };
            throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
        }
    }

 
    public int getNextAvailableSubTypeOption() throws RepositoryException {
        RepositoryPropertyDescriptor superTypeProp = getSubTypeProperty();
        if ( superTypeProp != null && superTypeProp instanceof EnumPropertyDescriptor ) {

        	// Whether the type can be subtyped is checked only after its type property is
        	// confirmed to be an enum.
        	if ( !canDynamicallySubtype() ) {
                String[] args = { getItemDescriptorName() };
                throw new RepositoryException(
                    format( "ERR_DYN_TYPE_NOT_DYNAMICALLY_SUBTYPEABLE", args ) );
            }
        	
            EnumPropertyDescriptor enumSuperTypeProp = (EnumPropertyDescriptor) superTypeProp;
            EnumPropertyDescriptor.EnumeratedOption[] options =
            		enumSuperTypeProp.getEnumeratedOptions();

            // The search starts at 1100, so the first dynamic subtype gets at least 1101. Codes at
            // or below 1100 never affect the result. For example, options coded 1, 2 and 3 with no
            // stored type items give 1101, and a stored sub_type_num of 1105 gives 1106.
            int highestOptionNum = 1100;

            // find the highest option code already in use
            for ( int i = 0; i < options.length; ++i ) {
            	int optionNum = options[i].getCode();
            	
            	if (optionNum > highestOptionNum) {
            		highestOptionNum = optionNum;
            	}
            }
            
            // Get all type data items that currently exist in the db
            GSAItemDescriptor typeDataDesc = getGSARepository().getDynamicTypeItemDescriptor();

        	if ( typeDataDesc == null )
        		throw new RepositoryException( format( "ERR_DYN_TYPE_NO_STORAGE", null ) );

        	// The stored type items are read through the wrapped descriptor, not the versioned
        	// wrapper.
        	if ( typeDataDesc instanceof VersionItemDescriptor )
        		typeDataDesc = ((VersionItemDescriptor)typeDataDesc).getWrappedDescriptor();

            // Stored type items are scanned as well as the loaded enum options, so a code that is
            // already saved is not handed out again even if its option has not been loaded here
            // yet.
            RepositoryItem[] typeItems = getAllDynamicTypeDataItemsByRoot( typeDataDesc );

            if ( typeItems != null ) {
            	for ( int i = 0; i < typeItems.length; ++i ) {
            		Integer optionNum = (Integer)typeItems[i].getPropertyValue( "sub_type_num" );
            		
            		// A null, zero or negative sub_type_num is ignored. The cast above expects an
            		// Integer value.
            		if ( optionNum != null && optionNum.intValue() > 0 ) {
            			if ( optionNum.intValue() > highestOptionNum ) { 
            				highestOptionNum = optionNum;
            			}
            		}
            	}
            }
            int newOptionNum = highestOptionNum + 1;
            return newOptionNum;
        }
        else {
            String[] args = { getItemDescriptorName() };
            throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
        }
    }


    void removeDynamicTypePropertyOption( String pSubTypeValue ) throws RepositoryException {
        RepositoryPropertyDescriptor superTypeProp = getSubTypeProperty();
        // Only null is rejected here. The first pass of the loop below also requires an enum
        // property on this descriptor itself.
        if ( superTypeProp == null ) {
            String[] args = { getItemDescriptorName() };
            throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
        }
        
        // Remove the option from this type and all ancestor types
        for ( GSAItemDescriptor desc = this; desc != null; desc = desc.getParentDescriptor() ) {
            RepositoryPropertyDescriptor typeProp = (RepositoryPropertyDescriptor) desc.getPropertyDescriptor( superTypeProp.getName() );

            if ( typeProp == null || !( typeProp instanceof EnumPropertyDescriptor ) ) {
                String[] args = { getItemDescriptorName() };
                throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
            }

            EnumPropertyDescriptor enumTypeProp = (EnumPropertyDescriptor) typeProp;

            EnumPropertyDescriptor.EnumeratedOption[] options =
                                enumTypeProp.getEnumeratedOptions();
            EnumPropertyDescriptor.EnumeratedOption option = null;
            Object subTypeValue = pSubTypeValue;

            // When the enum uses its codes as values, the settable values are compared as
            // Integers, so "1101" is parsed to 1101. If parsing fails, the raw string is compared
            // instead. A descriptor whose options do not match is left unchanged without an error.
            if(enumTypeProp.getUseCodeForValue()) {
                try {
                    subTypeValue = Integer.parseInt(pSubTypeValue);
                } catch (NumberFormatException nfe) {
                    // just use the value as passed in
                    if(isLoggingWarning()) 
                    	logWarning("Unable to parse subtype value as integer code - " + pSubTypeValue);
                }
            }

            for ( int i = 0; i < options.length; ++i ) {
                if ( subTypeValue.equals( options[i].getSettableValue() ) ) {
                    option = options[i];
                    break;
                }
            }

            if ( option != null ) {
                enumTypeProp.removeEnumeratedOption( option );
            }
        }
    }


    protected boolean typePropertyOptionExists( String pSubTypeValue ) throws RepositoryException {
        RepositoryPropertyDescriptor superTypeProp = getSubTypeProperty();
        if ( superTypeProp == null ) {
            String[] args = { getItemDescriptorName() };
            throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
        }

        RepositoryPropertyDescriptor typeProp = (RepositoryPropertyDescriptor)
            getPropertyDescriptor( superTypeProp.getName() );

        if ( typeProp == null || !( typeProp instanceof EnumPropertyDescriptor ) ) {
            String[] args = { getItemDescriptorName() };
            throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
        }

        EnumPropertyDescriptor enumTypeProp = (EnumPropertyDescriptor) typeProp;
        EnumPropertyDescriptor.EnumeratedOption[] options =
            					enumTypeProp.getEnumeratedOptions();

        for ( int i = 0; i < options.length; ++i ) {
            // This matches on the option's value string, not its code. The removal path may match
            // on a parsed code instead.
            if ( pSubTypeValue.equals( options[i].getValue() ) ) {
                // Subtype is an existing option
                return true;
            }
        }

        return false;
    }


    /**
     * Load all dynamic item descriptors as subtypes to this one.
     * @throws RepositoryException if an error occurs
     */
    public void loadDynamicTypes() throws RepositoryException {
    	// This loads without using the preloaded cache.
    	loadDynamicTypes(false);
    }
    /**
     * Load all dynamic item descriptors as subtypes to this one, and rebind
     * cached items to the loaded dynamic subtypes.
     * @throws RepositoryException if an error occurs
     */
    public void loadDynamicTypes(boolean pUsePreloaded) throws RepositoryException {
        loadDynamicTypesInternal( pUsePreloaded );

        // If there were previously loaded items and the internal caches were flushed,
        // then certain items that have a dynamic item descriptor type may no longer point
        // to the correct object. This section looks through the cache and any item that
        // points to a dynamic item descriptor whose name matches (but different object)
        // will be rebound to the new one
        List<GSAItemDescriptor> dynamicSubTypes = new ArrayList<GSAItemDescriptor>();

        // now, loop through each sub type, and if it's a dynamic type then populate the array list
        GSAItemDescriptor[] allSubTypes = getSubTypeDescriptors();        
        // Only dynamic subtypes are collected. Items of static types keep their descriptors.
        for(GSAItemDescriptor nextSubtype : allSubTypes) {
           if(nextSubtype.isDynamicSubType()) {
                dynamicSubTypes.add(nextSubtype);
           }
        }
        
        // if there were dynamic subtypes loaded, run through the cache and perform the
        // different descriptor bindings
        if(!dynamicSubTypes.isEmpty()) {
          // grab all the items in the cache and just mush the changes over
          ItemCache cache = getItemCache();
		      // The cache is locked so items cannot change while descriptors are swapped.
		      synchronized (cache) {
					  Map<String, GSAItem> itemMap = cache.getAllItems();
				    Collection<GSAItem> allItems = itemMap.values();

			      // loop through each item available
			      for ( GSAItem nextItem : allItems ) {
					    for(GSAItemDescriptor dynamicSubtype : dynamicSubTypes) {
						    // if the name of the sub type matches the name of the item's data descriptor, override the descriptor
								// with the one that was found
							  if(nextItem.getItemDescriptor().getItemDescriptorName().equals(dynamicSubtype.getItemDescriptorName())) {
								    nextItem.setItemDescriptor(dynamicSubtype);
							  }
					    }
				    }
				 }
      }
    }

    private void loadDynamicTypesInternal() throws RepositoryException {
        loadDynamicTypesInternal( false );
    }




}
