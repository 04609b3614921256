/*
 * Copies a J2EE module into an unpacked EAR directory and then adjusts it for deployment. Every
 * module's manifest gets an ATG-Module-Version attribute, and an EJB module may also get a
 * Class-Path built from the assembled class path. A web module gets session-cookie settings in
 * WEB-INF/context.xml and WEB-INF/jboss-web.xml, and an enterprise nucleus WAR also gets a
 * WEB-INF/ATG-INF tree holding a generated dynamo.env and, unless install directories serve as
 * config, a copy of each module's resources. insertJ2EEModule drives the sequence: copy,
 * type-specific handling that may edit the in-memory manifest, and only then the manifest write,
 * so handler edits reach the written file. The config-path helpers join paths taken either from
 * install locations or from the flattened names of imported resources.
 */
package atg.appassembly.util;

import atg.apache.xalan.processor.TransformerFactoryImpl;
import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.DynModuleInfo;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;
import atg.appassembly.J2EEModuleInfo;
import atg.appassembly.Main;
import atg.applauncher.AppLauncher;
import atg.applauncher.AppLauncherException;
import atg.applauncher.AppModuleInterface;
import atg.applauncher.AppModuleManager;
import atg.applauncher.AppUtils;
import atg.applauncher.MultiInstallLocalAppModuleManager;
import atg.applauncher.core.util.JarUtils;
import atg.applauncher.versioner.Versionator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class is an implementation of the <code>ModuleHandler</code> interface.
 * It handles the insertion of J2EE modules inside the .ear file.
 */
public class J2EEModuleHandler implements ModuleHandler
{
  //-----------------------------------
  // public static members
  //-----------------------------------

  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/11.2/assembler/src/assemblerJar/atg/appassembly/util/J2EEModuleHandler.java#4 $$Change: 1179550 $";

  //-----------------------------------
  // static members
  //-----------------------------------
  static final boolean kDebug = false;

  static final String EARFILE_CONFIG_DIR = "config";

  /**
   * WEB_INF_DIR and ATG_INF_DIR combine into WEB-INF/ATG-INF under the module root; the context
   * and jboss-web file names below are created inside WEB-INF.
   */
  static final String WEB_INF_DIR = "WEB-INF";
  static final String ATG_INF_DIR = "ATG-INF";
  /**
   * Written by createDynamoEnvFile inside the ATG-INF directory.
   */
  static final String DYNAMO_ENV_FILE = "dynamo.env";
  static final String CONTEXT_XML_FILE = "context.xml";
  static final String JBOSS_WEB_XML_FILE = "jboss-web.xml";

  /**
   * Value written for the version-info and platform-version keys when the versioner returns null
   * for them.
   */
  public static final String UNKNOWN = "UNKNOWN";

  // dynamo.env property names
  
  public static final String DYNAMO_ENV_USE_INSTALL = "atg.dynamo.use-install";
  /**
   * Both use-install keys are written, with the value true, only when the matching preference is
   * set; they are never written as false.
   */
  public static final String DYNAMO_ENV_USE_INSTALL_CLASSES = "atg.dynamo.use-install-classes";

  // Module manifest attributes listing config path resources

  static final String [] sConfigPaths = {"ATG-Config-Path",
                                         "ATG-LiveConfig-Path",
                                         "ATG-3rdPartyConfig-Path",
                                         "ATG-JBossConfig-Path",
                                         "ATG-WebLogicConfig-Path",
                                         "ATG-WebSphereConfig-Path",
                                        };

  // App server names combined with layer names in config path attributes

  static final String [] mAppServers = {"Weblogic", "JBoss", "Websphere", "Tomcat"};

  //-----------------------------------
  // public static instance
  //-----------------------------------
  public static J2EEModuleHandler INSTANCE = new J2EEModuleHandler();

  //-----------------------------------
  // constructors
  //-----------------------------------
  /**
   * Creates a new <code>J2EEModuleHandler</code> instance.
   */
  public J2EEModuleHandler()
  {
  }

  //-----------------------------------
  // methods
  //-----------------------------------
  /**
   * Inserts the given J2EE module into the EAR file.
   */
  @Override
  public File insertJ2EEModule(EarPreferences pPrefs, EarInfo pEarInfo, J2EEModuleInfo pJInfo, File pEarFile)
     throws ApplicationAssemblerException
  {
    // The destination under the EAR directory is the explicit output directory name when one is
    // set, otherwise the module URI; e.g. URI shop.war with no output name gives the path shop.war
    // inside pEarFile.
    String strDestFileName;
    if (pJInfo.getOutputDirectoryName() == null)
      strDestFileName = pJInfo.getModuleURI();
    else
      strDestFileName = pJInfo.getOutputDirectoryName();

    // now copy the war file to the destination file
    File destDir = new File(pEarFile, strDestFileName);
    try
    {
      // Copy failures are wrapped with the module name; nothing below runs after a failed copy, so
      // no manifest is written for that module.
      JarUtils.copyDirContentsMaybeUnjar(pJInfo.getSourceFile(), destDir,
                                         pPrefs.isOverwriteExistingEar(), Main.mVerbose);
    }
    catch(IOException ioexc)
    {
      throw new ApplicationAssemblerException("An error occurred while "
                                              +"copying the j2ee module "
                                              +pJInfo.getName(),
                                              ioexc);
    }
    Manifest modManifest=null;
    // The module's own manifest object is edited in place, and ATG-Module-Version receives the
    // module name as its value.
    modManifest = pJInfo.getManifest();
    modManifest.getMainAttributes().putValue("ATG-Module-Version",
                                             pJInfo.getName());

    // A web module gets web module handling and an EJB module gets EJB handling. Any other type gets neither,
    // but its manifest is still written.
    if (pJInfo.getModuleType() == J2EEModuleInfo.WEB_MODULE)
      handleWebModule(pPrefs, pEarInfo, pJInfo, destDir, modManifest);
    else if (pJInfo.getModuleType() == J2EEModuleInfo.EJB_MODULE)
      handleEjbModule(pPrefs, pEarInfo, pJInfo, destDir, modManifest);

    // The write comes after the type-specific handling because handleEjbModule puts Class-Path
    // into this same manifest object; writing earlier would leave that attribute out of the file.
    writeOrUpdateManifest(pJInfo, destDir, modManifest);
    // The returned path is the same one writeOrUpdateManifest treats either as a directory or as
    // an archive file.
    return destDir;
  }

