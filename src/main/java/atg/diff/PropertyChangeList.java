package atg.diff;

import java.util.List;

/**
 * The changes of the properties of a bean.
 */
public class PropertyChangeList implements Change
{
  List mPropertyChanges;

  /** Creates the list of PropertyChanges. */
  public PropertyChangeList(List pPropertyChanges) {
    mPropertyChanges = pPropertyChanges;
  }

  /** Returns the PropertyChanges. */
  public List getPropertyChanges() { return mPropertyChanges; }

  /** Returns the change of the named property, or null if it did not change. */
  public PropertyChange getPropertyChange(String pPropertyName) {
    for (Object o : mPropertyChanges)
      if (((PropertyChange) o).getPropertyName().equals(pPropertyName))
        return (PropertyChange) o;
    return null;
  }

  public boolean isEmpty() {
    for (Object o : mPropertyChanges)
      if (!((Change) o).isEmpty())
        return false;
    return true;
  }

  /** Applies every property change to the bean, and returns it. */
  public Object apply(Object pTarget) {
    for (Object o : mPropertyChanges)
      ((Change) o).apply(pTarget);
    return pTarget;
  }

  public String toString() {
    return mPropertyChanges.toString();
  }
}
