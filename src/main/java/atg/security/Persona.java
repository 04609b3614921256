package atg.security;

import java.security.Principal;
import java.util.Collection;

/**
 * A persona is an identity issued by a user authority: a user, a group or a role. A persona
 * may hold other personae (its sub-personae); it "has" each of them and all that they have.
 */
public interface Persona extends Principal {

  /** Returns the name of the persona, unique within its authority. */
  @Override
  public String getName();

  /** Returns the authority that issued the persona. */
  public UserAuthority getUserAuthority();

  /** Returns true if this persona is, or (through its sub-personae) holds, the given one. */
  public boolean hasPersona(Persona pPersona);

  /** Returns the personae this one holds directly. */
  public Persona[] getSubPersonae();

  /** Replaces the personae this one holds directly. */
  public void setSubPersonae(Persona[] pSubPersonae) throws InvalidPersonaException;

  /** Adds a persona that this one holds directly. */
  public void addSubPersona(Persona pSubPersona) throws InvalidPersonaException;

  /** Removes a persona that this one holds directly. */
  public void removeSubPersona(Persona pSubPersona);

  /** Returns the value of a named attribute of the persona, or null. */
  public Object getAttribute(String pName);

  /** Returns true if this persona has the persona (role) of the given name in its authority. */
  public boolean hasRole(String pRoleName);

  /** Returns the access rights (privileges) this persona and its sub-personae carry. */
  public Collection getAccessRights();
}
