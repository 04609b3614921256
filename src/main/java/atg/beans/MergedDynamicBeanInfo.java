package atg.beans;

import atg.core.util.StringUtils;

import java.beans.IntrospectionException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * A MergedDynamicBeanInfo is DynamicBeanInfo composed of
 * a set of existing DynamicBeanInfo's.  For information about
 * the existing DynamicBeanInfo's, see {@link DynamicBeanInfo}.
 *
 * When retrieving information using a MergedDynamicBeanInfo for
 * property descriptors, property names, etc, the information in
 * the beanInfos is merged into a single DynamicBeanInfo.
 *
 * Say there are two DynamicBeanInfo's (A, B), where
 *     A = {null, {p1, p2, p3}}, and
 *     B = {null, {p4}}.
 * A MergedDynamicBeanInfo of those two would be a DynamicBeanInfo C,
 *     where C = {null, {p1, p2, p3, p4}}.
 * The property descriptors of A and B are put into C; it will
 * only contain p1, p2, p3, p4.
 *
 */

public class MergedDynamicBeanInfo
  implements DynamicBeanInfo
{
  //---------------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------------

  final static long serialVersionUID = 6674587561782729270L;

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/MergedDynamicBeanInfo.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  // PROPERTIES
  //---------------------------------------------------------------------------

  /** The bean descriptor */
  DynamicBeanDescriptor mBeanDescriptor = new DynamicBeanDescriptor ();

  /** Table mapping property names to property descriptors */
  Hashtable mPropertyDescriptorTable = new Hashtable ();

  /** Array of property names */
  String[] mPropertyNames = null;
  
  /** Array of property descriptors */
  DynamicPropertyDescriptor[] mPropertyDescriptors = null;

  //---------------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------------

  /**
   * Construct a DynamicBeanInfo by combining the results of the
   * provided DynamicBeanInfos.
   * @param pBeanInfos the DynamicBeanInfos to coalesce into one
   */
  public MergedDynamicBeanInfo (DynamicBeanInfo pBeanInfos[])
  {
    // merge the contents of the given bean infos
    int len = pBeanInfos.length;
    // Null entries in pBeanInfos are skipped. A null array itself fails when its length is read.
    for (int c = 0; c < len; c++) {

      DynamicPropertyDescriptor[] properties;

      if (pBeanInfos[c] != null) {

        // Each non-null descriptor is copied over the same mBeanDescriptor, so for each feature
        // the last bean info in the array wins.
        if (pBeanInfos[c].getBeanDescriptor() != null)
          mBeanDescriptor.copyFeatureDescriptor (pBeanInfos[c].getBeanDescriptor());

        properties = pBeanInfos[c].getPropertyDescriptors ();

        if (properties != null) {

          int numProperties = properties.length;
          // Keys are lower-cased names, so properties that differ only in case collapse, and the
          // later one wins. "Name" from A and "name" from B leave only B's descriptor.
          for (int i=0; i<numProperties; i++)
            mPropertyDescriptorTable.put
              (StringUtils.toLowerCase (properties[i].getName()), properties[i]);
        }
      }
    }

    updateDataStructures ();
  }

  //---------------------------------------------------------------------------
  // FUNCTIONS / METHODS
  //---------------------------------------------------------------------------

  synchronized void updateDataStructures ()
  {
    // Empty arrays are used rather than null, so callers can iterate without a null check.
    if (mPropertyDescriptorTable == null) {
      mPropertyNames = new String[0];
      mPropertyDescriptors = new DynamicPropertyDescriptor[0];
      return;
    }

    // Hashtable enumeration order is unspecified, so the arrays do not follow the order of the
    // input bean infos.
    Enumeration properties = mPropertyDescriptorTable.elements ();

    if (properties.hasMoreElements ()) {

      Vector descriptorNames = new Vector ();
      Vector descriptors     = new Vector ();

      while (properties.hasMoreElements()) {

        DynamicPropertyDescriptor property =
          (DynamicPropertyDescriptor) properties.nextElement ();

        descriptors.addElement (property);
        // Names are taken from the descriptors in their original case, not from the lower-cased
        // table keys.
        descriptorNames.addElement (property.getName ());
      }

      // Both vectors are filled in the same loop, so the two sizes are equal and index i of each
      // array refers to the same property.
      int nameSize = descriptorNames.size ();
      int size = descriptors.size ();

      String[] nameArray = new String[nameSize];
      DynamicPropertyDescriptor[] descriptorArray = new DynamicPropertyDescriptor[size];

      descriptorNames.copyInto (nameArray);
      descriptors.copyInto (descriptorArray);

      mPropertyNames = nameArray;
      mPropertyDescriptors = descriptorArray;
    }
    else {
      mPropertyNames = new String[0];
      mPropertyDescriptors = new DynamicPropertyDescriptor[0];
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Sets the bean descriptor.
   */
  public void setBeanDescriptor (DynamicBeanDescriptor pBeanDescriptor)
  {
    mBeanDescriptor = pBeanDescriptor;
  }

  //---------------------------------------------------------------------------
  /**
   * Inherits javadoc.
   */
  public DynamicBeanDescriptor getBeanDescriptor ()
  {
    return mBeanDescriptor;
  }

  //-------------------------------------
  /**
   * Get a list of all PropertyDescriptors this class supports.
   *
   * @return all PropertyDescriptors this class supports.
   **/
  public DynamicPropertyDescriptor[] getPropertyDescriptors ()
  {
    return mPropertyDescriptors;
  }

  //---------------------------------------------------------------------------
  /**
   * Inherits javadoc.
   */
  public boolean hasProperty (String pPropertyName)
  {
    if (pPropertyName == null) return false;
    // Delegating to getPropertyDescriptor gives hasProperty the same case-insensitive fallback.
    if ((mPropertyDescriptorTable != null) && (getPropertyDescriptor (pPropertyName) != null))
      return true;
    return false;
  }

  //---------------------------------------------------------------------------
  /**
   * Inherits javadoc.
   */
  public String[] getPropertyNames ()
  {
    return mPropertyNames;
  }

  //---------------------------------------------------------------------------
  /**
   * Inherits javadoc.
   */
  public DynamicPropertyDescriptor getPropertyDescriptor (String pPropertyName)
  {
    if (pPropertyName == null) return null;
    // The exact name is tried first, then the lower-cased one. For example, "Name" misses and
    // "name" hits; after that, "Name" is also stored in the table so the next lookup hits
    // directly.
    DynamicPropertyDescriptor pd = (DynamicPropertyDescriptor) mPropertyDescriptorTable.get (pPropertyName);
    if (pd == null) {
      pd = (DynamicPropertyDescriptor) mPropertyDescriptorTable.get (StringUtils.toLowerCase (pPropertyName));
      // If found by the lower cased name, cache it under the name as given.
      if (pd != null)
        mPropertyDescriptorTable.put (pPropertyName, pd);
    }
    return pd;
  }

  //---------------------------------------------------------------------------
  /**
   * Inherits javadoc.
   */
  public boolean isInstance (Object pObj)
  {
    try {
      // This is true only when DynamicBeans returns this very object. An introspection failure
      // counts as not an instance.
      DynamicBeanInfo beanInfo = DynamicBeans.getBeanInfo (pObj);

      // the object is an instance only if its bean info is this one
      if (beanInfo != this)
        return false;
    }
    catch (IntrospectionException exc) {
      return false;
    }
  
    return true;
  }

  //---------------------------------------------------------------------------
  /**
   * Inherits javadoc.
   */
  public boolean areInstances (DynamicBeanInfo pDynamicBeanInfo)
  {
    // This is identity only, so another merge of the same inputs is a different type.
    if (pDynamicBeanInfo == this) {
      return true;
    }
    return false;
  }

}
