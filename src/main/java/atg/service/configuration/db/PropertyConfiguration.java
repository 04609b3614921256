package atg.service.configuration.db;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.service.configuration.db.config.ComponentTemplate;
import atg.service.configuration.db.config.PropertyTemplate;

/**
 * One stored property setting of a component configuration: a propertyConfig repository item
 * with the property's name, value, operator and the path of the component it applies to.
 */
public class PropertyConfiguration {

  public static final String ITEM_TYPE = "propertyConfig";
  public static final String PROPNAME_NAME = "propertyName";
  public static final String PROPNAME_VALUE = "propertyValue";
  public static final String PROPNAME_OPERATOR = "operator";
  public static final String PROPNAME_PATH = "path";
  public static final String PROPNAME_COMPONENT_CONFIGURATION = "componentConfiguration";

  private final RepositoryItem mRepositoryItem;
  private final ComponentConfiguration mComponentConfiguration;

  /**
   * @param pItem the propertyConfig item
   * @param pComponentConfiguration the configuration it belongs to
   */
  public PropertyConfiguration(RepositoryItem pItem, ComponentConfiguration pComponentConfiguration) {
    mRepositoryItem = pItem;
    mComponentConfiguration = pComponentConfiguration;
  }

  /** @return the propertyConfig item */
  public RepositoryItem getRepositoryItem() { return mRepositoryItem; }

  /** @return the configuration it belongs to */
  public ComponentConfiguration getComponentConfiguration() { return mComponentConfiguration; }

  /** @return the property name */
  public String getName() { return (String) mRepositoryItem.getPropertyValue(PROPNAME_NAME); }

  /** @return the stored value */
  public String getPropertyValue() { return (String) mRepositoryItem.getPropertyValue(PROPNAME_VALUE); }

  /**
   * @param pValue the value to store
   * @exception RepositoryException if it cannot be stored
   */
  public void setPropertyValue(String pValue) throws RepositoryException {
    mutable().setPropertyValue(PROPNAME_VALUE, pValue);
  }

  /** @return the operator: "=", "+=" or "-="; "=" when none is stored */
  public String getOperator() {
    String op = (String) mRepositoryItem.getPropertyValue(PROPNAME_OPERATOR);
    return op == null ? "=" : op;
  }

  /** @return the path of the component the setting applies to */
  public String getPath() { return (String) mRepositoryItem.getPropertyValue(PROPNAME_PATH); }

  /**
   * @param pPath the path of the component the setting applies to
   * @exception RepositoryException if it cannot be stored
   */
  public void setPath(String pPath) throws RepositoryException {
    mutable().setPropertyValue(PROPNAME_PATH, pPath);
  }

  /** @return the property's template in the configuration's template, or null */
  public PropertyTemplate getPropertyTemplate() {
    ComponentTemplate tmpl = mComponentConfiguration == null ? null : mComponentConfiguration.getComponentTemplate();
    return tmpl == null ? null : tmpl.getPropertyTemplateByName(getName());
  }

  private MutableRepositoryItem mutable() throws RepositoryException {
    if (mRepositoryItem instanceof MutableRepositoryItem)
      return (MutableRepositoryItem) mRepositoryItem;
    return RepositoryUtils.getMutableRepositoryItem(mRepositoryItem);
  }

  @Override
  public String toString() {
    return getPath() + "." + getName() + getOperator() + getPropertyValue();
  }
}
