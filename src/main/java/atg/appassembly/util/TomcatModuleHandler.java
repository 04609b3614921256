package atg.appassembly.util;

import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;
import atg.appassembly.J2EEModuleInfo;
import atg.appassembly.J2EEModuleInfoImpl;
import atg.appassembly.Main;
import atg.applauncher.core.util.JarUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This handler copies a module or reference module (either as a full or exploded war file). See
 * {@link ModuleHandler} for more information about methods in this class.
 * <P>
 * This is a singleton.
 */
public class TomcatModuleHandler implements ModuleHandler {
  @Override
  public File insertJ2EEModule(EarPreferences pPrefs, EarInfo pEarInfo, J2EEModuleInfo pJInfo, File pEarFile) throws ApplicationAssemblerException {
    String strTomcatWarBaseName = getTomcatWarName(pEarInfo, pJInfo);
    String[] scanJarsApps = new String[0];
    
    if(pPrefs.getJarScannerApps() != null)
      scanJarsApps = pPrefs.getJarScannerAppsArray();
    
    
    File fileDestination;
    if (pJInfo.getModuleType() == J2EEModuleInfo.WEB_MODULE) {
        // The short-cut route is taken only for a source directory that is neither the Enterprise
        // Nucleus WAR nor a temporary source, when both TOMCAT_BASE deployment and webapps install
        // dirs are enabled. Every other web module is copied.
        if (pJInfo.isEnterpriseNucleusWar() || pJInfo.isTempSourceFile() || !pPrefs.isDeployingToTomcatBase() || !pPrefs.getUseInstallDirsWebApps() ||
        		!pJInfo.getSourceFile().isDirectory()) {
          // We follow the standard process for WARs.
          ((J2EEModuleInfoImpl)pJInfo).setOutputDirectoryName(strTomcatWarBaseName);
          fileDestination = J2EEModuleHandler.INSTANCE.insertJ2EEModule(pPrefs, pEarInfo, pJInfo, pEarFile);

          // The marker lets removeWarsNotUpdatedThisRun recognise this directory as assembler
          // output. createNewFile returns false without error when the marker already exists, so
          // assembling again into the same directory does not fail.
          File fileTextMarker = new File(fileDestination, WAR_CREATED_BY_APP_ASSEMBLER_FILE_SUB_PATH);
          try {
            fileTextMarker.createNewFile();
          }
          catch (IOException e) {
            throw new ApplicationAssemblerException("Unable to create " + fileTextMarker.getAbsolutePath(), e);
          }

          // If we're deploying to TOMCAT_BASE, we want to create a context xml file that tells Tomcat about
          // the deployed WAR.
          if (pPrefs.isDeployingToTomcatBase()) {
            // The Enterprise Nucleus WAR gets its Context element in server.xml
            if (pJInfo.isEnterpriseNucleusWar()) {
              // The docBase is the Tomcat base name of the context root, so "/a/b" gives "a#b".
              addContextToServerXml(pPrefs, pPrefs.getTomcatBase(), pJInfo.getContextRoot(), getTomcatWarName(pJInfo.getContextRoot()));
            }
            else {
              // Recording the fragment file keeps cleanup from deleting it at the end of this run.
              getEarBookKeepingInfo(pEarInfo).addWrittenContextWarFile(
                      createContextXmlFragmentForWebApp(pPrefs, pEarFile, pJInfo.getContextRoot(), null, true, scanJarsApps));
            }
          }
        }
        else {
          // We take a short-cut assembly route and point Tomcat directly at the source directory
          fileDestination  = createContextXmlFragmentForWebApp(pPrefs, pEarFile, pJInfo.getContextRoot(), pJInfo.getSourceFile(), true, scanJarsApps);
          File fileContextXml = new File(pJInfo.getSourceFile(), WAR_CONTEXT_XML_SUB_PATH);
          // We need to create this subdirectory within the source directory first!
          if (!fileContextXml.getParentFile().exists()) {
              // mkdir creates one level only; the source directory itself is known to exist.
              fileContextXml.getParentFile().mkdir();
          }
          // The in-source copy has an XML header and no docBase, so it holds a self-closing
          // Context element with only the standard attributes.
          writeContextXmlFragmentForWebApp(fileContextXml, null, true, true, scanJarsApps);
        }
    } else if (pJInfo.getModuleType() == J2EEModuleInfo.EJB_MODULE && pJInfo.isUseDynamoClassPath()) {
      if (!pPrefs.getUseInstallDirsClasses()) {
        // Nothing is written and nothing is recorded for cleanup.
        fileDestination = null;
      } else {
        // Bootstrap-ejb outputs go into our own atglib directory
        File destDir = (new File(pEarFile, BOOTSTRAP_JAR_FILE_SUB_PATH)).getParentFile();
        if (!destDir.exists()) {
          destDir.mkdir();
        }
        // We will create the bootstrap jar ourselves. Therefore we do not provide J2EEModuleHandler with our entire path, and just
        // provide the directory name into which it writes the META-INF/MANIFEST.MF file.
        Manifest modManifest = null;
        // getManifest must return a manifest here; null would fail on the next line.
        modManifest = pJInfo.getManifest();
        // The module name is used as the module version
        modManifest.getMainAttributes().putValue("ATG-Module-Version", pJInfo.getName());
        J2EEModuleHandler.INSTANCE.handleEjbModule(pPrefs, pEarInfo, pJInfo, destDir, modManifest);
        J2EEModuleHandler.writeOrUpdateManifest(pJInfo, destDir, modManifest);
        // The above call wrote a manifest to <destDir>/META-INF/MANIFEST.MF.
        // Now let's package that manifest into the bootstrap jar in destDir
        File fileManifest = new File(destDir, "META-INF" + File.separator + "MANIFEST.MF");
        File fileBootstrapJar = new File(destDir, BOOTSTRAP_JAR_FILE_NAME);
        try {
          // The jar holds only the manifest file.
          JarUtils.createJarFile(fileBootstrapJar, new File[] {fileManifest}, destDir, Main.mVerbose);
        } catch (IOException e) {
          throw new ApplicationAssemblerException("Failed to create bootstrap jar of " + fileBootstrapJar, e);
        }
        // Now let's delete the manifest and the META-INF subfolder since they are now in the jar.
        fileManifest.delete();
        // File.delete removes a directory only when it is empty, and both results are ignored, so
        // META-INF stays if anything else is in it.
        fileManifest.getParentFile().delete();
        // Returning atglib gets it recorded below, so cleanup at the end of this run keeps it.
        fileDestination = destDir;
      }
    } else {
        // Other module types are not handled here
        if (!pJInfo.getSourceFile().getName().equals("atg-bootstrap-ejb.jar")) {
            Main.log("Currently only handle wars... sorry, type = " + pJInfo.getModuleType() + ", source = " + pJInfo.getSourceFile());
        }
        fileDestination = null;
    }
    
    // Only recorded files survive cleanUpUnpackedEarDirectory; a null result leaves nothing to
    // keep.
    if (fileDestination != null)
      getEarBookKeepingInfo(pEarInfo).addWrittenContextWarFile(fileDestination);
    
    return fileDestination;
  }
  
