package atg.core.util;

import java.beans.PropertyEditorSupport;
import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The base of an enumerated type: a class with a fixed set of named instances, each with a
 * name and an ordinal. Every instance is recorded by its class, so {@link #iterator} lists them
 * in creation order and deserialization returns the canonical instance.
 */
public abstract class Enum implements Serializable
{
  static final long serialVersionUID = 1L;

  /** The instances of each enum class, in creation order. */
  static final Map<Class, List<Enum>> sInstances = new HashMap<>();

  final String mName;
  final int mOrdinal;

  /**
   * Constructs and records an instance.
   * @param pName the unique name
   * @param pOrdinal the ordinal
   */
  protected Enum(String pName, int pOrdinal) {
    mName = pName;
    mOrdinal = pOrdinal;
    synchronized (sInstances) {
      sInstances.computeIfAbsent(getClass(), k -> new ArrayList<>()).add(this);
    }
  }

  /**
   * Returns the name.
   * @return the name
   */
  public String getName() {
    return mName;
  }

  /**
   * Returns the ordinal.
   * @return the ordinal
   */
  public int getOrdinal() {
    return mOrdinal;
  }

  /**
   * Returns the name.
   * @return the name
   */
  public String toString() {
    return mName;
  }

  /**
   * Returns an iterator over the recorded instances of an enum class, in creation order.
   * @param pClass the enum class
   * @return the iterator
   */
  protected static Iterator iterator(Class pClass) {
    initialize(pClass);
    synchronized (sInstances) {
      List<Enum> l = sInstances.get(pClass);
      return l == null ? Collections.emptyIterator() : new ArrayList<>(l).iterator();
    }
  }

  /**
   * Returns the instance of an enum class with the given name, or null.
   * @param pClass the enum class
   * @param pName the name
   * @return the instance or null
   */
  public static Enum forName(Class pClass, String pName) {
    initialize(pClass);
    synchronized (sInstances) {
      List<Enum> l = sInstances.get(pClass);
      if (l != null) {
        for (Enum e : l) {
          if (e.mName.equals(pName)) return e;
        }
      }
    }
    return null;
  }

  static void initialize(Class pClass) {
    try {
      Class.forName(pClass.getName(), true, pClass.getClassLoader());
    }
    catch (ClassNotFoundException exc) {
      // the class is loaded already, since we hold it
    }
  }

  /**
   * Returns the canonical instance with this one's class and name in place of a deserialized
   * copy.
   * @return the canonical instance
   * @throws ObjectStreamException if there is none
   */
  protected Object readResolve() throws ObjectStreamException {
    Enum e = forName(getClass(), mName);
    if (e == null)
      throw new InvalidObjectException("No " + getClass().getName() + " named " + mName);
    return e;
  }

  //-------------------------------------
  /**
   * The property editor of an enum class: the text of a value is the instance's name.
   */
  public abstract static class EnumEditor extends PropertyEditorSupport
  {
    /**
     * Returns the enum class this editor edits.
     * @return the class
     */
    public abstract Class getEnumClass();

    /**
     * Sets the value to the instance with the given name.
     * @param pText the name
     * @throws IllegalArgumentException if there is no such instance
     */
    public void setAsText(String pText) throws IllegalArgumentException {
      Enum e = forName(getEnumClass(), pText == null ? null : pText.trim());
      if (e == null)
        throw new IllegalArgumentException("No " + getEnumClass().getName() + " named " + pText);
      setValue(e);
    }

    /**
     * Returns the name of the value.
     * @return the name, or null for no value
     */
    public String getAsText() {
      Object v = getValue();
      return v == null ? null : v.toString();
    }
  }
}
