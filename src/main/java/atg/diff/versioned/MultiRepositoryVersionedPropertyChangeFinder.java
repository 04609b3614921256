/*
 * Compares two dynamic beans property by property and returns a PropertyChangeList with one
 * PropertyChange for each property whose values differ. Properties come from the source bean's
 * descriptors and are filtered by shouldDifference, which adds three exclusions of its own before
 * deferring to the parent filter. Each kept property's pair of values is handed back to the
 * caller-supplied ChangeFinder, so nested values are compared by that same finder.
 */
package atg.diff.versioned;

import atg.adapter.gsa.DatePropertyDescriptor;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.adapter.version.VersionUtils;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.diff.Change;
import atg.diff.ChangeFinder;
import atg.diff.PropertyChange;
import atg.diff.PropertyChangeList;
import atg.repository.RepositoryPropertyDescriptor;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.List;

/**
 * This ChangeFinder diffs versioned properties. It is the same as 
 * VersionedPropertyChangeFinder except it also skips last-modified
 * properties, date properties that default to now, and properties
 * that are not deployable.
 */
public class MultiRepositoryVersionedPropertyChangeFinder 
  extends VersionedPropertyChangeFinder
{
  /** Revision */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/diff/versioned/" + 
    "MultiRepositoryVersionedPropertyChangeFinder.java#3 $" +
    "$Change: 1174377 $";

  /** 
   * diff two objects
   */
  public Change difference(Object pSource, 
                           Object pTarget, 
                           ChangeFinder pChangeFinder) 
  {
    // Both arguments must be non-null, since getClass is called on each; non-dynamic input yields
    // null rather than an empty change.
    if (!(DynamicBeans.isDynamicBean(pSource.getClass())) ||
        !(DynamicBeans.isDynamicBean(pTarget.getClass())))
    {
      return null;
    }

    try {
      // Only the source's descriptors are walked, so a property missing on the target raises
      // PropertyNotFoundException and the whole result becomes null.
      DynamicBeanInfo sourceInfo =
        DynamicBeans.getBeanInfo(pSource);
      List changes = new ArrayList();
      DynamicPropertyDescriptor dpd[] = sourceInfo.getPropertyDescriptors();
      for (int i = 0; i < dpd.length; i++) {
        if (shouldDifference(dpd[i])) {
          String name = dpd[i].getName();
          Object sourceValue = DynamicBeans.getPropertyValue(pSource,name);
          Object targetValue = DynamicBeans.getPropertyValue(pTarget,name);
          // The returned change must be non-null, because isEmpty is called on it right away.
          Change c = pChangeFinder.difference(sourceValue,targetValue,pChangeFinder);
          if (!(c.isEmpty())) {
            changes.add(new PropertyChange(c,name));
          }
        }
      }
      // When no property differs, this is an empty list, not null.
      return new PropertyChangeList(changes);
    } catch (IntrospectionException exc) {
      // A failure partway through discards any changes already collected.
      return(null);
    } catch (PropertyNotFoundException exc) {
      return(null);
    }
  }

  /**
   * Filters out the properties we do not want to difference
   */
  protected boolean shouldDifference(DynamicPropertyDescriptor pDescriptor) {
    // The flag gathers all three exclusions; the parent filter is consulted only when none of them
    // applies.
    boolean ignorable = false;
    if (pDescriptor instanceof WrappedRepositoryPropertyDescriptor) {
      // The descriptor is unwrapped so the type checks below, and the parent filter, see the
      // underlying repository descriptor.
      pDescriptor = ((WrappedRepositoryPropertyDescriptor)
                       pDescriptor).getRepositoryPropertyDescriptor();
    }

    if (pDescriptor instanceof GSAPropertyDescriptor) {
      GSAPropertyDescriptor gsaProp = (GSAPropertyDescriptor)pDescriptor;
      RepositoryPropertyDescriptor lastModProp = 
        ((GSAItemDescriptor)gsaProp.getItemDescriptor()).getLastModifiedProperty();
      // The last-modified property is matched by name, not by descriptor identity.
      if (lastModProp != null && pDescriptor.getName().equals(lastModProp.getName())) {
        ignorable = true;        
      }
    }
    if (pDescriptor instanceof DatePropertyDescriptor) {
      DatePropertyDescriptor dateDesc = (DatePropertyDescriptor)pDescriptor;
      if (dateDesc.getUseNowForDefault()) {
        ignorable = true;
      }
    }
    
    if (pDescriptor instanceof RepositoryPropertyDescriptor) {
      RepositoryPropertyDescriptor repPropDescriptor = (RepositoryPropertyDescriptor)pDescriptor;
      boolean deployable = VersionUtils.deployable(repPropDescriptor, repPropDescriptor.getItemDescriptor());
      if (!deployable) {
        ignorable = true;
      }
    }
    
    // Because && short-circuits, super.shouldDifference is skipped for ignorable properties.
    return (!ignorable) && super.shouldDifference(pDescriptor);
  }
}