  /**
   * Writes the manifest as META-INF/MANIFEST.MF. For an unpacked module directory the file goes
   * straight into it; for anything else the manifest is staged in a scratch directory and handed
   * to JarUtils.updateJar under the entry name META-INF/MANIFEST.MF, after which the scratch files
   * are removed.
   */
  static void writeOrUpdateManifest(J2EEModuleInfo pJInfo, File pDestDir, Manifest pModManifest)
     throws ApplicationAssemblerException
  {
    FileOutputStream fos=null;
    try
    {
      File workingDir=null;
      if (pDestDir.isDirectory())
      {
        workingDir=pDestDir;
      }
      else
      {
        // The scratch directory sits in the system temp directory and is named after the current
        // time in milliseconds, e.g. 12345 gives tmp/12345; the temp file exists only to locate
        // that directory and is deleted at once.
        String now=String.valueOf(System.currentTimeMillis());
        File tmpFile=File.createTempFile(now,"tmp");
        workingDir=new File(tmpFile.getParentFile(),now);
        tmpFile.delete();
      }
      File manifestDir = new File(workingDir, "META-INF");
      // mkdirs creates both the scratch directory and its META-INF child in one call.
      manifestDir.mkdirs();
      fos = new FileOutputStream(new File(manifestDir,"MANIFEST.MF"));
      pModManifest.write(fos);
      if (!pDestDir.isDirectory())
      {
        JarUtils.updateJar(pDestDir, JarFile.MANIFEST_NAME,
                           workingDir);
        // The stream is closed before the staged file and then its directories are deleted,
        // deepest first, since File.delete on a directory only succeeds once it is empty.
        fos.close();
        new File(manifestDir,"MANIFEST.MF").delete();
        manifestDir.delete();
        workingDir.delete();
      }
    }
    catch (IOException ioex)
    {
      throw new ApplicationAssemblerException("An IOException occurred "
                                              +"while writing the manifest for "
                                              +"the J2EE module "
                                              +pJInfo.getName(),
                                              ioex);
    }
    finally
    {
      try
      {
        // Closing again here is harmless after the earlier close and covers paths where an
        // exception skipped it; close errors are ignored.
        if (fos != null)
        {
          fos.close();
        }
      }
      catch (IOException exc2)
      {
      }
    }
  }

  //-----------------------------------
  void handleWebModule(EarPreferences pPrefs, EarInfo pEarInfo,
                       J2EEModuleInfo pJInfo, File pModuleDestDir,
                       Manifest pModManifest)
      throws ApplicationAssemblerException
  {
    try
      {
      // Only an enterprise nucleus WAR gets the ATG-INF tree, while every web module gets
      // context.xml and jboss-web.xml.
      if (pJInfo.isEnterpriseNucleusWar())
      {
      createAtgInfContents(pPrefs, pEarInfo, pJInfo, pModuleDestDir);
      }
      // Create context.xml and jboss-web.xml
      createJbossContextXml(pModuleDestDir);              
      createJbossWebXml(pModuleDestDir);              
      // The IOException and JAXBException catches below serve this call; the helpers above report
      // their own failures as ApplicationAssemblerException, which passes through unchanged.
      EarMetaInfGenerator.createOrUpdateBootstrapContextParam(pPrefs, pEarInfo, pJInfo,
                                                              pModuleDestDir);
    }
    catch (IOException e)
    {
      throw new ApplicationAssemblerException(e);
    }
    catch (JAXBException e)
    {
      throw new ApplicationAssemblerException(e);
    }

  }

  //-----------------------------------
  void handleEjbModule(EarPreferences pPrefs, EarInfo pEarInfo,
                       J2EEModuleInfo pJInfo, File pModuleDestDir,
                       Manifest pModManifest)
  {
    //
    // compute the entries for the class-path attribute of the jar manifest.
    //
    if (pJInfo.isUseDynamoClassPath())
    {
      // Entries are relative to the EAR root, so each is resolved one level above the module
      // directory; with module dir ear/ejb.jar, entry lib/x.jar resolves to
      // ear/ejb.jar/../lib/x.jar, that is ear/lib/x.jar.
      List<String>  listPaths = ClasspathUtils.computeManifestClasspathValueList(pPrefs, pEarInfo);
      for (int i = 0; i < listPaths.size(); i++)
      {
        String strPath = listPaths.get(i);
        File fileTarget = new File(pModuleDestDir, ".." + File.separator +
                                   strPath.replace('/', File.separatorChar));
 
        // Entries that do not exist on disk are kept exactly as given.
        if (fileTarget.exists()) {
          if (fileTarget.isDirectory())
          {
            // A manifest Class-Path entry names a directory only when it ends in a slash, so
            // lib/classes becomes lib/classes/.
            if (! strPath.endsWith("/"))
              listPaths.set(i, strPath + "/");
          }
          else //non-directory
          {
            // Every trailing slash is stripped from a file entry, e.g. lib/a.jar// becomes
            // lib/a.jar; the list slot is updated on each pass, so the final value is the one
            // stored.
            while (strPath.endsWith("/"))
            {
               strPath = strPath.substring(0, strPath.length() - 1);
               listPaths.set(i, strPath);
            }
          }
        }

      } //end for

      // Class-Path entries are separated by single spaces; putValue replaces any Class-Path
      // already present in the manifest.
      String strClasspath = ClasspathUtils.joinStringList(listPaths, " ");
      pModManifest.getMainAttributes().putValue("Class-Path", strClasspath);
    } //end if j2eeModuleInfo.isUseDynamoClassPath()
  }

  //-----------------------------------
  /**
   * Creates the ATG-INF directory with its dynamo.env file. Unless the
   * install directories are used for config, the module resources and the
   * data directory content are imported into it as well.
   */

