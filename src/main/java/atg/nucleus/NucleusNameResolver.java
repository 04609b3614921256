package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;

/**
 * Resolves the component names found in a component's configuration:
 * absolute names from the root, relative names from the context the
 * component is placed in.
 */
public class NucleusNameResolver implements ComponentNameResolver {

  /** The Nucleus that resolves */
  final Nucleus mNucleus;

  /** Resolves absolute names, if not the Nucleus itself */
  final ComponentNameResolver mResolver;

  /** The context of the component being configured */
  final NameContext mContext;

  /** Whether missing components are created */
  final boolean mCreate;

  /**
   * @param pNucleus the Nucleus
   * @param pContext the context relative names are resolved in
   * @param pCreate true to create missing components
   */
  public NucleusNameResolver(Nucleus pNucleus, NameContext pContext, boolean pCreate) {
    this(pNucleus, pNucleus, pContext, pCreate);
  }

  /**
   * @param pNucleus the Nucleus
   * @param pResolver resolves names in the scopes that pContext does not
   *   see, usually the Nucleus itself
   * @param pContext the context relative names are resolved in
   * @param pCreate true to create missing components
   */
  public NucleusNameResolver(Nucleus pNucleus, ComponentNameResolver pResolver, NameContext pContext, boolean pCreate) {
    mNucleus = pNucleus;
    mResolver = pResolver;
    mContext = pContext;
    mCreate = pCreate;
  }

  @Override
  public Object resolveName(String pName) {
    return resolveName(ComponentName.getComponentName(pName));
  }

  @Override
  public Object resolveName(ComponentName pName) {
    if (pName == null) return null;
    Object value = mNucleus.resolveName(pName, mContext, mCreate);
    if (value == null && mResolver != null && mResolver != mNucleus && pName.isAbsolute())
      value = mResolver.resolveName(pName);
    return value;
  }

  /**
   * @param pBean the bean
   * @param pPropertyName its property
   * @return true if a failure to set the property is only a warning
   */
  public boolean isConfigurationExceptionWarning(Object pBean, String pPropertyName) {
    return mNucleus.isConfigurationExceptionWarning(pBean, pPropertyName);
  }

  /**
   * @param pComponentName a component name
   * @return true if the component is filtered out, so that it may be missing
   */
  public boolean isFilteredComponent(String pComponentName) {
    return mNucleus.isFilteredComponent(pComponentName);
  }
}
