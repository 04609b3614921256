package atg.repository;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The set value of a referencedValue property: a live view of the set of referenced items,
 * each element read as the referenced value and written as a reference.
 */
class ReferencedValueSet extends AbstractSet
{
  Set mReferenceSet;
  ReferencedValuePropertyDescriptor mProperty;

  ReferencedValueSet(Set pReferenceSet, ReferencedValuePropertyDescriptor pProperty) {
    mReferenceSet = pReferenceSet;
    mProperty = pProperty;
  }

  public Iterator iterator() {
    final Iterator it = mReferenceSet.iterator();
    return new Iterator() {
      public boolean hasNext() { return it.hasNext(); }
      public Object next() { return mProperty.referenceToValue(it.next()); }
      public void remove() { it.remove(); }
    };
  }

  public int size() {
    return mReferenceSet.size();
  }

  public boolean add(Object pValue) {
    return mReferenceSet.add(mProperty.valueToReference(pValue));
  }

  public boolean contains(Object pValue) {
    return mReferenceSet.contains(mProperty.valueToReference(pValue));
  }

  public boolean remove(Object pValue) {
    return mReferenceSet.remove(mProperty.valueToReference(pValue));
  }
}
