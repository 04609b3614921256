package atg.repository.dynamic.manager;

import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.common.event.LoggingGenericEventListenerManager;
import atg.core.event.GenericEventListener;
import atg.core.event.GenericEventListenerManager;
import atg.core.event.GenericEventObject;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MultiRepositoryException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.dynamic.manager.handlers.DescriptorAttributeHandler;
import atg.repository.dynamic.manager.handlers.DescriptorAttributeHandlerManager;
import atg.servlet.ServletUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Manages updating the attributes of a Repository's RepositoryPropertyDescriptors from
 * dynamic property attribute items persisted in a repository.
 */
public class DynamicPropertyDescriptorManager extends GenericService {
  public static String CLASS_VERSION = "$Change: 1179550 $$DateTime: 2015/07/10 11:58:13 $";

  /**
   * @beaninfo description: A message indicating a service is not properly configured.
   */
  public static final String SYS_MSG_NULL_REP = "dynamicPropertyDescriptorManager.nullRepository";

  /**
   * @beaninfo description: Error message when the list of attributes is empty.
   */
  public static final String SYS_MSG_NO_ATTRIBUTES = "dynamicPropertyDescriptorManager.noAttributes";

  /**
   * @beaninfo description: Error message when the itemDescriptor could not be initialized.
   */
  public static final String SYS_MSG_NO_DESC = "dynamicPropertyDescriptorManager.noItemDescriptor";

  /**
   * @beaninfo description: Handler manager not initialized message.
   */
  public static final String SYS_MSG_NULL_HANDLER_MANAGER = "dynamicPropertyDescriptorManager.nullHandlerManager";

  /**
   * @beaninfo description: Invalid handler name detected message.
   */
  public static final String SYS_MSG_INVALID_HANDLER_NAME = "dynamicPropertyDescriptorManager.invalidHandlerName";

  /**
   * @beaninfo description: Synchronization registration error.
   */
  public static final String SYS_MSG_ERROR_SYNCH = "dynamicPropertyDescriptorManager.errorRegisteringSynch";

  /**
   * @beaninfo description: Error message when an item cannot be processed.
   */
  public static final String SYS_MSG_ERROR_PROCESS = "dynamicPropertyDescriptorManager.errorProcessingItem";

  /**
   * @beaninfo description: Error message when there is no current transaction.
   */
  public final String SYS_MSG_NO_TRANSACTION = "dynamicPropertyDescriptorManager.noTransaction";

  // User facing messages
  /**
   * @beaninfo description: A message indicating a property is not valid.
   *
   * 0: property_name
   * 1: item_descriptor_name
   * 2: repository_path
   *
   */
  public static final String USER_MSG_INVALID_PROPERTY = "dynamicPropertyDescriptorManager.invalidProperty";

  /**
   * @beaninfo description: A message indicating the property to persist could not be resolved.
   *
   * 0: property name
   * 1: repositoryPath
   * 2: itemDescriptor name
   *
   */
  public static final String USER_MSG_PERSIST_BAD_ARGS = "dynamicPropertyDescriptorManager.persistBadArgs";

  /**
   * @beaninfo description: A message indicating an invalid attribute value.
   *
   * 0: attribute name
   * 1: property name
   * 2: value
   */
  public static final String USER_MSG_ATTR_INVALID_VAL = "dynamicPropertyDescriptorManager.invalidAttributeValue";

  /**
   * @beaninfo description: A message indicating a there was an unexpected error persisting a property
   *                        definition.
   *
   * 0: property name
   * 1: repositoryPath
   * 2: itemDescriptor name
   *
   */
  public static final String USER_MSG_PERSIST_ERROR = "dynamicPropertyDescriptorManager.persistUnexpectedError";

  /**
   * @beaninfo description: A message indicating an error attempting a value conversion.
   *
   * 0: value specified
   * 1: property type
   *
   */
  public static final String USER_MSG_CONVERT_ERROR = "dynamicPropertyDescriptorManager.conversionError";

  /**
   * @beaninfo description: A message indicating a conversion cannot use a null value.
   *
   * 0: attribtue name
   *
   */
  public static final String USER_MSG_CONVERT_NULL = "dynamicPropertyDescriptorManager.conversionNull";

  /**
   * @beaninfo description: A static list of attribute value errors.
   */
  public static final String USER_MSG_INVALID_ATTRIBUTE_VALUES = "dynamicPropertyDescriptorManager.invalidAttributeValues";

  // The name of the item that contains the attributes to be applied at startup
  /**
   * @beaninfo description: Item type for the items that models the individual dynamic property and the
   *                        associated property attributes.
   *
   */
  static final String ITYPE_DYN_PROP_ATTRS = "dynamicPropertyAttributes";

  // The repository path qualifies the repository
  /**
   * @beaninfo description: Property name for the field that identifies the Nucleus component path that
   *                        uniquely identifies the property's repository component.
   *
   */
  static final String PROP_REPOSITORY_PATH = "repositoryPath";

  /**
   * @beaninfo description: Property name for the field that uniquely identifies a property's
   *                        itemDescriptor.
   *
   */
  static final String PROP_ITEM_TYPE = "itemType";

  /**
   * @beaninfo description: Field that uniquely identifies the property.
   */
  static final String PROP_PROPERTY_NAME = "propertyName";

  /**
   * The system bundle is loaded once per class and shared by all instances.
   */
  private static final String SYSTEM_RESOURCE_NAME = "atg.repository.dynamic.manager.SystemResources";
  // System resource bundle
  private static ResourceBundle sSystemResourceBundle =
    ResourceUtils.getBundle( SYSTEM_RESOURCE_NAME );

  /**
   * The user bundle is looked up again for each message, using the locale of the current request
   * user.
   */
  private static final String USER_RESOURCE_NAME = "atg.repository.dynamic.manager.UserResources";

  //-------------------------------------
  // Property: DynamicPropertyConverter
  private DynamicPropertyConverter mPropertyConverter = new DynamicPropertyConverterImpl();

  //-------------------------------------
  // Property: DynamicPropertyAttributesView
  private RepositoryView mDynamicPropertyAttributesView = null;

  //-------------------------------------
  // Property: DynamicPropertyAttributesItemDescriptor
  private ItemDescriptorImpl mDynamicPropertyAttributesItemDescriptor = null;

  //-------------------------------------
  // member: mSynchronizationsByTransaction
  private Map<Transaction, PropertyChangeSynchronization> mSynchronizationsByTransaction = Collections
      .synchronizedMap( new WeakHashMap<Transaction, PropertyChangeSynchronization>() );

  //-------------------------------------
  // property: mTransactionManager
  private TransactionManager mTransactionManager = null;

  //-------------------------------------
  // property: mItemPropertyDataRepository
  private MutableRepository mItemPropertyDataRepository = null;

  //-------------------------------------
  // property: mDescriptorAttributeHandlerManager
  private DescriptorAttributeHandlerManager mDescriptorAttributeHandlerManager = null;

