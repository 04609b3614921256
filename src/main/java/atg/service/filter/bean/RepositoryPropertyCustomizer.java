package atg.service.filter.bean;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Map;

/**
 * This customizer resolves a dependent repository item and returns it or a property value from
 * it. Configuration parameters are provided in the "attributes" property of the property
 * configuration in the format:
 * 
 * <pre>
 * attributes=[
 *   repository=&lt;dependent item repository&gt;, 
 *   item-descriptor=&lt;dependent item descriptor&gt;, 
 *   property=&lt;property to retrieve from the dependent item&gt;
 * ]
 * </pre>
 * 
 * Note that the property name passed in refers to the property of the target object that
 * contains the id of the dependent repository item.
 */
public class RepositoryPropertyCustomizer
  extends GenericService
  implements PropertyCustomizer
{
  
  /*===============================================================================================
   * CONSTANTS
   *===============================================================================================*/
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/RepositoryPropertyCustomizer.java#3 $$Change: 1174377 $";
  public static final long serialVersionUID = CLASS_VERSION.hashCode();
   
  /*===============================================================================================
   * METHODS
   *===============================================================================================*/
  
  /*-----------------------------------------------------------------------------------------------
   * getPropertyValue
   * 
   * The item is retrieved from the repository using the repository path and item descriptor
   * configured in the attributes, and the item id read from the target object's property. The
   * property to retrieve from the repository item is provided in the "property" attribute; if
   * absent, the item itself is returned.
   *-----------------------------------------------------------------------------------------------*/
  public Object getPropertyValue (Object pTargetObject, String pPropertyName, 
    Map<String, String> pAttributes)
  throws BeanFilterException
  {
    // This check only counts entries; which keys are actually required is checked just below.
    if ((pAttributes == null) || (pAttributes.size() < 2)) {
      throw new BeanFilterException("Missing one or more required attributes: "
        + "repository, item-descriptor, item-id, property");
    }
    String repositoryPath = pAttributes.get("repository");
    String itemDescriptor = pAttributes.get("item-descriptor");
    // Optional; when absent, the resolved item itself is returned.
    String propertyName = pAttributes.get("property");
    if ((repositoryPath == null) || (itemDescriptor == null)) {
      throw new BeanFilterException("Missing one or more required attributes: "
        + "repository, item-descriptor");
    }
    
    // Resolved through the global Nucleus. A component at this path that is not a Repository
    // throws ClassCastException.
    Repository rep = (Repository)Nucleus.getGlobalNucleus().resolveName(repositoryPath);
    if (rep == null) {
      throw new BeanFilterException("Unable to find repository path '" + repositoryPath + "'");
    }
    
    String itemId = null;
    try {
      // The id may come from a nested path, but its value must be a String or the cast fails.
      itemId = (String)DynamicBeans.getSubPropertyValue(pTargetObject, pPropertyName);
      if (itemId == null) {
        throw new BeanFilterException("No property value for property name '"
          + pPropertyName + "' found in target object");
      }
    } catch (PropertyNotFoundException e) {
      throw new BeanFilterException("No property '" + pPropertyName + "' found in target object");
    }
    Object value = null;
    try {
      // An id with no matching item is not an error; null is returned.
      RepositoryItem item = rep.getItem(itemId, itemDescriptor);
      
      // If the repository item has been resolved, retrieve the specified item property
      if (item != null) {
        if (propertyName != null) {
          value = DynamicBeans.getSubPropertyValue(item, propertyName);
        } else {
          value = item;
        }
      }
      return value;
    } catch (RepositoryException e) {
      // Only the message is carried over; the underlying RepositoryException is not attached as
      // the cause.
      throw new BeanFilterException("Unable to retrieve item with id '" + itemId 
        + "' and item descriptor '" + itemDescriptor + "' in repository '" + repositoryPath + "'");
    } catch (PropertyNotFoundException e) {
      throw new BeanFilterException("No property '" + propertyName + "' found in item of type "
        + itemDescriptor + " in repository " + repositoryPath);
    }
  }
}
