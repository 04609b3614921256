package atg.versionmanager.factories;

import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;

import java.util.Set;

/**
 *  This interface is implemented by a development line factory which is responsible for
 *  accessing the unique lines of development in the version manager.
 */
public interface DevelopmentLineFactory extends Factory {
  /**
   * Implicitly static and final. getAllLines declares no VersionException and returns a raw Set,
   * so callers cast each element to DevelopmentLine.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/factories/DevelopmentLineFactory.java#3 $$Change: 1174377 $";

  /**
   * Return all lines in the system.
   */
  public Set getAllLines() ;

  /**
   * Return the line with the given URI.
   */
  public DevelopmentLine getLine(VersionManagerURI lineURI) throws VersionException ;

  /**
   * Return the line with the given name.
   */
  public DevelopmentLine getLineByName(String lineName) throws VersionException ;

  /**
   * Return the line with the given id.
   */
  public DevelopmentLine getLineByID(String lineID) throws VersionException ;
}