  //-------------------------------------
  // property: mDynamicPropertyAttributesItemTypeName
  private String mDynamicPropertyAttributesItemTypeName = ITYPE_DYN_PROP_ATTRS;

  //-------------------------------------
  // property: mRepositoryPathPropertyName
  private String mRepositoryPathPropertyName = PROP_REPOSITORY_PATH;

  //-------------------------------------
  // property: mItemTypePropertyName
  private String mItemTypePropertyName = PROP_ITEM_TYPE;

  //-------------------------------------
  // property: mPropertyNamePropertyName
  private String mPropertyNamePropertyName = PROP_PROPERTY_NAME;

  //-------------------------------------
  // Property DescriptorAttributePropertyNames
  private Set<String> mDescriptorAttributePropertyNames = null;

  //-------------------------------------
  // Property: DescriptorAttributeChangeListenerManager
  private GenericEventListenerManager< DescriptorAttributeChange,
                                       GenericEventListener< DescriptorAttributeChange>> mDescriptorAttributeChangeListenerManager =
    new LoggingGenericEventListenerManager.SimplyTyped<>( this );

  //-------------------------------------
  // property: DescriptorAttributeChangeListenerManager
  /**
   * Get the Descriptor Atribute Change Listener Manager.
   */
  public GenericEventListenerManager< DescriptorAttributeChange, GenericEventListener< DescriptorAttributeChange>>
    getDescriptorAttributeChangeListenerManager () {
    return mDescriptorAttributeChangeListenerManager;
  }
  // property: DescriptorAttributePropertyNames
  /**
   * Sets the property DescriptorAttributePropertyNames.
   * @beaninfo description: A set of declared RepositoryPropertyDescriptor attribute names that are managed
   *                        by the DynamicPropertyDescriptorManager
   */
  public void setDescriptorAttributePropertyNames ( Set<String> pDescriptorAttributePropertyNames ) {
    // Every loop in this class iterates this set, so attributes outside it are ignored by
    // conversion, validation, item writes and descriptor updates.
    this.mDescriptorAttributePropertyNames = pDescriptorAttributePropertyNames;
  }

  /**
   * Returns the property DescriptorAttributePropertyNames.
   **/
  public Set<String> getDescriptorAttributePropertyNames () {
    return this.mDescriptorAttributePropertyNames;
  }

  //-------------------------------------
  // property: TransactionManager
  /**
   * Sets the property <code>TransactionManager</code>.
   * @beaninfo description: **REQUIRED** The TransactionManager instance this service uses for resolving transactions.
   */
  public void setTransactionManager ( TransactionManager pTransactionManager ) {
    // Required. With a null manager every transaction lookup yields null and persist fails for
    // lack of a transaction.
    this.mTransactionManager = pTransactionManager;
  }

  /**
   * Returns the property <code>TransactionManager</code>.
   **/
  public TransactionManager getTransactionManager () {
    return this.mTransactionManager;
  }

  //-------------------------------------
  // property: PropertyNamePropertyName
  // See Also PROP_PROPERTY_NAME static.
  /**
   * Sets the property <code>PropertyNamePropertyName</code>.
   * @beaninfo description: name of the property that contain the managed property's name.
   */
  public void setPropertyNamePropertyName ( String pPropertyNamePropertyName ) {
    // Used both to write new items and to query existing ones, so it must name a property of the
    // attributes item type.
    this.mPropertyNamePropertyName = pPropertyNamePropertyName;
  }

  /**
   * Returns the property <code>PropertyNamePropertyName</code>.
   **/
  public String getPropertyNamePropertyName () {
    return this.mPropertyNamePropertyName;
  }

  //-------------------------------------
  // property: ItemTypePropertyName
  // See Also PROP_ITEM_TYPE Static.
  /**
   * Sets the property <code>ItemTypePropertyName</code>.
   * @beaninfo description: name of the property that contain the managed property's itemDescriptor.
   */
  public void setItemTypePropertyName ( String pItemTypePropertyName ) {
    // Used for both writing and querying, like the property name setting.
    this.mItemTypePropertyName = pItemTypePropertyName;
  }

  /**
   * Returns the property <code>ItemTypePropertyName</code>.
   **/
  public String getItemTypePropertyName () {
    return this.mItemTypePropertyName;
  }

  //-------------------------------------
  // property: RepositoryPathPropertyName
  // See Also PROP_REPOSITORY_PATH Static.
  /**
   * Sets the property <code>RepositoryPathPropertyName</code>.
   * @beaninfo description: name of the property that contain the managed property's repositoryPath.
   */
  public void setRepositoryPathPropertyName ( String pRepositoryPathPropertyName ) {
    // Used for both writing and querying. Its stored value is resolved as a Nucleus component
    // path.
    this.mRepositoryPathPropertyName = pRepositoryPathPropertyName;
  }

  /**
   * Returns the property <code>RepositoryPathPropertyName</code>.
   **/
  public String getRepositoryPathPropertyName () {
    return this.mRepositoryPathPropertyName;
  }

  //-------------------------------------
  // property: DynamicPropertyAttributesItemTypeName
  // See Also ITYPE_DYN_PROP_ATTRS Static.
  /**
   * Sets the property <code>DynamicPropertyAttributesItemTypeName</code>.
   * @beaninfo description: name of the item descriptor corresponding to the itemType to be managed.
   */
  public void setDynamicPropertyAttributesItemTypeName ( String pDynamicPropertyAttributesItemTypeName ) {
    // Read at startup to resolve the item descriptor and view. A later change affects only create,
    // find and delete, which still use the old view.
    this.mDynamicPropertyAttributesItemTypeName = pDynamicPropertyAttributesItemTypeName;
  }

  /**
   * Returns the property <code>DynamicPropertyAttributesItemTypeName</code>.
   **/
  public String getDynamicPropertyAttributesItemTypeName () {
    return this.mDynamicPropertyAttributesItemTypeName;
  }

  //-------------------------------------
  // property: DescriptorAttributeHandlerManager
  /**
   * Sets the DescriptorAttributeHandlerManager.
   * @beaninfo description: **REQUIRED** handler for the DescriptorAttributes to be managed.
   */
  public void setDescriptorAttributeHandlerManager ( DescriptorAttributeHandlerManager pDescriptorAttributeHandlerManager ) {
    this.mDescriptorAttributeHandlerManager = pDescriptorAttributeHandlerManager;
  }

  /**
   * Returns the property DescriptorAttributeHandlerManager.
   **/
  public DescriptorAttributeHandlerManager getDescriptorAttributeHandlerManager () {
    return this.mDescriptorAttributeHandlerManager;
  }

  //-------------------------------------
  // property: ItemPropertyDataRepository
  /**
   * Sets the property <code>ItemPropertyDataRepository</code>.
   * @beaninfo description: **REQUIRED** repositorycontaining instances of the item corresponding to the managed itemType.
   */
  public void setItemPropertyDataRepository ( MutableRepository pItemPropertyDataRepository ) {
    // Required. Startup fails when this is null.
    this.mItemPropertyDataRepository = pItemPropertyDataRepository;
  }

