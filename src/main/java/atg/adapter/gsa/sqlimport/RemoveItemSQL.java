package atg.adapter.gsa.sqlimport;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSATransaction;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import java.sql.Connection;
import java.util.Map;

/**
 * This class is an IndependentImportUnit that removes an item from a versioned repository during import.
 */
public class RemoveItemSQL extends UpdateItemSQL implements IndependentImportUnit {

    //-------------------------------------
    // class version string
    //-------------------------------------

    /**  Class version string. */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/RemoveItemSQL.java#4 $$Change: 1179550 $";

    //-------------------------------------
    // member variables
    //-------------------------------------
    /**
     * The workspace pushed as development line while the item is looked up and removed.
     */
    private Workspace mWorkspace;

    //-------------------------------------
    // constructors
    //-------------------------------------

    /** Construct using the given information. */
    public RemoveItemSQL(final ParsedRepositoryItem pParsedItem, final GSAId pGSAId, Workspace pWorkspace) {
        super(pParsedItem, pGSAId);

        // Initialize member(s)
        mWorkspace = pWorkspace;
    }

    //-------------------------------------
    // method: getItemDescriptor
    //-------------------------------------

    /**
     * Get the GSAItemDescriptor from the repository.
     */
    @Override
    GSAItemDescriptor getItemDescriptor() throws ImportException {
        try {
            // Returns the descriptor as the repository reports it, without the unwrapping done in
            // getWrappedItemDescriptor.
            return (GSAItemDescriptor) mParsedItem.getRepository().getItemDescriptor(mParsedItem.getItemDescriptorName());
        } catch (RepositoryException e) {
            throw new ImportException(e);
        }
    }

    //-------------------------------------
    // method: getWrappedItemDescriptor
    //-------------------------------------

    /**
     * Get the GSAItemDescriptor from the repository. If the descriptor is a VersionItemDescriptor, then this will
     * return the wrapped GSAItemDescriptor.
     */
    @Override
    GSAItemDescriptor getWrappedItemDescriptor() throws ImportException {

        // Get the item descriptor.
        GSAItemDescriptor itemDesc;
        try {
            itemDesc = (GSAItemDescriptor) mParsedItem.getRepository().getItemDescriptor(mParsedItem.getItemDescriptorName());
        } catch (RepositoryException e) {
            throw new ImportException(e);
        }

        // Return the wrapped descriptor if this item is versioned.
        if (itemDesc instanceof VersionItemDescriptor) {
            return ((VersionItemDescriptor) itemDesc).getWrappedDescriptor();
        }

        // Otherwise return the normal descriptor.
        return itemDesc;
    }

    //-------------------------------------
    // method: execute
    //-------------------------------------

