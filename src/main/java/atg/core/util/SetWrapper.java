package atg.core.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A Set view of a wrapped set: elements are wrapped by a WrapperUnwrapper as they are read and
 * unwrapped as they are added, looked up or removed.
 */
public class SetWrapper<T, W> extends AbstractSet<T> implements Serializable
{
  static final long serialVersionUID = 1L;

  final Set<W> mWrapped;
  final WrapperUnwrapper mWrapperUnwrapper;

  /**
   * @param pWrapped the wrapped set
   * @param pWrapperUnwrapper the wrapper, or null to pass elements through
   */
  public SetWrapper(Set<W> pWrapped, WrapperUnwrapper pWrapperUnwrapper) {
    mWrapped = pWrapped;
    mWrapperUnwrapper = pWrapperUnwrapper;
  }

  /**
   * @return the wrapped set
   */
  public Set<W> getWrapped() {
    return mWrapped;
  }

  @SuppressWarnings("unchecked")
  W unwrap(Object pValue) {
    return mWrapperUnwrapper == null ? (W) pValue : (W) mWrapperUnwrapper.unwrap(pValue);
  }

  public int size() {
    return mWrapped.size();
  }

  public Iterator<T> iterator() {
    return new IteratorWrapper<T, W>(mWrapped.iterator(), mWrapperUnwrapper);
  }

  public boolean contains(Object pValue) {
    return mWrapped.contains(unwrap(pValue));
  }

  public boolean add(T pValue) {
    return mWrapped.add(unwrap(pValue));
  }

  public boolean remove(Object pValue) {
    return mWrapped.remove(unwrap(pValue));
  }

  public void clear() {
    mWrapped.clear();
  }
}