  /**
   * Returns the property <code>ItemPropertyDataRepository</code>.
   **/
  public MutableRepository getItemPropertyDataRepository () {
    return this.mItemPropertyDataRepository;
  }

  //-------------------------------------
  //-------------------------------------
  //-------------------------------------

  /*
   * @see atg.nucleus.GenericService#doStartService()
   */
  @Override
  public void doStartService () throws ServiceException {
    // Validate required properties
    Repository repository = getItemPropertyDataRepository();
    // A missing repository fails startup. A missing or empty attribute name set only logs a
    // warning, and the item descriptor and view then stay unresolved.
    if ( repository == null ) {
      throw new ServiceException( getSystemResource( SYS_MSG_NULL_REP ) );
    }
    else if ( getDescriptorAttributePropertyNames() == null || getDescriptorAttributePropertyNames().size() <= 0 ) {
      // Just Warn.
      if ( isLoggingWarning() ) {
        logWarning( getSystemResource( SYS_MSG_NO_ATTRIBUTES ) );
      }
    }
    else {
      // Resolve the dynamic property attributes item descriptor
      try {
        // Order matters. The view is read from the descriptor resolved here, and handlers are
        // checked before item processing because processing looks each one up by name.
        this.resolveDynamicPropertyAttributesItemDescriptor();
        this.resolveDynamicPropertyAttributesView();
        // Validate that everything can be resolved at startup for the configured property names.
        this.validateAttributeHandlers();
        // Process all items at startup, and delete invalid items.
        this.processAllItemsInRepository( true );
      }
      catch ( Exception exc ) {
        // Any failure during resolution, validation or the initial pass aborts startup.
        throw new ServiceException ( exc );
      }
    }
  }

  /**
   * This operation uses the property descriptor manager to update the
   * RepositoryPropertyDescriptor that maps to the specified property and itemType
   * by persisting the specified attributes.
   * @param pRepositoryPath String
   * @param pItemType String
   * @param pPropertyName String
   * @param pAttributes Map of attributes to persist.
   * @return The RepositoryId of the item that persists the attributes.
   */
  public String persistDynamicPropertyDescriptorInfo ( String pRepositoryPath,
                                                       String pItemType,
                                                       String pPropertyName,
                                                       Map<String, Object> pAttributes ) throws RepositoryException {
    // Null means the repository path is blank or does not resolve to a Repository, the item type
    // is unknown, or the property is absent. Nothing is written in that case.
    RepositoryPropertyDescriptor targetDescriptor = getDescriptorForProperty( pRepositoryPath, pItemType, pPropertyName );
    if ( targetDescriptor == null ) {
      // Arguments follow USER_MSG_PERSIST_BAD_ARGS: property name, repository path, item type.
      throw new RepositoryException( getUserResource( USER_MSG_PERSIST_BAD_ARGS, pPropertyName, pRepositoryPath, pItemType ) );
    }

    // Convert the attributes
    Map<String, Object> convertedAttributes = convertAttributeValues( pAttributes );

    // Validate the attributes
    validatePropertyDescriptorEdits( targetDescriptor, convertedAttributes );

    // Set the pending update on the property descriptor
    DescriptorAttributeChange change = new DescriptorAttributeChange( targetDescriptor );
    // The change holds the same map that validation may already have trimmed of non-editable
    // attributes. For a non-empty input that map is a new copy, so the caller's map is never
    // modified.
    change.setAttributeValues( convertedAttributes );

    // Allocate RepositoryId
    String repositoryId = null;

    // Demarcate a transaction
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = false;
    try {
      // The descriptor is changed only by the synchronization when the enclosing transaction
      // commits, never inside this block.
      td.begin( getTransactionManager(), TransactionDemarcation.REQUIRED );

      // Add the change
      this.addChangeToSynchronization( change );

      // Update the descriptor from the matching item.
      MutableRepositoryItem propertyAttributesItem = findDynamicPropertyAttributesItem( pRepositoryPath, pItemType, pPropertyName );
      // The lookup matches on all three key values. With no match a new item is created; otherwise
      // the first match is updated in place.
      if ( propertyAttributesItem == null ) {
        repositoryId = createDynamicPropertyAttributesItem( pRepositoryPath, pItemType, pPropertyName, convertedAttributes );
      }
      else {
        repositoryId = propertyAttributesItem.getRepositoryId();
        updateDynamicPropertyAttributesItem( propertyAttributesItem, convertedAttributes );
      }
    }
    catch ( Exception exc ) {
      // Any failure, including a missing transaction or a failed synchronization registration,
      // rolls back the demarcation. The failure then surfaces as one user message with the cause
      // chained.
      rollback = true;
      // Same argument order as USER_MSG_PERSIST_BAD_ARGS.
      throw new RepositoryException( getUserResource( USER_MSG_PERSIST_ERROR, pPropertyName, pRepositoryPath, pItemType ), exc );
    }
    finally {
      // End the transaction
      try {
        // An exception from ending the demarcation is dropped, so the RepositoryException from the
        // try block, if any, is the one that propagates.
        td.end( rollback );
      }
      catch ( TransactionDemarcationException exc ) {
        // Do nothing.
      }
    }

    // The returned id belongs to the attributes item. The descriptor may not be changed yet,
    // because that waits for commit.
    return repositoryId;
  }

  /**
   * Changes the passed map: entries whose handler reports the attribute as not editable are
   * removed without an error. A null or empty map is left alone and passes.
   */
  private void validatePropertyDescriptorEdits ( RepositoryPropertyDescriptor pTargetDescriptor,
                                                 Map<String, Object> pAttributes ) throws RepositoryException {
    // Check for empty attribute list
    if ( pAttributes == null || pAttributes.size() == 0 ) {
      return;
    }

    // Info must be updated prior to persisting
    List<RepositoryException> errors = new ArrayList<RepositoryException>();
    // Entries are removed from pAttributes, not from the set being iterated, so the loop is not
    // disturbed. Keys outside the declared set are never checked.
    for ( String propertyName : getDescriptorAttributePropertyNames() ) {
      // Attribute Value
      Object itemValue = pAttributes.get( propertyName );

      // Check for non-persisting attribute
      if ( itemValue == null ) {
        continue;
      }

      // Get the Attribute handler
      DescriptorAttributeHandler handler = this.mDescriptorAttributeHandlerManager.getHandler( propertyName );

      // Assert the validity
      try {
        // Validity is checked before editability, so an invalid value is reported even for an
        // attribute that could not be set anyway.
        if ( !handler.isDescriptorValueValid( pTargetDescriptor, itemValue ) ) {
          errors.add( new RepositoryException( getInvalidDescriptorAttributeMessage( handler.getDescriptorAttributeName(),
                                                                                    pTargetDescriptor.getDisplayName(),
                                                                                    itemValue ) ) );
        }
        // If not settable, then remove the update
        else if ( !handler.isDescriptorAttributeEditable( pTargetDescriptor ) ) {
          pAttributes.remove( propertyName );
        }
      }
      catch ( Exception exc ) {
        // A handler failure, including a null handler for an undeclared name, is collected rather
        // than thrown. This lets every attribute be checked in one pass.
        errors.add( new RepositoryException( exc ) );
      }
    }

    // Throw Error
    if ( errors.size() > 0 ) {
      // All problems are reported together in one MultiRepositoryException, one nested exception
      // per failing attribute.
      throw new MultiRepositoryException( getUserResource( USER_MSG_INVALID_ATTRIBUTE_VALUES ),
                                          errors.toArray( new RepositoryException[] {} ) );
    }
  }

