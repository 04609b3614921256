package atg.vfs;

import atg.core.util.MiniRegex;

import java.util.HashMap;
import java.util.Map;

/**
 * This allows arbitrary regular expressions to be set to filter 
 * names returned when listing directories, using MiniRegex. By default 
 * directories will always be listed regardless of VirtualFilenameFilter, but 
 * this behavior can be turned off if desired.
 *
 *
 */

public class RegexVirtualFilenameFilter 
       implements VirtualFilenameFilter {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/RegexVirtualFilenameFilter.java#3 $$Change: 1174377 $";

    /**
     * True by default, so a directory is listed even when its name fails the expression.
     */
    boolean mAcceptDirectories = true;
    String mExpression;
    /**
     * Compiled once in setExpression. Null means no expression, so every name not excluded passes.
     */
    MiniRegex mRegex = null;

    /**
     * Keys are lowercased names and values are unused. Null means nothing is excluded.
     */
    Map mExclusions = null;

  /**
   * Constructor
   */
    public RegexVirtualFilenameFilter() {
    };

  /**
   * Specifying a simple String constructor can make this easier
   * to use.
   */
    public RegexVirtualFilenameFilter(String pExpression) {
    setExpression(pExpression);
  }

  /**
   * Get whether or not to accept directories by default. If set to
   * false, a directory must match this regex to be returned as
   * a valid filename.
   * 
   * @return true unless it has been specifically set to false
   */
  public boolean getAcceptDirectories() {
    return mAcceptDirectories;
  }

  /**
   * Specify whether or not to accept directories by default. If set
   * to false, a directory must match the regex to be returned as a 
   * valid filename. By default directories will be listed
   * 
   * @param pAcceptDirectories
   */
  public void setAcceptDirectories(boolean pAcceptDirectories) {
    mAcceptDirectories = pAcceptDirectories;
  }

  /**
   * Get the regex expression
   * 
   * @return the regex expression
   */
  public String getExpression() {
    return mExpression;
  }

  /**
   * Set the regex expression string
   * 
   * @param pExpression
   */
  public void setExpression(String pExpression) {
    mExpression = pExpression;
    if (mExpression != null) {
      // Compiled here so accept does not re-parse the expression for every name.
      mRegex = new MiniRegex(mExpression);
    } else {
      mRegex = null;
    }
  }

  /**
   * Get the names that are excluded from the filter.
   *
   */
  public String[] getExclusions () {
      if (mExclusions == null) return new String[0];
      return (String[])mExclusions.keySet().toArray(new String[0]);
  }


  /**
   * Set the names that are excluded from the filter; these
   * names are case insensitive.
   *
   * @param pExclusions a String[] of names to exclude.
   */
  public void setExclusions (String[] pExclusions) {
    // Replaces any earlier set. Names are lowercased, so "CVS" also excludes "cvs" and "Cvs", and
    // such duplicates collapse to one key.
    mExclusions = new HashMap();
    for (int idx = 0; idx < pExclusions.length; idx++) {
      mExclusions.put (pExclusions[idx].toLowerCase(), null);
    }
  }

  ///////////////////////////////////////////////////////////////////
  ////      VirtualFilenameFilter interface methods
  ///////////////////////////////////////////////////////////////////

  /**
   * Given the name of a file, should this filenameFilter accept it?
   * Specified as part of the VirtualFilenameFilter interface
   * 
   * @param pDirectory - File object representing the directory being
   *        listed
   * @param pName - String name of the file under test
   *
   * @return true if the fileName should be accepted, false if not
   */
  @Override
  public boolean accept(VirtualFile pDirectory, String pName) {

    //-------------------------------------
    // test if pName is in exclusions list; if so return false
    if ((mExclusions != null) && (mExclusions.containsKey (pName.toLowerCase()))) {
      // Exclusions are checked first, so they override both an expression match and the directory
      // default.
      return false;
    }
    
    //-------------------------------------
    // if there is no expression set accept all filenames
    if (mRegex == null) return true;

    //-------------------------------------
    // use our pre-compiled MiniRegex object
    if (mRegex.matches(pName)) return true;
    
    //-------------------------------------
    // it didn't match; directories are only accepted if
    // mAcceptDirectories is set
    if (mAcceptDirectories == false) return false;
    
    //-------------------------------------
    // it didn't match, so accept it only if it is a directory
    VirtualFile file = pDirectory.getChild(pName);
    // Reached only for names that fail the expression while directories are accepted by default;
    // each such name costs one child lookup.
    return file != null && file.isDirectory();
  }

}
