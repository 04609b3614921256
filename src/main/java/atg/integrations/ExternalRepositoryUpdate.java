package atg.integrations;

import atg.adapter.integrations.IntegrationRepository;
import atg.adapter.integrations.IntegrationRepositoryItemDescriptor;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.xml.AddException;
import atg.repository.xml.AddService;
import atg.repository.xml.RepositoryXMLTools;
import atg.repository.xml.UpdateException;
import atg.repository.xml.UpdateService;

import java.text.MessageFormat;

/**
 * ExternalRepositoryUpdate is a receiving EIS for updating the ATG repository
 */
public class ExternalRepositoryUpdate extends GenericService {

  //---------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/integrations/ExternalRepositoryUpdate.java#3 $$Change: 1174377 $";

  static final String TAG_ATTR_NULL = "null";

  /**
   * Upsert operation mode
   */
  public static final String UPSERT = "UPSERT";
  /**
   * Update operation mode
   */
  public static final String UPDATE = "UPDATE";
  /**
   * Add operation mode
   */
  public static final String ADD = "ADD";

  //-------------------------------------
  // Property:  operationMode
  //-------------------------------------
  private String mOperationMode = UPSERT;

  /**
   * The operation mode controls how updates to the repository are handled. The default is "UPSERT".
   * <p>
   * <DL>
   * The possible values are
   * <DT>UPSERT</DT>
   * <DD>Add new item if update fails because matching repository item not found.</DD>
   * <DT>UPDATE</DT>
   * <DD>Do not add new items, only update existing</DD>
   * <DT>ADD</DT>
   * <DD>Always create a new item. No match properties, ID information, etc. is recognized so
   * duplicates can occur.</DD>
   * </DL>
   *
   * @param pOpMode
   *          one of the above modes
   **/
  public void setOperationMode(String pOpMode) {
    // The comparison is case-sensitive, and anything other than UPDATE or ADD becomes UPSERT. For
    // example, "add" or "DELETE" both give UPSERT. A null argument is stored as given.
    if (pOpMode != null && !pOpMode.equals(UPDATE) && !pOpMode.equals(ADD))
      mOperationMode = UPSERT;
    else
      mOperationMode = pOpMode;
  }

  /**
   * Get operation mode
   *
   * @return the operation mode
   **/
  public String getOperationMode() {
    return mOperationMode;
  }

  //-------------------------------------
  // Property: externalIdProperty
  //-------------------------------------
  String mExternalIdProperty;

  /**
   * Returns the property of this repository that contains the external identifier. If this is specified, then the external identifier
   * property is used first to find the item. If this is not specified, or if no item is found by it, then the list of match properties
   * will be used.
   *
   * @return The name of the external ID property, may be null
   **/
  public String getExternalIdProperty() {
    return mExternalIdProperty;
  }

  /**
   * Sets the property of this repository that contains the external identifier.
   *
   * @param pExternalIdProperty
   *          The name of the the external id property
   * @see #getExternalIdProperty
   **/
  public void setExternalIdProperty(String pExternalIdProperty) {
    mExternalIdProperty = pExternalIdProperty;
  }

  //-------------------------------------
  // Property: idConfirmedProperty
  //-------------------------------------
  String mIdConfirmedProperty;

  /**
   * Returns the property that indicates that an external ID is confirmed. This property must be boolean, set to Boolean.TRUE to indicate
   * that the ID is known to be reliable. If the item found by external ID is not confirmed, the message is not processed. If the
   * property is not specified, then the ID will always be trusted.
   *
   * @return The name of the ID confirmation property, may be null
   **/
  public String getIdConfirmedProperty() {
    return mIdConfirmedProperty;
  }

  /**
   * Sets the property that indicates that external ID is confirmed.
   *
   * @param pIdConfirmedProperty
   *          The name of the boolean ID confirmation property
   * @see #getIdConfirmedProperty
   **/
  public void setIdConfirmedProperty(String pIdConfirmedProperty) {
    mIdConfirmedProperty = pIdConfirmedProperty;
  }

  //-------------------------------------
  // Property: matchProperties
  //-------------------------------------
  String mMatchProperties[];

  /**
   * Returns the list of properties that should be used to match items, if the external identifier is not specified, or no item was
   * found by it. In order to find an item by match, the input data must specify this list of properties.
   *
   * @return The list of properties to be used to match an item, may be null.
   **/
  public String[] getMatchProperties() {
    return mMatchProperties;
  }

  /**
   * Sets the list of properties to be used to find items by match.
   *
   * @param pProps
   *          The list of match properties
   * @see #getMatchProperties
   **/
  public void setMatchProperties(String[] pProps) {
    mMatchProperties = pProps;
  }

  //-------------------------------------
  // Property: repository
  //-------------------------------------
  IntegrationRepository mRepository;

  /**
   * Sets the default integration repository. This is the repository to which the update request is sent.
   * 
   * @param pRepository
   *          The repository to set
   **/
  public void setRepository(IntegrationRepository pRepository) {
    mRepository = pRepository;
  }