  static void createAtgInfContents(EarPreferences pPrefs, EarInfo pEarInfo,
                                   J2EEModuleInfo pJInfo, File pModuleDestDir)
     throws ApplicationAssemblerException
  {
    //
    // compute the location of the ATG-INF directory
    //
    File atgInfFile = new File(new File(pModuleDestDir, WEB_INF_DIR),
                               ATG_INF_DIR);

    // mkdirs also creates WEB-INF when the copied module lacks it.
    atgInfFile.mkdirs();

    //
    // now the ATG-INF/dynamo.env file
    //
    File dynamoEnvFile = new File(atgInfFile, DYNAMO_ENV_FILE);
    // dynamo.env is written for every enterprise nucleus WAR, even when no resources are imported
    // afterwards.
    createDynamoEnvFile(dynamoEnvFile, pPrefs, pEarInfo);

    // Copy the nucleus config directories into ATG-INF directory
    // if install-dirs have not been selected by the user.
    
    if (!pPrefs.getUseInstallDirsConfig()) {
      // Both imports target the same ATG-INF directory; with install-directory config the WAR
      // carries only dynamo.env there.
      importDynamoModules(pEarInfo, atgInfFile, pPrefs);
      DataDirUtils.importDataDirectoryContent(pPrefs, pEarInfo, atgInfFile, Main.mVerbose);
    }
  }

  /**
   * Builds a Properties set for the module list, layers, display, version info, install-directory
   * use and server identity, then applies the extra properties from the preferences last and
   * stores the set in properties-file format. Because setProperty overwrites, an extra property
   * with the same key as a computed one wins.
   */
  static void createDynamoEnvFile(File pDynamoEnvFile, 
                                  EarPreferences pPrefs,
                                  EarInfo pEarInfo)
     throws ApplicationAssemblerException
  {
    BufferedOutputStream bos=null;
    try
    {
      // The file is opened, and so created or truncated, before any property is computed.
      FileOutputStream fos=new FileOutputStream(pDynamoEnvFile);
      bos = new BufferedOutputStream(fos);
      Properties envProps = new Properties();
      StringBuffer moduleStrBuf = new StringBuffer();

      // list the modules in reverse order
      int startIndex = pEarInfo.getTopLevelDynModules().length - 1;
      // Top-level modules are listed last to first with commas only between names: [A, B, C] gives
      // C,B,A, and an empty array gives an empty value.
      for (int i = startIndex; i >= 0; i--)
      {
        if (i < startIndex)
          moduleStrBuf.append(",");
        moduleStrBuf.append(pEarInfo.getTopLevelDynModules()[i].getName());
      }
      envProps.setProperty("atg.dynamo.modules",
                           moduleStrBuf.toString());

      if (pPrefs.getLayers() != null)
        envProps.setProperty("atg.dynamo.layers", pPrefs.getLayers());

      // Properties rejects null values, so the display variable must be non-null here.
      envProps.setProperty("atg.dynamo.display", pPrefs.getDisplayVariable());

      // add the versioninfo string to the generated dynamo.env
    
      AppModuleManager amm =
        pEarInfo.getAppLauncher().getAppModuleManager();
      // The version keys are only written when the module manager is a
      // MultiInstallLocalAppModuleManager with a non-null versioner; otherwise neither key appears
      // in the file.
      if (amm instanceof MultiInstallLocalAppModuleManager)
      {
        Versionator v = ((MultiInstallLocalAppModuleManager)amm).getVersionator();
        if (v != null)
        {
          // A null version string is written as UNKNOWN rather than omitted, and the platform
          // version below follows the same rule.
          String versionInfo = v.getVersionInfo();
          if (versionInfo != null)
            envProps.setProperty("atg.dynamo.versioninfo", versionInfo);
          else {
            envProps.setProperty("atg.dynamo.versioninfo", UNKNOWN);
          }
          
          String platformVersion= v.getPlatformVersion();
          if (platformVersion != null)
            envProps.setProperty("atg.dynamo.platformversion", platformVersion);
          else
            envProps.setProperty("atg.dynamo.platformversion", UNKNOWN);
        }
      }
    
      // set the use-install-dirs property if necessary

      if (pPrefs.getUseInstallDirsConfig()) {
        envProps.setProperty(DYNAMO_ENV_USE_INSTALL, "true");
      }
      if (pPrefs.getUseInstallDirsClasses()) {
        envProps.setProperty(DYNAMO_ENV_USE_INSTALL_CLASSES, "true");
      }

      // turn liveconfig on if requested
      if (pPrefs.isLiveconfig())
      {
        // Live config is only ever switched on; without the preference the key is absent.
        envProps.setProperty("atg.dynamo.liveconfig", "on");
      }

      // the install root directory is required
      if (pPrefs.getDynamoRoot() == null) {
        // This exception is not an IOException, so it passes through the catch below unchanged;
        // the output file has already been opened by this point.
        throw new ApplicationAssemblerException("ATG Install root directory was not specified.");       
      }

      // Write Tomcat transaction manager info to properties file

      if (pPrefs.isTomcatMode()) {

        // The transaction manager preference is recorded through its toString value.
        envProps.setProperty("atg.dynamo.tomcat.TransactionManager",
                             pPrefs.getTomcatTransactionManager().toString());
         
      }

      // add the dynamo home and root
      if (pPrefs.getUseInstallDirsConfig()) {
        // With install-directory config, root and home point into the install: root /opt/x gives
        // home /opt/x/home and, for server s1, server home /opt/x/home/servers/s1; without a
        // server name the server home is the home directory itself.
        envProps.setProperty("atg.dynamo.root", pPrefs.getDynamoRoot().getPath());

        File fileDynHome = new File(pPrefs.getDynamoRoot(), "home");
        envProps.setProperty("atg.dynamo.home", fileDynHome.getPath());

        if (pPrefs.getServerName() == null) {
          envProps.setProperty("atg.dynamo.server.home", fileDynHome.getPath());
        }
        else {
          envProps.setProperty("atg.dynamo.server.name", pPrefs.getServerName());

          File fileServerHome = new File(new File(fileDynHome, "servers"), pPrefs.getServerName());
          envProps.setProperty("atg.dynamo.server.home", fileServerHome.getPath());
        }
      } else if (pPrefs.getServerName() != null) {
        // Without install-directory config only the server name is recorded; the root and home
        // keys are left out.
        envProps.setProperty("atg.dynamo.server.name", pPrefs.getServerName());
      }

      //put extra properties
      if (pPrefs.getExtraDynamoEnvProps() != null)
      {
        Properties overrideProps = pPrefs.getExtraDynamoEnvProps();
        Enumeration propNamesEnum = overrideProps.propertyNames();
        while (propNamesEnum.hasMoreElements())
        {
          // propertyNames also walks the defaults of the extra Properties and getProperty resolves
          // them, so inherited entries are copied as well.
          String name = (String)propNamesEnum.nextElement();
          envProps.setProperty(name, overrideProps.getProperty(name));
        }
      }
      // store writes the given comment line and a timestamp comment before the entries.
      envProps.store(bos, "Dynamo environment properties");
    }
    catch(IOException ioexc)
    {
      throw new ApplicationAssemblerException("An IOException occurred "
                                              +"while writing the file "
                                              +DYNAMO_ENV_FILE,
                                              ioexc);
    }
    finally
    {
      try
      {
        // Closing the buffered stream flushes the properties into the file; an error while closing
        // is ignored.
        if (bos != null)
        {
          bos.close();
        }
      }
      catch(IOException exc2)
      {
      }
    }
  }