  /**
   * This creates a context.xml fragment in tomcatBase/conf/{engine}/{host}
   * 
   * @param pEarPreferences
   * @param pWebAppsDirectory
   * @param pContextRoot
   * @param pSourceWarLocation
   * @param pMarkAsCreatedByAtg
   * @param pScanJarsApps
   * @return the context fragment file that was written
   * @throws ApplicationAssemblerException
   */
  protected File createContextXmlFragmentForWebApp(EarPreferences pEarPreferences, File pWebAppsDirectory, String pContextRoot,
          File pSourceWarLocation, boolean pMarkAsCreatedByAtg, String[] pScanJarsApps) throws ApplicationAssemblerException {

    // Creates the engine and host directories as needed; the mkdirs result is not checked.
    File fileServerConfDirectory = getTomcatServerConfDirectory(pEarPreferences);
    if (!fileServerConfDirectory.exists()) {
      fileServerConfDirectory.mkdirs();
    }
    // The root context "/" gives "#". That is replaced by "", so the fragment file is named
    // ".xml".
    String strTomcatWarBaseName = getTomcatWarName(pContextRoot);
    PrintWriter writer = null;
    // The root context ("#") maps to an empty base name
    if ("#".equals(strTomcatWarBaseName))
      strTomcatWarBaseName = "";
    // We always write out the file
    File fileDestination = new File(fileServerConfDirectory, strTomcatWarBaseName + ".xml");
    
    writeContextXmlFragmentForWebApp(fileDestination, pSourceWarLocation, pMarkAsCreatedByAtg, false, pScanJarsApps);
    return fileDestination;
  }

