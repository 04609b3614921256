package atg.appassembly;

import atg.appassembly.progress.AssemblerProgressMonitor;
import atg.appassembly.progress.AssemblerProgressMonitorImpl;
import atg.appassembly.util.ClasspathUtils;
import atg.appassembly.util.ListFileFilter;
import atg.appassembly.util.MetaInfGenerator;
import atg.appassembly.util.ModuleHandler;
import atg.appassembly.util.TomcatModuleHandler;
import atg.appassembly.util.UtilityFactory;
import atg.applauncher.core.util.JarEntryInfo;
import atg.applauncher.core.util.JarUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides methods to assemble a Dynamo application J2EE ear file from either(1) a set of
 * existing J2EE modules (WAR, JAR, and EJB JAR files) intended for installation under Dynamo 1.x,
 * or (2) a set of Dynamo modules (i.e. Dynamo 2.x customziations and extensions). It is used by the
 * assembler package.
 */

public class ApplicationAssembler {

  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/11.2/assembler/src/assemblerJar/atg/appassembly/ApplicationAssembler.java#3 $$Change: 1174377 $";

  static final boolean kDebug = true;

  // This is the package that holds the model for the J2EE XML deployment descriptors
  static final String APPLICATION_PKG =
    "atg.xml.descriptors.application";

  static final String YES = "yes";

  static final String XML = "xml";

  static final String APPLICATION_XML_FILE_NAME = "application.xml";

  static boolean mPackEar = false;
  static boolean mClassesOnly = false;

  /**
   * Constructor
   * 
   */

  public ApplicationAssembler() {

  }

  /**
   * This method imports only the libraries required from DYNAMO_ROOT/lib/classes into the
   * destination directory
   * 
   * @param pDestinationFile
   * @exception
   */
  public void createClassesOnly( EarPreferences pPrefs, EarInfo pEarInfo, File pDestinationFile) throws ApplicationAssemblerException {
    // Creates the destination and any missing parents first. Only classpath libraries are copied
    // in; no META-INF and no modules.
    pDestinationFile.mkdirs();
    ClasspathUtils.importClasspathLibs( pPrefs, pEarInfo, pDestinationFile, Main.mVerbose);
    }
  
