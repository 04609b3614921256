/*
 * Builds JavaBean-style metadata for an Account so its attributes can be shown and edited as
 * properties. getBeanInfoFromType casts the bean to Account and builds a new AccountInfo. The
 * AccountInfo constructor makes one readable and writable String property descriptor per attribute
 * key. It stores the descriptors both in arrays, in key order, and in a map keyed by name for
 * lookups. The property set is fixed when the info is built, so attributes added later do not
 * appear.
 */
package atg.security;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeanTyper;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PasswordPropertyEditor;

import java.beans.IntrospectionException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is a client of the generic account manager.  It describes an
 * account as a descriptor for javabean properties so they can be
 * viewed and edited using the resources in atg.beans.  Each attribute of
 * the account becomes a readable and writable string property.
 **/
public class AccountTyper implements DynamicBeanTyper {
  

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AccountTyper.java#4 $$Change: 1179550 $";

  /**
   * Each call builds a fresh AccountInfo, so nothing is cached between beans. A bean that is not
   * an Account fails the cast with ClassCastException.
   */
  public synchronized DynamicBeanInfo getBeanInfoFromType (Object pBean) 
    throws IntrospectionException {
    return new AccountInfo((Account) pBean);
  }

  static class AccountInfo implements DynamicBeanInfo {
    
    DynamicBeanDescriptor mBeanDescriptor;
    String[] mPropertyNames;
    DynamicPropertyDescriptor[] mProperties;
    HashMap mPropertyMap = new HashMap(17);

    AccountInfo(Account pAccount) throws IntrospectionException {
      AccountManager manager = pAccount.getAccountManager();
      Map attributes = pAccount.getAttributes();
      // A null attribute map is treated as empty, so the account gets zero properties instead of
      // failing on size().
      if (attributes == null) {
        attributes = new HashMap(1);
      }
      // Both arrays have one slot per attribute and are filled together at index i in the key
      // set's iteration order.
      mPropertyNames = new String[attributes.size()];
      mProperties = new DynamicPropertyDescriptor[attributes.size()];
      mBeanDescriptor = new DynamicBeanDescriptor("Account");
      String passwordAttribute = manager.getPasswordAttribute();

      String propName;
      int i=0;
      for (Iterator it = attributes.keySet().iterator();
           it.hasNext();) {
        DynamicPropertyDescriptor dpd;
        Object key = it.next();
        propName = key.toString();
        dpd = new DynamicPropertyDescriptor(propName);
        dpd.setPropertyType(String.class);
        dpd.setReadable(true); 
        dpd.setWritable(true); 

        // The display name is overridden only when an I18nAccount returns a non-null name for this
        // attribute.
        if(pAccount instanceof I18nAccount) {
          java.lang.String displayName = ((I18nAccount)pAccount).getDisplayNameForAttribute(propName);
          if(displayName != null)
            dpd.setDisplayName(displayName);
        }
        
        // The match is exact and case-sensitive. If the manager has no password attribute, no
        // property gets the password editor.
        if (passwordAttribute != null &&
            passwordAttribute.equals(propName)) {
          PasswordHasher hasher = manager.getPasswordHasher();
          PasswordHasherConfigurer hasherConfigurer = 
            manager.getPasswordHasherConfigurer();
          // Set password hasher
          dpd.setValue("passwordHasher", hasher);
          // Set password hasher configurer
          dpd.setValue("passwordHasherConfigurer", hasherConfigurer);
          // Set property editor class
          dpd.setPropertyEditorClass(PasswordPropertyEditor.class);
        }
        mPropertyNames[i] = propName;
        mProperties[i] = dpd;
        mPropertyMap.put(propName, mProperties[i]);
        i++;
      }
    }

    public DynamicBeanDescriptor getBeanDescriptor() {
      return mBeanDescriptor;
    }

    public DynamicPropertyDescriptor[] getPropertyDescriptors() {
      return mProperties;
    }

    public boolean hasProperty(String pPropertyName) {
      return mPropertyMap.containsKey(pPropertyName);
    }

    public String[] getPropertyNames() { return mPropertyNames;  }

    public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName) {
      return (DynamicPropertyDescriptor)mPropertyMap.get(pPropertyName);
    }
    
    public boolean isInstance(Object pObj) {
      return pObj instanceof Account;
    }
    /**
     * Returns true for any two AccountInfo objects, whatever attributes they describe.
     */
    public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo) {
      return pDynamicBeanInfo instanceof AccountInfo;
    }
  }
}
