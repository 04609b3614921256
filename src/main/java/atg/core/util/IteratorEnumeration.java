package atg.core.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Enumeration over what an Iterator gives.
 */
public class IteratorEnumeration<T> implements Enumeration<T>
{
  final Iterator<T> mIterator;

  /**
   * @param pIterator the iterator
   */
  public IteratorEnumeration(Iterator<T> pIterator) {
    mIterator = pIterator;
  }

  public boolean hasMoreElements() {
    return mIterator.hasNext();
  }

  public T nextElement() {
    return mIterator.next();
  }
}
