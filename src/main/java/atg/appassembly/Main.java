package atg.appassembly;

import java.io.File;
import java.nio.file.Files;

import atg.applauncher.core.util.JarUtils;

/**
 * Assembles an application from modules of an installation, on the command line:
 * <pre>
 * java atg.appassembly.Main [-pack] [-overwrite] [-verbose] [-liveconfig] [-classesonly]
 *      [-server NAME] [-layer LAYER ...] [-usedirs]
 *      [-tomcat] [-tomcat-base DIR] [-tomcat-remove-existing-wars] [-jarscanner-apps APPS]
 *      -root INSTALL_ROOT DESTINATION MODULE ...
 * </pre>
 * DESTINATION is the EAR folder, or with -pack the EAR file (assembled in a temporary folder
 * first); in Tomcat mode it is the webapps folder. The classes, config and web applications
 * of the modules are copied into the application, unless -usedirs has it use the
 * installation's folders in place.
 * It exits with 0 on success and 1 on a failure.
 */
public class Main {

  /** True to print each file copied */
  public static boolean mVerbose = false;

  /**
   * Prints a message of the assembler.
   * @param pMessage the message
   */
  public static void log(String pMessage) {
    System.out.println(pMessage);
  }

  /**
   * Runs the assembler.
   * @param pArgs the arguments, as above
   */
  public static void main(String[] pArgs) {
    System.exit(run(pArgs));
  }

  /**
   * Runs the assembler without leaving the program.
   * @param pArgs the arguments, as above
   * @return 0 on success, 1 on a failure
   */
  public static int run(String[] pArgs) {
    EarPreferences prefs = new EarPreferences();
    File root = null;
    String destination = null;
    StringBuilder modules = new StringBuilder();
    StringBuilder layers = new StringBuilder();
    boolean pack = false;
    boolean classesOnly = false;
    try {
      for (int i = 0; i < pArgs.length; i++) {
        String arg = pArgs[i];
        if ("-pack".equals(arg)) pack = true;
        else if ("-overwrite".equals(arg)) prefs.setOverwriteExistingEar(true);
        else if ("-verbose".equals(arg)) mVerbose = true;
        else if ("-liveconfig".equals(arg)) prefs.setLiveconfig(true);
        else if ("-classesonly".equals(arg)) classesOnly = true;
        else if ("-usedirs".equals(arg)) {
          prefs.setUseInstallDirsClasses(true);
          prefs.setUseInstallDirsConfig(true);
          prefs.setUseInstallDirsWebApps(true);
        }
        else if ("-server".equals(arg)) prefs.setServerName(pArgs[++i]);
        else if ("-layer".equals(arg)) {
          while (i + 1 < pArgs.length && !pArgs[i + 1].startsWith("-"))
            layers.append(layers.length() > 0 ? " " : "").append(pArgs[++i]);
        }
        else if ("-tomcat".equals(arg)) prefs.setTomcatMode(true);
        else if ("-tomcat-base".equals(arg)) prefs.setTomcatBase(new File(pArgs[++i]));
        else if ("-tomcat-remove-existing-wars".equals(arg)) prefs.setTomcatRemoveExistingAtgWars(true);
        else if ("-jarscanner-apps".equals(arg)) prefs.setJarScannerApps(pArgs[++i]);
        else if ("-root".equals(arg)) root = new File(pArgs[++i]);
        else if (arg.startsWith("-")) throw new ApplicationAssemblerException("Unknown option " + arg);
        else if (destination == null) destination = arg;
        else modules.append(modules.length() > 0 ? "," : "").append(arg);
      }
      if (root == null || destination == null || modules.length() == 0) {
        log("Usage: java atg.appassembly.Main [-pack] [-overwrite] [-verbose] [-liveconfig] [-classesonly]"
            + " [-server NAME] [-layer LAYER ...] [-usedirs] [-tomcat] [-tomcat-base DIR]"
            + " [-tomcat-remove-existing-wars] [-jarscanner-apps APPS] -root INSTALL_ROOT DESTINATION MODULE ...");
        return 1;
      }
      if (layers.length() > 0)
        prefs.setLayers(layers.toString());
      prefs.setDynamoRoot(root);
      ApplicationAssembler.mPackEar = pack;
      ApplicationAssembler.mClassesOnly = classesOnly;

      ApplicationAssembler assembler = new ApplicationAssembler();
      EarInfo info = assembler.getEarInfoFromDynModules(modules.toString(), root.getPath());
      File dest = new File(destination);
      if (classesOnly) {
        assembler.createClassesOnly(prefs, info, dest);
      }
      else if (pack) {
        File unpacked = Files.createTempDirectory("ear").toFile();
        try {
          assembler.createUnpackedEarFile(prefs, info, unpacked);
          assembler.packEarfile(prefs, unpacked, dest);
        }
        finally {
          JarUtils.deleteDir(unpacked.getPath());
        }
      }
      else {
        assembler.createUnpackedEarFile(prefs, info, dest);
      }
      log("Assembled " + dest);
      return 0;
    }
    catch (Exception exc) {
      log("Assembly failed: " + exc);
      if (mVerbose)
        exc.printStackTrace();
      return 1;
    }
  }
}
