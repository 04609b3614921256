package atg.reporting.datacollection;

import atg.nucleus.ServiceException;
import atg.repository.PropertiesChangedEvent;
import atg.repository.Repository;
import atg.repository.RepositoryImpl;
import atg.service.datacollection.DataCollector;
import atg.service.datacollection.GenericDataListenerService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * RepositoryItemChangeLogEntryGenerator listens for {@link
 * atg.repository.PropertiesChangedEvent PropertiesChangedEvents}, turns them
 * into their {@link
 * atg.reporting.datacollection.RepositoryItemChangeLogEntry}
 * counterparts and passes them on to the next collection
 * listener.
 * 
 */
public class RepositoryItemChangeLogEntryGenerator extends GenericDataListenerService implements DataCollector {
    // -------------------------------------
    // class version string

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/reporting/datacollection/RepositoryItemChangeLogEntryGenerator.java#4 $$Change: 1179550 $";

    // -------------------------------------
    // Members

    // -------------------------------------
    // property: RepositoryPath
    // repository path, from abs name
    
    /**
     * Field: RepositoryPath
     */
    protected String mRepositoryPath;

    // ---------------------------------------------------------------------------
    // property: Enabled

    private boolean mEnabled;
    
    /**
     * Sets whether this component passes along data items. Default value
     * is false.
     * 
     * @param pEnabled
     *            true if RepositoryItemChangeLogEntryGenerator is to forward data
     * @epublic
     */
    public void setEnabled(boolean pEnabled) {
        // Checked both at startup and on every addDataItem. If the component started while
        // disabled, doStartService skipped recording the repository path.
        mEnabled = pEnabled;
    }

    /**
     * Returns whether this component passes along data items. See setEnabled.
     * 
     * @return true if RepositoryItemChangeLogEntryGenerator is to forward data
     * @epublic
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    // -------------------------------------
    // property: Repository

    private Repository mRepository;
    
    /**
     * Sets the repository to use for this component.
     * 
     * @param pRepository the repository to use for this component
     */
    public void setRepository(Repository pRepository) {
        mRepository = pRepository;
    }

    public Repository getRepository() {
        return mRepository;
    }

    // ---------------------------------------------------------------------------
    // property: ItemDescriptorName

    private String mItemDescriptorName;
    
    /**
     * @see #setItemDescriptorName(String)
     */
    public String getItemDescriptorName() {
        return mItemDescriptorName;
    }

    /**
     * This property optionally specifies the name of the item descriptor to which
     * this repository item descriptor generator applies. If it is specified, only
     * events that are for this item descriptor will be logged.
     */
    public void setItemDescriptorName(String pItemDescriptorName) {
        // Matched with String.equals, so the match is exact and case-sensitive.
        mItemDescriptorName = pItemDescriptorName;
    }

    // -------------------------------------
    // Processing methods

    /*
     * catch a PropertiesChangedEvent, transform it to a LogEntry, and
     * send it down the pike
     * 
     */
    @Override
    public void addDataItem(Object pDataItem) {
        // While disabled, items are dropped silently.
        if (!isEnabled ()) {
            return;
        }
        // Items of any other type are logged and dropped, not forwarded.
        if (!(pDataItem instanceof PropertiesChangedEvent)) {
            if (isLoggingError ())
                logError ("dataItem: " + pDataItem + " is not a PropertiesChangedEvent object");
            return;
        }

        RepositoryItemChangeLogEntry logEntry = generateRepositoryItemChangeLogEntry ((PropertiesChangedEvent)pDataItem);
        // Null means the item descriptor filter rejected the event, so nothing is sent.
        if (logEntry != null) {
            sendDataItem (logEntry);
        }
    }

    /*
     * Nothing to flush.
     */
    @Override
    public void flush() {
    }
    
    /**
     * Method which gets called when addDataItem receives a
     * PropertiesChangeEvent type object.  Can be overridden by subclasses
     * that need to create RepositoryItemChangeLogEntry objects with other classes.
     */
    protected RepositoryItemChangeLogEntry generateRepositoryItemChangeLogEntry(PropertiesChangedEvent pEvent) {
        
        // Stays null unless the event passes the filter. Overrides should also return null to drop
        // an event.
        RepositoryItemChangeLogEntry logEntry = null;

        // get name of desired item descriptor (if null, do for every item descriptor)
        // and create new logEntry if necessary           
        String itemDescriptorName = getItemDescriptorName();
        // A null filter accepts every event. With a filter set, the event's item descriptor name
        // must be non-null.
        if (itemDescriptorName == null || 
            pEvent.getItemDescriptorName().equals (itemDescriptorName)) {
            // Built with a null id; the timestamp is taken now.
            logEntry = new RepositoryItemChangeLogEntry (null);
            logEntry.setItemId (pEvent.getRepositoryId());
            // Set only by doStartService. A component started while disabled and enabled later
            // writes a null path.
            logEntry.setRepositoryPath (mRepositoryPath);
            logEntry.setItemDescriptorName (pEvent.getItemDescriptorName());
            int eventType = pEvent.getType();
            if (PropertiesChangedEvent.INSERT == eventType) { 
                logEntry.setEventType ("INSERT");
            }
            else if (PropertiesChangedEvent.DELETE == eventType) {
                logEntry.setEventType("DELETE");
            }
            else {
                // Any type code other than the two above maps to UPDATE.
                logEntry.setEventType("UPDATE");
            }
        } // end if a RepositoryItemChangeLogEntry is desired for this item descriptor
        return logEntry;
    } 

    // -------------------------------------
    // Protected Utility methods
    
    /**
     * Checks that the required properties are set.
     * 
     * @throws ServiceException if the repository or the data listeners are not set
     */
    protected void checkProperties() throws ServiceException {
        // All missing names are collected so one message lists them all, e.g. "Properties are not
        // set: repository, dataListeners".
        List unsetProperties = new ArrayList();
    
        if (getRepository() == null) {
                unsetProperties.add("repository");
        }
        if (getDataListeners() == null) {
                unsetProperties.add("dataListeners");
        }
        if (unsetProperties.size() != 0) {
                String message = "Properties are not set: ";
                Iterator it = unsetProperties.iterator();
                // The first name is added without a separator, so the message has no leading
                // comma.
                if (it.hasNext()) {
                    message += it.next();
                }
                while (it.hasNext()) {
                    message += ", " + it.next();
                }
                if (isLoggingError())
                    logError(message);
                throw new ServiceException(message);
        }
    }
    
    /**
     * If enabled, checks the properties and records the repository path.
     */
    @Override
    public void doStartService() throws ServiceException
    {
        if (!isEnabled()) {
                return;
        }
        // Runs before the cast below, so a missing repository fails with a ServiceException rather
        // than a NullPointerException.
        checkProperties ();
    
        // The repository must be a RepositoryImpl; any other implementation fails here with a
        // ClassCastException.
        mRepositoryPath = ((RepositoryImpl)getRepository()).getAbsoluteName();
    }
}