  /**
   * Get's the exception message for invalid descriptor attributes.
   * @param pDescriptorAttributeName
   * @param pTargetDescriptorName
   * @param pValue
   * @return String message.
   */
  protected String getInvalidDescriptorAttributeMessage ( String pDescriptorAttributeName,
                                                          String pTargetDescriptorName,
                                                          Object pValue ) {
    return getUserResource( USER_MSG_ATTR_INVALID_VAL, pDescriptorAttributeName, pTargetDescriptorName, pValue );
  }

  /**
   * Updates a whole item.
   * @param pItem MutableRepositoryItem to update
   * @param pAttributes Attribute values.
   */
  private void updateDynamicPropertyAttributesItem ( MutableRepositoryItem pItem,
                                                     Map<String, Object> pAttributes ) throws RepositoryException {
    // Values are applied to the item before updateItem so the update carries them.
    this.applyAttributesToItem( pItem, pAttributes );
    getItemPropertyDataRepository().updateItem( pItem );
  }

  /**
   * Creates a new item.
   * @param pRepositoryPath CorrespondingrepositoryPath
   * @param pItemType correspondingitemType
   * @param pPropertyName correspondingpropertyName
   * @param pAttributes Attribute values
   * @return Repository Id
   */
  private String createDynamicPropertyAttributesItem ( String pRepositoryPath,
                                                       String pItemType,
                                                       String pPropertyName,
                                                       Map<String, Object> pAttributes ) throws RepositoryException {
    // Create the new item
    MutableRepositoryItem propertyAttributesItem = getItemPropertyDataRepository().createItem( getDynamicPropertyAttributesItemTypeName() );

    // Set the Unique Property identification
    propertyAttributesItem.setPropertyValue( this.getRepositoryPathPropertyName(), pRepositoryPath );
    // All three key properties are set before addItem, so findDynamicPropertyAttributesItem can
    // match the new item later in the same transaction.
    propertyAttributesItem.setPropertyValue( this.getItemTypePropertyName(), pItemType );
    propertyAttributesItem.setPropertyValue( this.getPropertyNamePropertyName(), pPropertyName );

    // Set the Extended Attributes
    this.applyAttributesToItem( propertyAttributesItem, pAttributes );

    // Add the item to the repository.
    getItemPropertyDataRepository().addItem( propertyAttributesItem );

    // Return the new item id.
    return propertyAttributesItem.getRepositoryId();
  }

  /**
   * Only declared names that appear as keys are written. A key mapped to null clears the item
   * property, and any other value is converted to the type of the matching property on the
   * attributes item type.
   */
  private void applyAttributesToItem ( MutableRepositoryItem pItem,
                                       Map<String, Object> pAttributes ) throws RepositoryException {
    // Skip empty update sets
    if ( pAttributes == null || pAttributes.size() <= 0 ) {
      return;
    }

    // Get the declared attribute names / value to update
    Set<String> dynamicPropertyAttributeNames = getDescriptorAttributePropertyNames();
    for ( String attributeName : dynamicPropertyAttributeNames ) {
      // Not a declared attribute. Skip the update item if not defined.
      if ( !pAttributes.containsKey( attributeName ) ) {
        continue;
      }

      // Get the desired value
      Object attributeValue = pAttributes.get( attributeName );
      // A null value skips conversion and is written as null.
      if ( attributeValue != null ) {
        // Get the property descriptor for the corresponding attribute
        DynamicPropertyDescriptor propertyDescriptor = this.mDynamicPropertyAttributesItemDescriptor.getPropertyDescriptor( attributeName );
        // Convert the value.
        attributeValue = this.mPropertyConverter.convertValue( propertyDescriptor, attributeValue );
      }

      // Set the value
      pItem.setPropertyValue( attributeName, attributeValue );
    }
  }

  /**
   * Finds the DynamicPropertyAttributesItem that corresponds to the specified property's
   * repositoryPath, itemType, and propertyName.
   * @param pRepositoryPath property's repositoryPath
   * @param pItemType property's itemType
   * @param pPropertyName property's propertyName
   * @return The matching item, or null if none is found.
   * @throws RepositoryException Arises from the underlying Query process.
   */
  private MutableRepositoryItem findDynamicPropertyAttributesItem ( String pRepositoryPath,
                                                                    String pItemType,
                                                                    String pPropertyName ) throws RepositoryException {
    // Get the property Query builder bits
    QueryBuilder builder = this.mDynamicPropertyAttributesView.getQueryBuilder();

    // RepositoryPath Condition
    QueryExpression repositoryPathPropertyExp = builder.createPropertyQueryExpression( getRepositoryPathPropertyName() );
    QueryExpression repositoryPathValueExp = builder.createConstantQueryExpression( pRepositoryPath );
    Query repositoryPathQuery = builder.createComparisonQuery( repositoryPathPropertyExp, repositoryPathValueExp, QueryBuilder.EQUALS );

    // ItemType Condition
    QueryExpression itemTypePropertyExp = builder.createPropertyQueryExpression( getItemTypePropertyName() );
    QueryExpression itemTypeValueExp = builder.createConstantQueryExpression( pItemType );
    Query itemTypeQuery = builder.createComparisonQuery( itemTypePropertyExp, itemTypeValueExp, QueryBuilder.EQUALS );

    // PropertyName Condition
    QueryExpression propertyNamePropertyExp = builder.createPropertyQueryExpression( getPropertyNamePropertyName() );
    QueryExpression propertyNameValueExp = builder.createConstantQueryExpression( pPropertyName );
    Query propertyNameQuery = builder.createComparisonQuery( propertyNamePropertyExp, propertyNameValueExp, QueryBuilder.EQUALS );

    // And Query
    Query andQuery = builder.createAndQuery( new Query[] { repositoryPathQuery, itemTypeQuery, propertyNameQuery } );

    // Execute
    RepositoryItem[] queryResult = this.mDynamicPropertyAttributesView.executeQuery( andQuery );

    // Clarify the return type for the requesting operation.
    if ( queryResult == null || queryResult.length == 0 ) {
      // Null tells the caller to create a new item.
      return null;
    }

    // Return the first.
    RepositoryItem ret = queryResult[0];
    // Only the first match is used, and any further items with the same three keys are ignored. A
    // result that is not mutable is fetched again for update by id under the attributes item type.
    if ( ret instanceof MutableRepositoryItem ) {
      return ( (MutableRepositoryItem)ret );
    }
    // Get Mutable Item
    else {
      // Get the underlying Mutable Repository.
      return getItemPropertyDataRepository().getItemForUpdate( ret.getRepositoryId(), this.getDynamicPropertyAttributesItemTypeName() );
    }

  }