  /**
   * Ensures WEB-INF/jboss-web.xml holds a cookie config with path /, http-only true and secure
   * false. A missing file is generated through a SAX TransformerHandler; an existing file is
   * parsed to a DOM, any of the five elements that are absent are appended with those defaults,
   * and the file is rewritten only when something was added. Values already present in the file
   * are never changed.
   */
  static void createJbossWebXml(File pModuleDestDir)
     throws ApplicationAssemblerException
  {
    // A null directory is reported as a wrapped IOException so it carries the same kind of cause
    // as the write failures below.
    if (pModuleDestDir == null) {
      throw new ApplicationAssemblerException("An IOException has occurred: ",
                                              new IOException("null module path"));
    }
    File webInfDirectory = new File(pModuleDestDir, WEB_INF_DIR);
    webInfDirectory.mkdirs();
    File jbossWebXmlFile = new File(webInfDirectory, JBOSS_WEB_XML_FILE);
    FileOutputStream fos = null;
    BufferedOutputStream bos = null;
    try
    {
      if (!jbossWebXmlFile.exists())
      {
        jbossWebXmlFile.createNewFile();

        fos = new FileOutputStream(jbossWebXmlFile);
        bos = new BufferedOutputStream(fos);
        
        // The bundled Xalan factory is created directly to get a TransformerHandler that
        // serializes SAX events into the stream.
        TransformerFactoryImpl tfi = new TransformerFactoryImpl();
        TransformerHandler tHandler = tfi.newTransformerHandler();
        
        // So that we look nice
        
        tHandler.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
        
        tHandler.setResult(new StreamResult(bos));
        tHandler.startDocument();
        
        // Add jboss-web with its session cookie config
        
        AttributesImpl contextAttrs = new AttributesImpl();
        // One empty attribute set serves every element; the result is jboss-web containing
        // session-config, containing cookie-config, whose children are path with text /, http-only
        // with true and secure with false.
        tHandler.startElement("", "jboss-web", "jboss-web", contextAttrs);
        tHandler.startElement("", "session-config", "session-config", contextAttrs);
        tHandler.startElement("", "cookie-config", "cookie-config", contextAttrs);
        tHandler.startElement("", "path", "path", contextAttrs);
        // characters takes a char array, a start offset and a length, so each text value is passed
        // whole.
        tHandler.characters("/".toCharArray(), 0, "/".length());
        tHandler.endElement("", "path", "path");
        tHandler.startElement("", "http-only", "http-only", contextAttrs);
        tHandler.characters("true".toCharArray(), 0, "true".length());
        tHandler.endElement("", "http-only", "http-only");        
        tHandler.startElement("", "secure", "secure", contextAttrs);
        tHandler.characters("false".toCharArray(), 0, "false".length());
        tHandler.endElement("", "secure", "secure");
        tHandler.endElement("", "cookie-config", "cookie-config");
        tHandler.endElement("", "session-config", "session-config");
        tHandler.endElement("", "jboss-web", "jboss-web");
        tHandler.endDocument();
      }
      else
      {
        Document document = null;
        try 
        {
          DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
          // do not resolve external entities
          docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          docBuilderFactory.setXIncludeAware(false);
          docBuilderFactory.setExpandEntityReferences(false);
          DocumentBuilder docBuilder =
            docBuilderFactory.newDocumentBuilder();
          document= docBuilder.parse(jbossWebXmlFile);
        }
        catch (SAXException e)
        {
          // Parse and parser-setup failures become an IOException naming the file, which the outer
          // catch wraps again with the file name constant.
          throw new IOException("Error while parsing "+
                                jbossWebXmlFile.getAbsolutePath(),e);
        }
        catch (ParserConfigurationException e) 
        {
          throw new IOException("Error while parsing "+
                                jbossWebXmlFile.getAbsolutePath(),e);
        }
        
        // Parent
        
        Element docElement = document.getDocumentElement();

        // Session-config + cookie-config
        
        boolean bModified=false;
        // getElementsByTagName searches the whole subtree, so the first matching element anywhere
        // in the document is reused, not only one under the expected parent.
        NodeList sessionConfigList =
          docElement.getElementsByTagName("session-config");
        Element sessionConfig=null;
        if (sessionConfigList != null && sessionConfigList.getLength() > 0)
        {
          sessionConfig = (Element)sessionConfigList.item(0);
        }
        else
        {
          sessionConfig = document.createElement("session-config");
          docElement.appendChild(sessionConfig);
          // bModified is set whenever an element is created, and it alone decides whether the file
          // is rewritten.
          bModified=true;
        }
        NodeList cookieConfigList= docElement.getElementsByTagName("cookie-config");
        Element cookieConfig = null;
        if (cookieConfigList != null && cookieConfigList.getLength() > 0)
        {
          cookieConfig = (Element)cookieConfigList.item(0);
        }
        else 
        {
          cookieConfig = document.createElement("cookie-config");
          // A new cookie-config is attached to the session-config found or created just above.
          sessionConfig.appendChild(cookieConfig);
          bModified=true;
        }

        // Session-cookie
        
        NodeList pathList =docElement.getElementsByTagName("path");
        Element path = null;
        if (pathList != null && pathList.getLength() > 0)
        {
          path = (Element)pathList.item(0);
        }
        else 
        {
          // The default text only applies to a created element; an existing path such as /app
          // stays /app.
          path = document.createElement("path");
          path.setTextContent("/");
          cookieConfig.appendChild(path);
          bModified=true;
        }

        NodeList httpOnlyList =docElement.getElementsByTagName("http-only");
        Element httpOnly = null;
        if (httpOnlyList != null && httpOnlyList.getLength() > 0)
        {
          httpOnly = (Element)httpOnlyList.item(0);
        }
        else 
        {
          httpOnly = document.createElement("http-only");
          httpOnly.setTextContent("true");
          cookieConfig.appendChild(httpOnly);
          bModified=true;
        }
        
        NodeList secureList =docElement.getElementsByTagName("secure");
        Element secure = null;
        if (secureList != null && secureList.getLength() > 0)
        {
          secure = (Element)secureList.item(0);
        }
        else 
        {
          secure = document.createElement("secure");
          secure.setTextContent("false");
          cookieConfig.appendChild(secure);
          bModified=true;
        }

        // Update

        if (bModified) 
        {
          // The whole file is rewritten from the DOM with indentation; the PrintStream truncates
          // the file first, and the finally closes it even when the transform fails.
          TransformerFactory tFactory =
            TransformerFactory.newInstance();
          Transformer transformer = tFactory.newTransformer();
          transformer.setOutputProperty(OutputKeys.INDENT, "yes");
          DOMSource source = new DOMSource(document);  
          PrintStream ps=new PrintStream(jbossWebXmlFile);
          try
          {
            StreamResult result = new StreamResult(ps);
            transformer.transform(source, result);
          }
          finally
          {
            ps.close();
          }
        } // if needs modif
      } //else
    }
    catch(IOException ioexception)
    {
      // I/O, transformer setup, transform and SAX failures each become an
      // ApplicationAssemblerException naming jboss-web.xml; the SAX case comes from the
      // TransformerHandler calls on the generation path.
      throw new ApplicationAssemblerException("An IOException occurred "
                                              +"while writing the file "
                                              +JBOSS_WEB_XML_FILE,
                                              ioexception);
    }
    catch(TransformerConfigurationException transformexception)
    {
      throw new ApplicationAssemblerException("An TransformerConfigurationException occurred "
                                              +"while writing the file "
                                              +JBOSS_WEB_XML_FILE,
                                              transformexception);
    }
    catch(TransformerException transformexception)
    {
      throw new ApplicationAssemblerException("An TransformerException occurred "
                                              +"while writing the file "
                                              +JBOSS_WEB_XML_FILE,
                                              transformexception);
    } 
    catch (SAXException saxexception) 
    {
      throw new ApplicationAssemblerException("An SAXException occurred "
                                              +"while writing the file "
                                              +JBOSS_WEB_XML_FILE,
                                              saxexception);
    }
    finally
    {
      if (fos != null)
      {
        try{fos.close();}
        catch(IOException ioe){}
      }
      if (bos != null)
      {
        try{bos.close();}
        catch(IOException ioe){}
      }
    }
  }

