package atg.vfs;

import java.io.IOException;

/**
 * An external form resolver resolves an external URL-style URI of the form:<br>
 * <blockquote><code>{protocol-name}:{protocol-args}</code></blockquote><br>
 * and returns a VirtualFile object for it.
 */


public interface ExternalFormResolver {

    /**
     * Implementations get the whole external form, protocol prefix included. They return null when
     * they cannot resolve it, and a file object even when that file does not exist.
     */
    public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/vfs/ExternalFormResolver.java#3 $$Change: 1174377 $";

  /**
   * Return a VirtualFile object representing resource defined by the given
   * external form URI.  If it can't be resolved a null will be returned, 
   * if it can be resolved but the file doesn't exist a File will be returned
   *
   * @param pExternalForm - external form of the URI, starting with "protocol:"
   * @return file object or null
   * @exception IOException
   */

  VirtualFile resolveExternalForm (String pExternalForm)
       throws java.io.IOException;
}
