package atg.nucleus;

import atg.vfs.VirtualPath;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * This class provides an enumeration of paths searching up the
 * component hierarchy.
 * 
 */
public class SearchUpEnumeration
  implements Enumeration {
  
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/nucleus/SearchUpEnumeration.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructs a SearchUpEnumeration which appends the base path to each
   * parent of the search path's prefix.
   * @param pSearchPath the full path to search from on the way up
   * @param pBasePath the path to search the bottom portion of the prefix path for
   */
  public SearchUpEnumeration(VirtualPath pSearchPath, VirtualPath pBasePath) {
    this.basePath = pBasePath;
    // The prefix drops as many trailing elements as the base path has. Searching from /a/b/c/D
    // with base D gives prefix /a/b/c.
    this.prefixPath = pSearchPath.getPrefix(pSearchPath.size() - this.basePath.size());
  }

  /**
   * Creates a SearchUpEnumeration for the given search path and base name.
   * @param pSearchPath the full path to search from on the way up
   * @param pBaseName the name of the component you want return an enumeration for;
   *   if null, the last element of the search path is used
   */
  public static SearchUpEnumeration createEnumeration(VirtualPath pSearchPath, String pBaseName) {
    if (pBaseName == null) {
      // A null base name reuses the search path's last element as the base.
      return new SearchUpEnumeration(pSearchPath, pSearchPath.getSuffix(1));
    }
    return new SearchUpEnumeration(pSearchPath, new VirtualPath(pBaseName, "/"));
  }

  //-------------------------------------
  // Property: prefixPath
  VirtualPath prefixPath;
  VirtualPath basePath;
  //-------------------------------------

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * @return true if this enumeration has more paths to search
   */
  public boolean hasMoreElements ()
  {
    // The enumeration ends once getParent has returned null for the prefix.
    return prefixPath != null;
  }

  /**
   * This method returns the next path in the enumeration.
   *
   * @exception NoSuchElementException when no more elements are left in the
   * enumeration
   * @return the next path in the enumeration.
   */
  public Object nextElement ()
  {
    if (hasMoreElements ()) {
      // Build the result before moving up, so the first element uses the full prefix.
      VirtualPath nextPath = prefixPath.append (basePath);
      prefixPath = prefixPath.getParent();
      return nextPath;
    }
    else
      throw new NoSuchElementException ();
  }
  
}