  /**
   * Returns the default repository to which the update request is sent.
   * 
   * @return The repository.
   **/
  public IntegrationRepository getRepository() {
    return mRepository;
  }

  //-------------------------------------
  // Property: addService
  //-------------------------------------
  private AddService mAddService;

  /**
   * Sets the add service.
   * 
   * @param pAddService
   *          - the add service
   **/
  public void setAddService(AddService pAddService) {
    mAddService = pAddService;
  }

  /**
   * Get add service
   * 
   * @return the add service
   **/
  public AddService getAddService() {
    return mAddService;
  }

  //-------------------------------------
  // Property: updateService
  //-------------------------------------
  private UpdateService mUpdateService;

  /**
   * Sets the update service.
   * 
   * @param pUpdateService
   *          - the update service
   **/
  public void setUpdateService(UpdateService pUpdateService) {
    mUpdateService = pUpdateService;
  }

  /**
   * Get update service
   * 
   * @return the update service
   **/
  public UpdateService getUpdateService() {
    return mUpdateService;
  }

  //-------------------------------------
  // Property: repositoryXMLTools
  //-------------------------------------
  private RepositoryXMLTools mRepositoryXMLTools;

  /**
   * Sets the repositoryXMLTools
   **/
  public void setRepositoryXMLTools(RepositoryXMLTools pRepositoryXMLTools) {
    mRepositoryXMLTools = pRepositoryXMLTools;
  }

  /**
   * Get the RepositoryXMLTools to use in this class instance
   * 
   * @return the RepositoryXMLTools
   **/
  public RepositoryXMLTools getRepositoryXMLTools() {
    return mRepositoryXMLTools;
  }

  //-------------------------------------
  // Property: mappingFile
  //-------------------------------------
  private String mMappingFile;

  /**
   * Sets the mappingFile
   **/
  public void setMappingFile(String pMappingFile) {
    mMappingFile = pMappingFile;
  }

  /**
   * Get the mappingFile
   * 
   * @return the mappingFile
   **/
  public String getMappingFile() {
    return mMappingFile;
  }

  //-------------------------------------
  // public methods
  //-------------------------------------

  //-------------------------------------
  // The message to process.
  //-------------------------------------
  /**
   * Process the Object from the MessageSource
   * 
   * @param pInput
   *          - the input object to process
   **/
  public void processMessage(String pInput) {
    if (isLoggingDebug()) {
      logDebug("processing message: " + pInput);
      logDebug("operation: " + getOperationMode());
    }

    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = false;
    boolean transactionStarted = false;
    try {
      // beginTransaction
      if (getRepository().getTransactionManager() != null) {
        td.begin(getRepository().getTransactionManager(), TransactionDemarcation.REQUIRED);
        transactionStarted = true;
      }

      //
      // If the operation is 'add' then just add it - no matching
      //
      if (getOperationMode().equals(ADD)) {
        // ADD mode does no lookup at all, so repeated messages create duplicate items.
        RepositoryItem added = addItem(pInput);
        // Only saves the item if it is still transient
        if (added.isTransient()) {
          MutableRepository rep = (MutableRepository) added.getRepository();
          rep.addItem((MutableRepositoryItem) added);
        }
      }
      else { // perform match/update first

        //
        // First, see if there is a matched item, based on external ID.
        // More than one match, or an unconfirmed ID, ends processing.
        //
        RepositoryItem item = null;
        RepositoryItem[] items = null;

        // The external-ID lookup comes first. A null array means no match and falls through to the
        // match properties.
        if (getExternalIdProperty() != null) {
          // Try to find by the external ID
          String[] idArr = new String[] {getExternalIdProperty()};
          items = getRepositoryXMLTools().getRepositoryItemsFromXML(pInput, idArr);
          if (items != null) {
            // Zero or several items stop processing. This return still runs the finally block,
            // which ends the transaction without rollback.
            if (items.length != 1) {
              if (isLoggingInfo())
                logInfo(IntegrationsConstants.MULTIPLE_MATCHES_ID);
              return;
            }

            item = items[0];

            // Only Boolean.TRUE counts as confirmed. A null, false or non-Boolean value stops
            // processing rather than falling back to the match properties.
            if (mIdConfirmedProperty != null) {
              Object isConfirmed = item.getPropertyValue(mIdConfirmedProperty);
              if (!(isConfirmed instanceof Boolean) || !((Boolean) isConfirmed).booleanValue()) {
                if (isLoggingInfo())
                  logInfo(MessageFormat.format(IntegrationsConstants.NO_CONFIRMATION, new Object[] {item.toString()}));
                return;
              }
            }
          }
        }

        //
        // If no item was returned from external ID,
        // then try to find an item using the match properties
        if (item == null && getMatchProperties() != null && getMatchProperties().length > 0) {
          // Reached only when the external ID found nothing and at least one match property is
          // configured.
          items = getRepositoryXMLTools().getRepositoryItemsFromXML(pInput, getMatchProperties());
          if (items != null) {
            // As with the external ID, anything other than exactly one match ends processing
            // without a rollback.
            if (items.length != 1) {
              if (isLoggingInfo())
                logInfo(IntegrationsConstants.MULTIPLE_MATCHES);
              return;
            }

            item = items[0];
          }
        }

        //
        // If we don't have an item, and the operation is 'upsert' then add
        // Else, if we have an item then update
        //
        if (item == null) {
          if (isLoggingDebug())
            logDebug("Repository item not found by ID or property match");

          // In UPDATE mode an unmatched message is dropped and nothing is written.
          if (getOperationMode().equals(UPSERT)) {
            RepositoryItem newItem = addItem(pInput);
            // An add that returns null marks the transaction for rollback.
            if (newItem == null) {
              if (isLoggingError())
                logError(IntegrationsConstants.ADD_FAILED);
              rollback =  true;
            }
            else if (newItem.isTransient()) {
              MutableRepository rep = (MutableRepository) newItem.getRepository();
              rep.addItem((MutableRepositoryItem) newItem);
            }
          }
          // else do nothing - mode is update only
        }
        else { // we have a valid item
          // The fields are changed first. A mutable item's change is then persisted through the
          // repository it came from; a read-only item's writable copy is persisted by updateItem.
          updateItem(item, pInput);
          if (item instanceof MutableRepositoryItem) {
            MutableRepository rep = (MutableRepository) item.getRepository();
            rep.updateItem((MutableRepositoryItem) item);
          }
        }
      } // else operation update or upsert
    }
    catch (RepositoryException pe) {
      // Every failure is logged and rolled back but not rethrown, so the caller never sees it.
      rollback = true;
      if (isLoggingError())
        logError(pe);
    }
    catch (TransactionDemarcationException tde) {
      rollback = true;
      if (isLoggingError())
        logError(tde);
    }
    catch (Exception e) {
      rollback = true;
      if (isLoggingError())
        logError(e);
    }
    finally {
      // endTransaction
      try {
        // The end call commits when rollback is false. A failure while ending is only logged.
        if (transactionStarted)
          td.end(rollback);
      }
      catch (TransactionDemarcationException tde) {
        if (isLoggingError())
          logError(tde);
      }
    }
  }