  /**
   * Ensures WEB-INF/context.xml has a Context root with cookies and crossContext set to true and a
   * SessionCookie child with path /, secure false and httpOnly true. Unlike createJbossWebXml, an
   * existing file has these attributes set to the required values through
   * TomcatUtils.setAttrIfDiffers, and the file is rewritten when any of those calls returns true.
   */
  static void createJbossContextXml(File pModuleDestDir)
     throws ApplicationAssemblerException
  {
    if (pModuleDestDir == null) {
      throw new ApplicationAssemblerException("An IOException has occurred: ",
                                              new IOException("null module path"));
    }
    File webInfDirectory = new File(pModuleDestDir, WEB_INF_DIR);
    webInfDirectory.mkdirs();
    File contextXmlFile = new File(webInfDirectory, CONTEXT_XML_FILE);
    FileOutputStream fos = null;
    BufferedOutputStream bos = null;
    try
    {
      if (!contextXmlFile.exists())
      {
        contextXmlFile.createNewFile();

        fos = new FileOutputStream(contextXmlFile);
        bos = new BufferedOutputStream(fos);
        
        TransformerFactoryImpl tfi = new TransformerFactoryImpl();
        TransformerHandler tHandler = tfi.newTransformerHandler();
        
        // So that we look nice
        
        tHandler.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
        
        tHandler.setResult(new StreamResult(bos));
        tHandler.startDocument();
        
        // Add Context and attributes
        
        AttributesImpl contextAttrs = new AttributesImpl();
        // addAttribute takes namespace URI, local name, qualified name, type and value; an empty
        // type string is passed.
        contextAttrs.addAttribute("", "cookies", "cookies", "", "true");
        contextAttrs.addAttribute("", "crossContext", "crossContext", "", "true");
        tHandler.startElement("", "Context", "Context", contextAttrs);
        
        // Session cookie attributes
        
        AttributesImpl cookieAttrs = new AttributesImpl();
        cookieAttrs.addAttribute("", "path", "path", "", "/");
        cookieAttrs.addAttribute("", "secure", "secure", "", "false");
        cookieAttrs.addAttribute("", "httpOnly", "httpOnly", "", "true");             
        // SessionCookie is opened and closed at once, so it is written as an empty element that
        // carries only its attributes.
        tHandler.startElement("", "SessionCookie", "SessionCookie", cookieAttrs);
        tHandler.endElement("", "SessionCookie", "SessionCookie");        
        
        tHandler.endElement("", "Context", "Context");
        tHandler.endDocument();
      }
      else
      {
        // The existing file is parsed through TomcatUtils rather than the hardened DocumentBuilder
        // setup used for jboss-web.xml.
        TomcatUtils utils =TomcatUtils.get();
        Document document = utils.parseDocument(contextXmlFile);
        Element context = document.getDocumentElement();
        boolean bModified=false;

        if (utils.setAttrIfDiffers(context,  "cookies", "true", false, contextXmlFile)) {
          bModified=true;
        }                    
        if (utils.setAttrIfDiffers(context,  "crossContext", "true", false, contextXmlFile)) {
          bModified=true;
        }                    
        
        // As in createJbossWebXml, the tag search covers the whole subtree under Context.
        NodeList list =context.getElementsByTagName("SessionCookie");
        Element sessionCookie = null;
        if (list != null && list.getLength() > 0)
        {
          sessionCookie = (Element)list.item(0);
        }
        else
        {
          // Appending a new SessionCookie does not set bModified by itself; the rewrite depends on
          // the attribute calls below returning true.
          sessionCookie=   document.createElement("SessionCookie");
          context.appendChild(sessionCookie);
        }

        if (utils.setAttrIfDiffers(sessionCookie,  "path","/", false, contextXmlFile)) {
          bModified=true;
        }                          
        if (utils.setAttrIfDiffers(sessionCookie,  "secure","false", false, contextXmlFile)) {
          bModified=true;
        }                          
        if (utils.setAttrIfDiffers(sessionCookie,  "httpOnly","true", false, contextXmlFile)) {
          bModified=true;
        }                          
        
        // The rewrite uses the same transformer pattern as jboss-web.xml: indentation on, the file
        // truncated by the PrintStream, and the stream closed in the finally.
        if (bModified) {
          TransformerFactory tFactory =
            TransformerFactory.newInstance();
          Transformer transformer = tFactory.newTransformer();
          transformer.setOutputProperty(OutputKeys.INDENT, "yes");
          DOMSource source = new DOMSource(document);  
          PrintStream ps=new PrintStream(contextXmlFile);
          try
          {
            StreamResult result = new StreamResult(ps);
            transformer.transform(source, result);
          }
          finally
          {
            ps.close();
          }
          
        }
      }
    }
    catch(IOException ioexception)
    {
      // Failures are wrapped with the context.xml file name, following the same four cases as
      // createJbossWebXml.
      throw new ApplicationAssemblerException("An IOException occurred "
                                              +"while writing the file "
                                              +CONTEXT_XML_FILE,
                                              ioexception);
    }
    catch(TransformerConfigurationException transformexception)
    {
      throw new ApplicationAssemblerException("An TransformerConfigurationException occurred "
                                              +"while writing the file "
                                              +CONTEXT_XML_FILE,
                                              transformexception);
    }
    catch(TransformerException transformexception)
    {
      throw new ApplicationAssemblerException("An TransformerException occurred "
                                              +"while writing the file "
                                              +CONTEXT_XML_FILE,
                                              transformexception);
    } 
    catch (SAXException saxexception) {
      throw new ApplicationAssemblerException("An SAXException occurred "
                                              +"while writing the file "
                                              +CONTEXT_XML_FILE,
                                              saxexception);
    }
    finally
    {
      if (fos != null)
        try{fos.close();} catch(IOException ioe){}
      if (bos != null)
        try{bos.close();} catch(IOException ioe){}
    }
  }

