package atg.adapter.version;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.Table;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.beans.FeatureDescriptor;
import java.util.Collection;
import java.util.Iterator;

/**
 * Static helpers of the versioned repository and of deployment.
 */
public class VersionUtils {

  /** The attribute of an item or property descriptor that marks it not deployable when false. */
  public static final String DEPLOYABLE_ATTRIBUTE = "deployable";

  /**
   * Return true when the array is null or has no elements.
   */
  public static boolean isEmpty(Object[] pArray) {
    return pArray == null || pArray.length == 0;
  }

  /**
   * Return true when items of the descriptor are deployed: a descriptor is deployable unless its
   * "deployable" attribute is false. A null descriptor is not deployable.
   */
  public static boolean itemDeployable(RepositoryItemDescriptor pDescriptor) {
    if (pDescriptor == null)
      return false;
    return isDeployable(pDescriptor.getBeanDescriptor());
  }

  /**
   * Return true when the property is deployed: its item descriptor is deployable and the
   * property's own "deployable" attribute is not false.
   */
  public static boolean deployable(RepositoryPropertyDescriptor pProperty, RepositoryItemDescriptor pDescriptor) {
    if (pDescriptor != null && !itemDeployable(pDescriptor))
      return false;
    return pProperty == null || isDeployable(pProperty);
  }

  private static boolean isDeployable(FeatureDescriptor pFeature) {
    if (pFeature == null)
      return true;
    Object value = pFeature.getValue(DEPLOYABLE_ATTRIBUTE);
    if (value == null)
      return true;
    if (value instanceof Boolean)
      return (Boolean) value;
    return !"false".equalsIgnoreCase(value.toString().trim());
  }

  /**
   * Return true when the property is one side of a bidirectional reference of the versioned
   * descriptor: the owned property of one of its property checkout dependencies.
   */
  public static boolean isBidirectionalProperty(VersionItemDescriptor pDescriptor, String pPropertyName) {
    if (pDescriptor == null || pPropertyName == null)
      return false;
    Collection dependencies = pDescriptor.getPropertyCheckoutDependencies();
    if (dependencies == null)
      return false;
    for (Iterator iter = dependencies.iterator(); iter.hasNext();) {
      GSAPropertyDescriptor owned = ((PropertyCheckoutDependency) iter.next()).getOwnedProperty();
      if (owned != null && pPropertyName.equals(owned.getName()))
        return true;
    }
    return false;
  }

  /**
   * Return true when the table holds one side of a bidirectional reference: the table of an
   * owned property of a property checkout dependency of the table's versioned descriptor
   * (the table's own descriptor, or the versioned descriptor that wraps it).
   */
  public static boolean holdsBidirectionalProperty(Table pTable) {
    if (pTable == null)
      return false;
    GSAItemDescriptor desc = pTable.getItemDescriptor();
    if (desc != null && !(desc instanceof VersionItemDescriptor))
      desc = desc.getVersionDescriptorWrapper();
    if (desc == null)
      return false;
    Collection dependencies = ((VersionItemDescriptor) desc).getPropertyCheckoutDependencies();
    if (dependencies == null)
      return false;
    for (Iterator iter = dependencies.iterator(); iter.hasNext();) {
      GSAPropertyDescriptor owned = ((PropertyCheckoutDependency) iter.next()).getOwnedProperty();
      Table table = (owned == null) ? null : owned.getTable();
      if (table != null && (table == pTable || String.valueOf(table.getName()).equals(pTable.getName())))
        return true;
    }
    return false;
  }
}