  /**
   * This writes a context.xml file to the given {@link File}. It is meant to be called by
   * {@link #createContextXmlFragmentForWebApp(EarPreferences, File, String, File, boolean, String[])}, but can be called directly
   * if you know which {@link File} you want to write.
   * 
   * @param pOutputFile The final destination of the data
   * @param pSourceWarLocation The location of the web content of the WAR (as a directory)
   * @param pMarkAsCreatedByAtg If true, then this context.xml fragment will have a marker declaring it is generated, not copied from some source location
   * @param pIncludeXmlHeader If true, then we include the XML idenification header at the top of the file
   * @param pScanJarsApps 
   * @throws ApplicationAssemblerException
   */
  protected void writeContextXmlFragmentForWebApp(File pOutputFile, File pSourceWarLocation, boolean pMarkAsCreatedByAtg,
          boolean pIncludeXmlHeader, String[] pScanJarsApps) throws ApplicationAssemblerException {

    PrintWriter writer = null;
    try {
      OnlyIfModifiedFileOutputStream ofmfos = new OnlyIfModifiedFileOutputStream(pOutputFile);
      try {
        // If the writer cannot be built, for example for an unsupported charset name, the stream
        // is closed before the exception is rethrown.
        writer = new PrintWriter(new OutputStreamWriter(ofmfos, XML_CHARSET_NAME));
      } catch (IOException e) {
          try {
            ofmfos.close();
          } catch (IOException ioe) { /* ignore - no biggie */ }
          throw e;
      }

      if (pIncludeXmlHeader) {
        writer.println("<?xml version=\"1.0\" encoding=\"" + XML_CHARSET_NAME + "\"?>");
      }
      if (pMarkAsCreatedByAtg) {
          // The marker lands on line 1, or on line 2 after the header. Both are within the three
          // lines isContextXmlCreatedByRunAssembler inspects.
          writer.println(CONTEXT_FILE_CREATED_BY_RUN_ASSEMBLER_COMMENT);
      }
      if (pSourceWarLocation != null) {
        // Produces docBase="escaped path" followed by the standard attributes and ">".
        writer.write(TOMCAT_CONTEXT_FRAGMENT_PREFIX);
        writeEscapedXML(writer, pSourceWarLocation.getAbsolutePath());
        writer.println(TOMCAT_CONTEXT_FRAGMENT_SUFFIX);

        addJarScannerProp(pSourceWarLocation, pScanJarsApps, writer);

        writer.println(TOMCAT_CONTEXT_END_ELEM);
      } else {
        // Without a docBase the element is self-closing and carries no JarScanner.
        writer.write(TOMCAT_CONTEXT_BEGIN_ELEM + " " + TOMCAT_STANDARD_CONTEXT_ATTRIBUTES + "/>");
      }
      writer.println();
      writer.close();
      // PrintWriter never throws on write failures and only sets an error flag, so checkError
      // after close is where those errors surface.
      if (writer.checkError()) {
        throw new IOException("Error detected while writing " + pOutputFile.getAbsolutePath());
      }
      // Cleared so the finally block does not close the writer a second time.
      writer = null;
    } catch (IOException e) {
      throw new ApplicationAssemblerException("Failed to write " + pOutputFile.getAbsolutePath(), e);
    } finally {
      if (writer != null) {
        writer.close();
      }
    }
  }

  /**
   * The match is a substring of the WAR directory name, so app "store" also matches "mystore". On
   * the first match the scanner line is written with scanClassPath switched to "true". With no
   * match or an empty array the default "false" line is written. pScanJarsApps must not be null.
   */
  protected void addJarScannerProp(File pSourceWarLocation, String[] pScanJarsApps, PrintWriter writer) {
    if(pScanJarsApps.length > 0 )
    {
      for (String app : pScanJarsApps) {
        if(pSourceWarLocation.getName().contains(app))
        {
          writer.println(TOMCAT_JAR_SCANNER.replace("false", "true"));
          return;
        }
      }
    }
    writer.println(TOMCAT_JAR_SCANNER);
  }
  
  protected String getTomcatWarName(EarInfo pEarInfo, J2EEModuleInfo pJInfo) {
      
      //  The name is computed from the context root, for example: /my/app -> my#app
      return getTomcatWarName(pJInfo.getContextRoot());
  }
  
