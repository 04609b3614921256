package atg.service.asset;

/**
 * What the asset wrappers share: the asset's URI and what follows from it. The container path
 * is the URI's path up to its last "/", and the type display name is the URI's scheme; the
 * wrappers refine both.
 */
public class AssetInfoImpl {

  /** The asset's URI. */
  private String mURI;

  /**
   * Creates the information of an asset.
   * @param pURI the asset's URI
   */
  public AssetInfoImpl(String pURI) {
    mURI = pURI;
  }

  /** @return the asset's URI */
  public String geturi() {
    return mURI;
  }

  /**
   * Sets the asset's URI.
   * @param pURI the URI
   */
  public void seturi(String pURI) {
    mURI = pURI;
  }

  /** @return the asset's type; null here, the wrappers know it */
  public String getType() {
    return null;
  }

  /**
   * The fallback of the wrappers for assets whose type they cannot name (a virtual file not held
   * in a repository): the asset family, the URI's scheme. It does not ask getType, which such
   * wrappers may not be able to answer.
   * @return the URI's scheme, or null if it has none
   */
  public String getTypeDisplayName() {
    if (mURI == null)
      return null;
    int scheme = mURI.indexOf(':');
    return scheme > 0 ? mURI.substring(0, scheme) : null;
  }

  /** @return the URI's path up to its last "/", or null if it has none */
  public String getContainerPath() {
    if (mURI == null)
      return null;
    String path = mURI;
    int scheme = path.indexOf(':');
    if (scheme >= 0 && path.indexOf('/') > scheme)
      path = path.substring(scheme + 1);
    int query = path.indexOf('?');
    if (query >= 0)
      path = path.substring(0, query);
    int slash = path.lastIndexOf('/');
    if (slash < 0)
      return null;
    return slash == 0 ? "/" : path.substring(0, slash);
  }

  @Override
  public String toString() {
    return getClass().getName() + " uri: " + mURI;
  }
}
