package atg.adapter.version;

import atg.adapter.gsa.GSAPropertyDescriptor;

/**
 * A bidirectional reference between two versioned types: a property of one type (the owned
 * property) and a property of the referenced type that references back (the reciprocal
 * property) keep their rows in the same table, so checking out, merging or reverting an item of
 * either side touches rows of the other.
 */
public class PropertyCheckoutDependency
{
  /** The item descriptor that holds the owned property. */
  protected VersionItemDescriptor mOwnerItemDescriptor;
  /** The property of the owner, a property of its version rows. */
  protected GSAPropertyDescriptor mOwnedProperty;
  /** The item descriptor on the other side of the dependency. */
  protected VersionItemDescriptor mReciprocalItemDescriptor;
  /** The property of the other side that references back. */
  protected GSAPropertyDescriptor mReciprocalProperty;

  public PropertyCheckoutDependency(VersionItemDescriptor pOwner, GSAPropertyDescriptor pOwnedProperty,
                                    VersionItemDescriptor pReciprocalItemDescriptor,
                                    GSAPropertyDescriptor pReciprocalProperty)
  {
    mOwnerItemDescriptor = pOwner;
    mOwnedProperty = pOwnedProperty;
    mReciprocalItemDescriptor = pReciprocalItemDescriptor;
    mReciprocalProperty = pReciprocalProperty;
  }

  /** Returns the item descriptor that holds the owned property. */
  public VersionItemDescriptor getOwnerItemDescriptor() { return mOwnerItemDescriptor; }

  /** Returns the property of the owner. */
  public GSAPropertyDescriptor getOwnedProperty() { return mOwnedProperty; }

  /** Returns the item descriptor on the other side of the dependency. */
  public VersionItemDescriptor getReciprocalItemDescriptor() { return mReciprocalItemDescriptor; }

  /** Returns the property of the other side that references back. */
  public GSAPropertyDescriptor getReciprocalProperty() { return mReciprocalProperty; }

  public String toString()
  {
    return mOwnerItemDescriptor.getItemDescriptorName() + "." + mOwnedProperty.getName() + " <-> "
      + mReciprocalItemDescriptor.getItemDescriptorName() + "." + mReciprocalProperty.getName();
  }
}
