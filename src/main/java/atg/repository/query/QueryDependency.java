package atg.repository.query;

import atg.repository.RepositoryItemDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * What a cached query result depends on: the item descriptor queried and the properties the
 * query reads. A change to one of them invalidates the result.
 */
public class QueryDependency
{
  RepositoryItemDescriptor mItemDescriptor;
  List mProperties = new ArrayList();

  /** Creates a dependency on the items of a descriptor. */
  public QueryDependency(RepositoryItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }

  /** Returns the property descriptors the query reads. */
  public List getProperties() { return mProperties; }

  /** Sets the property descriptors the query reads. */
  public void setProperties(List pProperties) { mProperties = pProperties; }

  /** Returns true if the query reads the named property (or depends on all properties). */
  public boolean dependsOn(String pPropertyName) {
    if (mProperties == null)
      return true;
    for (Object p : mProperties) {
      String n = (p instanceof java.beans.FeatureDescriptor) ?
        ((java.beans.FeatureDescriptor) p).getName() : String.valueOf(p);
      if (n.equals(pPropertyName))
        return true;
    }
    return false;
  }

  public String toString() {
    return "QueryDependency[" + mItemDescriptor + " " + mProperties + "]";
  }
}
