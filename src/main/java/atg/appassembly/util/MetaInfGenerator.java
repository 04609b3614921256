package atg.appassembly.util;

import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;

import java.io.File;
import java.util.List;

/**
 * Writes and reads the META-INF content of an assembled application.
 */
public interface MetaInfGenerator {

  /**
   * Writes META-INF/application.xml, naming every J2EE module of the application.
   * @param pPrefs the assembly preferences
   * @param pEarInfo the application
   * @param pFileAppXml the file to write
   * @exception ApplicationAssemblerException if writing fails
   */
  public void createAppXml(EarPreferences pPrefs, EarInfo pEarInfo, File pFileAppXml) throws ApplicationAssemblerException;

  /**
   * Writes the application's manifest.
   * @param pEarInfo the application
   * @param pFileManifest the file to write
   * @exception ApplicationAssemblerException if writing fails
   */
  public void createEarManifest(EarInfo pEarInfo, File pFileManifest) throws ApplicationAssemblerException;

  /**
   * Writes the JBoss service descriptor that puts the installation's classes on the class path.
   * @param pDestinationFile the folder being assembled
   * @param pClasspaths the class path entries, absolute
   * @exception ApplicationAssemblerException if writing fails
   */
  public void createJbossClasspathServiceXml(File pDestinationFile, String[] pClasspaths) throws ApplicationAssemblerException;

  /**
   * Writes META-INF/jboss-deployment-structure.xml.
   * @param pMetaInf the META-INF folder
   * @exception ApplicationAssemblerException if writing fails
   */
  public void createJbossDeploymentStructureXml(File pMetaInf) throws ApplicationAssemblerException;

  /**
   * Reads the URIs of the modules an application.xml names.
   * @param pAppXml the application.xml
   * @return the URIs, such as "store.war"
   * @exception ApplicationAssemblerException if the file cannot be read
   */
  public List moduleURIList(File pAppXml) throws ApplicationAssemblerException;
}
