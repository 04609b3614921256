package atg.core.util;

import java.io.Serializable;
import java.util.Iterator;

/**
 * An iterator over a wrapped iterator's elements, each wrapped by a WrapperUnwrapper.
 */
public class IteratorWrapper<T, W> implements Iterator<T>, Serializable
{
  static final long serialVersionUID = 1L;

  final Iterator<W> mWrapped;
  final WrapperUnwrapper mWrapperUnwrapper;

  /**
   * @param pWrapped the wrapped iterator
   * @param pWrapperUnwrapper the wrapper, or null to pass elements through
   */
  public IteratorWrapper(Iterator<W> pWrapped, WrapperUnwrapper pWrapperUnwrapper) {
    mWrapped = pWrapped;
    mWrapperUnwrapper = pWrapperUnwrapper;
  }

  public boolean hasNext() {
    return mWrapped.hasNext();
  }

  @SuppressWarnings("unchecked")
  public T next() {
    W w = mWrapped.next();
    return mWrapperUnwrapper == null ? (T) w : (T) mWrapperUnwrapper.wrap(w);
  }

  public void remove() {
    mWrapped.remove();
  }
}