  /**
   * Turns a context root into Tomcat's file base name. One leading and one trailing slash are
   * dropped, then every remaining slash becomes "#". For example "/my/app/" gives "my#app", "/"
   * gives "#", and "" stays "". The length checks keep "/" from being trimmed to nothing. A null
   * context root throws NullPointerException.
   */
  protected String getTomcatWarName(String pContextRoot) {

      String strWarBaseName = pContextRoot;
      if (strWarBaseName.startsWith("/") && strWarBaseName.length() > 1)
          strWarBaseName = strWarBaseName.substring(1);
      if (strWarBaseName.endsWith("/") && strWarBaseName.length() > 1)
          strWarBaseName = strWarBaseName.substring(0, strWarBaseName.length() - 1);
        
      strWarBaseName = strWarBaseName.replace("/", "#");
      return strWarBaseName;
  }

  
  /**
   * This removes context.xml files created by run-assembler in TOMCAT_BASE/conf/(engine)/(host), exploded wars marked as
   * created by run-assembler and the atglib directory, unless they were written for the given EarInfo during this run.
   * 
   * @param pPrefs
   * @param pEarInfo This helps use narrow down which war files might be stale
   * @param pEarFile This is the location of where war files are exploded
   * @param pAll If true, we delete old files unconditionally
   * @throws ApplicationAssemblerException
   */
  public void removeWarsNotUpdatedThisRun(EarPreferences pPrefs, EarInfo pEarInfo, File pEarFile, boolean pAll)
      throws ApplicationAssemblerException {

    EarBookKeepingInfo bkInfo = getEarBookKeepingInfo(pEarInfo);    
    // First let's strip out any context.xml files created by run-assembler        
    if (pPrefs.isDeployingToTomcatBase()) {
      
        File[] files = getTomcatServerConfDirectory(pPrefs).listFiles();
        // The conf/(engine)/(host) directory exists only once a fragment was written there.
        if (files == null)
          files = new File[0];
        for (File fileCur : files) {
          // Only fragments carrying the marker comment are deleted, so hand-written context files
          // are left alone. pAll skips the check against this run's record.
          if (!fileCur.isDirectory() && fileCur.getName().endsWith(".xml") 
                  && (pAll || !bkInfo.isWrittenContextWarFile(fileCur))  
                  && isContextXmlCreatedByRunAssembler(fileCur)) { 
            
            if (!fileCur.delete()) {
              throw new ApplicationAssemblerException("Failed to delete " + fileCur.getAbsolutePath());
            }
          }
        }
    }

    // Next, let's remove old expanded wars created by run-assembler and the atglib directory.
    File[] files = pEarFile.listFiles();
    for (File fileCur : files) {
      if (fileCur.isDirectory()) {
        File fileMarker = new File(fileCur, WAR_CREATED_BY_APP_ASSEMBLER_FILE_SUB_PATH);
        // Only directories holding the marker file are removed.
        if (fileMarker.exists() && (pAll || !bkInfo.isWrittenContextWarFile(fileCur))) {
          try {
            JarUtils.deleteDir(fileCur.getAbsolutePath());
          }
          catch (IOException e) {
            throw new ApplicationAssemblerException("Failed to delete " + fileCur.getAbsolutePath());
          }
        }
      }
    }

    File fileAtglib = new File(pEarFile, "atglib");
    // atglib is removed without any marker check whenever it was not recorded this run.
    if (fileAtglib.exists() && (pAll || !bkInfo.isWrittenContextWarFile(fileAtglib))) {
      try {
        JarUtils.deleteDir(fileAtglib.getAbsolutePath());
      }
      catch (IOException e) {
        throw new ApplicationAssemblerException("Failed to delete " + fileAtglib.getAbsolutePath());
      }
    }
  }

  @Override
  public void cleanUpUnpackedEarDirectory(EarPreferences pPrefs, EarInfo pEarInfo, File pEarFile) throws ApplicationAssemblerException {
    // Ordinary cleanup keeps everything recorded for pEarInfo. The record is then dropped, so the
    // same EarInfo starts empty if it is assembled again.
    removeWarsNotUpdatedThisRun(pPrefs, pEarInfo, pEarFile, false);
    
    // The earInfo instance should no longer be used
    removeEarBookKeepingInfoForEarInfo(pEarInfo);
  }