    /**
     * Remove the item. Dynamic type and dynamic property items are removed through the repository APIs;
     * other items in a versioned repository get their references cleared and are marked deleted.
     */
    @Override
    public int execute() throws ImportException {
      // Set before either branch, so both removal paths run with this item recorded as current.
      ImportStatus.setCurrentlyImportedItem( mParsedItem );


      //  unique case
      // entry point for dynamic type and dynamic prop removal item
      if ( mParsedItem.getItemDescriptor().getItemDescriptorName().equals(
          "das_gsa_dynamic_type" ) ||
          mParsedItem.getItemDescriptor().getItemDescriptorName().equals(
          "das_gsa_dynamic_prop" ) ) {

        if ( isLoggingDebug() )
          logDebug( Thread.currentThread().getName() +
              ": Using Repository APIs to remove item: " + mParsedItem );

        // These items are removed outright instead of being flagged deleted.
        return removeUsingRepositoryAPIs();
      }

      // operation variables
      Connection      c = null;
      // The transaction is taken up front and always closed in the outer finally; the connection
      // stays null.
      GSATransaction tr = getGSATransaction();

      try {

        // Only a VersionRepository is handled; for any other repository nothing is removed, the
        // transaction is closed and 1 is returned.
        if (getRepository() instanceof VersionRepository)
        {
          try
          {
            // The lookups and reference clearing below run in the given workspace. The inner
            // finally pops it before super.execute, so the flag update runs outside it.
            WorkingContext.pushDevelopmentLine( mWorkspace);

          VersionItemDescriptor descriptor =
             ((VersionRepository) getRepository()).getVersionDescriptor(mParsedItem.getItemDescriptorName());
          // The steps below work on the history id, not the raw id.
          GSAId id = descriptor.convertVersionIdToHistoryId(getRawRepositoryId());


          RepositoryPropertyDescriptor pds[] =  descriptor.getCascadeDeleteProperties();
          // Cascade-delete targets are removed first, then many-to-one references to the item are
          // cleared. Each step is skipped when the descriptor has no such properties.
          if (pds.length > 0) {
            descriptor.removeReferencedItems(id, pds);
          }
          RepositoryPropertyDescriptor manyProps[] =  descriptor.getManyToOneProperties();
          if (manyProps.length > 0) {
            descriptor.clearReferencesToItem(id, manyProps);
          }

          //Remove the database references for the version ID
            RepositoryItem wrappeditem = ((VersionRepository) getRepository()).getItem(id,
                        descriptor.getItemDescriptorName());
            // A missing item is not an error; the deleted flag is still set below.
            if (wrappeditem != null) {
              RepositoryUtils.removeReferencesToItem(wrappeditem);
            }

          }
          finally
          {
            WorkingContext.popDevelopmentLine();
          }

          VersionRepository versionRepository = (VersionRepository) getRepository();
          // The item is kept and its version deleted column is set to true through the raw setter,
          // so the value is stored unconverted.
          mParsedItem.setPropertyValue( versionRepository.getVersionDeletedColumnName(), Boolean.TRUE );
          // update the item with the deleted flag set
          super.execute();
        }

      } catch ( RepositoryException e ) {
        throw new ImportException( e );
      } finally {
        close( tr, c );
      }
      // Every path that returns normally counts as one item.
      return 1;

    } // end of method

    //-------------------------------------
    // method: removeUsingRepositoryAPIs
    //-------------------------------------

    /**
     * Remove the item through the repository APIs, referencing it by its history id.
     */
    private int removeUsingRepositoryAPIs() throws ImportException {

      try
      {
        // Assumes a VersionRepository; a ClassCastException here still pops the development line
        // in the finally.
        WorkingContext.pushDevelopmentLine( mWorkspace);

        VersionItemDescriptor descriptor =
           ((VersionRepository) getRepository()).getVersionDescriptor(mParsedItem.getItemDescriptorName());

        //Always reference items by historic id for draft dynamic types
        GSAId id = descriptor.convertVersionIdToHistoryId(getRawRepositoryId());
        RepositoryItem repositoryItem = ( (VersionRepository) getRepository()).getItem(id,
            descriptor.getItemDescriptorName());

        // An item already gone is skipped without error and still counts as one.
        if (repositoryItem != null) {
          RepositoryUtils.removeReferencesToItem(repositoryItem);
          // References are cleared before removal, and removal uses the same history id as the
          // lookup above.
          getRepository().removeItem(id.toString(), descriptor.getItemDescriptorName());
        }

      } catch ( RepositoryException ex ) {
          throw new ImportException( ex );
      }
      finally
      {
        WorkingContext.popDevelopmentLine();
      }

      return 1;
    } // end of method

    //-------------------------------------
    // methods: logging
    //-------------------------------------

    /**
     * Log a debug entry using the GSA component for the descriptor.
     */
    private void logDebug(String pMsg) throws ImportException {
        // Each call looks the descriptor up again through the repository.
        getItemDescriptor().logDebug(pMsg);
    }

    /**
     * Return whether the GSA component for the descriptor is in debug mode.
     */
    private boolean isLoggingDebug() throws ImportException {
        return getItemDescriptor().isLoggingDebug();
    }

    //-------------------------------------
    // methods: utilities
    //-------------------------------------

    /**
     * Return whether all the given values are null.
     */
    private boolean isAllPropertyValuesNull(Map<GSAPropertyDescriptor, Object> pValues) throws ImportException {
        return getWrappedItemDescriptor().isAllPropertyValuesNull(pValues);
    }

} // end of class
