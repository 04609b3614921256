package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;

/**
 * Resolves names across several scope roots at once, one per scope index
 * (for example global, session, request): a name is looked up in each root
 * from the most specific (the highest index) down, and made in the most
 * specific root when it is found in none and creation is on.
 */
public class MultiRootNameResolver implements ComponentNameResolver {

  final Nucleus mNucleus;
  final NameContext[] mRoots;
  volatile boolean mCreate;

  /**
   * @param pNucleus the Nucleus
   * @param pNumRoots the number of scopes
   * @param pCreate true to create components if missing
   */
  public MultiRootNameResolver(Nucleus pNucleus, int pNumRoots, boolean pCreate) {
    mNucleus = pNucleus;
    mRoots = new NameContext[pNumRoots];
    mCreate = pCreate;
  }

  /**
   * @param pIndex the index of a scope
   * @param pContext the root context of the scope
   */
  public void setOriginalRootNameContext(int pIndex, NameContext pContext) {
    mRoots[pIndex] = pContext;
  }

  /**
   * @param pIndex the index of a scope
   * @return the root context of the scope
   */
  public NameContext getOriginalRootNameContext(int pIndex) {
    return mRoots[pIndex];
  }

  /** @param pCreate true to create components if missing */
  public void setCreate(boolean pCreate) {
    mCreate = pCreate;
  }

  @Override
  public Object resolveName(String pName) {
    return resolveName(ComponentName.getComponentName(pName));
  }

  @Override
  public Object resolveName(ComponentName pName) {
    NameContext mostSpecific = null;
    for (int i = mRoots.length - 1; i >= 0; i--) {
      NameContext root = mRoots[i];
      if (root == null) continue;
      if (mostSpecific == null) mostSpecific = root;
      Object found = mNucleus.resolveName(pName, root, false);
      if (found != null) return found;
    }
    if (!mCreate) return null;
    return mNucleus.resolveName(pName, mostSpecific == null ? mNucleus : mostSpecific, true);
  }
}
