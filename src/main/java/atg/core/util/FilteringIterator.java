package atg.core.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the source, skipping elements that shouldFilter rejects and converting the rest. It
 * reads one element ahead of the caller.
 */
public class FilteringIterator<T,W>
  implements Iterator<T>
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/FilteringIterator.java#3 $$Change: 1174377 $";


  /**
   * the source iterator
   */
  protected Iterator<W> mSourceIterator;

  /**
   * the next element
   */
  protected T mNextElement;

  /**
   * will be true if there is an element in the queue
   */
  protected boolean mHasNext;

  /**
   * if true, mNextElement is not loaded, so we need to queue the next
   */
  protected boolean mNeedNext = true;

  /**
   * Make decisions about filtering. If returns true, the entry will be
   * filtered. Otherwise, it will be passed through.
   */
  protected boolean shouldFilter(W pItem) {
    return false;
  }

  /**
   * Map the wrapped element's value to an external value. Returns the same
   * value by default
   */
  protected T wrappedElementToExternalElement(W pWrapped) {
    return (T) pWrapped;
  }
  /**
   * Return true if there's another entry
   */
  public boolean hasNext() {
    queueNextIfNeeded();
    return mHasNext;
  }

  /**
   * Return the next value in the iteration.
   */
  public T next() {
    // hasNext may already have fetched the element; then no further element is read from the
    // source here.
    T result = queueNextIfNeeded();
    if (! mHasNext) {
      throw new NoSuchElementException();
    }
    // Marks the held element as used, so the next call fetches a new one.
    mNeedNext = true;
    return result;
  }

  /**
   * Queue the next element in the underlying iterator, if needed.
   */
  protected T queueNextIfNeeded() {
    // mNeedNext false means an element, or the end of the source, is already held, so repeated
    // hasNext calls don't advance the source.
    if (! mNeedNext) {
      return mNextElement;
    }
    while (mSourceIterator.hasNext()) {
      W next = mSourceIterator.next();
      if (! shouldFilter(next)) {
        mNextElement = wrappedElementToExternalElement(next);
        mHasNext = true;
        mNeedNext = false;
        return mNextElement;
      }
    }
    // The end is remembered: mNeedNext stays false, so the source is not asked again.
    mHasNext = false;
    mNeedNext = false;
    return null;
  }
  /**
   * Unsupported
   */
  public void remove() {
    throw new UnsupportedOperationException();
  }

  /**
   * Basic constructor
   */
  public FilteringIterator(Iterator<W> pSourceIterator) {
    super();
    mSourceIterator = pSourceIterator;
  }
}
