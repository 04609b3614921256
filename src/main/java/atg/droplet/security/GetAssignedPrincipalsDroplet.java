package atg.droplet.security;

import atg.core.exception.ContainerRuntimeException;
import atg.security.AccessControlEntry;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.Persona;
import atg.security.SecuredObject;
import atg.security.StandardAccessRights;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.Organization;
import atg.userdirectory.Role;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectoryUserAuthority;

import java.io.IOException;
import java.security.Principal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

//--------------------------------------------------------------------------------
public class GetAssignedPrincipalsDroplet
  extends DynamoServlet
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/droplet/security/GetAssignedPrincipalsDroplet.java#3 $$Change: 1174377 $";

  //----------------------------------------
  // CONSTANTS
  //----------------------------------------

  public static final String SECURED_OBJECT = "securedObject";
  public static final String PRINCIPALS_INFO = "principalsInfo";

  /**
   * The output parameter is rendered on every request, whether or not a secured object was found,
   * so the page must handle a null principalsInfo.
   */
  public static final String OUPUT = "output";

  //-----------------------------------
  // MEMBERS
  //-----------------------------------
  
  boolean kDebug = false;


  //----------------------------------------
  // PROPERTY: UserAuthority
  //----------------------------------------
  
  private UserDirectoryUserAuthority mUserAuthority;

  /**
   *
   * Sets property UserAuthority
   **/
  public void setUserAuthority(UserDirectoryUserAuthority pUserAuthority) 
  {
    mUserAuthority = pUserAuthority;
  }

  /**
   *
   * Returns property UserAuthority
   **/
  public UserDirectoryUserAuthority getUserAuthority() 
  {
    return mUserAuthority;
  }
  
  //----------------------------------------
  // PROPERTY: AccessRightsMap
  //----------------------------------------

  Map mAccessRightsMap = StandardAccessRights.MAP;

  /**
   *
   * Sets property AccessRightsMap
   **/
  public void setAccessRightsMap(Map pAccessRightsMap) 
  {
    // This map is read by every RightsDictionary through the enclosing droplet. Replacing it
    // changes which right names resolve and what those dictionaries report as their size.
    mAccessRightsMap = pAccessRightsMap;
  }

  /**
   *
   * Returns property AccessRightsMap
   **/
  public Map getAccessRightsMap() 
  {
    return mAccessRightsMap;
  }

  //----------------------------------------
  // Service Method
  //----------------------------------------

  /**
   * <p>
   * Sets the principalsInfo parameter for the given SecuredObject
   * <p>
   * Required request parameters:<br>
   *   {@link #SECURED_OBJECT}<br>
   *
   * <p> 
   * Required output parameters:<br>
   *   {@link #PRINCIPALS_INFO}<br>
   *
   * <p>
   * @see PrincipalsInfo
   */

  public void service(DynamoHttpServletRequest pRequest,
           DynamoHttpServletResponse pResponse)
      throws ServletException,IOException
  {
    // The securedObject parameter must be a SecuredObject or absent. Any other type throws
    // ClassCastException here.
    SecuredObject securedObject
      = (SecuredObject) pRequest.getObjectParameter(SECURED_OBJECT);

    if (securedObject!=null) {
      if (isLoggingDebug())
        logDebug("Found securedObject");

      pRequest.setParameter(PRINCIPALS_INFO,
           new PrincipalsInfo(securedObject, pResponse));
    }
    else {
      if (isLoggingDebug())
        logDebug("Failed to find securedObject");
      // Clearing the parameter to null means a principalsInfo from an earlier render in the same
      // request is never reused.
      pRequest.setParameter(PRINCIPALS_INFO,
          null);
    }

    pRequest.serviceLocalParameter(OUPUT,
                                   pRequest,
                                   pResponse);
  }

  //----------------------------------------
  // UTILITIES
  //----------------------------------------
  /**
   * This class provides an OpenBean-ish interface to assigned
   * principal information.
   *
   * @beaninfo
   *   displayname: Assigned Principals Information
   *     description: Informs on the users,organizations,and roles assigned
   *                  to a secured object, along with some other related
   *                  authorization information.
   */
  public
  class PrincipalsInfo
  {
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/droplet/security/GetAssignedPrincipalsDroplet.java#3 $$Change: 1174377 $";

    //-----------------------------------
    // Private Members
    //-----------------------------------
    private SecuredObject mSecuredObject;
    /**
     * The response is kept only for its locale, which picks the collator used to sort the returned
     * sets.
     */
    private HttpServletResponse mResponse;

    //-----------------------------------
    /**
     * The constructor
     * @param pSecuredObject the secured object
     * @param pResponse the servlet response
    **/
    PrincipalsInfo(SecuredObject pSecuredObject,
        HttpServletResponse pResponse)
    {
      mSecuredObject = pSecuredObject;
      mResponse = pResponse;
    }

    //-----------------------------------
    // Public Methods
    //-----------------------------------
    
    /**
     * This method provides access to the Secured Object instance
     * that is being used to provide information.
     * @beaninfo
     *   description: The underlying secured object
    **/
    public SecuredObject getSecuredObject() { return mSecuredObject; }

    /**
     * @beaninfo
     *   description: The assignable Roles
    **/
    public Collection getAssignableRoles()
    {
      // A TreeSet treats a comparator result of 0 as a duplicate. Roles whose names collate equal
      // keep only the first one added, which also collapses a principal listed by several ACL
      // entries.
      Collection assignableRoles
        = new TreeSet(new DirectoryPrincipalNameComparator(mResponse.getLocale()));
      if (getSecuredObject()==null)
        return assignableRoles;

      for (Iterator iter = getAllPrincipals().iterator(); iter.hasNext();) {
        PrincipalWithPersona pwp
          = (PrincipalWithPersona) iter.next();
        Principal principal = pwp.getPrincipal();

        // Assignable and unassignable roles split on isAssignable(); getAllRoles returns their
        // union.
        if (principal instanceof Role && ((Role)principal).isAssignable())
          assignableRoles.add(pwp);
      }

      return assignableRoles;
    }

    /**
     * @beaninfo
     *   description: The Roles that are not assignable
    **/
    public Collection getUnAssignableRoles()
    {
      Collection unassignableRoles
        = new TreeSet(new DirectoryPrincipalNameComparator(mResponse.getLocale()));
      if (getSecuredObject()==null)
        return unassignableRoles;

      for (Iterator iter = getAllPrincipals().iterator(); iter.hasNext();) {
        PrincipalWithPersona pwp
          = (PrincipalWithPersona) iter.next();
        Principal principal = pwp.getPrincipal();

        if (principal instanceof Role && !((Role)principal).isAssignable())
          unassignableRoles.add(pwp);
      }

      return unassignableRoles;
    }

    /**
     * @beaninfo
     *   description: All Roles, assignable or not.
    **/
    public Collection getAllRoles()
    {
      Collection allRoles
        = new TreeSet(new DirectoryPrincipalNameComparator(mResponse.getLocale()));
      if (getSecuredObject()==null)
        return allRoles;

      for (Iterator iter = getAllPrincipals().iterator(); iter.hasNext();) {
        PrincipalWithPersona pwp
          = (PrincipalWithPersona) iter.next();

        if (pwp.getPrincipal() instanceof Role)
          allRoles.add(pwp);
      }

      return allRoles;
    }

    /**
     * @beaninfo
     *   description: The Organizations
    **/
    public Collection getOrganizations()
    {
      Collection orgRoles
        = new TreeSet(new DirectoryPrincipalNameComparator(mResponse.getLocale()));
      if (getSecuredObject()==null)
        return orgRoles;

      for (Iterator iter = getAllPrincipals().iterator(); iter.hasNext();) {
        PrincipalWithPersona pwp
          = (PrincipalWithPersona) iter.next();

        if (pwp.getPrincipal() instanceof Organization)
          orgRoles.add(pwp);
      }

      return orgRoles;
    }


    /**
     * @beaninfo
     *   description: The Users
    **/
    public Collection getUsers()
    {
      // Users are keyed by first plus last name, so two users with the same full name keep only
      // the first one added.
      Collection users
        = new TreeSet(new UserFirstLastComparator(mResponse.getLocale()));
      if (getSecuredObject()==null)
        return users;

      for (Iterator iter = getAllPrincipals().iterator(); iter.hasNext();) {
        PrincipalWithPersona pwp
          = (PrincipalWithPersona) iter.next();

        if (pwp.getPrincipal() instanceof User)
          users.add(pwp);
      }

      return users;
    }


    //-------------------------------------
    /** 
     * Determine if the given principal has the given AccessRight on
     * the secured object.  
     *
     * @parameter pPrincipal the principal to check
     * @parameter pAccessRight the AccessRight to check
     * @return true if the principal has the right, false otherwise
     * @throws atg.security.SecurityException if the check fails
    **/
    public boolean hasRight(Principal pPrincipal, 
                            AccessRight pAccessRight)
      throws
        atg.security.SecurityException
    {
      return hasRight(pPrincipal, pAccessRight, false);
    }

    /**
     * Determine if the given principal has the given AccessRight on
     * the secured object.  
     *
     * @parameter pPrincipal the principal to check
     * @parameter pAccessRight the AccessRight to check
     * @parameter pOnlyIfPositive true iff must have positive right
     * @return true if the principal has the access
     * right to the secured object, false otherwise
     * @throws atg.security.SecurityException if the check fails
    **/
    public boolean hasRight(Principal pPrincipal, 
                            AccessRight pAccessRight,
                            boolean pOnlyIfPositive)
      throws
        atg.security.SecurityException
    {
      if(kDebug) System.out.println("Checking access right for principal.");
      SecuredObject securedObject = getSecuredObject();
      // A principal that is not a DirectoryPrincipal must be a Persona, or getDirectoryPrincipal
      // throws ClassCastException.
      Persona persona = getPersona(pPrincipal);
      if ( kDebug )
        System.out.println("Persona : " + persona.getName() + " AccessRight : " + pAccessRight.getName());
      AccessControlList existingAcl =  
        securedObject.unsecuredGetAccessControlList();
      AccessControlEntry[] entries =
        existingAcl.getEntriesForPersona(persona);

      // A persona with no entries on the ACL has no rights.
      if(entries == null)
	{
	  if(kDebug) System.out.println("No Entries.");
	  return false;
	}
      else
	{
	  // Only the first entry that carries the right decides; later entries are not examined. With
	  // entries [negative READ, positive READ] and pOnlyIfPositive true, the result is false.
	  for(int i = 0; i < entries.length; i++)
	    {
	      if(entries[i].hasAccessRight(pAccessRight))
		{
		  // When pOnlyIfPositive is false, a negative entry still counts as having the right.
		  if(pOnlyIfPositive)
		    return !entries[i].isNegative();
		  return true;
		}
	    }
	}
      return false;
    }

  //-------------------------------------
  // Other Methods
  //-------------------------------------
  public Collection getAllPrincipals()
  {
    // Returns a new list. It is empty when there is no secured object, no ACL or no entries, and
    // after logging a SecurityException.
    try {
      //--------------
      // Returned
      //--------------
      Collection principalsWithPersonas = new ArrayList();

      if (getSecuredObject()==null)
        return principalsWithPersonas;

      //--------------
      // Local
      //--------------
      UserDirectoryUserAuthority authority 
        = getUserAuthority();

      AccessControlList acl = getSecuredObject().unsecuredGetAccessControlList();
      
      if (acl!=null) {
        AccessControlEntry acls[] = acl.getAccessControlEntries();
        if (acls!=null) {
          // One element is added per ACL entry, so a persona with several entries appears several
          // times here. The sorted getters collapse these repeats by name.
          for (int i=0; i<acls.length; i++) {
            Persona persona = acls[i].getPersona();
            DirectoryPrincipal principal
              = authority.getPrincipalForPersona(persona);
            // Personas the authority cannot map to a directory principal are dropped.
            if (principal!=null)
              principalsWithPersonas.add(new PrincipalWithPersona(principal,
                                                                  this));
          }
        }
      }
  
      return principalsWithPersonas;
    } catch (atg.security.SecurityException securityException) {
      logError(securityException);
      return new ArrayList();
    }
  }
  
  /**
   * Directory principals go straight to the authority. Any other principal is first resolved
   * through getDirectoryPrincipal, which requires it to be a Persona.
   */
  public Persona getPersona(Principal pPrincipal)
  {
    if (pPrincipal instanceof DirectoryPrincipal)
      return getUserAuthority().getPersonaForPrincipal(pPrincipal);
    else
      return getUserAuthority().getPersonaForPrincipal(getDirectoryPrincipal(pPrincipal));
  }

  DirectoryPrincipal getDirectoryPrincipal(Principal securityPrincipal)
  {
    // The cast requires the argument to be a Persona; otherwise ClassCastException.
    return getUserAuthority().getPrincipalForPersona((Persona)securityPrincipal);
  }

  }

  //---------------------------------------------
  // UTILITY CLASSES DIRECTORY PRINCIPAL CLASSES
  //---------------------------------------------

  static class DirectoryPrincipalNameComparator
    implements Comparator
  {
    Collator mCollator;

    /**
     * A null locale falls back to the collator for the JVM default locale.
     */
    DirectoryPrincipalNameComparator(Locale pLocale)
    {
      if (pLocale!=null)
        mCollator = Collator.getInstance(pLocale);
      else
        mCollator = Collator.getInstance();
    }

    //------------------------------------
    // Comparator Implementation
    //------------------------------------

    public int compare(Object pO1,Object pO2)
    {
      // Wrappers are unwrapped, so a set may hold PrincipalWithPersona or bare principals.
      // Anything else must be a DirectoryPrincipal or the cast throws.
      Collator c = mCollator;

      // Retrieve the principal from Principal with Persona
      if(pO1 instanceof PrincipalWithPersona)
        pO1 = ((PrincipalWithPersona) pO1).getPrincipal();
      if(pO2 instanceof PrincipalWithPersona)
        pO2 = ((PrincipalWithPersona) pO2).getPrincipal();

      DirectoryPrincipal p1 = (DirectoryPrincipal) pO1;
      DirectoryPrincipal p2 = (DirectoryPrincipal) pO2;

      String s1 = p1.getName();
      String s2 = p2.getName();

      // Equal collation returns 0, which a TreeSet treats as the same element.
      return c.compare(s1,s2);
    }

  }

  //-------------------------------------
  /**
   * Sort by firstName followed by lastName, treating
   * missing names as empty.
  **/
  static class UserFirstLastComparator
    implements Comparator
  {
    Collator mCollator;

    UserFirstLastComparator(Locale pLocale)
    {
      if (pLocale!=null)
        mCollator = Collator.getInstance(pLocale);
      else
        mCollator = Collator.getInstance();
    }

    //------------------------------------
    // Comparator Implementation
    //------------------------------------

    public int compare(Object pO1, Object pO2)
    {
      Collator c = mCollator;

      // Retrive the User from Principals with Persona
      if(pO1 instanceof PrincipalWithPersona)
        pO1 = ((PrincipalWithPersona) pO1).getPrincipal();
      if(pO2 instanceof PrincipalWithPersona)
        pO2 = ((PrincipalWithPersona) pO2).getPrincipal();

      User u1 = (User) pO1;
      User u2 = (User) pO2;

      String fn1 = u1.getFirstName();
      String ln1 = u1.getLastName();

      String fn2 = u2.getFirstName();
      String ln2 = u2.getLastName();

      // The names are joined with no separator. First "Ann" with last "Lee" and first "An" with
      // last "nLee" both give "AnnLee", which compare as 0.
      String s1 = fn1+ln1;
      String s2 = fn2+ln2;


      // Concatenating a null gives the text "null", so "Ann"+null would be "Annnull". These
      // overrides keep just the present part, or "" when both are missing.
      if (fn1==null&&ln1!=null) s1 = ln1;
      if (fn1!=null&&ln1==null) s1 = fn1;
      if (fn1==null&&ln1==null) s1 = "";

      if (fn2==null&&ln2!=null) s2 = ln2;
      if (fn2!=null&&ln2==null) s2 = fn2;
      if (fn2==null&&ln2==null) s2 = "";

      return c.compare(s1,s2);
    }

  }

  //--------------------------------------------------------------------------------
  /**
   * Holds on to a {@link DirectoryPrincipal} and a {@link Persona}
   * @beaninfo
   * displayname: Principal with Persona
   * description: Represents a DirectoryPrincial and its associated Persona.
  **/
  public
  class PrincipalWithPersona
  {
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/droplet/security/GetAssignedPrincipalsDroplet.java#3 $$Change: 1174377 $";

    PrincipalsInfo mPrincipalsInfo;
    Principal mPrincipal;
    Persona mPersona;


    //---------------------------------------------------------------------------
    /** Create a new PrincipalWithPersona from a Principal and a PrinicpalsInfo */
    PrincipalWithPersona(Principal pPrincipal, PrincipalsInfo pPrincipalsInfo)
    {
      mPrincipal = pPrincipal;
      mPrincipalsInfo = pPrincipalsInfo;
    }

    /** Get the Principal that has the Persona */
    public Principal getPrincipal()
    {
      return mPrincipal;
    }
    
    /** 
     * Get the Persona for this Principal.
     *
     * @beaninfo
     * description: The Persona for this Principal.
    **/
    public Persona getPersona()
    {
      // The persona is looked up on first use and cached. A null result is not cached, so the
      // lookup repeats on every call.
      if (mPersona==null)
        mPersona = mPrincipalsInfo.getPersona(mPrincipal);
      return mPersona;
    }

    /** 
     * Get the DirectoryPrincipal for this Principal.  May return null!
     *
     * @beaninfo
     * description: The DirectoryPrincipal for this Principal.
     */
     public DirectoryPrincipal getDirectoryPrincipal()
     {
       // This is not cached; every call goes back to the user authority.
       return mPrincipalsInfo.getDirectoryPrincipal(mPrincipal);
     }

    /** 
     * Get the name of the Principal.
     *
     * @beaninfo
     * description: The name of the Principal.
    **/
    public String getName()
    {
      return mPrincipal.getName();
    }

    //------------------------------------------
    /**
     * Returns a Dictionary that accepts an AccessRight or an AccessRight name as a key
     * and gives you a Boolean indicating whether the Principal has the given AccessRight.
     * @beaninfo
     * description: Determines if the principal has the given AccessRight
    **/
    public Dictionary getRights()
    {
      // A new dictionary is built on each call and reads the ACL at lookup time, not at creation.
      return
        new RightsDictionary(mPrincipal,
                             mPrincipalsInfo,
                             false);
    }

    /**
     * Returns a Dictionary that accepts an AccessRight or an AccessRight name as a key
     * and gives you a Boolean indicating whether the Principal has the given AccessRight
     * *and* that it is a positive AccessRight (e.g. not a negative one.)
     * @beaninfo
     * description: Determines if the principal has the given AccessRight
    **/
    public Dictionary getAllowedRights()
    {
      return
        new RightsDictionary(mPrincipal,
                             mPrincipalsInfo,
                             true);
    }
    
  }
  
  //--------------------------------------------------------------------------------
  /**
   * This Dictionary provides access to Boolean values representing
   * whather it got the AccessRight implied by the given keys.
  **/
  class RightsDictionary
    extends Dictionary
  {
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/droplet/security/GetAssignedPrincipalsDroplet.java#3 $$Change: 1174377 $";

    //-----------------------------------
    // Private Members
    //-----------------------------------
    Principal mPrincipal;
    PrincipalsInfo mPrincipalsInfo;
    /**
     * Stays false when the two-argument constructor is used, so a negative entry then counts as
     * having the right.
     */
    boolean mOnlyIfAllowed;


    //-----------------------------------
    /**
     * Creates the dictionary without mandating oppositely signed
     * rights; that is, a negative right does not count as not having the right.
    **/
    RightsDictionary(Principal pPrincipal, PrincipalsInfo pPrincipalsInfo)
    {
      mPrincipal = pPrincipal;
      mPrincipalsInfo = pPrincipalsInfo;
    }

    
    //-----------------------------------
    /**
     * Creates the dictionary. Depending on the value of 
     * mOnlyIfAllowed, the dictionary may check for a positive instance
     * of the access right (mOnlyIfAllowed==true) or not (mOnlyIfAllowed==false).
    **/
    RightsDictionary(Principal pPrincipal, PrincipalsInfo pPrincipalsInfo,
                     boolean pOnlyIfAllowed)
    {
      mPrincipal = pPrincipal;
      mPrincipalsInfo = pPrincipalsInfo;
      mOnlyIfAllowed = pOnlyIfAllowed;
    }


    //-----------------------------------
    // Public Methods
    //-----------------------------------
    
    //-----------------------------------
    /**
     * @return the number of known AccessRights
    **/
    public int size()
    {
      // This counts the rights known to the droplet's map, not the rights the principal holds.
      return getAccessRightsMap().size();
    }
    
    //-----------------------------------
    /**
     * @return true iff there are no AccessRights
    **/
    public boolean isEmpty()
    {
      if (getAccessRightsMap().size()==0) 
        return true;
      else
        return false;
    }

    //-----------------------------------
    /**
     * Unsupported.
    **/
    public Enumeration keys()
    {
      // Entries cannot be enumerated; only get() lookups are answered.
      throw new UnsupportedOperationException();
    }

    //-----------------------------------
    /**
     * Unsupported.
    **/
    public Enumeration elements()
    {
      throw new UnsupportedOperationException();
    }

    //-----------------------------------
    /**
     * Returns Boolean indicating if the Principal has the
     * AccessRight with the given name.
    **/
    public Object get(Object pKey)
    {
      AccessRight rightFound=null;
    
      try {
        // AccessRight keys are used directly. Any other non-null key must be a String right name,
        // or the cast throws ClassCastException.
        if (pKey instanceof AccessRight)
          return mPrincipalsInfo.hasRight(mPrincipal,(AccessRight)pKey,mOnlyIfAllowed) ?
            Boolean.TRUE : Boolean.FALSE;
        else {

          // LOOK UP AN ACCESS RIGHT FOR THIS GUY

          String keyName = (String) pKey;
          rightFound = (AccessRight) (getAccessRightsMap()).get(pKey);
          if (rightFound==null)
          {
            // An unknown name throws instead of answering false, so a misspelled right name in a
            // page fails loudly.
            throw new RuntimeException("Unknown AccessRight: "+keyName);
          }
          else {
            return mPrincipalsInfo.hasRight(mPrincipal,rightFound,mOnlyIfAllowed) ?
              Boolean.TRUE : Boolean.FALSE;
          }
        }
      } catch (atg.security.SecurityException securityException) {
        // Wrapped unchecked because Dictionary.get cannot declare SecurityException.
        throw new ContainerRuntimeException(securityException);
      }
    }

    //-----------------------------------
    /**
     * Unsupported.
    **/
    public Object put(Object pKey, Object pValue)
    {
      throw new UnsupportedOperationException();
    }

    //-----------------------------------
    /**
     * Unsupported.
    **/
    public Object remove(Object pKey)
    {
      throw new UnsupportedOperationException();
    }

  }

}
