/*
 * Provides a default DynamicBeanInfo that reports no descriptors, no names and no instances. A
 * subclass overrides only what it needs; hasProperty is built on getPropertyNames, so overriding
 * that alone makes property checks work.
 */
package atg.beans;

import java.io.Serializable;

/**
 *
 * A useful superclass in case your dynamic bean only provides very minimal support
 */

public class SimpleDynamicBeanInfo implements DynamicBeanInfo, Serializable
{
 //---------------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------------

  final static long serialVersionUID = -410573203239072361L;

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/SimpleDynamicBeanInfo.java#3 $$Change: 1174377 $";

  public DynamicBeanDescriptor getBeanDescriptor () { return null; }
  public DynamicPropertyDescriptor[] getPropertyDescriptors () { return null; }
  public boolean hasProperty (String pPropertyName) {
    // With the default null names, this always returns false.
    String names[] = getPropertyNames ();
    if (names != null) {
      for (int i = 0; i < names.length; i++) {
        // Exact, case-sensitive match. A null entry in the names array would throw
        // NullPointerException here.
        if (names[i].equals(pPropertyName)) return true;
      }
    }
    return false;
  }
  public String[] getPropertyNames () { return null; }
  public DynamicPropertyDescriptor getPropertyDescriptor (String pPropertyName) { return null; }
  public boolean isInstance (Object pObj) { return false; }
  /**
   * Only the very same info object counts as matching.
   */
  public boolean areInstances (DynamicBeanInfo pDynamicBeanInfo) { return pDynamicBeanInfo == this; }

}