  //-----------------------------------
  // Computes the nucleus config path, either from the install directories
  // or from the resources imported into the ATG-INF directory.

  static String computeConfigPath(EarPreferences pPrefs, EarInfo pEarInfo, boolean pLiveConfigPath)
  {
      // Install-directory config selects the paths the launcher reports; otherwise the paths of
      // resources copied into ATG-INF are used, and pLiveConfigPath adds the live-config entries
      // in both cases.
      if (pPrefs.getUseInstallDirsConfig()) {
          return computeDevModeConfigPath(pEarInfo, pLiveConfigPath);
      }
      else {
          return computeSelfContainedConfigPath(pEarInfo, pLiveConfigPath);     
      }
  }

  /**
   * Asks the AppLauncher for the values of the config-path attribute and, when requested, the
   * live-config-path attribute, keeps the order the launcher returns, and joins the trimmed
   * non-empty values with the platform path separator.
   */
  static String computeDevModeConfigPath(EarInfo pEarInfo, boolean pLiveConfigPath)
  {
    AppLauncher launcher = pEarInfo.getAppLauncher();
    List attributes = new ArrayList();
    // Entries 0 and 1 of sConfigPaths are ATG-Config-Path and ATG-LiveConfig-Path; the other four
    // names are only used when resources are imported.
    attributes.add(sConfigPaths[0]);
    if (pLiveConfigPath)
    {
      attributes.add(sConfigPaths[1]);
    }

    List configPaths = launcher.getReversedFileListAttributeValues(attributes);

    StringBuffer configPath = new StringBuffer();
    for (int i=0; i< configPaths.size(); i++)
    {
      // Values are trimmed and blanks dropped: with a colon separator, [" /a ", " ", "/b"] gives
      // /a:/b.
      String configDir = ((String)configPaths.get(i)).trim();
      if (configDir.length()>0)
      {
        if (configPath.length()>0)
        {
          configPath.append(File.pathSeparatorChar);
        }
        configPath.append(configDir);
      }
    }
    return configPath.toString();
  }

  /**
   * Builds the config path from the ATG-Config-Path entries (and, if
   * requested, the ATG-LiveConfig-Path entries) of every module, using
   * their flattened resource names.
   */

    static String computeSelfContainedConfigPath (EarInfo pInfo,
                                                  boolean pLiveConfigPath)
    {
      // Builds the path from each module's ATG-Config-Path entries and, if requested, its
      // ATG-LiveConfig-Path entries, turned into flattened resource names. A separator goes before
      // every entry after the first, and unlike the dev-mode path no entry is trimmed or dropped.
      StringBuffer result = new StringBuffer();
      DynModuleInfo[] dynModInfos = pInfo.getAllDynModules();
      // Build the config path by looping over the modules in reverse order
      // of EarInfo.getAllDynModules()
      for(int i=dynModInfos.length-1; i>=0; i--)
      {
        AppModuleInterface theMod = dynModInfos[i].getAppModule();
        String modName = dynModInfos[i].getName();
        List configpathList = theMod.getListAttribute (sConfigPaths[0]/*ATG-Config-Path*/);

      for (int j = 0; configpathList != null && j < configpathList.size(); j++) {
        if (result.length() != 0) {
          result.append(File.pathSeparatorChar);
        }
        String pathEntryStr = (String)configpathList.get(j);
        // Each entry is mapped through AppAssemblerUtils.getFlattenedResourceName with the module
        // name and a null third argument.
        String flattenedName = AppAssemblerUtils.getFlattenedResourceName (modName, pathEntryStr, null);
        result.append(flattenedName);
      }
      if (pLiveConfigPath)
      {
        // A module's live-config entries follow its config entries, so modules [A, B] give B
        // config, B live, A config, A live.
        configpathList = theMod.getListAttribute (sConfigPaths[1]/*ATG-LiveConfig-Path*/);

        for (int j = 0; configpathList != null && j < configpathList.size(); j++) {
          if (result.length() != 0) {
            result.append (File.pathSeparatorChar);
          }
          String pathEntryStr = (String)configpathList.get(j);
          String flattenedName = AppAssemblerUtils.getFlattenedResourceName (modName, pathEntryStr, null);
          result.append(flattenedName);
        }
      }

    }
    return result.toString();
  }

