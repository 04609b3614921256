package atg.adapter.version;

import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.beans.FeatureDescriptor;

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
}