  /**
   * This method assembles a Dynamo application ear file from an EarInfo object and places it within the
   * destination directory. If the directory already exists, it is overwritten or updated.
   * 
   * @param pDestinationFile -
   *            the location in which to place the ear file.
   * @exception
   */
  public void createUnpackedEarFile( EarPreferences pPrefs, EarInfo pEarInfo, File pDestinationFile) throws ApplicationAssemblerException {
    // Steps run in this order: META-INF and application.xml, manifest, classpath libraries, the
    // J2EE modules of each Dynamo module, extra modules, then cleanup. The monitor gets one unit
    // of work per finished step.
    AssemblerProgressMonitor monitor = AssemblerProgressMonitorImpl.getMonitor();
    try {
      monitor.subTask("Initializing...");

      // An existing destination only changes the log message here.
      if (pDestinationFile.exists()) {
        if (pPrefs.isOverwriteExistingEar()) {
          Main.log("Overwriting " + pDestinationFile
              + ".");
        }
        else {
          Main.log("Updating " + pDestinationFile
              + ".");
        }
      }

      MetaInfGenerator metaInfGenerator = UtilityFactory.getMetaInfGenerator(pPrefs);

      pDestinationFile.mkdirs();
      monitor.worked(1);

      File fileMetaInf = null;

      // In tomcat mode, we do not create the meta-inf or application.xml

      System.out.println("Before make meta-inf file.");
      // Tomcat mode skips META-INF, and fileMetaInf stays null.
      if( !pPrefs.isTomcatMode()){
        fileMetaInf = new File(pDestinationFile, "META-INF");

        System.out.println("Making meta-inf file "+fileMetaInf);
        // mkdirs also returns false when the directory already exists, so this fails only if the
        // directory is still missing afterwards.
        if( !fileMetaInf.mkdirs() && !fileMetaInf.exists()){
          throw new ApplicationAssemblerException("createUnpackedEarFile: could not make directory "+ fileMetaInf);
        }
      }

      if( !pPrefs.isTomcatMode()){
        // Create the application XML document
        monitor.subTask("Creating application.xml...");

        File fileAppXml = new File(fileMetaInf,APPLICATION_XML_FILE_NAME);

        // An empty file is created first, and the generator then writes into it.
        if (!fileAppXml.exists())
          fileAppXml.createNewFile();
        metaInfGenerator.createAppXml(pPrefs, pEarInfo, fileAppXml);

        monitor.worked(1);


        // Like application.xml, this is written only outside Tomcat mode.
        metaInfGenerator.createJbossDeploymentStructureXml(fileMetaInf);
      }

      if( pPrefs.isTomcatMode() && pPrefs.getUseInstallDirsClasses()){
        // don't create a manifest, since we aren't creating a jar
      }
      else {
        if (pPrefs.isTomcatMode())
          monitor.subTask("Creating imported classes MANIFEST...");
        else
          monitor.subTask("Creating Ear file MANIFEST...");

        // Cancellation is checked before each long step. It throws OperationCancelledException and
        // leaves the destination partly assembled.
        if (monitor.isCanceled())
          throw new OperationCancelledException();

        File fileEarManifest = new File(fileMetaInf,
            "MANIFEST.MF");

        metaInfGenerator.createEarManifest(pEarInfo, fileEarManifest);

        monitor.worked(1);
      }
      
      // In Tomcat mode this removes wars not updated by this run from the existing directory.
      if( pPrefs.isTomcatMode() && pPrefs.isTomcatRemoveExistingAtgWars()){
        // for tomcat mode, assembling into an existing directory
        TomcatModuleHandler.INSTANCE.removeWarsNotUpdatedThisRun(pPrefs, pEarInfo, pDestinationFile, true);
      }

      // -----------------------------------------------------
      // -----------------------------------------------------
      // Place the necessary jar libs onto the classpath
      // -----------------------------------------------------
      // -----------------------------------------------------
      if (pPrefs.getUseInstallDirsClasses()){
        // Libraries stay where they are installed. Outside Tomcat mode a JBoss classpath service
        // XML refers to them instead of copying them.
        if( !pPrefs.isTomcatMode()){
          String[] classpaths = ClasspathUtils.getCleanClassPathArrayWithLocallib(pEarInfo);
          
          metaInfGenerator.createJbossClasspathServiceXml(pDestinationFile, classpaths);
        }
      }
      else {
        // Without install-dir classes, libraries are copied into the destination.
        monitor.subTask("Importing classes...");

        if (monitor.isCanceled())
          throw new OperationCancelledException();

        ClasspathUtils.importClasspathLibs(pPrefs,pEarInfo, pDestinationFile, Main.mVerbose);

        monitor.worked(1);
      }

      // -----------------------------------------------------
      // -----------------------------------------------------
      // Create the J2EE modules within the ear file
      // -----------------------------------------------------
      // -----------------------------------------------------

      ModuleHandler moduleHandler = UtilityFactory.getModuleHandler(pPrefs);
      // Modules are inserted in the order EarInfo returns them, each Dynamo module's J2EE modules
      // in turn.
      DynModuleInfo[] allDynModules = pEarInfo.getAllDynModules();
      for (int i = 0; i < allDynModules.length; i++) {
        DynModuleInfo dinfo = allDynModules[i];
        J2EEModuleInfo[] j2eeInfos = dinfo.getJ2EEModules();

        for (int j = 0; j < j2eeInfos.length; j++) {
          if (monitor.isCanceled())
            throw new OperationCancelledException();

          // The default is to import. Only an exploded, non-bootstrap module with
          // useInstallDirsWebApps set outside Tomcat mode is left in place.
          boolean shouldImport = true;
          // When the "useInstallDirsWebApps" property is true, we reuse
          // any exploded web-applications but copy archived modules
          if (pPrefs.getUseInstallDirsWebApps() && 
        		  !j2eeInfos[j].isBootstrapModule()) {
            
            if (j2eeInfos[j].getSourceFile().isDirectory()) {
            	
              if( !pPrefs.isTomcatMode()){
                // In the tomcat mode, we always import even if it's a directory - that is the desired behavior
                shouldImport = false;
              }
            }
            else {
              // An archived module cannot be reused in place, so it is still copied and a warning
              // is printed.
              System.out
                  .println("Warning: Module "
                      + j2eeInfos[j].getName()
                      + " declared in "
                      + dinfo.getName()
                      + " is packaged as an ear file, so it must be copied into the assembled ear directory.");
            }
          }
          if (shouldImport) {
            monitor.subTask("Importing J2EE module "
                    + j2eeInfos[j].getName() + " declared in " + dinfo.getName());
            moduleHandler.insertJ2EEModule(pPrefs, pEarInfo, j2eeInfos[j], pDestinationFile);
            monitor.worked(1);
          }
        }
      }

      // Extra modules may be null. When present they are always imported, whatever
      // useInstallDirsWebApps says.
      J2EEModuleInfo[] extraJ2eeInfos = pEarInfo.getExtraJ2eeModules();
      if (extraJ2eeInfos != null) {
        for (int j = 0; j < extraJ2eeInfos.length; j++) {
          if (monitor.isCanceled())
            throw new OperationCancelledException();

          monitor.subTask("Importing J2EE module "
                  + extraJ2eeInfos[j].getName());
          moduleHandler.insertJ2EEModule(pPrefs, pEarInfo, extraJ2eeInfos[j], pDestinationFile);
          monitor.worked(1);
        }
      }

      // Runs only after every module has been inserted.
      moduleHandler.cleanUpUnpackedEarDirectory(pPrefs, pEarInfo, pDestinationFile);
    } catch (IOException e) {
        // Only IOException is wrapped; other exceptions propagate as thrown.
        e.printStackTrace();
      throw new ApplicationAssemblerException("createUnpackedEarFile IOException. " + e); }
  }

