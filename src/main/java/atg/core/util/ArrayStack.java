package atg.core.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An unsynchronized stack backed by an array list. Its iterator runs from the top down.
 */
public class ArrayStack<T> implements Iterable<T>
{
  final ArrayList<T> mList = new ArrayList<>();

  /**
   * Pushes an element.
   * @param pElement the element
   */
  public void push(T pElement) {
    mList.add(pElement);
  }

  /**
   * Returns the top element without removing it.
   * @return the top, or null if the stack is empty
   */
  public T peek() {
    return mList.isEmpty() ? null : mList.get(mList.size() - 1);
  }

  /**
   * Removes and returns the top element.
   * @return the top
   * @throws java.util.EmptyStackException if the stack is empty
   */
  public T pop() {
    if (mList.isEmpty()) throw new java.util.EmptyStackException();
    return mList.remove(mList.size() - 1);
  }

  /**
   * Returns the number of elements.
   * @return the size
   */
  public int size() {
    return mList.size();
  }

  /**
   * Returns true if the stack is empty.
   * @return true if empty
   */
  public boolean isEmpty() {
    return mList.isEmpty();
  }

  /**
   * Returns an iterator from the top element down to the bottom one.
   * @return the iterator
   */
  public Iterator<T> iterator() {
    return new Iterator<T>() {
      int mNext = mList.size() - 1;
      public boolean hasNext() { return mNext >= 0; }
      public T next() {
        if (mNext < 0) throw new NoSuchElementException();
        return mList.get(mNext--);
      }
    };
  }
}