  /**
   * Adds a new repository item using the client data in pInput.
   *
   * @param pInput
   *          An input document containing client's data.
   *
   * @return The created repository item
   */
  protected RepositoryItem addItem(String pInput) throws AddException, RepositoryException {
    // May return null. processMessage treats that as a failed add in UPSERT mode.
    return getAddService().addItem(pInput);
  }

  /**
   * Updates an existing repository item.
   *
   * @param pItem
   *          The repository item to update
   * @param pInput
   *          An input document containing client's data.
   */
  protected void updateItem(RepositoryItem pItem, String pInput) throws UpdateException, RepositoryException {
    MutableRepository localRepository = getRepository().getLocalMutableRepository();
    String itemId = pItem.getRepositoryId();

    // Get the mutable item.  This may already be an MutableRepositoryItem
    // if the caller already retrieved it using the same repository.
    MutableRepositoryItem mutable;
    // A mutable item is updated in place. Otherwise a writable copy is fetched by ID from the
    // local repository, using its default view.
    if(pItem instanceof MutableRepositoryItem){
      mutable = (MutableRepositoryItem) pItem;
    }
    else{
      String defaultViewName = localRepository.getDefaultViewName();
      mutable = localRepository.getItemForUpdate(itemId, defaultViewName);
    }
    if (isLoggingDebug())
      logDebug("Updating item with ID=" + mutable.getRepositoryId());

    RepositoryItemDescriptor localItemDesc = mutable.getItemDescriptor();
    // The descriptor is looked up by the local descriptor's name and cast to
    // IntegrationRepositoryItemDescriptor.
    IntegrationRepositoryItemDescriptor integItemDesc =
        (IntegrationRepositoryItemDescriptor) getRepository().getItemDescriptor(
            localItemDesc.getItemDescriptorName());
    IntegrationRepository integRep = integItemDesc.getIntegrationRepository();
    String externalProp = integItemDesc.getExternalIdProperty();
    // The old external ID is captured before the update service runs, so a change can be detected
    // afterwards.
    String oldExternalId = (String) pItem.getPropertyValue(externalProp);

    // let the update service handle it
    getUpdateService().updateItem(pInput, mutable);
    if (mutable != pItem)
      localRepository.updateItem(mutable);

    // notify externalIdWasUpdated, if appropriate
    String newExternalId = (String) mutable.getPropertyValue(externalProp);
    // Notifies only when the new ID is non-null and differs. For example, "A1" to "B2" notifies,
    // while "A1" to null does not.
    if (newExternalId != null && !newExternalId.equals(oldExternalId)) {
      integRep.getIntegrationRepositoryTools().externalIdWasUpdated(integRep, mutable, oldExternalId, newExternalId);
    }
  }
}