  /**
   * This writes out the input string with XML entities escaped: double and single quotes, angle brackets, ampersands and characters outside
   * printable ASCII are escaped into their XML entity equivalent. This is not intended for large files or for multiple input strings - if you
   * need to do that you should use a different technique.
   * 
   * @param pWriter The destination writer to write escaped XML to
   * @param pString The target string - escaping characters defined above that this method escapes.
   * @throws IOException If an error occurs writing the escaped XML to <tt>pWriter</tt>
   */
  public void writeEscapedXML(Writer pWriter, String pString) throws IOException {
    if (pString == null) {
      return;
    }

    Writer writer = pWriter;
    String strReplace;
    int strlen = pString.length();
    int idxWrittenUpTo = 0;
    char[] chars = pString.toCharArray();

    for (int ii = 0; ii < strlen; ii++) {
      char ch = chars[ii];
      switch (ch) {
        case '<':
          strReplace = "&lt;";
          break;
        case '>':
          strReplace = "&gt;";
          break;
        case '&':
          strReplace = "&amp;";
          break;
        case '"':
          strReplace = "&quot;";
          break;
        case '\'':
          strReplace = "&#39;";
          break;
        case '\r':
        case '\n':
        default:
          // Only printable ASCII from space to tilde passes through. Anything else, including tab,
          // CR and LF, becomes a decimal character reference for each UTF-16 char, so a tab
          // becomes "&#9;" and 'é' becomes "&#233;".
          if ((ch <= '~' && ch >= ' '))
            strReplace = null;
          else
            strReplace = new StringBuilder("&#").append((int) ch).append(";").toString();
      }

      if (strReplace != null) {
        // idxWrittenUpTo is the first character not yet written. Before an escape, the pending run
        // of plain characters is flushed, then the index steps past the escaped character. For
        // "a<b", "a" is flushed at ii=1, "&lt;" is written and the index becomes 2; "b" goes out
        // after the loop.
        if (idxWrittenUpTo != ii) {
          int len = ii - idxWrittenUpTo;
          if (len == 0)
            writer.write(chars[idxWrittenUpTo]);
          else
            writer.write(chars, idxWrittenUpTo, len);
          idxWrittenUpTo = ii;
        }

        // Write out the escapes
        writer.write(strReplace);
        ++idxWrittenUpTo;
      }
    }

    // Now write out the remaining characters
    if (idxWrittenUpTo != strlen) {
      // Nothing needed escaping, so the whole string goes out in one write.
      if (idxWrittenUpTo == 0) {
        writer.write(pString);
      }
      else {
        int len = strlen - idxWrittenUpTo;
        writer.write(pString, idxWrittenUpTo, len);
      }
    }
  }

  /**
   * This returns true if the given context.xml file was originally created by run-assembler. It is intended to know which context.xml files we can
   * feel free to overwrite, and which ones were probably explicitly defined by the user.
   * 
   * @param pXmlFile The file to check
   * @return true if the file was created by run-assembler
   * @throws ApplicationAssemblerException
   */
  public boolean isContextXmlCreatedByRunAssembler(File pXmlFile) throws ApplicationAssemblerException {
    if (!pXmlFile.getName().endsWith(".xml")) {
      return false;
    }
    if (pXmlFile.isDirectory()) {
      return false;
    }

    FileInputStream istrm = null;
    try {
      istrm = new FileInputStream(pXmlFile);
      BufferedReader reader;
      reader = new BufferedReader(new InputStreamReader(istrm, XML_CHARSET_NAME));
      String strLine = reader.readLine();

      // Look at the first three lines for the comment string we expect
      for (int cLine = 0; cLine < 3; cLine++) {
        // Leading whitespace on a line is ignored. A file shorter than three lines, including an
        // empty one, yields false.
        if (strLine != null && strLine.trim().startsWith(CONTEXT_FILE_CREATED_BY_RUN_ASSEMBLER_COMMENT)) {
          return true;
        }
        strLine = reader.readLine();
      }
      reader.close();
      istrm = null;
      return false;
    } catch (IOException e) {
      throw new ApplicationAssemblerException("Error while reading " + pXmlFile.getAbsolutePath(), e);
    } finally {
      if (istrm != null) {
        try {
          istrm.close();
        } catch (IOException e) {
        }
      }
    }

  }

  /**
   * Returns the {@link EarBookKeepingInfo} for the given {@link EarInfo}, creating it if needed.
   * 
   * @param pEarInfo
   * @return the book keeping info for pEarInfo
   */
  public EarBookKeepingInfo getEarBookKeepingInfo(EarInfo pEarInfo) {
    EarBookKeepingInfo info;
    synchronized (pEarInfo) {
      // The map compares EarInfo by reference, so two equal but distinct instances get separate
      // records.
      EarBookKeepingInfo bkInfo = sEarInfoToBookKeeping.get(pEarInfo);
      if (bkInfo == null) {
        bkInfo = new EarBookKeepingInfo();
        sEarInfoToBookKeeping.put(pEarInfo, bkInfo);
      }
      info = bkInfo;
    }
    return info;
  }

  /**
   * Forgets the {@link EarBookKeepingInfo} kept for the given {@link EarInfo}.
   * 
   * @param pEarInfo
   */
  public void removeEarBookKeepingInfoForEarInfo(EarInfo pEarInfo) {
    synchronized (sEarInfoToBookKeeping) {
      sEarInfoToBookKeeping.remove(pEarInfo);
    }
  }

  /**
   * This lets you remember which files were written out for a given {@link EarInfo}. It lets us keep track of which handler interface methods we called, without
   * having to computationally determine paths that might be tricky to compute.
   */
  static class EarBookKeepingInfo {
    /**
     * File instances that have been written for the EAR: war directories, context fragment files or the atglib directory.
     */
    Set<File> mWrittenContextWarFiles = new HashSet<File>();
    
