package atg.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;

//--------------------------------------------------
// AliasedPersona
//--------------------------------------------------
/**
 * AliasedPersona wraps a persona object with a new
 * username.
 *
 **/

public class AliasedPersona implements Persona, Serializable {
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/security/AliasedPersona.java#3 $$Change: 1174377 $";
    
  
  private String mName;
  /**
   * This field is transient because writeObject and readObject store it through
   * SerializedUserAuthority.
   */
  private transient UserAuthority mAuthority;
  private Persona mPersona;

  //-------------------------------------
  public AliasedPersona (String pName, UserAuthority pAuthority, Persona pPersona)
  //-------------------------------------
  {
    mName = pName;
    mAuthority = pAuthority;
    mPersona = pPersona;
  }

  //-------------------------------------
  /**
   * Return the wrapped Persona.
   **/
  public Persona getPersona () {
    return mPersona;
  }

  //-------------------------------------
  /**
   * This method unwraps the aliased persona, through any
   * number of aliases.
   **/
  public static Persona unalias (Persona pIncognito) {
    Persona p = pIncognito;
    // This loops until the persona is not an alias, so nested aliases unwrap fully; null comes
    // back as null.
    while (p instanceof AliasedPersona)
      p = ((AliasedPersona) p).getPersona();

    return p;
  }

  //--------------------------------------------------
  // equals() just compares the underlying personae
  //--------------------------------------------------
  
  public boolean equals (Object pObj) {
      if (! (pObj instanceof Persona))
          return false;
      
      // Alias names are ignored here: an alias equals the persona it wraps and any other alias of
      // it.
      Persona thisPersona = unalias(this);
      Persona testPersona = unalias((Persona) pObj);
      
      return thisPersona.equals(testPersona);
  }
  
  /**
     Hashes on the underlying persona, so aliases of the same
     persona hash the same as each other and as that persona.
   **/
  public int hashCode() {
      return unalias(this).hashCode();
  }
  

  public String toString () {
    return SecurityUtils.personaToString(this);
  }

   //--------------------------------------------------
  // --------------------------------------------------
  private void readObject (ObjectInputStream pIn)
      throws IOException, ClassNotFoundException
  {
      pIn.defaultReadObject();
      // This must mirror writeObject: the authority follows the default fields in the stream.
      mAuthority = SerializedUserAuthority.read(pIn);
  }

  // --------------------------------------------------
  private void writeObject (ObjectOutputStream pOut)
      throws IOException
  {
      pOut.defaultWriteObject();
      SerializedUserAuthority.write(pOut, mAuthority);
  }
  
  
  
  public String getName () { return mName; }
  public UserAuthority getUserAuthority () { return mAuthority; }
  
  
  //--------------------------------------------------
  // The given persona is unwrapped before it is
  // checked against the wrapped persona.
  //--------------------------------------------------
  public boolean hasPersona (Persona pIncognito) {
    return mPersona.hasPersona(unalias(pIncognito));
  }

  public Persona[] getSubPersonae () { return mPersona.getSubPersonae(); }
  /**
   * Sub-personae come from the wrapped persona and cannot be changed through the alias; setting or
   * adding throws, and removing does nothing.
   */
  public void setSubPersonae (Persona[] pSubPersonae) throws InvalidPersonaException { throw new InvalidPersonaException(); }
  public void addSubPersona (Persona pSubPersona) throws InvalidPersonaException { throw new InvalidPersonaException(); }
  public void removeSubPersona (Persona pSubPersona) { }
  
  public Object getAttribute (String pName) { return mPersona.getAttribute(pName); }

  //-------------------------------------
  // Aliased personae can only have a role if they have the actual role
  //-------------------------------------
  public boolean hasRole (String pRoleName) {
    // The role is looked up in this alias's authority; an unknown role name gives false.
    Persona rolePersona = getUserAuthority().getPersona(pRoleName);
    if (rolePersona == null)
      return false;
    return hasPersona(rolePersona);
  }


  public Collection getAccessRights () { return mPersona.getAccessRights(); }

}
