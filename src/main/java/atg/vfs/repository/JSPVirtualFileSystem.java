package atg.vfs.repository;

/**
 * This interface represents a repository file system that holds the
 * resources of a web application.
 *
 * @beaninfo preferred: true
 * @version $Id: //product/DAS/version/11.2/Java/atg/vfs/repository/JSPVirtualFileSystem.java#3 $$Change: 1174377 $
 */
public interface JSPVirtualFileSystem
  extends RepositoryVirtualFileSystem {

  //---------------------------------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/repository/JSPVirtualFileSystem.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------
  /**
   * Returns the web application name for
   * this JSPVirtualFileSystem instance.
   *
   * @return The web application name.
   */
  public String getWebAppName();

  //---------------------------------------------------------------
  /**
   * Sets the web application name for
   * this JSPVirtualFileSystem instance.
   *
   * @param pWebAppName The web application name this JSPVirtualFileSystem is to represent.
   */
  public void setWebAppName(String pWebAppName);
  
  //---------------------------------------------------------------
  /**
   * Sets the base directory for this file system
   * @param pWebAppBaseDir the web application base directory
   **/
  public void setWebAppBaseDir(String pWebAppBaseDir);
  /**
   * Returns the base directory for this file system
   * @return the web application base directory
   **/
  public String getWebAppBaseDir();
  
}
