package atg.adapter.xml;

import atg.adapter.html.SimpleRepository;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;

/**
 *  An XML repository adapter (uses atg.adapter.xml.XMLDataStore)
 */
public class XMLRepositoryService extends SimpleRepository {
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/xml/XMLRepositoryService.java#3 $$Change: 1174377 $";

  public static final String XML_VIEW_NAME = "XML";
  
  //-------------------------------------
  /**
   *  Create a new XMLRepositoryService
   */
  public XMLRepositoryService() {
    super();
    // Set in the constructor so it is in place before startup; a value configured afterwards
    // replaces it.
    setDefaultFileExtension(".xml");
  }
  
  /**
   * Create a new item for the specified descriptor with the specified id.
   * (We override createItem to let the data store populate the
   * default properties of the new item.)
   *
   * @param pId the item id
   * @param pDescriptorName the descriptor name
   * @return a new repository item
   * @exception RepositoryException if there is an error whilst setting up 
   * the repository item
   */

  @Override
  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    MutableRepositoryItem theItem = super.createItem(pId, pDescriptorName);
    ((XMLDataStore)getDataStore()).populateDefaultProperties(theItem);
    return theItem;
  }

  //-------------------------------------
  /**
   * Start the service
   */
  
  @Override
  public void doStartService () throws ServiceException{
    // Fills in the view name only when none was configured, and must run before
    // super.doStartService so startup sees it.
    if (getDefaultViewName()==null) {
      setDefaultViewName(XML_VIEW_NAME);
    }
    super.doStartService();
  }

}; // end of class