  /**
   * Resolves and sets the RepositoryView for the DynamicPropertyAttributesItem.
   *
   * @throws RepositoryException Arises if the item descriptor has not been resolved.
   */
  private void resolveDynamicPropertyAttributesView () throws RepositoryException {
    // The item descriptor must already be resolved. Startup resolves it just before this call.
    if ( this.mDynamicPropertyAttributesItemDescriptor == null ) {
      throw new RepositoryException( getSystemResource( SYS_MSG_NO_DESC, getDynamicPropertyAttributesItemTypeName() ) );
    }

    // Get the View
    this.mDynamicPropertyAttributesView = this.mDynamicPropertyAttributesItemDescriptor.getRepositoryView();
  }

  /**
   * Resolves and caches the DynamicPropertyAttributesItemDescriptor information as defined by the DynamicPropertyAttributesItemTypeName.
   *
   * @throws RepositoryException Arises if the ItemDescriptor cannot be resolved.
   */
  private void resolveDynamicPropertyAttributesItemDescriptor () throws RepositoryException {
    // The cast gives access to DynamicPropertyDescriptor instances, which the converter needs. If
    // no such item type exists the field is null, and view resolution then fails startup.
    this.mDynamicPropertyAttributesItemDescriptor = (ItemDescriptorImpl)this.getItemPropertyDataRepository().getItemDescriptor( getDynamicPropertyAttributesItemTypeName() );
  }

  /**
   * Preflights the attribute handlers to ensure they can even be resolved.
   * @throws RepositoryException
   */
  private void validateAttributeHandlers () throws RepositoryException {
    // Get the handler
    DescriptorAttributeHandlerManager handlers = getDescriptorAttributeHandlerManager();

    // Validate
    if ( handlers == null ) {
      throw new RepositoryException( getSystemResource( SYS_MSG_NULL_HANDLER_MANAGER ) );
    }

    // Declared Attribute Names.
    for ( String attributePropertyName : getDescriptorAttributePropertyNames() ) {
      // Every declared name must map to a handler. Later loops over the declared names call the
      // handler without a null check.
      if ( handlers.getHandler( attributePropertyName ) == null ) {
        throw new RepositoryException( getSystemResource( SYS_MSG_INVALID_HANDLER_NAME, attributePropertyName ) );
      }
    }
  }