    /**
     * Both the given path and its canonical form are stored, so a lookup by either a symlinked
     * path or the resolved one matches. If canonicalisation fails, only the given path is kept.
     */
    public void addWrittenContextWarFile(File pFile) {
      mWrittenContextWarFiles.add(pFile);
      // Also add the canonical file here in case it is difficult to match up whether a file node is a directory versus a symlink to one
      try {
        mWrittenContextWarFiles.add(pFile.getCanonicalFile());
      } catch (IOException e) {
        // If, for any reason, we cannot get the canonical file then we will not do anything here (just add the node)
      }
    }
    
    public boolean isWrittenContextWarFile(File pFile) {
      // Tries the path as given first, then its canonical form; a failure to canonicalise counts
      // as not found.
      if (mWrittenContextWarFiles.contains(pFile)) {
        return true;
      }
      
      try {
        File fileCanonical = pFile.getCanonicalFile();
        if (mWrittenContextWarFiles.contains(fileCanonical)) {
          return true;
        }
      } catch (IOException e) {
        // If we get this kind of error, we will simply return false as if we failed to find it
      }
      
      return false;
    }
  }
  
  public static String BOOTSTRAP_JAR_FILE_NAME = "bootstrap.jar";
  /** This is the relative path from an EAR directory to the bootstrap jar file. */
  public static String BOOTSTRAP_JAR_FILE_SUB_PATH = "atglib" + File.separator + BOOTSTRAP_JAR_FILE_NAME;
  
  /** The singleton for this class */
  public static TomcatModuleHandler INSTANCE = new TomcatModuleHandler();

  /** Version keyword tag for this file */
  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/11.2/assembler/src/assemblerJar/atg/appassembly/util/TomcatModuleHandler.java#4 $$Change: 1179550 $";

  /**
   * This is the text of the comment we put within a Context element that we add to server.xml, marking it as created by run-assembler.
   */
  public static String CONTEXT_ELEMENT_CREATED_BY_RUN_ASSEMBLER_COMMENT_TEXT = "Context element created by runAssembler";
  
  /**
   * This is the XML comment declaring that the context.xml fragment in Tomcat's conf/Engine/Host directory was created by run-assembler.
   * We need some marker here so that if run-assembler creates a file in the wrong place, we can find it and delete it later
   * when run-assembler in the right place creates the correct version.
   */
  public static String CONTEXT_FILE_CREATED_BY_RUN_ASSEMBLER_COMMENT = "<!-- Context file created by runAssembler -->";
    
  /**
   * This is a special file that run-assembler drops into the exploded WAR directory to indicate that we put the application into the EAR directory.
   * Later on, we know we can feel free to delete these war directories.
   */
  public static String WAR_CREATED_BY_APP_ASSEMBLER_FILE_SUB_PATH = "WEB-INF" + File.separator + "warCopiedByAtgAppAssembler.txt";
  
  /**
   * The context.xml file within a WAR directory.
   */
  public static String WAR_CONTEXT_XML_SUB_PATH = "META-INF" + File.separator + "context.xml";

  /** Tomcat config file, relative to tomcatBase. */
  public static final String TOMCAT_SERVER_XML_SUB_PATH = "conf" + File.separator + "server.xml";

  /**
   * The standard Context attributes we write for Context files
   */
  public static String TOMCAT_STANDARD_CONTEXT_ATTRIBUTES = createStandardContextAttributesString();
  public static Map<String, String> TOMCAT_STANDARD_CONTEXT_MAP = createStandardContextAttributesMap();

  /** This is the XML element for a Context file */
  public static String TOMCAT_CONTEXT_BEGIN_ELEM = "<Context";

  /** We write standard context info around the docBase */
  public static String TOMCAT_CONTEXT_FRAGMENT_PREFIX = TOMCAT_CONTEXT_BEGIN_ELEM + " docBase=\"";
  public static String TOMCAT_CONTEXT_FRAGMENT_SUFFIX = "\" " + TOMCAT_STANDARD_CONTEXT_ATTRIBUTES + ">";
  
  public static String TOMCAT_CONTEXT_END_ELEM = "</Context>";

  /**
   * addJarScannerProp switches this line by replacing "false" with "true", so "false" must appear
   * only in scanClassPath.
   */
  public static String TOMCAT_JAR_SCANNER = "<JarScanner className=\"org.apache.tomcat.util.scan.StandardJarScanner\" scanClassPath=\"false\" />";
  /**
   * For writing XML
   */
  static String XML_CHARSET_NAME = "utf-8";

