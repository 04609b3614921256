package atg.nucleus.naming;

import atg.naming.NameResolver;

/**
 * A NameResolver that also resolves pre-parsed ComponentNames.
 */
public interface ComponentNameResolver extends NameResolver {

  /**
   * Resolves a name, creating the component if needed.
   * @param pName the name
   * @return the component, or null
   */
  public Object resolveName(ComponentName pName);
}