  /**
   * <u><b>FOR INTERNAL USE ONLY</b></u>
   *
   * Processes all items in the DynamicPropertyAttributesItemRepository
   * and updates the corresponding property descriptor that the item models
   * in the corresponding repository.
   * @param pDeleteInvalidItems Indicates whether to delete items associated
   * to property's that cannot be resolved or updated.
   * @throws RepositoryException Arises from the underlying transaction process.
   */
  @SuppressWarnings( { "synthetic-access", "boxing" } )
  public synchronized void processAllItemsInRepository ( boolean pDeleteInvalidItems ) throws RepositoryException {
    // Demarcate a transaction
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin( getTransactionManager(), TransactionDemarcation.REQUIRED );

      // Get All Items
      RepositoryItem[] items = this.getAllItems();

      // Update BY Item type
      if ( items != null ) {
        // Error Container
        List<String> errors = null;
        // A failing item does not stop the loop. Only RepositoryException is absorbed per item,
        // and any other exception leaves the method through the finally block.
        for ( RepositoryItem item : items ) {
          try {
            // Startup processing sets descriptor attributes directly, not through a
            // synchronization. They take effect at once, whatever the later outcome of this
            // transaction.
            this.updatePropertyDescriptor( item );
          }
          catch ( RepositoryException exc ) {
            // Initialize the Error container
            if ( errors == null ) {
              errors = new ArrayList<String>();
            }

            // Record the Error
            errors.add( exc.getLocalizedMessage() );

            // Delete the Item if necessary
            if ( pDeleteInvalidItems ) {
              // Try Catch Suppressed
              try {
                // The delete runs inside the same demarcation as the scan, and the demarcation
                // ends without rollback below. Deletions are therefore committed even when other
                // items failed.
                this.deleteInvalidItem( item );
              }
              catch ( RepositoryException exc2 ) {
                // Add this as well
                errors.add( exc2.getLocalizedMessage() );
              }
            }
          }
        }

        // Report the recorded errors
        if ( errors != null && isLoggingError() ) {
          for ( String error : errors ) {
            logError( getSystemResource( SYS_MSG_ERROR_PROCESS, error ) );
          }
        }
      }

    }
    // Something Else Happened
    catch ( TransactionDemarcationException exc ) {
      throw new RepositoryException( exc );
    }
    // Finish
    finally {
      try {
        // End the transaction
        td.end();
      }
      catch ( TransactionDemarcationException exc ) {
        // Suppress
      }
    }
  }

  /**
   * Update a property descriptor with respect to the specified item. The PropertyDescriptor is
   * resolved by the repositoryPath, itemType, and propertyName of the specified item.
   * @param pItem
   * @throws RepositoryException Arises if there is an error resolving the specified item's
   * repositoryPath, itemType, and propertyName. Arises if there is an error updating the resolved
   * PropertyDescriptor's attributes.
   */
  private void updatePropertyDescriptor ( RepositoryItem pItem ) throws RepositoryException {
    // Find the Descriptor
    RepositoryPropertyDescriptor targetDescriptor = this.getDescriptorForProperty( pItem );

    // Assist in determining the erroring file on updating multiple items Not Null
    if ( targetDescriptor == null ) {
      // Arguments follow USER_MSG_INVALID_PROPERTY: property name, item type, repository path.
      // This identifies which stored item failed when many are processed.
      throw new RepositoryException( getUserResource( USER_MSG_INVALID_PROPERTY, getPropertyPropertyName( pItem ),
                                                      getPropertyItemType( pItem ), this.getPropertyRepositoryPath( pItem ) ) );
    }

    // Generate the Attribute Map
    Map<String, Object> attributes = generateAttributeMapFromItem( pItem );

    // Validate
    this.validatePropertyDescriptorEdits( targetDescriptor, attributes );

    this.updatePropertyDescriptor( targetDescriptor, attributes );
  }

  /**
   * Gets all items in the DynamicPropertyAttributesItemRepository.
   * @return List of all DynamicPropertyAttributesItemRepository items.
   */
  private RepositoryItem[] getAllItems () throws RepositoryException {
    // Initialize the ret value.
    RepositoryItem[] items = null;
    try {
      // Get the BUILDER
      Query allItemsQuery = this.mDynamicPropertyAttributesView.getQueryBuilder().createUnconstrainedQuery();
      // Get the Items
      items = this.mDynamicPropertyAttributesView.executeQuery( allItemsQuery );
    }
    catch ( RepositoryException exc ) {
      // Query failures are rethrown wrapped in a new RepositoryException.
      throw new RepositoryException( exc );
    }
    return items;
  }

  /**
   * <u><b>FOR INTERNAL USE ONLY</b></u>
   *
   * Converts the specified item into a Map containing the attribute
   * names and values that are currently maintained by this service.
   *
   * That is, attributes that are defined by the "descriptorAttributePropertyNames" component property.
   *
   * @param pItem Item to generate the attribute map from.
   * @return Map of property name -> value for currently managed attributes. Specified
   * item must be non-null, otherwise a null value will be returned.
   */
  private Map<String, Object> generateAttributeMapFromItem ( RepositoryItem pItem ) {
    // Validate parameters
    if ( pItem == null ) {
      // Only declared names are read. A null item value is left out, so that attribute is not
      // changed on the descriptor.
      return null;
    }

    // Generate from this item
    Map<String, Object> ret = new HashMap<String, Object>();
    for ( String attributeName : getDescriptorAttributePropertyNames() ) {
      // Exclude Null attributes
      Object attributeValue = pItem.getPropertyValue( attributeName );
      if ( attributeValue == null ) {
        continue;
      }
      // Put
      ret.put( attributeName, attributeValue );
    }

    return ret;
  }
  // Keys must be from the declared descriptorAttributePropertyNames
  private Map<String, Object> convertAttributeValues ( Map<String, Object> pAttributes ) throws RepositoryException {
    // Initialize the ret value to simply be the original value.
    Map<String, Object> ret = pAttributes;

    // Conversions apply ONLY for non-null, non-empty collections
    if ( pAttributes != null && pAttributes.size() > 0 ) {
      // Initialize the converted values
      Map<String, Object> convertedVals = new HashMap<String, Object>();

      // Get the declared attribute names / value to convert
      Set<String> dynamicPropertyAttributeNames = getDescriptorAttributePropertyNames();
      for ( String attributeName : dynamicPropertyAttributeNames ) {
        // Get the desired value.
        Object attributeValue = pAttributes.get( attributeName );
        // Null or absent
        if ( attributeValue == null ) {
          // Treat an explicitly specified null as an error
          if ( pAttributes.containsKey( attributeName ) ) {
            // An explicit null is rejected, while an absent key is simply skipped. Clearing an
            // attribute is therefore not possible through persist.
            throw new RepositoryException( getUserResource( USER_MSG_CONVERT_NULL, attributeName ) );
          }
          // Explicit not specified
          else {
            continue;
          }
        }

        // Get the property descriptor for the corresponding attribute
        // and execute the conversion process.
        DynamicPropertyDescriptor propertyDescriptor = this.mDynamicPropertyAttributesItemDescriptor.getPropertyDescriptor( attributeName );

        // Convert the value.
        try {
          attributeValue = this.mPropertyConverter.convertValue( propertyDescriptor, attributeValue );
        }
        catch ( Exception exc ) {
          // The message shows the original input value, because attributeValue is only reassigned
          // when conversion succeeds.
          throw new RepositoryException( getUserResource( USER_MSG_CONVERT_ERROR, attributeValue, propertyDescriptor.getPropertyType() ) );
        }

        // Add the converted value to the collection
        convertedVals.put( attributeName, attributeValue );
      }

      // At this point, the calculated new attribute values to return are calculated.
      ret = convertedVals;
    }

    return ret;
  }

  /**
   * A null item is ignored. Otherwise the item is removed by id under the configured attributes
   * item type.
   */
  private void deleteInvalidItem ( RepositoryItem pItem ) throws RepositoryException {
    // Ignore Null items
    if ( pItem == null ) {
      return;
    }

    // Allow delete invalid Dynamic Property Attributes Item
    if ( this.isLoggingDebug() ) {
      logDebug( "Deleting invalid dynamic property item " + pItem.toString() );
    }

    // Delete the Item.
    this.getItemPropertyDataRepository().removeItem( pItem.getRepositoryId(), getDynamicPropertyAttributesItemTypeName() );
  }

  /**
   * Attempts to resolve a repository component as a Repository using the specified component path.
   *
   * @param pRepositoryPath Nucleus component path.
   * @return Resolved Repository, Or null if not found.
   */
  private Repository resolveRepository ( String pRepositoryPath ) {
    // Initialize return value
    Repository ret = null;

    // Check for null
    if ( !StringUtils.isBlank( pRepositoryPath ) ) {
      // Attempt to resolve
      try {
        // A path that resolves to something other than a Repository fails the cast. It is treated
        // like an unresolved path and yields null.
        ret = (Repository)this.resolveName( pRepositoryPath );
      }
      // NOT resoled.- Absorb and Return null, which indicates "DNE"
      catch ( Exception exc ) {
        ret = null;
      }
    }

    return ret;
  }

  /**
   * Updated the RepositoryPropertyDescriptor specified via the specified attributeMap keys and
   * corresponding values.
   *
   * @param pTargetDescriptor
   * @param pAttributes Map of Attribute Name -> Value to update the property descriptor with.
   * @throws RepositoryException Arises if there is an error processing any attribute for the specified property descriptor.
   * Absorbed attribute exceptions are chained and this exception error message is the formatted representation
   * (toString) of a map update errors HashMap, indexed by the attribute name([key]) in error.
   */
  private void updatePropertyDescriptor ( RepositoryPropertyDescriptor pTargetDescriptor,
                                          Map<String, Object> pAttributes ) throws RepositoryException {
    // Parameter Validation.
    if ( pTargetDescriptor == null || pAttributes == null || pAttributes.size() == 0 ) {
      // A null descriptor or a null or empty map does nothing.
      return;
    }

    Map<String, String> errors = null;
    RepositoryException excUnderlying = null;
    // Iterate over the declared set of attributes
    for ( String propertyName : getDescriptorAttributePropertyNames() ) {
      // Attribute Value
      Object itemValue = pAttributes.get( propertyName );

      // Check for non-existing attribute
      if ( itemValue == null ) {
        continue;
      }

      // Get the Attribute handler
      DescriptorAttributeHandler handler = this.mDescriptorAttributeHandlerManager.getHandler( propertyName );

      // Persist the value on the property descriptor
      try {
        // Attributes are set in the iteration order of the declared name set. Each successful set
        // stays in place even when a later one fails.
        handler.setDescriptorAttributeValue( pTargetDescriptor, itemValue );
      }
      // Absorb but remember Errors
      catch ( RepositoryException exc ) {
        if ( errors == null ) {
          errors = new HashMap<String, String>();
        }

        // Log 1st Underlying Exception
        errors.put( propertyName, exc.getLocalizedMessage() );
        if ( excUnderlying == null ) {
          // Only the first failure is chained as the cause; the rest appear only in the map text.
          excUnderlying = exc;
        }

        // Continue
        continue;
      }
    }

    // Evaluate and Throw a formatted set of property errors
    if ( errors != null ) {
      // The message is the map's toString, for example {attrA=message A, attrB=message B}.
      throw new RepositoryException( errors.toString(), excUnderlying );
    }
  }

  /**
   * Attempts to resolve a property descriptor that corresponds to the specified
   * repository, itemType, and propertyName.
   *
   * @param pRepository Repository
   * @param pItemType Item's Item type.
   * @param pPropertyName Property Name
   * @return RepositoryPropertyDescriptor that maps to the specified property, Or null
   * if an item could not be resolved.
   */
  private RepositoryPropertyDescriptor getDescriptorForProperty ( Repository pRepository,
                                                                  String pItemType,
                                                                  String pPropertyName ) {
    // Initialize Return value.
    RepositoryPropertyDescriptor ret = null;

    // Initialize the repository
    if ( pRepository != null ) {
      // Descriptor for the specified property
      RepositoryItemDescriptor itemDesc = null;
      try {
        // An unknown item type yields null, not an exception.
        itemDesc = pRepository.getItemDescriptor( pItemType );
      }
      catch ( RepositoryException exc ) {
        // do nothing; return null
      }
      // Resolve
      if ( itemDesc != null && itemDesc.hasProperty( pPropertyName ) ) {
        // hasProperty is checked first, so the fetch below is only done for a property the
        // descriptor declares.
        ret = (RepositoryPropertyDescriptor)itemDesc.getPropertyDescriptor( pPropertyName );
      }
    }

    return ret;
  }

  /**
   * Attempts to resolve the property descriptor that corresponds to the specified item.
   * The property identification is determined by the repositoryPath, itemType, and propertyName
   * attributes of the specified item.
   *
   * @param pDynamicPropertyItem
   * @return RepositoryPropertyDescriptor that maps to the specified property, Or null
   * if an item could not be resolved.
   */
  private RepositoryPropertyDescriptor getDescriptorForProperty ( RepositoryItem pDynamicPropertyItem ) {
    // Parameter validation - basic
    if ( pDynamicPropertyItem == null ) {
      return null;
    }

    // Ret value
    return this.getDescriptorForProperty( this.getPropertyRepositoryPath( pDynamicPropertyItem ),
                                          this.getPropertyItemType( pDynamicPropertyItem ),
                                          this.getPropertyPropertyName( pDynamicPropertyItem ) );
  }

  /**
   * Attempts to resolve a property descriptor that corresponds to the specified
   * repositoryPath, itemType, and propertyName.
   *
   * @param pRepositoryPath Nucleus component path, e.g. /atg/commerce/catalog/ProductCatalog
   * @param pItemType item descriptor name
   * @param pPropertyName item descriptor property name.
   * @return RepositoryPropertyDescriptor that maps to the specified property, Or null
   * if an item could not be resolved.
   */
  private RepositoryPropertyDescriptor getDescriptorForProperty ( String pRepositoryPath,
                                                                  String pItemType,
                                                                  String pPropertyName ) {
    // Resolve Repository Component
    Repository repository = this.resolveRepository( pRepositoryPath );

    // Ret value
    return this.getDescriptorForProperty( repository, pItemType, pPropertyName );
  }

  /**
   * Returns the repositoryPath property value for the specified dynamic property item.
   * @param pItemPropertyDataItem Dynamic Property Item
   * @return repositoryPath value
   */
  private String getPropertyRepositoryPath ( RepositoryItem pItemPropertyDataItem ) {
    return (String)pItemPropertyDataItem.getPropertyValue( this.getRepositoryPathPropertyName() );
  }

  /**
   * Returns the itemType property value for the specified dynamic property item.
   * @param pItemPropertyDataItem Dynamic Property Item
   * @return itemType value
   */
  private String getPropertyItemType ( RepositoryItem pItemPropertyDataItem ) {
    return (String)pItemPropertyDataItem.getPropertyValue( this.getItemTypePropertyName() );
  }

  /**
   * Returns the propertyName property value for the specified dynamic property item.
   *
   * @param pItemPropertyDataItem Dynamic Property Item
   * @return propertyName value
   */
  private String getPropertyPropertyName ( RepositoryItem pItemPropertyDataItem ) {
    return (String)pItemPropertyDataItem.getPropertyValue( this.getPropertyNamePropertyName() );
  }

  /**
   * <u><b>FOR INTERNAL USE ONLY</b></u>
   *
   * Adds a change to the descriptor upon successful transaction
   * completion.
   * @param pChange Change to add. A change previously added for the same
   * descriptor in this transaction is replaced.
   * @throws RepositoryException Arises if adding the change fails
   */
  private void addChangeToSynchronization ( DescriptorAttributeChange pChange ) throws RepositoryException {
    // Must be called inside an active transaction. The change takes effect only if that
    // transaction commits.
    PropertyChangeSynchronization pChangeSynchronization = getNonNullSynchronization();
    pChangeSynchronization.addChange( pChange );
  }

  /**
   * Retrieves the PropertyChangeSynchronization for this service in the
   * current transaction, or creates one and registers it
   * if necessary.
   * @throws RepositoryException Arises if there is an error on the mapping and registering the
   * underlying synchronization transaction in the current transaction.
   */
  private PropertyChangeSynchronization getNonNullSynchronization () throws RepositoryException {
    Transaction currentTransaction = this.getCurrentTransaction();
    if ( currentTransaction == null ) {
      // Changes are only ever recorded against a live transaction. Without one the persist fails
      // before any repository write.
      throw new RepositoryException( getSystemResource( SYS_MSG_NO_TRANSACTION ) );
    }
    // One synchronization per transaction. Every persist in the same transaction adds to the same
    // instance.
    PropertyChangeSynchronization sync = this.mSynchronizationsByTransaction.get( currentTransaction );
    if ( sync == null ) {
      sync = new PropertyChangeSynchronization( currentTransaction );
      try {
        // Registering before anything is written means a failed registration stops the persist
        // before the attributes item is created or updated.
        currentTransaction.registerSynchronization( sync );
      }
      catch ( Exception exc ) {
        String error = getSystemResource( SYS_MSG_ERROR_SYNCH );
        if ( this.isLoggingError() ) {
          this.logError( error, exc );
        }
        try {
          // The transaction is marked rollback-only so the item write cannot commit without its
          // matching descriptor update. A failure to mark it is ignored and the
          // RepositoryException below is still thrown.
          currentTransaction.setRollbackOnly();
        }
        catch ( SystemException ex ) {
          // do nothing
        }
        throw new RepositoryException( error, exc );
      }
      // The synchronization goes into the map only after registration succeeds, so a failed
      // registration leaves no entry behind.
      this.mSynchronizationsByTransaction.put( currentTransaction, sync );
    }
    return sync;
  }

  // the Transaction Manager might be null
  /**
   * Returns the current transaction.
   *
   * @return Current transaction.
   */
  private Transaction getCurrentTransaction () {
    Transaction ret = null;

    try {
      // Any failure here, including a null TransactionManager, yields null. The caller then
      // reports it as having no current transaction.
      ret = getTransactionManager().getTransaction();
    }
    catch ( Exception exc ) {
      // do nothing
    }

    return ret;
  }

  /**
   * Returns the system resource bundle for the specified key.
   * @param pResourceKey
   * @return ResourceBundle
   */
  protected ResourceBundle getSystemBundleForKey ( String pResourceKey ) {
    // Every key maps to the one static bundle. Subclasses can override this to choose a bundle per
    // key.
    return sSystemResourceBundle;
  }

  /**
   * Gets the system resource for the specified key.
   * @param pResourceKey
   * @return String system resource.
   */
  protected String getSystemResource ( String pResourceKey ) {
    return ResourceUtils.getMsgResource( pResourceKey, SYSTEM_RESOURCE_NAME, this.getSystemBundleForKey( pResourceKey ) );
  }

  /**
   * Gets the system resource for the specified key and substitution args.
   * @param pResourceKey
   * @param pArgs
   * @return String system resource.
   */
  protected String getSystemResource ( String pResourceKey,
                                       Object... pArgs ) {
    return ResourceUtils.getMsgResource( pResourceKey, SYSTEM_RESOURCE_NAME, this.getSystemBundleForKey( pResourceKey ), pArgs );
  }

  /**
   * Gets the user resource for the specified key.
   * @param pResourceKey
   * @return String user resource.
   */
  protected String getUserResource ( String pResourceKey ) {
    // Get the bundle for the user's Locale
    ResourceBundle bundle = ResourceUtils.getBundle( USER_RESOURCE_NAME, ServletUtil.getUserLocale() );

    // User resource
    return ResourceUtils.getUserMsgResource( pResourceKey, USER_RESOURCE_NAME, bundle );
  }

  /**
   * Gets the user resource for the specified key and arg substitutions.
   * @param pResourceKey
   * @param pArgs
   * @return String user resource.
   */
  protected String getUserResource ( String pResourceKey,
                                     Object... pArgs ) {
    // Get the bundle for the user's Locale
    ResourceBundle bundle = ResourceUtils.getBundle( USER_RESOURCE_NAME, ServletUtil.getUserLocale() );

    // User resourece
    return ResourceUtils.getUserMsgResource( pResourceKey, USER_RESOURCE_NAME, bundle, pArgs );
  }

  /**
   * Represent a difference to a Repository Property Descriptor.  The descriptor
   * to change is "evented" with corresponding new attribute values.
   */
  public class DescriptorAttributeChange
    extends GenericEventObject< RepositoryPropertyDescriptor, Map<String, Object>> {
    //-------------------------------------
    // member: mDescriptor
    RepositoryPropertyDescriptor mDescriptor = null;
    //-------------------------------------
    // member: mAttributeValues
    Map<String, Object> mAttributeValues = null;

    /**
     * Creates a new DescriptorAttributeChange with Descriptor
     * @param pDescriptor
     */
    public DescriptorAttributeChange ( RepositoryPropertyDescriptor pDescriptor ) {
      // The event data is null until setAttributeValues is called.
      super( DynamicPropertyDescriptorManager.this, pDescriptor, null );
      this.mDescriptor = pDescriptor;
    }

    //-------------------------------------
    // property: AttributeValues
    /**
     * Set's the attribute values.
     */
    public void setAttributeValues ( Map<String, Object> pAttributeValues ) {
      // The event data and mAttributeValues are the same map instance, so listeners see exactly
      // the values that were applied.
      this.mAttributeValues = pAttributeValues;
      // Set the Event Data.
      this.setEventData( pAttributeValues );
    }

    public Map<String, Object> getAttributeValues () {
      return this.mAttributeValues;
    }

    //-------------------------------------
    // property Descriptor
    /**
     * Get's the descriptor.
     */
    public RepositoryPropertyDescriptor getDescriptor () {
      return this.mDescriptor;
    }
    // end Property: Descriptor
    //-------------------------------------
  }

  /**
   * <b><u>FOR INTERNAL USE ONLY</u></b>
   * <p>
   *
   * Synchronization object that fires the updates upon successful transaction completion.
   */
  class PropertyChangeSynchronization implements Synchronization {
    //-------------------------------------
    // member: mAssociatedTransaction
    WeakReference<Transaction> mAssociatedTransaction = null;
    //-------------------------------------
    // member: mChanges
    Map<RepositoryPropertyDescriptor, DescriptorAttributeChange> mChanges = null;

    //-------------------------------------
    // member: addChange
    /**
     * Adds the specified change to the changes collection.
     * @param pChange
     */
    public void addChange ( DescriptorAttributeChange pChange ) {
      if ( this.mChanges == null ) {
        this.mChanges = new HashMap<RepositoryPropertyDescriptor, DescriptorAttributeChange>();
      }
      // Changes are keyed by descriptor, so a second persist of the same property in one
      // transaction replaces the first change as a whole. The attribute maps are not merged, and
      // only the last map is applied at commit.
      this.mChanges.put( pChange.getDescriptor(), pChange );
    }

    /**
     * Creates a new PropertyChangeSynchronization with mAssociatedTransaction
     * @param pAssociatedTransaction
     */
    public PropertyChangeSynchronization ( Transaction pAssociatedTransaction ) {
      super();
      // Only a weak reference is kept because this object is the value in a WeakHashMap keyed by
      // the same transaction. A strong reference from value to key would keep the entry from ever
      // being cleared.
      this.mAssociatedTransaction = new WeakReference<Transaction>( pAssociatedTransaction );
    }

    /* (non-Javadoc)
     * @see javax.transaction.Synchronization#beforeCompletion()
     */
    @Override
    public void beforeCompletion () {
    }

    /*
     * Applies the recorded changes and fires the change events once the transaction has committed.
     */
    @Override
    public void afterCompletion ( int pStatus ) {
      // Removal happens for every outcome, committed or not, so a later transaction never finds
      // this instance. The weak reference can already be cleared here, and then null is removed,
      // which a WeakHashMap accepts.
      DynamicPropertyDescriptorManager.this.mSynchronizationsByTransaction.remove( this.mAssociatedTransaction.get() );
      // Recorded changes reach the descriptors only on commit. On rollback or any other status
      // they are dropped together with this synchronization.
      if ( pStatus == Status.STATUS_COMMITTED ) {
        if ( this.mChanges != null ) {
          if ( isLoggingDebug() ) {
            logDebug( "Transaction finished - updating changed items" );
          }

          //Iterate over the changes
          for ( DescriptorAttributeChange change : this.mChanges.values() ) {
            // The event fires only if the descriptor update succeeds. A failure is logged and the
            // remaining changes are still applied.
            try {
              // Apply the changes
              updatePropertyDescriptor( change.getDescriptor(), change.getAttributeValues() );
              // Fire the event
              getDescriptorAttributeChangeListenerManager().fireEvent( change );

            }
            // Log and Absorb the underlying error
            catch ( RepositoryException exc ) {
              if ( isLoggingError() ) {
                logError( getSystemResource( SYS_MSG_ERROR_PROCESS ), exc );
              }
            }
          }
        }
      }
    }
    //-------------------------------------
  }
}
