package atg.reporting.datacollection;

/**
 * Data Collection type for RepositoryItem additions, other changes, and 
 * deletions. These items are produced by RepositoryItemChangeLogEntryGenerator
 * from PropertiesChangedEvents.
 *
 */
public class RepositoryItemChangeLogEntry extends LogEntry {
  //-------------------------------------
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/reporting/datacollection/RepositoryItemChangeLogEntry.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties

  //-------------------------------------
  // property: itemId

  private String mItemId;

  /**
   * Copied from the event's repository id.
   */
  public String getItemId() {
    return mItemId;
  }
  public void setItemId (String pItemId) {
    mItemId = pItemId;
  }

  //--------------------------------
  // property: repositoryPath

  private String mRepositoryPath;
  /**
   * The repository's absolute name, as recorded by the generator when it starts.
   */
  public void setRepositoryPath(String pRepositoryPath) {
    mRepositoryPath = pRepositoryPath;
  }
  public String getRepositoryPath() {
    return mRepositoryPath;
  }

  //--------------------------------
  // property: itemDescriptorName
  
  private String mItemDescriptorName;
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  //--------------------------------
  // property: eventType
  
  private String mEventType;    
  /**
   * Set to "INSERT", "DELETE" or "UPDATE" when built by RepositoryItemChangeLogEntryGenerator.
   */
  public void setEventType(String pEventType) {
    mEventType = pEventType;
  }
  public String getEventType() {
    return mEventType;
  }

  //-------------------------------------
  // Constructors
  
  /**
   * Constructs a RepositoryItemChangeLogEntry with the
   * specified ID.
   * @param pId the ID number
   */
  public RepositoryItemChangeLogEntry(Long pId) {
    // The timestamp is taken at construction. The generator passes a null id.
    super(pId);
  }
}