  //-----------------------------------
  // Imports the resources of every dynamo module, and of the home module,
  // into the ATG-INF dir, under a directory that matches the dynamo
  // module name.

  public static void importDynamoModules(EarInfo pInfo, File pAtgInfFile, EarPreferences pPrefs)
     throws ApplicationAssemblerException
  {
    // Modules are imported in getAllDynModules order and the home module last, so a missing home
    // module raises an ApplicationAssemblerException only after every other module has been
    // copied.
    DynModuleInfo[] dynModInfos = pInfo.getAllDynModules();
    for(int i=0; i<dynModInfos.length; i++)
    {
      AppModuleInterface theMod = dynModInfos[i].getAppModule();
      importOneDynamoModule(theMod, pInfo, pAtgInfFile, pPrefs);
    }

    try {
      AppModuleInterface homeModule = pInfo.getAppLauncher().getAppModuleManager().getModule("home");
      importOneDynamoModule(homeModule, pInfo, pAtgInfFile, pPrefs);
    } catch (AppLauncherException appex) {
      throw new ApplicationAssemblerException("Could not locate home module in ATG installation.", appex);
    }     
  }

  /**
   * Gathers the names of the resources a module contributes, namely its manifest, manifest entries
   * flagged for import, client-update entries when those are requested, config-path entries and
   * layer config paths, then copies each relative resource into ATG-INF under a directory derived
   * from the module name. Skip filters only affect the home module's directory copies.
   */
  private static void importOneDynamoModule(AppModuleInterface pAppModule,
                                            EarInfo pInfo,
                                            File pAtgInfFile,
                                            EarPreferences pPrefs)
     throws ApplicationAssemblerException
  {
    AppModuleManager modMgr = pInfo.getAppLauncher().getAppModuleManager ();
    String modName = pAppModule.getName ();
    // A set means a resource named by several sources is copied once, and copy order follows the
    // set's iteration, not declaration order.
    HashSet resourceUrisToImport = new HashSet();
    // Filled only from the Skip-File attribute of entries flagged for import, and read only when
    // the module is home.
    Map resourceUrisToSkip = new HashMap();
    // Note: include the manifest into the list
    resourceUrisToImport.add(JarFile.MANIFEST_NAME);
    // First add all resources declared to be imported to ATG-INF
    Map manifestEntriesMap = pAppModule.getManifest().getEntries();
    Iterator keysIter = manifestEntriesMap.keySet().iterator();
    while (keysIter.hasNext())
    {
      String resourceUriStr = (String)keysIter.next();
      Attributes fileAttr = pAppModule.getManifest().getAttributes(resourceUriStr);
      // Boolean.valueOf accepts only true in any letter case, so a value such as yes does not
      // import the entry.
      if (fileAttr.getValue("ATG-Assembler-Import-File") != null &&
          Boolean.valueOf(fileAttr.getValue("ATG-Assembler-Import-File")).booleanValue())
      {        
        String skipFile =  fileAttr.getValue("ATG-Assembler-Skip-File");
        if (skipFile != null)
        {
          handleSkippedFiles(resourceUrisToSkip, resourceUriStr, skipFile);
        }
        resourceUrisToImport.add(resourceUriStr);
      }
      else if (pPrefs.isImportAccResources() &&
               (fileAttr.getValue("ATG-Client-Update-File") != null &&
                Boolean.valueOf(fileAttr.getValue("ATG-Client-Update-File")).booleanValue()))
      {
        resourceUrisToImport.add(resourceUriStr);
      }
    }
    // next add all resources listed in different ATG-*-Config-Path variables.
    for (int k = 0; k < sConfigPaths.length; k++)
      {
      // All six config-path attribute names are scanned here, not only the two used for the config
      // path itself.
      String configPath = sConfigPaths[k];
      List configpathList = pAppModule.getListAttribute (configPath);
      for (int j = 0; configpathList != null && j < configpathList.size (); j++)
        {
        String pathEntryStr = (String) configpathList.get (j); // taken from MANIFEST
        // A value with no semicolon is added whole, even when empty; a value with semicolons is
        // split and empty parts dropped, so config;liveconfig; gives config and liveconfig.
        if (pathEntryStr.indexOf (";") == -1) { //just a single rule
        resourceUrisToImport.add(pathEntryStr);
          }
          else {
        List subList = AppUtils.parseStringList (pathEntryStr, ";");
            for (Iterator iter = subList.iterator(); iter.hasNext();) {
              String curSubString = (String)iter.next();
              if (curSubString.length()>0) {
                resourceUrisToImport.add(curSubString);
              }
        }
      }
    }
    }
    // Now add also layers-specific config resources
    if (pPrefs.getLayers() != null &&
        !pAppModule.getName().equals("home")) {

      // Layers are split on whitespace, and the home module never gets layer resources; a layer
      // named Staging looks up ATG-StagingConfig-Path plus one name per entry of mAppServers,
      // formed as ATG-, the app-server name, Staging and Config-Path.
      StringTokenizer layers = new StringTokenizer(pPrefs.getLayers());
      while (layers.hasMoreTokens ()) {
        String layerOption = layers.nextToken ();
        // Layer attribute values are added whole and not split on semicolons, unlike the
        // config-path entries above.
        String layerPath = pAppModule.getAttribute (
                                                    "ATG-"+layerOption+"Config-Path");
        if (layerPath != null) {
          resourceUrisToImport.add(layerPath);
        }
        for (String appServer : mAppServers)
          {
          // add the config path of every app server/layer combination
          String appServerlayerPath = pAppModule.getAttribute (
                                                               "ATG-"+appServer+layerOption+
                              "Config-Path");
          if (appServerlayerPath != null) {
            resourceUrisToImport.add(appServerlayerPath);
          }
        }
      }
    }

    // Create a root directory in the ATG-INF dir that matches the
    // name of the dynamo module, with '.' converted to the File.separatorChar.
    File importModRootDir = new File (pAtgInfFile, modName.replace('.',File.separatorChar));
    // The module root mirrors the dotted module name, so module A.B is imported into ATG-INF/A/B.
    importModRootDir.mkdirs();

    Iterator importUrisIter = resourceUrisToImport.iterator();
    while(importUrisIter.hasNext())
    {
      String resourceNameStr = (String)importUrisIter.next();
      // Slashes in the resource name become the platform separator for both the destination path
      // and the absolute-path check.
      String resourcePathStr = resourceNameStr.replace('/', File.separatorChar);
      // The source is looked up through the module manager by the original slash-separated name.
      File sourceFile = modMgr.getResourceFile (modName , resourceNameStr);
      File destFile = new File (importModRootDir, resourcePathStr);
      // The absolute check uses the resource name alone, so a name like /etc/x is neither copied
      // nor reported.
      File resourceFile = new File (resourcePathStr);
      // Note: absolute resource paths are skipped; only resources
      // relative to the module are imported
      if (!resourceFile.isAbsolute()) {
      // The parent is created so that copying a single file to a nested path has a directory to
      // land in.
      destFile.getParentFile().mkdirs();
      try {
          if ("home".equals(pAppModule.getName())) {
              // For the home module, apply the skip filters declared for the resource.
              if (sourceFile.isDirectory()) {
                  FileFilter[] filters = null;
                  // Filters are looked up under the exact manifest entry name; a recorded empty
                  // list yields a zero-length filter array rather than null.
                  List l = (List) resourceUrisToSkip.get(resourceNameStr);
                  if (l != null)
                    filters = (FileFilter[])l.toArray(new FileFilter[0]);
                  JarUtils.copyDirContentsMaybeUnjar(sourceFile, destFile, pPrefs.isOverwriteExistingEar(), Main.mVerbose, filters);
              }
              else {
                  // For the home module a non-directory resource is copied without checking that
                  // it exists.
                  JarUtils.copy(sourceFile, destFile, pPrefs.isOverwriteExistingEar(), Main.mVerbose);
              }
          } else {
            if (sourceFile.isDirectory())
            {
              JarUtils.copyDirContentsMaybeUnjar(sourceFile, destFile, pPrefs.isOverwriteExistingEar(), Main.mVerbose);
            } else {
    	      // For other modules a missing file is reported on standard output and skipped,
    	      // except names starting with vfs= or vfs[, which are skipped without a message.
    	      if (sourceFile.exists()) {
    	        JarUtils.copy(sourceFile, destFile, pPrefs.isOverwriteExistingEar(), Main.mVerbose);
    	      } else if (!resourceNameStr.startsWith("vfs=") &&
    	                 !resourceNameStr.startsWith("vfs[")) {
    	        System.out.println("Resource "+resourceNameStr+" declared in module "+pAppModule.getName()+" does not exist.");
    	      }
    	    } 
        }
        
      }
      catch(IOException ioexc)
      {
        // The first failed copy aborts the whole import, naming the source file.
        throw new ApplicationAssemblerException("An error occurred while "
                                                +"copying the resource "
                                                +sourceFile+" into the "
                                                +"target EAR file.",
                                                ioexc);
      }
      }
    }
  }

