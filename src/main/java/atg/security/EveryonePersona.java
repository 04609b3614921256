package atg.security;

/**
 * The persona that every user has. An access control entry for it applies to all users,
 * logged in or not.
 */
public class EveryonePersona extends GenericPersona {

  /** The name of the everyone persona. */
  public static final String NAME = "$everyone";

  /** Creates the everyone persona of the given authority. */
  public EveryonePersona(UserAuthority pAuthority) {
    super(NAME, pAuthority);
  }

  /** The everyone persona holds only itself. */
  @Override
  public boolean hasPersona(Persona pPersona) {
    return AliasedPersona.unalias(pPersona) instanceof EveryonePersona;
  }

  /** All everyone personae are equal, whatever their authority. */
  @Override
  public boolean equals(Object pOther) {
    return AliasedPersona.unalias(pOther instanceof Persona ? (Persona) pOther : null)
      instanceof EveryonePersona;
  }

  @Override
  public int hashCode() {
    return NAME.hashCode();
  }
}