  /**
   * Maps {@link EarInfo} instances to their {@link EarBookKeepingInfo} counterparts
   */
  static IdentityHashMap<EarInfo, EarBookKeepingInfo> sEarInfoToBookKeeping = new IdentityHashMap<EarInfo, EarBookKeepingInfo>();

  /**
   * Returns the directory TOMCAT_BASE/conf/(engine)/(host) in which context fragments live.
   * @param pPrefs 
   * @return the server conf directory
   * @throws ApplicationAssemblerException if the tomcat base's engine name or default host name could not be discovered
   */
  public File getTomcatServerConfDirectory(EarPreferences pPrefs) throws ApplicationAssemblerException {
    try {
      // The engine and host names are read from TOMCAT_BASE's configuration; an IOException there
      // is wrapped.
      File fileServerConfDirectory =
          new File(pPrefs.getTomcatBase(), "conf" + File.separator + getTomcatEngineName(pPrefs) + File.separator + getTomcatServerName(pPrefs));
      return fileServerConfDirectory;
    }
    catch (IOException e) {
      throw new ApplicationAssemblerException(e);
    }
  }
  
  /**
   * @param pPrefs 
   * @return virtual host name of server.xml
   * @throws IOException 
   */
  public String getTomcatServerName(EarPreferences pPrefs) throws IOException {
    return TomcatUtils.get().getTomcatBaseDefaultHostName(pPrefs.getTomcatBase());
  }
  
  /**
   * @param pPrefs 
   * @return engine name of server.xml
   * @throws IOException 
   */
  public String getTomcatEngineName(EarPreferences pPrefs) throws IOException {
    return TomcatUtils.get().getTomcatBaseEngineName(pPrefs, pPrefs.getTomcatBase());
  }
  
