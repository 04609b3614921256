package atg.adapter.gsa;

import atg.repository.query.IdQueryDependency;

/**
 * A query dependency on items of which only one id part is known (composite ids): the query
 * compares an id-part property with a value or a list of values, so only the items whose id
 * has one of those values in that part can change its result.
 */
public class PartialIdQueryDependency extends IdQueryDependency {

  /** the item descriptor */
  GSAItemDescriptor mGSAItemDescriptor;

  /** the values the id part is compared with */
  Object[] mValues;

  /** the index of the id part */
  int mIdPartIndex;

  /**
   * @param pItemDescriptor the item descriptor of the query
   * @param pValue the value the id part is compared with
   * @param pProperty the id-part property
   */
  public PartialIdQueryDependency(GSAItemDescriptor pItemDescriptor, Object pValue, GSAPropertyDescriptor pProperty) {
    this(pItemDescriptor, new Object[] { pValue }, pProperty);
  }

  /**
   * @param pItemDescriptor the item descriptor of the query
   * @param pValues the values the id part is compared with
   * @param pProperty the id-part property
   */
  public PartialIdQueryDependency(GSAItemDescriptor pItemDescriptor, Object[] pValues, GSAPropertyDescriptor pProperty) {
    super(pItemDescriptor, null);
    mGSAItemDescriptor = pItemDescriptor;
    mValues = pValues;
    int[] indices = pProperty.getIdPartIndices();
    mIdPartIndex = (indices == null || indices.length == 0) ? 0 : indices[0];
  }

  /** @return true if the id part of the id is one of the values */
  public boolean dependsOnId(String pId) {
    if (pId == null || mValues == null)
      return true;
    GSAId id = mGSAItemDescriptor.generateGSAId(pId);
    Object[] parts = (id == null) ? null : id.getValues();
    if (parts == null || mIdPartIndex >= parts.length)
      return true;
    String part = String.valueOf(parts[mIdPartIndex]);
    for (Object v : mValues)
      if (v != null && part.equals(String.valueOf(v)))
        return true;
    return false;
  }
}