  /**
   * Processes the value of an ATG-Assembler-Skip-File entry: for every
   * whitespace-separated token a <code>SkipFileFilter</code> is created,
   * and the list of filters is stored in resourceUrisToSkip, so the
   * filters can be applied when the files are copied.
   * 
   * @param resourceUrisToSkip map from a resource name to the list of
   * file filters to apply when copying that resource
   * @param resourceUriStr the resource name used as key
   * @param skipFile the value of the ATG-Assembler-Skip-File entry
   */
    private static void handleSkippedFiles(Map resourceUrisToSkip, String resourceUriStr,
                                           String skipFile) 
    {
    	// Tokens are split on whitespace, so the value a b yields two filters, and a blank value
    	// stores an empty list.
    	StringTokenizer tok = new StringTokenizer(skipFile);
    	List skipFilters = new ArrayList();
    	while(tok.hasMoreTokens())
    	{
    	    FileFilter filter = new SkipFileFilter(tok.nextToken());
    	    skipFilters.add(filter);
    	}
    	// put replaces any list stored earlier for the same resource name.
    	resourceUrisToSkip.put(resourceUriStr, skipFilters);
    }

  /**
   * Builds a manifest for an archive file that marks it, and every non-directory entry in it, as
   * client proxy content: ATG-Client-Proxy-File true in the main attributes and
   * ATG-Client-Proxy-Entry true in each entry's section. Returns null for a directory or when the
   * archive cannot be read.
   */
  private static Manifest computeProxyManifest(File pSourceFile)
  {
    Manifest result = null;
    if (pSourceFile.isDirectory())
       return null;

    JarFile zfile = null;
    try
    {
      zfile = new JarFile(pSourceFile);
      result = zfile.getManifest();
      // An archive without a manifest gets a fresh one whose only main attribute, before the
      // marker, is Manifest-Version 1.0.
      if (result == null)
      {
        result = new Manifest();
        result.getMainAttributes().putValue(Attributes.Name.MANIFEST_VERSION.toString(), "1.0");
      }
      Attributes mainAttrs = result.getMainAttributes();
      mainAttrs.putValue("ATG-Client-Proxy-File", "true");

      Map resultEntries = result.getEntries();
      Enumeration entriesEnum = zfile.entries();
      while (entriesEnum.hasMoreElements())
      {
        ZipEntry entry = (ZipEntry)entriesEnum.nextElement();
        if (entry.isDirectory())
          continue;

        // Existing entry sections are kept and extended, so an entry that already has attributes
        // keeps them and gains the proxy flag.
        Attributes entryAttrs = (Attributes)resultEntries.get(entry.getName());
        if (entryAttrs == null)
        {
          entryAttrs = new Attributes();
          resultEntries.put(entry.getName(),entryAttrs);
        }
        entryAttrs.putValue("ATG-Client-Proxy-Entry", "true");
      }
    }
    catch(IOException ioexc)
    {
      // Read failures produce null instead of an exception, the same result as for a directory.
      return null;
    }
    finally
    {
      // The archive is closed on every path, and a close error is ignored.
      if (zfile != null)
        try{zfile.close();}catch(IOException ioe){}
    }
    return result;
  }

  /**
   * Required by ModuleHandler; for J2EE modules this method performs no work on the unpacked EAR
   * directory.
   */
  @Override
  public void cleanUpUnpackedEarDirectory(EarPreferences pPrefs,
                                          EarInfo pEarInfo,
                                          File pEarFile)
     throws ApplicationAssemblerException
  {
  }
}
