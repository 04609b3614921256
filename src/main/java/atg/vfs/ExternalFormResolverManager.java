package atg.vfs;

import atg.vfs.file.FileExternalFormResolver;
import atg.vfs.zip.ZipExternalFormResolver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A manager which contains ExternalFormResolvers, and routes requests to
 * resolve external form URIs to the appropriate one.
 *
 */
public class ExternalFormResolverManager {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/ExternalFormResolverManager.java#3 $$Change: 1174377 $";

    /**
     * Static, so every manager instance shares one map. It is replaced on each registration, never
     * changed in place, so readers need no lock.
     */
    static volatile Map mProtocolToResolver = new HashMap ();
    static volatile ExternalFormResolverManager sExternalFormResolverManager = new ExternalFormResolverManager ();

  /**
   * Get the one and only.
   *
   * @return
   */
    public static ExternalFormResolverManager getManager ()
  {
    return sExternalFormResolverManager;
  }

  /**
   * Set a new one.
   *
   * @param pManager
   */
  public static void setManager (ExternalFormResolverManager pManager)
  {
    sExternalFormResolverManager = pManager;
  }


  /**
   * Constructor - register some resolvers
   */
    public ExternalFormResolverManager ()
  {
    // Because the map is static, each new manager puts zip, jar and file into the shared map
    // again, replacing whatever those protocols held.
    registerBasicResolvers (this);
  }

  /**
   * Register a new ExternalFormResolver with this manager, it will handle requests
   * for resources with the given protocol.
   *
   * @param pProtocol
   * @param pResolver
   */
    public void registerResolverForProtocol (String pProtocol,
                                             ExternalFormResolver pResolver)
  {
    // Copy-on-write: fill a fresh map and publish it with one volatile write. A lookup then sees
    // the old map or the new one, never a half-updated one.
    synchronized (ExternalFormResolverManager.class) {
      Map mapNew = new HashMap (mProtocolToResolver);
      mapNew.put (pProtocol, pResolver);
      mProtocolToResolver = mapNew;
    }
  }

  /**
   * Return the ExternalFormResolver for the given protocol or null
   *
   * @param pProtocol
   * @return
   */
    public ExternalFormResolver getResolverForProtocol (String pProtocol)
  {
    return (ExternalFormResolver)mProtocolToResolver.get (pProtocol);
  }

  /**
   * Return an array of protocol names for which there are registered resolvers
   *
   * @return
   */
    public String[] getRegisteredProtocols ()
  {
      // A snapshot of the map at the moment of the call.
      return (String[])mProtocolToResolver.keySet().toArray(new String[0]);
  }

  /**
   * Resolve the given external form URI to a VirtualFile object representing
   * the resource (which may or may not exist).
   *
   * @param pExternalForm
   * @return
   * @exception IOException
   */
    public VirtualFile resolveExternalForm (String pExternalForm)
       throws java.io.IOException
  {
    // find the protocol
    int idxColon = pExternalForm.indexOf(":");
    // Only the first colon splits: for "file:/a:b" the protocol is "file". A leading colon gives
    // the empty protocol.
    if (idxColon == -1)
      throw new IllegalArgumentException ("External form must begin with protocol:");

    String strProtocol = pExternalForm.substring (0, idxColon);
    ExternalFormResolver resolver = (ExternalFormResolver)mProtocolToResolver.get (strProtocol);
    // An unknown protocol yields null rather than an exception, matching the resolver contract.
    if (resolver == null) {
      System.out.println("No resolver for " + strProtocol);
      return null;
    }
    // The resolver receives the full string, not just the part after the colon.
    VirtualFile vf = resolver.resolveExternalForm (pExternalForm);
    return vf;
  }

  /**
   * Register basic resolvers: currently "file", "zip", "jar"
   *
   * @param pManager
   */
    public void registerBasicResolvers (ExternalFormResolverManager pManager)
  {
    // zip and jar share the same resolver instance.
    pManager.registerResolverForProtocol ("zip", ZipExternalFormResolver.DEFAULT);
    pManager.registerResolverForProtocol ("jar", ZipExternalFormResolver.DEFAULT);
    pManager.registerResolverForProtocol ("file", FileExternalFormResolver.DEFAULT);
  }



}
