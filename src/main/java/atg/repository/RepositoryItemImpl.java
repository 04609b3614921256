package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A basic repository item that keeps its property values in memory. Reads and writes go
 * through the item descriptor's RepositoryPropertyDescriptors, so that derived, referenced or
 * scoped properties compute or redirect their values.
 */
public class RepositoryItemImpl implements MutableRepositoryItem, Serializable
{
  static final long serialVersionUID = 1L;

  /** Stands for a value explicitly set to null, where null means "not set". */
  public static final Object NULL_OBJECT = new NullObject();

  static final class NullObject implements Serializable {
    static final long serialVersionUID = 1L;
    public String toString() { return "NULL"; }
    Object readResolve() { return NULL_OBJECT; }
  }

  String mRepositoryId;
  transient Repository mRepository;
  RepositoryItemDescriptor mItemDescriptor;
  boolean mTransient = true;

  /** the stored values, by property name */
  Map<String, Object> mValues = new HashMap<String, Object>();

  /** Creates an item with no id, repository or descriptor. */
  public RepositoryItemImpl() {
  }

  /** Creates an item of a descriptor with an id. */
  public RepositoryItemImpl(String pId, RepositoryItemDescriptor pItemDescriptor) {
    mRepositoryId = pId;
    mItemDescriptor = pItemDescriptor;
    if (pItemDescriptor != null)
      mRepository = pItemDescriptor.getRepository();
  }

  public String getRepositoryId() { return mRepositoryId; }

  /** Sets the id of the item. */
  public void setRepositoryId(String pRepositoryId) { mRepositoryId = pRepositoryId; }

  public Repository getRepository() {
    return mRepository;
  }

  /** Sets the repository of the item. */
  public void setRepository(Repository pRepository) { mRepository = pRepository; }

  public RepositoryItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  /** Sets the item descriptor of the item. */
  public void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  public boolean isTransient() { return mTransient; }

  /** Sets whether the item is not (yet) stored in its repository. */
  public void setTransient(boolean pTransient) { mTransient = pTransient; }

  RepositoryPropertyDescriptor getRepositoryPropertyDescriptor(String pPropertyName) {
    if (mItemDescriptor == null)
      return null;
    DynamicPropertyDescriptor pd = mItemDescriptor.getPropertyDescriptor(pPropertyName);
    return (pd instanceof RepositoryPropertyDescriptor) ? (RepositoryPropertyDescriptor) pd : null;
  }

  /**
   * Returns the value of the property, as its descriptor computes it from the stored value.
   */
  public Object getPropertyValue(String pPropertyName) {
    RepositoryPropertyDescriptor pd = getRepositoryPropertyDescriptor(pPropertyName);
    Object raw;
    synchronized (mValues) {
      raw = mValues.get(pPropertyName);
    }
    if (pd == null)
      return raw == NULL_OBJECT ? null : raw;
    return pd.getPropertyValue(this, raw);
  }

  /**
   * Sets the value of the property through its descriptor.
   */
  public void setPropertyValue(String pPropertyName, Object pPropertyValue) {
    RepositoryPropertyDescriptor pd = getRepositoryPropertyDescriptor(pPropertyName);
    if (pd == null) {
      if (mItemDescriptor != null && !mItemDescriptor.hasProperty(pPropertyName))
        throw new IllegalArgumentException("No property " + pPropertyName + " in item descriptor " +
                                           mItemDescriptor.getItemDescriptorName());
      synchronized (mValues) {
        mValues.put(pPropertyName, pPropertyValue == null ? NULL_OBJECT : pPropertyValue);
      }
      return;
    }
    pd.setPropertyValue(this, pPropertyValue);
  }

  /**
   * Keeps a value of the property in the item without going through the descriptor; null is
   * kept as NULL_OBJECT, so that a property set to null does not fall back to its default.
   */
  public void setPropertyValueInCache(RepositoryPropertyDescriptor pProperty, Object pValue) {
    synchronized (mValues) {
      mValues.put(pProperty.getName(), pValue == null ? NULL_OBJECT : pValue);
    }
  }

  /** Forgets the value kept for the property, so that it reads as not set. */
  public void removePropertyValueFromCache(RepositoryPropertyDescriptor pProperty) {
    synchronized (mValues) {
      mValues.remove(pProperty.getName());
    }
  }

  /** Returns the names of the properties that hold a stored value. */
  public Collection<String> getStoredPropertyNames() {
    synchronized (mValues) {
      return new ArrayList<String>(mValues.keySet());
    }
  }

  /** Returns the contexts (sites) the item belongs to, from the context membership property. */
  public Collection<String> getContextMemberships() throws RepositoryException {
    RepositoryItemDescriptor d = getItemDescriptor();
    if (d == null || d.getContextMembershipProperty() == null)
      return null;
    Object v = getPropertyValue(d.getContextMembershipProperty().getName());
    if (v instanceof Collection) {
      Collection<String> c = new ArrayList<String>();
      for (Object o : (Collection) v)
        c.add(o instanceof RepositoryItem ? ((RepositoryItem) o).getRepositoryId() : String.valueOf(o));
      return c;
    }
    return null;
  }

  /** Returns the value of the display name property, or the id. */
  public String getItemDisplayName() {
    if (mItemDescriptor != null && mItemDescriptor.getDisplayNameProperty() != null) {
      Object v = getPropertyValue(mItemDescriptor.getDisplayNameProperty().getName());
      if (v != null)
        return v.toString();
    }
    return mRepositoryId;
  }

  public boolean equals(Object pOther) {
    if (this == pOther)
      return true;
    if (!(pOther instanceof RepositoryItemImpl))
      return false;
    RepositoryItemImpl o = (RepositoryItemImpl) pOther;
    return mRepositoryId != null && mRepositoryId.equals(o.mRepositoryId) &&
      mItemDescriptor == o.mItemDescriptor;
  }

  public int hashCode() {
    return mRepositoryId == null ? System.identityHashCode(this) : mRepositoryId.hashCode();
  }

  public String toString() {
    return (mItemDescriptor == null ? "item" : mItemDescriptor.getItemDescriptorName()) +
      ":" + mRepositoryId;
  }
}