  /**
   * Returns true if the Context element was created by RunAssembler. We use a text comment child of the Context element saying that it was generated by us. This lets
   * us know whose decision it was to put the Context element in at the first place, so we can de-list it later.
   * 
   * @param pElement
   * @return True if the Context element was created by RunAssembler
   */
  private boolean isServerXmlContextElementCreatedByUs(Element pElement) {
    pElement.getFirstChild();
    // Collect the text of the comment nodes at the start of the element
    StringBuilder strbuf = new StringBuilder();
    NodeList nlistChildren = pElement.getChildNodes();
    int numChildren = nlistChildren.getLength();
    for (int i = 0; i < numChildren; ++i) {
      Node nodeCur = nlistChildren.item(i);
      // Stop at the first node that isn't a comment
      if (Node.COMMENT_NODE != nodeCur.getNodeType()) {
        break;
      }
      strbuf.append(nodeCur.getNodeValue());
    }
    String strComments = strbuf.toString();
    return strComments.trim().startsWith(CONTEXT_ELEMENT_CREATED_BY_RUN_ASSEMBLER_COMMENT_TEXT);
  }

  
  /**
   * This function adds a context to our server context file. It tags the newly created context element so that if we nuke old modules during the run,
   * we'll know the context was created by RunAssembler and it is safe to strip it out.
   * 
   * @param pEarPreferences
   * @param pTomcatBaseDir
   * @param pContextPath
   * @param pDocBase
   * @return the Element object corresponding to the element it created
   * @throws ApplicationAssemblerException
   */
  public Element addContextToServerXml(EarPreferences pEarPreferences, File pTomcatBaseDir, String pContextPath, String pDocBase)
  throws ApplicationAssemblerException {
    File fileServerXml = new File(pTomcatBaseDir, TOMCAT_SERVER_XML_SUB_PATH);
    Element elemOurs= null; // null => 'not set yet'. We must set it by the time this function returns or an exception is thrown
    try {
      Document doc = TomcatUtils.INSTANCE.parseDocument(fileServerXml);
      String strEngineName = TomcatUtils.INSTANCE.getTomcatBaseEngineName(pEarPreferences, pTomcatBaseDir);
      String strHostName = TomcatUtils.INSTANCE.getTomcatBaseDefaultHostName(pTomcatBaseDir);

      //  Here we insert into server.xml unless we find existing marker comment
      if (elemOurs == null) {
        // Find the engine element
        Element engineFound = null;
        NodeList nlistEngines = doc.getElementsByTagName("Engine");
        int numEngines = nlistEngines.getLength();
        for (int i = 0; i < numEngines; ++i) {
          Element elemEngineCur = (Element) nlistEngines.item(i);
          // We use the engine with the given name, or else the first one we find.
          if (engineFound == null) {
            engineFound = elemEngineCur;
          }
          if (strEngineName.equals(elemEngineCur.getAttribute("name"))) {
            engineFound = elemEngineCur;
            break;
          }
        }
        if (engineFound == null) {
          throw new ApplicationAssemblerException("Could not find Engine element in " + fileServerXml.getAbsolutePath());
        }

        // Next, find the particular host among the engine's child elements
        Element elemHost = null;
        NodeList nlistChildren = engineFound.getChildNodes();
        int numChildren = nlistChildren.getLength();
        for (int i = 0; i < numChildren; ++i) {
          Node nodeCur = nlistChildren.item(i);
          // Only direct children of the chosen engine are searched for the Host.
          if (Node.ELEMENT_NODE == nodeCur.getNodeType() && "Host".equals(((Element) nodeCur).getNodeName())) {
            Element elemHostCur = (Element) nodeCur;
            if (strHostName.equals(elemHostCur.getAttribute("name"))) {
              elemHost = elemHostCur;
              break;
            }
          }
        }
        if (elemHost == null) {
          throw new ApplicationAssemblerException("Could not find Host element named '" + strHostName + "' in " + fileServerXml.getAbsolutePath());
        }

        // Look through all the Context elements for one that is an immediate child of the host
        NodeList nlistChildren1 = doc.getElementsByTagName("Context");
        int numChildren1 = nlistChildren1.getLength();
        for (int i = 0; i < numChildren1; ++i) {
          // If we find a context element that's a direct subnode of the host we've selected and
          // was written by us, then it is ours
          Element elemContext = (Element) nlistChildren1.item(i);
          // getElementsByTagName searches the whole document, so the parent check limits matches
          // to direct children of the chosen Host. The first marked element in document order is
          // reused; any others are left as they are.
          if (isServerXmlContextElementCreatedByUs(elemContext) && elemContext.getParentNode() == elemHost) {
            elemOurs = elemContext;
            break;
          }
        }

        // If we still haven't found anything, we need to create a new Context subnode and precede it with
        // some whitespace (else we get an XML jumbled together with no separators)        
        if (elemOurs == null) {
          // Create a new element that will be ours
          elemOurs = doc.createElement("Context");
          // Now, before we append, let's put in some whitespace so our new entry is indented
          elemHost.appendChild(doc.createTextNode(TomcatUtils.sDefaultElementLeadingSpace + "    "));
          // Append the new context element -after- the preceding whitespace
          elemHost.appendChild(elemOurs);
  
          // Comment the node, in the form of an XML subcomment. This is a comment (<!-- ... -->) and NOT an attribute named comment!
          elemOurs.appendChild(doc.createComment(CONTEXT_ELEMENT_CREATED_BY_RUN_ASSEMBLER_COMMENT_TEXT));
          
          // And add the standard context attributes (attribute="value")
          for (Map.Entry<String, String> entryCur : TOMCAT_STANDARD_CONTEXT_MAP.entrySet()) {
            elemOurs.setAttribute(entryCur.getKey(), entryCur.getValue());
          }
        }
      }
  
      // If needed, make the updates in the Context element
      if (!pContextPath.equals(elemOurs.getAttribute("path")) || !pDocBase.equals(elemOurs.getAttribute("docBase"))) {
        elemOurs.setAttribute("path", pContextPath);
        elemOurs.setAttribute("docBase", pDocBase);
        TomcatUtils.INSTANCE.writeDocument(doc, fileServerXml);
      }
      return elemOurs;
    }
    catch (IOException e) {
      throw new ApplicationAssemblerException("Error while updating " + fileServerXml.getAbsolutePath(), e);
    }
  }

  /**
   * @return The standard context attributes string
   */
  static String createStandardContextAttributesString() {
    // HashMap iteration order is unspecified, so the attribute order in this string is not fixed.
    // The output looks like privileged="true" crossContext="true" antiJARLocking="false"
    // antiResourceLocking="false" in some order. The DOM path uses a separate map instance with
    // the same entries.
    StringBuilder strbuf = new StringBuilder();
    Map<String, String> map = createStandardContextAttributesMap();
    for (Map.Entry<String, String> entryCur : map.entrySet()) {
      if (strbuf.length() > 0) {
        strbuf.append(" ");
      }
      strbuf.append(entryCur.getKey()).append("=\"").append(entryCur.getValue()).append("\"");
    }
    return strbuf.toString();
  }
  
  static Map<String, String> createStandardContextAttributesMap() {
      
    Map<String, String> map = new HashMap<String,String>();
    map.put("privileged", "true");
    map.put("antiResourceLocking", "false");
    map.put("antiJARLocking", "false");
    map.put("crossContext", "true");
    return map;
  }
}