  /**
   * Currently does nothing.
   * 
   * @param pEarFile
   * @param pIncludeOriginalTopDynModules
   * @param pExtraDynamoModules
   * @param pModuleSearchPath
   * @exception ApplicationAssemblerException
   */
  public void getUpdatedEarInfoForEarFile(File pEarFile,
      boolean pIncludeOriginalTopDynModules, String[] pExtraDynamoModules,
      File[] pModuleSearchPath) throws ApplicationAssemblerException {

  }

  /**
   * This method creates an ear file from a SOURCE directory of unpacked ear content. The content
   * should not contain any old ear or war file entries - they should have first been
   * unpacked/imported into the source directory prior to packing.
   * 
   * @param pUnpackedFile -
   *            the source directory
   * @param pDestinationFile -
   *            the packed ear file.
   * @exception ApplicationAssemblerException
   */
  public void packEarfile(EarPreferences pPrefs, File pUnpackedFile, File pDestinationFile) throws ApplicationAssemblerException {
 
     
	// Null preferences fall back to defaults.
	if( pPrefs == null)
		  pPrefs = new EarPreferences();
    try {
      MetaInfGenerator metaInfGenerator = UtilityFactory.getMetaInfGenerator(pPrefs);
     
      // The module URIs from application.xml drive both the file filter and the module entries
      // added below.
      List uriList = metaInfGenerator.moduleURIList(new File(pUnpackedFile, "META-INF/application.xml"));

      List jarEntries = new ArrayList();
      ListFileFilter filter = new ListFileFilter(uriList);
      File[] files = JarUtils.deepListFiles(pUnpackedFile, filter);
      // A null listing is treated as an empty source directory and aborts packing.
      if (files == null) {
        throw new ApplicationAssemblerException("The source directory "
            + pUnpackedFile + " appears empty.");
      }

      for (int i = 0; i < files.length; i++) {
        // Entry names always use '/', whatever the platform separator; for example "lib\a.jar"
        // becomes "lib/a.jar".
        String fixedRelativePath = JarUtils.getRelativeFileName(files[i],
            pUnpackedFile).replace(File.separatorChar, '/');

        jarEntries
            .add(new JarEntryInfo(files[i], fixedRelativePath));
      }

      Iterator iter = uriList.iterator();
      while (iter.hasNext()) {
        String uri = (String) iter.next();
        File f = new File(pUnpackedFile, uri);
        // An exploded module is jarred into the temp directory under its own name and added at the
        // ear root. The temp jar is deleted when the JVM exits.
        if (f.isDirectory()) {
          File packedModule = new File(System.getProperty("java.io.tmpdir"), f.getName());
          JarUtils.createJarFile(packedModule, f, false);
          packedModule.deleteOnExit();
          jarEntries.add(new JarEntryInfo(packedModule, packedModule
              .getName()));
        }
        else {
          // An archived module is added at the root under its file name alone; for example
          // "sub/x.war" becomes "x.war".
          jarEntries.add(new JarEntryInfo(f, f.getName()));
        }
      }

      JarUtils.createJarFile(pDestinationFile,
          (JarEntryInfo[]) jarEntries.toArray(new JarEntryInfo[0]), false);
    } catch (IOException e) {
      throw new ApplicationAssemblerException("Cannot pack ear file.", e);
    }
  }

  public EarInfo getEarInfoFromDynModules( String pDynamoModules, String pModuleSearchPath)
      throws ApplicationAssemblerException {

    return EarInfoFactory.createEarInfo(pDynamoModules, pModuleSearchPath);
  }
}
