package atg.diff;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;

/**
 * The change of one property of a bean.
 */
public class PropertyChange implements Change
{
  Change mChange;
  String mPropertyName;

  /** Creates the change of the named property. */
  public PropertyChange(Change pChange, String pPropertyName) {
    mChange = pChange;
    mPropertyName = pPropertyName;
  }

  public Change getChange() { return mChange; }
  public String getPropertyName() { return mPropertyName; }

  public boolean isEmpty() { return mChange.isEmpty(); }

  /** Applies the change to the property of the bean, and returns the bean. */
  public Object apply(Object pTarget) {
    try {
      Object v = DynamicBeans.getPropertyValue(pTarget, mPropertyName);
      DynamicBeans.setPropertyValue(pTarget, mPropertyName, mChange.apply(v));
    }
    catch (PropertyNotFoundException e) {
      throw new IllegalArgumentException(e.toString());
    }
    return pTarget;
  }

  public String toString() {
    return mPropertyName + ": " + mChange;
  }
}
