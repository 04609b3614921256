package atg.repository.xml;

import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Sets the properties of a repository item from XML (see RepositoryXMLTools for the format);
 * the caller stores the item (updateItem of its repository).
 */
public class UpdateService extends GenericService
{
  RepositoryXMLTools mRepositoryXMLTools;

  /** Sets the tools that read the XML. */
  public void setRepositoryXMLTools(RepositoryXMLTools pTools) { mRepositoryXMLTools = pTools; }
  public RepositoryXMLTools getRepositoryXMLTools() { return mRepositoryXMLTools; }

  /**
   * Sets the properties the XML names on the item; throws UpdateException if the XML is of
   * another item descriptor.
   */
  public void updateItem(String pXML, MutableRepositoryItem pItem)
    throws UpdateException, RepositoryException {
    RepositoryXMLTools tools = getRepositoryXMLTools();
    Element e = tools.parseItem(pXML);
    String descriptor = tools.getItemDescriptor(e).getItemDescriptorName();
    if (!descriptor.equals(pItem.getItemDescriptor().getItemDescriptorName()))
      throw new UpdateException("The XML of a " + descriptor + " cannot update " + pItem);
    for (Map.Entry<String, Object> v : tools.getPropertyValues(e).entrySet())
      pItem.setPropertyValue(v.getKey(), v.getValue());
  }
}
