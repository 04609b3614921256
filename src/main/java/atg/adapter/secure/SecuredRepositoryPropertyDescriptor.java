package atg.adapter.secure;

import atg.security.AccessRight;
import atg.security.SecurityContext;
import atg.security.StandardAccessRights;

import java.util.HashMap;
import java.util.Map;

/**
 *  An instance of this class references the descriptor for a property in
 *  a repository item that is to be secured by a repository.
 **/

public class SecuredRepositoryPropertyDescriptor extends SecuredRepositoryObjectDescriptor {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/adapter/secure/SecuredRepositoryPropertyDescriptor.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

  //-------------------------------------
  // The name of the property in the repository item type represented by the ACLs 
  // secured by this object
  private String mPropertyName;
  
  // The item descriptor that owns this property descriptor.  This is set
  // when the property descriptor is constructed
  private GenericSecuredRepositoryItemDescriptor mItemDescriptor;

  // Keeps track of whether this property is secured
  private boolean mSecured;

  /**
   * The access rights to the property
   */
  public static final AccessRight[] PROPERTY_RIGHTS = new AccessRight[] { 
      StandardAccessRights.READ, StandardAccessRights.WRITE,
      StandardAccessRights.READ_ACL, StandardAccessRights.WRITE_ACL };

  // Map from Strings that identify the property rights to the rights themselves
  protected static final Map PROPERTY_RIGHTS_MAP;
  
  //Initialize a hash map with keys that are the rights' names (Strings) and 
  //values that are the rights themselves
  static {
    // A capacity of 11 holds the four rights without rehashing, since the default load factor
    // resizes only after 8 entries.
    PROPERTY_RIGHTS_MAP = new HashMap(11); 
    // Keyed by right name. If two rights shared a name, the later one would replace the earlier.
    for (int i = 0; i < PROPERTY_RIGHTS.length; i++)
      PROPERTY_RIGHTS_MAP.put(PROPERTY_RIGHTS[i].getName(), PROPERTY_RIGHTS[i]);
  }

  //-------------------------------------
  /**
   * Constructor for SecuredRepositoryPropertyDescriptor
   * @param pDescriptor The parent repository item descriptor
   * @param pPropertyName The name of the property to be secured
   */
  public SecuredRepositoryPropertyDescriptor(GenericSecuredRepositoryItemDescriptor pDescriptor, String pPropertyName) {
    // The superclass is built from the raw item descriptor, while mItemDescriptor keeps the
    // secured wrapper.
    super(pDescriptor.getRawItemDescriptor());
    mPropertyName         = pPropertyName;
    mItemDescriptor = pDescriptor;

    // Override the super ctor's use of the SecurityContext to define all used Access 
    // Rights of this object as only that descriptor's used ACLs (as opposed to the
    // usual set of all valid rights for this object)
    setSecurityContext(
        new SecurityContext(
            pDescriptor.getSecurityContext(),
            PROPERTY_RIGHTS,
            PROPERTY_RIGHTS_MAP,
            this));
  }

  //-------------------------------------
  /**
   * Returns the name of the protected property.
   **/
  public String getPropertyName() {
    return mPropertyName;
  }

  //-----------------------------------
  /**
   * Returns true if this descriptor is secured.
   * Otherwise, it returns false.
   **/
  public boolean isSecured() {
    // This is false until setSecured is called. SecuredRepositoryProperty copies the value when it
    // is built, so a change here only affects properties created afterwards.
    return mSecured;
  }
  
  //-----------------------------------
  /**
   * Tells this descriptor whether it is secured.
   * @param pSecured Indicates whether this descriptor is secured.
   **/
  public void setSecured(boolean pSecured) {
    mSecured = pSecured;
  }
  
}
