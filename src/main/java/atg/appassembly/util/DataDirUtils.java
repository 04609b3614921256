package atg.appassembly.util;

import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;
import atg.applauncher.core.util.JarUtils;

import java.io.File;
import java.io.IOException;

/**
 * Imports the data folder of the installation (home/data, or home/servers/NAME/data for a
 * named server) into the ATG-INF folder of the web application that starts Nucleus, as
 * home/data.
 */
public class DataDirUtils {

  /**
   * Copies the data folder's content, if there is one.
   * @param pPrefs the assembly preferences (installation root and server name)
   * @param pEarInfo the application
   * @param pAtgInfDir the ATG-INF folder
   * @param pVerbose true to print each file copied
   * @exception ApplicationAssemblerException if copying fails
   */
  public static void importDataDirectoryContent(EarPreferences pPrefs, EarInfo pEarInfo, File pAtgInfDir, boolean pVerbose)
    throws ApplicationAssemblerException
  {
    File home = new File(pPrefs.getDynamoRoot(), "home");
    File source = new File(home, "data");
    if (pPrefs.getServerName() != null) {
      File serverData = new File(new File(new File(home, "servers"), pPrefs.getServerName()), "data");
      if (serverData.isDirectory())
        source = serverData;
    }
    if (!source.isDirectory())
      return;
    File dest = new File(new File(pAtgInfDir, "home"), "data");
    try {
      JarUtils.copyDirContentsMaybeUnjar(source, dest, pPrefs.isOverwriteExistingEar(), pVerbose);
    }
    catch (IOException exc) {
      throw new ApplicationAssemblerException("An error occurred while copying the data folder " + source, exc);
    }
  }
}
