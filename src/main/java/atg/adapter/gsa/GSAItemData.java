package atg.adapter.gsa;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The data of one item as stored in an external cache: its id, item descriptor name and the
 * committed values of its properties that can be serialized.
 */
public class GSAItemData implements Serializable {

  static final long serialVersionUID = 1L;

  /** the id of the item */
  String mId;

  /** the name of the item descriptor of the item */
  String mItemDescriptorName;

  /** the committed values, by property name */
  HashMap<String, Serializable> mValues = new HashMap<String, Serializable>();

  /** Copies the serializable committed values of an item. */
  GSAItemData(GSAItem pItem) {
    mId = pItem.getInternalId();
    mItemDescriptorName = pItem.getGSAItemDescriptor().getItemDescriptorName();
    for (Map.Entry<String, Object> e : pItem.getCurrentProperties().entrySet()) {
      if (e.getValue() instanceof Serializable && !(e.getValue() instanceof GSAItem))
        mValues.put(e.getKey(), (Serializable) e.getValue());
    }
  }

  /** @return the id of the item */
  public String getId() {
    return mId;
  }

  /** @return the name of the item descriptor of the item */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  /** @return the committed values, by property name */
  public Map<String, Serializable> getValues() {
    return mValues;
  }
}
