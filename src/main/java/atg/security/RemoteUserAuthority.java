package atg.security;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The RemoteUserAuthority provides access to Personae for AccountManager
 * implementations which want to support remote access to their user
 * databases.
 *
 */
public interface RemoteUserAuthority extends Remote, AccountTypes {
  /** The class version identifier **/
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/RemoteUserAuthority.java#3 $$Change: 1174377 $"; 

  /**
   * Returns the name of this UserAuthority.  This is intended
   * for use as an optional way for UserAuthorities to identify
   * themselves for use in displays, etc.
   *
   * @return the name of this UserAuthority.
   * @exception RemoteException on catastrophic failure
   */
  public String getUserAuthorityName () throws RemoteException;

  /**
   * Returns a Persona based on an object identifier.  The object
   * identifier's format is specific to the UserAuthority implementation.  It
   * should be, however, a key which the implementation can use to
   * retrieve a Persona for the corresponding user, group or role.
   *
   * @param pPrimaryKey A primary key to use in creating/retrieving the Persona.
   *
   * @return The Persona for the object identifier provided.
   * @exception RemoteException if the persona cannot be returned for some
   *                            some reason. 
   */
  public Persona getPersona(Object pPrimaryKey) throws RemoteException;

  /**
   * Get Personas for a set of primary keys
   *
   * @param pPrimaryKeys an array of primary keys
   * @exception RemoteException if the Personae cannot be returned for some
   *                            some reason. 
   * @see #getPersona(Object)
   */
  public Persona[] getPersonae(Object[] pPrimaryKeys)
    throws RemoteException;

  /**
   * Returns Personae which which correspond to the retrieved users, groups,
   * roles, etc. of type pType.
   *
   * @param pType The type(s) of retrieved identities. This should be a logical
   * combination of any of the flag values defined in AccountTypes.
   * @exception RemoteException if the Personae cannot be returned for some
   *                            some reason. 
   * @see atg.security.AccountTypes
   */

  public Persona[] getPersonae (int pType)
    throws RemoteException;
}
