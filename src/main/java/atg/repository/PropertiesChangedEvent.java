package atg.repository;

import java.util.EventObject;
import java.util.Map;

/**
 * Tells PropertiesChangedListeners that an item of a repository was changed, added, removed
 * or invalidated.
 */
public class PropertiesChangedEvent extends EventObject
{
  /** the item's properties were updated */
  public static final int UPDATE = 0;
  /** the item was removed */
  public static final int DELETE = 1;
  /** the item was added */
  public static final int INSERT = 2;
  /** the item's cached values were invalidated */
  public static final int INVALIDATE = 3;

  int mType;
  RepositoryChangedItem mItem;
  String mRepositoryId;
  String mItemDescriptorName;
  String mOriginalItemDescriptorName;
  Map mProperties;

  /** Creates an event from the given source. */
  public PropertiesChangedEvent(Object pSource) {
    super(pSource);
  }

  /**
   * Creates an event of a type (UPDATE, DELETE, INSERT, INVALIDATE) for an item and the map of
   * its changed properties (name to new value).
   */
  public PropertiesChangedEvent(Object pSource, int pType, RepositoryChangedItem pItem,
                                String pRepositoryId, String pItemDescriptorName,
                                Map pProperties) {
    super(pSource);
    mType = pType;
    mItem = pItem;
    mRepositoryId = pRepositoryId;
    mItemDescriptorName = pItemDescriptorName;
    mOriginalItemDescriptorName = pItemDescriptorName;
    mProperties = pProperties;
  }

  public int getType() { return mType; }
  public void setType(int pType) { mType = pType; }
  public RepositoryChangedItem getItem() { return mItem; }
  public void setItem(RepositoryChangedItem pItem) { mItem = pItem; }
  public String getRepositoryId() { return mRepositoryId; }
  public void setRepositoryId(String pRepositoryId) { mRepositoryId = pRepositoryId; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public void setItemDescriptorName(String pName) { mItemDescriptorName = pName; }
  public String getOriginalItemDescriptorName() { return mOriginalItemDescriptorName; }
  public void setOriginalItemDescriptorName(String pName) { mOriginalItemDescriptorName = pName; }
  public Map getProperties() { return mProperties; }
  public void setProperties(Map pProperties) { mProperties = pProperties; }

  public String toString() {
    return "PropertiesChangedEvent[type=" + mType + ", descriptor=" + mItemDescriptorName +
      ", id=" + mRepositoryId + ", properties=" + mProperties + "]";
  }

  /** Returns the text form of the event with secure-logging properties masked. */
  public String toSecureLoggingString() {
    RepositoryItemDescriptor desc = null;
    try {
      if (mItem != null)
        desc = mItem.getItemDescriptor();
      else if (getSource() instanceof RepositoryItemDescriptor)
        desc = (RepositoryItemDescriptor) getSource();
      else if (getSource() instanceof Repository && mItemDescriptorName != null)
        desc = ((Repository) getSource()).getItemDescriptor(mItemDescriptorName);
    }
    catch (RepositoryException e) {
      desc = null;
    }
    StringBuilder props = new StringBuilder("{");
    if (mProperties != null) {
      for (Object o : mProperties.entrySet()) {
        Map.Entry e = (Map.Entry) o;
        if (props.length() > 1) props.append(", ");
        Object d = e.getKey();
        if (!(d instanceof RepositoryPropertyDescriptor) && desc != null)
          d = desc.getPropertyDescriptor(String.valueOf(d));
        RepositoryPropertyDescriptor pd = (d instanceof RepositoryPropertyDescriptor) ? (RepositoryPropertyDescriptor) d : null;
        props.append(pd != null ? pd.getName() : String.valueOf(e.getKey())).append('=');
        if (pd != null && SecureLoggingContext.isSecureLoggingProperty(pd))
          props.append(SecureLoggingContext.getSecureLoggingString(pd, e.getValue()));
        else
          props.append(e.getValue());
      }
    }
    props.append('}');
    return "PropertiesChangedEvent[type=" + mType + ", descriptor=" + mItemDescriptorName +
      ", id=" + mRepositoryId + ", properties=" + props + "]";
  }
}
