package atg.adapter.secure;

import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Enumeration;

/**
 * The property descriptor a secured item descriptor shows for a property of the item
 * descriptor it secures: a copy of the wrapped descriptor's features that belongs to the
 * secured item descriptor, and gives access to the wrapped descriptor.
 */
public class WrappedRepositoryPropertyDescriptor extends RepositoryPropertyDescriptor
{
  RepositoryPropertyDescriptor mRepositoryPropertyDescriptor;

  /**
   * Creates the wrapper of a property descriptor for the secured item descriptor that shows
   * it.
   */
  public WrappedRepositoryPropertyDescriptor(RepositoryItemDescriptor pItemDescriptor,
                                             RepositoryPropertyDescriptor pPropertyDescriptor) {
    super(pPropertyDescriptor.getName());
    mRepositoryPropertyDescriptor = pPropertyDescriptor;
    setItemDescriptor(pItemDescriptor);
  }

  /** Returns the wrapped descriptor. */
  public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor() {
    return mRepositoryPropertyDescriptor;
  }

  /**
   * Copies the features and attributes of the wrapped descriptor.
   */
  public void initialize() {
    RepositoryPropertyDescriptor p = mRepositoryPropertyDescriptor;
    setDisplayName(p.getDisplayName());
    setShortDescription(p.getShortDescription());
    setPropertyType(p.getPropertyType());
    setComponentPropertyType(p.getComponentPropertyType());
    setPropertyItemDescriptor(p.getPropertyItemDescriptor());
    setComponentItemDescriptor(p.getComponentItemDescriptor());
    setReadable(p.isReadable());
    setWritable(p.isWritable());
    setQueryable(p.isQueryable());
    setRequired(p.isRequired());
    setHidden(p.isHidden());
    setExpert(p.isExpert());
    setIdProperty(p.isIdProperty());
    setDefaultValue(p.getDefaultValue());
    setDerived(p.isDerived());
    setSecureLogging(p.isSecureLogging());
    setSecureLoggingFormatter(p.getSecureLoggingFormatter());
    setTypeName(p.getTypeName());
    for (Enumeration<String> e = p.attributeNames(); e.hasMoreElements(); ) {
      String name = e.nextElement();
      super.setValue(name, p.getValue(name));
    }
  }

  /** Returns the value the wrapped descriptor gives. */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    return mRepositoryPropertyDescriptor.getPropertyValue(pItem, pValue);
  }

  /** Sets the value through the wrapped descriptor. */
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    mRepositoryPropertyDescriptor.setPropertyValue(pItem, pValue);
  }
}
