package atg.repository.xml;

import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Adds repository items from their XML (see RepositoryXMLTools for the format).
 */
public class AddService extends GenericService
{
  RepositoryXMLTools mRepositoryXMLTools;

  /** Sets the tools that read the XML, and name the repository. */
  public void setRepositoryXMLTools(RepositoryXMLTools pTools) { mRepositoryXMLTools = pTools; }
  public RepositoryXMLTools getRepositoryXMLTools() { return mRepositoryXMLTools; }

  /**
   * Creates the item of the XML (with its id, if it has one), sets its properties and adds it;
   * returns the added item.
   */
  public RepositoryItem addItem(String pXML) throws AddException, RepositoryException {
    RepositoryXMLTools tools = getRepositoryXMLTools();
    Element e = tools.parseItem(pXML);
    String descriptor = tools.getItemDescriptor(e).getItemDescriptorName();
    String id = e.getAttribute("id").length() == 0 ? null : e.getAttribute("id");
    if (id != null && tools.getRepository().getItem(id, descriptor) != null)
      throw new AddException("Item " + id + " of " + descriptor + " already exists");
    MutableRepositoryItem item = id == null ? tools.getRepository().createItem(descriptor)
                                            : tools.getRepository().createItem(id, descriptor);
    for (Map.Entry<String, Object> v : tools.getPropertyValues(e).entrySet())
      item.setPropertyValue(v.getKey(), v.getValue());
    if (isLoggingDebug())
      logDebug("adding " + item);
    return tools.getRepository().addItem(item);
  }
}
