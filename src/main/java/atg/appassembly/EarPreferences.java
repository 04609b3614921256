package atg.appassembly;

import atg.applauncher.AppUtils;

import java.io.File;
import java.util.Properties;

/**
 * The choices of an assembly: where the installation is, whether to reuse its folders for
 * classes, config and web applications instead of copying them, Tomcat mode and its base
 * folder, and the settings written into ATG-INF/dynamo.env.
 */
public class EarPreferences {

  File mDynamoRoot;
  boolean mOverwriteExistingEar;
  boolean mTomcatMode;
  File mTomcatBase;
  boolean mTomcatRemoveExistingAtgWars;
  String mTomcatTransactionManager = "atg.dtm.TransactionManagerImpl";
  String mJarScannerApps;
  boolean mUseInstallDirsClasses;
  boolean mUseInstallDirsConfig;
  boolean mUseInstallDirsWebApps;
  String mLayers;
  String mDisplayVariable = System.getenv("DISPLAY") == null ? "" : System.getenv("DISPLAY");
  boolean mLiveconfig;
  String mServerName;
  Properties mExtraDynamoEnvProps;
  boolean mImportAccResources;

  /** @return the root folder of the installation */
  public File getDynamoRoot() { return mDynamoRoot; }
  /** @param pDynamoRoot the root folder of the installation */
  public void setDynamoRoot(File pDynamoRoot) { mDynamoRoot = pDynamoRoot; }

  /** @return true to replace files already in the destination */
  public boolean isOverwriteExistingEar() { return mOverwriteExistingEar; }
  /** @param pOverwrite true to replace files already in the destination */
  public void setOverwriteExistingEar(boolean pOverwrite) { mOverwriteExistingEar = pOverwrite; }

  /** @return true to assemble for Tomcat: web applications into its webapps folder */
  public boolean isTomcatMode() { return mTomcatMode; }
  /** @param pTomcatMode true to assemble for Tomcat */
  public void setTomcatMode(boolean pTomcatMode) { mTomcatMode = pTomcatMode; }

  /** @return the Tomcat base folder (CATALINA_BASE) to deploy to, or null */
  public File getTomcatBase() { return mTomcatBase; }
  /** @param pTomcatBase the Tomcat base folder to deploy to */
  public void setTomcatBase(File pTomcatBase) { mTomcatBase = pTomcatBase; }

  /** @return true in Tomcat mode with a Tomcat base folder */
  public boolean isDeployingToTomcatBase() { return mTomcatMode && mTomcatBase != null; }

  /** @return true to remove the web applications an earlier assembly put there */
  public boolean isTomcatRemoveExistingAtgWars() { return mTomcatRemoveExistingAtgWars; }
  /** @param pRemove true to remove the web applications an earlier assembly put there */
  public void setTomcatRemoveExistingAtgWars(boolean pRemove) { mTomcatRemoveExistingAtgWars = pRemove; }

  /** @return the transaction manager class written into dynamo.env in Tomcat mode */
  public String getTomcatTransactionManager() { return mTomcatTransactionManager; }
  /** @param pTransactionManager the transaction manager class */
  public void setTomcatTransactionManager(String pTransactionManager) { mTomcatTransactionManager = pTransactionManager; }

  /** @return the web applications whose jars Tomcat scans, separated by commas or spaces, or null */
  public String getJarScannerApps() { return mJarScannerApps; }
  /** @param pApps the web applications whose jars Tomcat scans */
  public void setJarScannerApps(String pApps) { mJarScannerApps = pApps; }

  /** @return the web applications whose jars Tomcat scans, as an array */
  public String[] getJarScannerAppsArray() {
    return AppUtils.parseStringList(mJarScannerApps, ", \t").toArray(new String[0]);
  }

  /** @return true to use the classes where they are installed instead of copying them */
  public boolean getUseInstallDirsClasses() { return mUseInstallDirsClasses; }
  /** @param pUse true to use the installed classes */
  public void setUseInstallDirsClasses(boolean pUse) { mUseInstallDirsClasses = pUse; }

  /** @return true to use the config folders where they are installed */
  public boolean getUseInstallDirsConfig() { return mUseInstallDirsConfig; }
  /** @param pUse true to use the installed config folders */
  public void setUseInstallDirsConfig(boolean pUse) { mUseInstallDirsConfig = pUse; }

  /** @return true to use unpacked web applications where they are installed */
  public boolean getUseInstallDirsWebApps() { return mUseInstallDirsWebApps; }
  /** @param pUse true to use the installed web applications */
  public void setUseInstallDirsWebApps(boolean pUse) { mUseInstallDirsWebApps = pUse; }

  /** @return the config layers, separated by white space, or null */
  public String getLayers() { return mLayers; }
  /** @param pLayers the config layers */
  public void setLayers(String pLayers) { mLayers = pLayers; }

  /** @return the X display written into dynamo.env */
  public String getDisplayVariable() { return mDisplayVariable; }
  /** @param pDisplay the X display */
  public void setDisplayVariable(String pDisplay) { mDisplayVariable = pDisplay == null ? "" : pDisplay; }

  /** @return true to turn liveconfig on */
  public boolean isLiveconfig() { return mLiveconfig; }
  /** @param pLiveconfig true to turn liveconfig on */
  public void setLiveconfig(boolean pLiveconfig) { mLiveconfig = pLiveconfig; }

  /** @return the server name, or null */
  public String getServerName() { return mServerName; }
  /** @param pServerName the server name */
  public void setServerName(String pServerName) { mServerName = pServerName; }

  /** @return settings added to dynamo.env, or null */
  public Properties getExtraDynamoEnvProps() { return mExtraDynamoEnvProps; }
  /** @param pProps settings added to dynamo.env */
  public void setExtraDynamoEnvProps(Properties pProps) { mExtraDynamoEnvProps = pProps; }

  /** @return true to import the resources marked ATG-Client-Update-File too */
  public boolean isImportAccResources() { return mImportAccResources; }
  /** @param pImport true to import the client update resources */
  public void setImportAccResources(boolean pImport) { mImportAccResources = pImport; }
}
