package atg.repository;

import java.util.AbstractList;
import java.util.List;

/**
 * The list value of a referencedValue property: a live view of the list of referenced items,
 * each element read as the referenced value and written as a reference.
 */
class ReferencedValueList extends AbstractList
{
  List mReferenceList;
  ReferencedValuePropertyDescriptor mProperty;

  ReferencedValueList(List pReferenceList, ReferencedValuePropertyDescriptor pProperty) {
    mReferenceList = pReferenceList;
    mProperty = pProperty;
  }

  public Object get(int pIndex) {
    return mProperty.referenceToValue(mReferenceList.get(pIndex));
  }

  public int size() {
    return mReferenceList.size();
  }

  public Object set(int pIndex, Object pValue) {
    return mProperty.referenceToValue(mReferenceList.set(pIndex, mProperty.valueToReference(pValue)));
  }

  public void add(int pIndex, Object pValue) {
    mReferenceList.add(pIndex, mProperty.valueToReference(pValue));
  }

  public Object remove(int pIndex) {
    return mProperty.referenceToValue(mReferenceList.remove(pIndex));
  }
}
