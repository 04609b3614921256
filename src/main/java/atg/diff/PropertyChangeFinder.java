package atg.diff;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the changes of the properties of two dynamic beans (such as repository items), the
 * values compared with the given finder.
 */
public class PropertyChangeFinder extends AbstractChangeFinder
{
  /** Returns true if the property is compared (the base: every readable property). */
  protected boolean shouldDifference(DynamicPropertyDescriptor pDescriptor) {
    return pDescriptor.isReadable();
  }

  /** Returns the property changes, or null unless both values are dynamic beans. */
  public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
    if (pSource == null || pTarget == null ||
        !DynamicBeans.isDynamicBean(pSource.getClass()) ||
        !DynamicBeans.isDynamicBean(pTarget.getClass()))
      return null;
    try {
      DynamicBeanInfo info = DynamicBeans.getBeanInfo(pSource);
      List changes = new ArrayList();
      for (DynamicPropertyDescriptor pd : info.getPropertyDescriptors()) {
        if (!shouldDifference(pd))
          continue;
        Object s = DynamicBeans.getPropertyValue(pSource, pd.getName());
        Object t = DynamicBeans.getPropertyValue(pTarget, pd.getName());
        Change c = pChangeFinder.difference(s, t, pChangeFinder);
        if (c != null && !c.isEmpty())
          changes.add(new PropertyChange(c, pd.getName()));
      }
      return new PropertyChangeList(changes);
    }
    catch (IntrospectionException | PropertyNotFoundException e) {
      return null;
    }
  }
}
