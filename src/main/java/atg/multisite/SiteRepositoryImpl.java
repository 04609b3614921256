/*
 * Wraps one site repository item as a Site, passing each RepositoryItem call on to that item and
 * answering null or false when no item is held. The display name comes from the configured
 * property, then the item's own display name, then the id. Serialization keeps only the id, the
 * display name property and the adapter's Nucleus name. On reading, it looks up the adapter
 * through the global Nucleus and fetches the item again by id.
 */
package atg.multisite;

import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;

/**
 * A site backed by its item in the site repository. Its display name is the value of the
 * configured display name property (the item's own display name without one). After
 * deserialization it finds its item again through the storage adapter's Nucleus name.
 */
public class SiteRepositoryImpl implements Site {

  private final String mId;
  private final String mDisplayNameProperty;
  private String mAdapterLocation;
  /**
   * Transient, so it is null after deserialization until readObject reloads it; every delegating
   * method checks for null.
   */
  private transient RepositoryItem mItem;
  private transient RepositorySiteStorageAdapter mAdapter;

  /** Creates the site of an item. */
  public SiteRepositoryImpl(RepositoryItem pItem, RepositorySiteStorageAdapter pAdapter, String pDisplayNameProperty) {
    mItem = pItem;
    mId = pItem.getRepositoryId();
    mAdapter = pAdapter;
    mDisplayNameProperty = pDisplayNameProperty;
  }

  /** Returns the site's repository item. */
  public RepositoryItem getSiteItem() { return mItem; }

  @Override
  public String getId() { return mId; }

  @Override
  public String getRepositoryId() { return mId; }

  @Override
  public String getItemDisplayName() {
    // The item is null only when deserialization could not restore it, so the id stands in as the
    // name.
    if (mItem == null) return mId;
    // For example, with property "name" holding "Shop" the result is "Shop"; if the value is null,
    // the item's own display name is used.
    if (mDisplayNameProperty != null) {
      Object name = mItem.getPropertyValue(mDisplayNameProperty);
      if (name != null) return name.toString();
    }
    return mItem.getItemDisplayName();
  }

  @Override
  public Object getPropertyValue(String pPropertyName) {
    return mItem == null ? null : mItem.getPropertyValue(pPropertyName);
  }

  @Override
  public Repository getRepository() {
    return mItem == null ? null : mItem.getRepository();
  }

  @Override
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    return mItem == null ? null : mItem.getItemDescriptor();
  }

  @Override
  public boolean isTransient() {
    return mItem != null && mItem.isTransient();
  }

  @Override
  public Collection<String> getContextMemberships() throws RepositoryException {
    return mItem == null ? null : mItem.getContextMemberships();
  }

  @Override
  public boolean equals(Object pOther) {
    // Any Site with the same id counts as equal, whatever its class; a null id never matches.
    return pOther instanceof Site && mId != null && mId.equals(((Site) pOther).getId());
  }

  @Override
  public int hashCode() {
    return mId == null ? 0 : mId.hashCode();
  }

  @Override
  public String toString() {
    return "Site[" + mId + "]";
  }

  private void writeObject(ObjectOutputStream pOut) throws IOException {
    // Recorded just before the default write so that the location is serialized; with no adapter,
    // any location read earlier is kept.
    if (mAdapter != null) mAdapterLocation = mAdapter.getAbsoluteName();
    pOut.defaultWriteObject();
  }

  private void readObject(ObjectInputStream pIn) throws IOException, ClassNotFoundException {
    pIn.defaultReadObject();
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    // Without a running Nucleus or a stored location, the item stays null.
    if (mAdapterLocation != null && nucleus != null) {
      mAdapter = (RepositorySiteStorageAdapter) nucleus.resolveName(mAdapterLocation);
      if (mAdapter != null) {
        try {
          mItem = mAdapter.getSiteConfiguration(mId);
        }
        catch (Exception e) {
          // Any failure while loading leaves the site without an item rather than failing
          // deserialization.
          mItem = null;
        }
      }
    }
  }
}
