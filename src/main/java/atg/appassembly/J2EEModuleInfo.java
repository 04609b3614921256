package atg.appassembly;

import java.io.File;
import java.util.jar.Manifest;

/**
 * A J2EE module (a WAR or an EJB jar, packed or unpacked) that a module of the installation
 * brings into the application.
 */
public interface J2EEModuleInfo {

  /** Module type of a web application */
  public static final int WEB_MODULE = 1;

  /** Module type of an EJB jar */
  public static final int EJB_MODULE = 2;

  /** @return the name, the module's path as its Dynamo module declares it */
  public String getName();

  /** @return the module's file or folder */
  public File getSourceFile();

  /** @return the module's name in the application, such as "store.war" */
  public String getModuleURI();

  /** @return the folder name in the application if it differs from the URI, else null */
  public String getOutputDirectoryName();

  /** @return {@link #WEB_MODULE} or {@link #EJB_MODULE} */
  public int getModuleType();

  /** @return the context root of a web module, such as "/store" */
  public String getContextRoot();

  /** @return the module's own manifest, read afresh; a new one if it has none */
  public Manifest getManifest();

  /** @return true for the web application that starts Nucleus */
  public boolean isEnterpriseNucleusWar();

  /** @return true for a module that starts the application and is always copied */
  public boolean isBootstrapModule();

  /** @return true for an EJB jar that gets the application's libraries on its Class-Path */
  public boolean isUseDynamoClassPath();

  /** @return true if the source was made for this assembly in a temporary place */
  public boolean isTempSourceFile();
}
